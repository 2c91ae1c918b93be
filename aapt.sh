#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/libs (classes into target/classes) and runs Debian's
# aapt over the app's resources and theirs: R.java for each package and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
res=() paquetes=()
for aar in target/libs/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    paquetes+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${paquetes[*]}")"
