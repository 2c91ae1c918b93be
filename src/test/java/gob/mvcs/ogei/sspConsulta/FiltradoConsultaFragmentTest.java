/*
 * Drives the MVCS project search screen through the real activity: it clicks buttons, types into
 * fields and picks spinner options, then polls with esperar until the background SOAP calls have
 * answered. Each test first starts the activity with MasterActivityTest.iniciar and waits until
 * the container holds FiltradoConsultaFragment. It then checks one of four things: a toast text,
 * the row count of lvResultadoGeneral, a spinner's option count, or the intent a row button
 * starts. Expected counts and texts come from the data the SOAP service answers with, so changing
 * that data changes these numbers.
 */
package gob.mvcs.ogei.sspConsulta;

import static gob.mvcs.ogei.sspConsulta.MasterActivityTest.contenido;
import static gob.mvcs.ogei.sspConsulta.MasterActivityTest.esperar;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import gob.mvcs.ogei.sspConsulta.Fragments.FiltradoConsultaFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FiltradoConsultaFragmentTest {
    MasterActivity activity;
    ListView lvResultado;

    @Before
    public void abrirBusquedaMvcs() {
        activity = MasterActivityTest.iniciar();
        esperar(() -> contenido(activity) instanceof FiltradoConsultaFragment);
        // Fetched once, so every search in a test must reuse this same ListView instead of
        // inflating a new one.
        lvResultado = activity.findViewById(R.id.lvResultadoGeneral);
    }

    void clic(int id) {
        activity.findViewById(id).performClick();
    }

    void escribir(int id, String texto) {
        EditText editText = activity.findViewById(id);
        // Focus is set before the text, as the screen would see after a real tap into the field.
        editText.requestFocus();
        // Robolectric keeps its own record of the focused view, which getCurrentFocus() answers.
        shadowOf(activity).setCurrentFocus(editText);
        editText.setText(texto);
    }

    void esperarMensaje(String mensaje) {
        esperar(() -> mensaje.equals(ShadowToast.getTextOfLatestToast()));
    }

    void esperarFilas(int filas) {
        // Both conditions are needed, so a list that already has its rows but is still hidden does
        // not count as a shown result.
        esperar(() -> lvResultado.getVisibility() == View.VISIBLE && lvResultado.getAdapter().getCount() == filas);
    }

    void esperarOpciones(int id, int opciones) {
        Spinner spinner = activity.findViewById(id);
        // The adapter stays null until the first list arrives from the background call.
        esperar(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == opciones);
    }

    void buscarPorSnip(String codigo) {
        clic(R.id.rbSnip);
        escribir(R.id.txtSnip, codigo);
        clic(R.id.btnBuscar);
    }

    @Test
    public void porSnipMuestraSusFilasYVolverRegresaAlFiltro() {
        buscarPorSnip("245871");
        esperarFilas(2);
        // INVISIBLE rather than GONE is asserted, so switching the filter to GONE would fail this
        // test.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.divFiltro).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingBtnReturn).getVisibility());

        clic(R.id.floatingBtnReturn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.divFiltro).getVisibility());
        assertEquals(View.INVISIBLE, lvResultado.getVisibility());
    }

    @Test
    public void sinTipoSinCodigoOCodigoDesconocidoAvisan() {
        // The checks run in order: first a search type, then a code, then whether the project
        // exists. Each click is made only after the previous message has been seen.
        clic(R.id.btnBuscar);
        esperarMensaje("Favor de seleccionar un Tipo de búsqueda");
        clic(R.id.rbSnip);
        clic(R.id.btnBuscar);
        esperarMensaje("Favor de ingresar un SNIP válido");
        // A code with no match gives an empty list, so the filter must stay on screen.
        escribir(R.id.txtSnip, "999999");
        clic(R.id.btnBuscar);
        esperarMensaje("No se encontró el proyecto en el SSP");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.divFiltro).getVisibility());
    }

    @Test
    public void porNombreConLaTeclaIrMuestraLosQueLoContienen() {
        clic(R.id.rbProyecto);
        escribir(R.id.txtProy, "agua");
        ((EditText) activity.findViewById(R.id.txtProy)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Four rows: consultaGeneral lowercases both the name and the filter, so it matches "agua"
        // in any case.
        esperarFilas(4);
    }

    @Test
    public void porUbicacionEnCascada() {
        clic(R.id.rbUbicacion);
        esperarOpciones(R.id.cboDpto, 4);
        clic(R.id.btnBuscar);
        esperarMensaje("Favor de ingresar Departamento");

        // Choosing location search again reloads the departments without repeating them.
        Spinner cboDpto = activity.findViewById(R.id.cboDpto);
        // Kept by identity, so a reload can be detected even though it yields the same number of
        // options.
        Object primeraCarga = cboDpto.getAdapter();
        clic(R.id.rbSnip);
        clic(R.id.rbUbicacion);
        esperar(() -> cboDpto.getAdapter() != primeraCarga);
        // Still 4 after the reload, which shows the departments replace the old list instead of
        // being appended to it.
        assertEquals(4, cboDpto.getAdapter().getCount());

        // Position 3 is the department that the next line expects to be LIMA.
        cboDpto.setSelection(3);
        assertEquals("LIMA", cboDpto.getSelectedItem().toString());
        esperarOpciones(R.id.cboProv, 3);
        clic(R.id.btnBuscar);
        esperarMensaje("Favor de ingresar Provincia");

        ((Spinner) activity.findViewById(R.id.cboProv)).setSelection(1);
        esperarOpciones(R.id.cboDist, 3);
        clic(R.id.btnBuscar);
        esperarFilas(3);

        // After returning, the same location filters are still set, so changing only the district
        // gives a different result, 2 rows instead of 3.
        clic(R.id.floatingBtnReturn);
        ((Spinner) activity.findViewById(R.id.cboDist)).setSelection(2);
        clic(R.id.btnBuscar);
        esperarFilas(2);
    }

    @Test
    public void ayudaAbreLaAyudaMemoriaYAtrasPasaPorInicio() {
        buscarPorSnip("2251877");
        esperarFilas(1);
        // getChildAt needs the row to be laid out, which is why esperarFilas ran first.
        lvResultado.getChildAt(0).findViewById(R.id.ibAyudaMonitoreo).performClick();
        // getNextStartedActivity removes the intent from Robolectric's record, so a second call
        // would not return it again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:8089/AyudaMemoria/301245.pdf", intent.getDataString());

        Fragment anterior = contenido(activity);
        clic(R.id.btnAtras);
        // A different instance shows that the back button rebuilt the search screen rather than
        // keeping the old fragment.
        esperar(() -> contenido(activity) instanceof FiltradoConsultaFragment && contenido(activity) != anterior);
    }
}
