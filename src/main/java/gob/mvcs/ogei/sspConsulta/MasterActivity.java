/*
 * Shows one screen at a time in the R.id.contenedor container under a navigation drawer. Choosing
 * a drawer item builds a new fragment for it, swaps it in through mostrar and closes the drawer.
 * InicioFragment is placed only on a fresh start. After the activity is recreated, the fragment
 * manager puts back whatever fragment was showing.
 */
package gob.mvcs.ogei.sspConsulta;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import gob.mvcs.ogei.sspConsulta.Fragments.FiltradoConsultaFragment;
import gob.mvcs.ogei.sspConsulta.Fragments.InicioFragment;
import gob.mvcs.ogei.sspConsulta.Fragments.MefFragment;

public class MasterActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Only when there is no saved state: on recreation the restored fragment is already in the
        // container, and replacing it here would throw away what the user was looking at.
        if (savedInstanceState == null)
            mostrar(new InicioFragment());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_mvcs:
                mostrar(new FiltradoConsultaFragment());
                break;
            case R.id.nav_mef:
                mostrar(new MefFragment());
                break;
            default:
                // Any item other than nav_mvcs and nav_mef falls back to the start screen.
                mostrar(new InicioFragment());
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells NavigationView to show the item as the selected one.
        return true;
    }

    private void mostrar(Fragment fragment) {
        // replace removes whatever fragment the container held before adding this one. commit is
        // asynchronous, so the new fragment is in place only after the main looper runs the
        // transaction.
        getFragmentManager().beginTransaction().replace(R.id.contenedor, fragment).commit();
    }
}
