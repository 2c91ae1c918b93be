/*
 * Start screen that sets the title and marks the first navigation item. It wires two buttons and
 * two images to swap the content area between the filtering screen and the project search screen.
 * Both open methods replace whatever fragment sits in R.id.contenedor and commit without adding to
 * the back stack. The monitoring path also runs once while the view is being created.
 */
package gob.mvcs.ogei.sspConsulta.Fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import gob.mvcs.ogei.sspConsulta.R;

public class InicioFragment extends Fragment{
    ImageButton ibMef, ibMonitor;
    ImageView ivInvierte, ivMonitor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_inicio, container, false);

        // The title and the checked menu item depend on the hosting activity having a nav_view.
        // Without one, navigationView is null and the next call throws.
        getActivity().setTitle("INICIO");
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(0).setChecked(true);

        // Each button shares its action with one image, so either target can be reached by tapping
        // the icon or the picture.
        ibMonitor = view.findViewById(R.id.ibMonitoreo);
        ibMonitor.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openMonitor(); }});
        ibMef = view.findViewById(R.id.ibMef);
        ibMef.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openInvierte(); }});

        ivMonitor = view.findViewById(R.id.ivMonitor);
        ivMonitor.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openMonitor(); }});
        ivInvierte = view.findViewById(R.id.ivInvierte);
        ivInvierte.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                openInvierte(); }});

        // Runs before the view is returned, so the filtering screen is placed into the container
        // as soon as this fragment builds its view.
        openMonitor();

        return view;
    }

    public void openMonitor(){
        FiltradoConsultaFragment fragment = new FiltradoConsultaFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new fragment instance is created on each call, so repeated taps each commit another
        // replace.
        ft.replace(R.id.contenedor, fragment).commit();
    }

    public void openInvierte(){
        MefFragment fragment = new MefFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.contenedor, fragment).commit();
    }
}
