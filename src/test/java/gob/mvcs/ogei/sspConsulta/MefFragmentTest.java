/*
 * Tests the MEF lookup screen. Setup opens it from the drawer's nav_mef item and focuses the code
 * field eSnip. buscar types a code, clicks search and waits for a single row in lvDetalle. texto
 * reads one TextView of that row, and ficha taps the row's file button and returns the intent that
 * it started. The tests check how the row shows each field, how blank fields come out, which web
 * page the file button opens, and the message for a code that is not found.
 */
package gob.mvcs.ogei.sspConsulta;

import static gob.mvcs.ogei.sspConsulta.MasterActivityTest.contenido;
import static gob.mvcs.ogei.sspConsulta.MasterActivityTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import gob.mvcs.ogei.sspConsulta.Fragments.MefFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MefFragmentTest {
    MasterActivity activity;
    ListView lvDetalle;
    EditText eSnip;

    @Before
    public void abrirBusquedaMef() {
        activity = MasterActivityTest.iniciar();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mef, 0);
        esperar(() -> contenido(activity) instanceof MefFragment);
        lvDetalle = activity.findViewById(R.id.lvDetalle);
        eSnip = activity.findViewById(R.id.eSnip);
        // getCurrentFocus must name eSnip, so focus is set both on the view and in Robolectric's
        // own record.
        eSnip.requestFocus();
        // Robolectric keeps its own record of the focused view, which getCurrentFocus() answers.
        shadowOf(activity).setCurrentFocus(eSnip);
    }

    View buscar(String codigo) {
        eSnip.setText(codigo);
        activity.findViewById(R.id.btBuscarProyecto).performClick();
        // Waits on child views rather than the adapter's count, because getChildAt only returns
        // rows that have been laid out.
        esperar(() -> lvDetalle.getAdapter() != null && lvDetalle.getChildCount() == 1);
        return lvDetalle.getChildAt(0);
    }

    String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    Intent ficha(View fila) {
        fila.findViewById(R.id.ibFichaMEF).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void codigoConocidoMuestraElProyectoYSuFichaSnip() {
        View fila = buscar("2194561");
        // The search used the code 2194561, yet SNIP 245871 is shown: getPip matches the code
        // against either of its first two columns.
        assertEquals("245871", texto(fila, R.id.ttvCodPIP));
        assertEquals("ABASTECIMIENTO DE AGUA POTABLE", texto(fila, R.id.tvSubPrograma));
        assertEquals("2014-06-12", texto(fila, R.id.tvFechaViabilidad));
        assertEquals("S/\u00a045,800,000.50", texto(fila, R.id.ttvMontoViabilidad));
        assertEquals("S/\u00a052,340,120.75", texto(fila, R.id.ttvMontoInversion));
        assertEquals("S/\u00a038,120,000.00", texto(fila, R.id.ttvMontoDevengado));
        assertEquals("ACTIVO - VIABLE", texto(fila, R.id.tvEstado));

        Intent intent = ficha(fila);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // For this project the file button opens the SNIP consultation page with the SNIP code.
        assertEquals("http://ofi4.mef.gob.pe/bp/ConsultarPIP/frmConsultarPIP.asp?accion=consultar&txtCodigo=245871", intent.getDataString());
    }

    @Test
    public void conLaTeclaIrLosCamposVaciosQuedanEnBlancoYLaFichaEsDeInvierte() {
        eSnip.setText("2251877");
        eSnip.onEditorAction(EditorInfo.IME_ACTION_GO);
        esperar(() -> lvDetalle.getAdapter() != null && lvDetalle.getChildCount() == 1);
        View fila = lvDetalle.getChildAt(0);
        // getPip writes empty values as self-closing elements, and the screen must show them as ""
        // rather than as some placeholder.
        assertEquals("", texto(fila, R.id.tvBeneficiarios));
        assertEquals("", texto(fila, R.id.ttvMontoDevengado));
        assertEquals("2018-02-20", texto(fila, R.id.tvFechaViabilidad));
        // For this project the file button opens the Invierte page keyed by the unified code, not
        // the SNIP page of the first test.
        assertEquals("http://ofi5.mef.gob.pe/invierte/formato/verProyectoCU/2251877", ficha(fila).getDataString());
    }

    @Test
    public void codigoDesconocidoOVacioNoSeEncuentra() {
        // An unknown code and an empty code must give the same message.
        for (String codigo : new String[] {"111111", ""}) {
            eSnip.setText(codigo);
            activity.findViewById(R.id.btBuscarProyecto).performClick();
            // The count is taken after the click, and the wait requires exactly one more toast
            // after that.
            int antes = ShadowToast.shownToastCount();
            esperar(() -> ShadowToast.shownToastCount() == antes + 1);
            assertEquals("No se encontró el proyecto en el Banco del MEF", ShadowToast.getTextOfLatestToast());
            // The screen must still set an adapter with no rows; if it left the adapter null,
            // getCount would throw a NullPointerException.
            assertEquals(0, lvDetalle.getAdapter().getCount());
        }
    }
}
