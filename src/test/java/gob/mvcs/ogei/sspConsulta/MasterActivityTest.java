/*
 * Holds the helpers that the fragment tests share, plus two tests of the drawer. iniciar runs the
 * activity through create, start, resume and visible, as a launch would. esperar polls a
 * condition, alternating real sleeps, which let background threads finish, with idling of
 * Robolectric's paused main looper, which runs what those threads posted. contenido reads the
 * fragment currently in R.id.contenedor.
 */
package gob.mvcs.ogei.sspConsulta;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import gob.mvcs.ogei.sspConsulta.Fragments.FiltradoConsultaFragment;
import gob.mvcs.ogei.sspConsulta.Fragments.MefFragment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    /** Starts the app as its launcher does. */
    static MasterActivity iniciar() {
        return Robolectric.buildActivity(MasterActivity.class).setup().get();
    }

    /** Lets background calls to the stand-in services end and the main looper run what they post. */
    static void esperar(BooleanSupplier listo) {
        // At most 400 rounds of 25 ms, so a condition gets about 10 seconds before the final
        // assertion fails.
        for (int i = 0; i < 400 && !listo.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // idleFor advances the looper's clock and runs any tasks that are due, including the
            // callbacks posted by background work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // One more idle runs tasks posted alongside the change that made the condition true,
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        assertTrue(listo.getAsBoolean());
    }

    static Fragment contenido(MasterActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.contenedor);
    }

    @Test
    public void alIniciarMuestraLaBusquedaMvcs() {
        MasterActivity activity = iniciar();
        esperar(() -> contenido(activity) instanceof FiltradoConsultaFragment);
    }

    @Test
    public void elMenuMefMuestraMefFragmentMarcado() {
        MasterActivity activity = iniciar();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Goes through the same listener that a tap on the item would trigger.
        navigationView.getMenu().performIdentifierAction(R.id.nav_mef, 0);
        esperar(() -> contenido(activity) instanceof MefFragment);
        // The third menu item is expected to be the MEF entry. It becomes checked because
        // onNavigationItemSelected returned true.
        assertTrue(navigationView.getMenu().getItem(2).isChecked());
    }
}
