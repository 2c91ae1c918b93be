// Stand-in for ksoap2's org.ksoap2.serialization.SoapPrimitive: the text of a SOAP element.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
