/*
 * Searches a SOAP web service for one project by the code typed in the text field and shows the
 * result as a single list row. The keyboard action or the button reads the code into pSNIP and
 * starts asynListado. That task shows a blocking progress dialog and calls Consulta on a
 * background thread. Back on the UI thread, it turns the detail object into a map of display
 * strings and installs a new MyAdapterMEF. Consulta and onPostExecute share the principal and
 * detalle fields, so they are read only after the task finishes. StringToMoney and
 * VerificarStringDatos normalize money amounts and blank values.
 */
package gob.mvcs.ogei.sspConsulta.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gob.mvcs.ogei.sspConsulta.BaseAdapter.MyAdapterMEF;
import gob.mvcs.ogei.sspConsulta.MasterActivity;
import gob.mvcs.ogei.sspConsulta.R;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class MefFragment extends Fragment {
    EditText eSNIP;
    Button btBuscar;
    ListView listView;
    /**
     * Code captured from the text field just before each search; Consulta sends it as the request
     * parameter.
     */
    String pSNIP;
    private ProgressDialog dialogo;
    /**
     * These hold the whole service response and its project object. Both start empty, so a first
     * failed call leaves principal with no properties.
     */
    SoapObject principal=new SoapObject();
    SoapObject detalle=new SoapObject();

    private Context context;
    /**
     * Backing list shared with the adapter; it is cleared and refilled on every successful search.
     */
    ArrayList<HashMap<String,String>> arrList=new ArrayList<HashMap<String, String>>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mef, container, false);

        getActivity().setTitle("B\u00daSQUEDA MEF");
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        // Marks the third navigation menu item as the current screen.
        navigationView.getMenu().getItem(2).setChecked(true);

        ((MasterActivity)getActivity()).getSupportActionBar().show();

        listView=view.findViewById(R.id.lvDetalle);
        eSNIP = view.findViewById(R.id.eSnip);

        // Only the keyboard's GO action starts a search. Other editor actions return false, so the
        // system handles them.
        eSNIP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideSoftKeyboard();
                    pSNIP= eSNIP.getText().toString();
                    // Each search builds a new task, since an AsyncTask instance can run only
                    // once.
                    new asynListado().execute();
                    handled = true;
                }
                return handled;
            }
        });

        btBuscar=view.findViewById(R.id.btBuscarProyecto);
        btBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                pSNIP= eSNIP.getText().toString();
                new asynListado().execute();
            }
        });

        // Kept so onPostExecute can build the adapter with this view's context.
        context=view.getContext();

        return view;
    }

    class asynListado extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {
            Log.e("Punto de llegada","onPreExecute");
            dialogo = new ProgressDialog(getActivity());
            Log.e("Punto de llegada","post getContext");
            dialogo.setMessage("Cargando informaci\u00f3n...");
            dialogo.setIndeterminate(false);
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            dialogo.setCancelable(false);
            dialogo.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            // Runs off the UI thread; the boolean result becomes the text that onPostExecute
            // checks.
            if (Consulta())
                return "ok";
            else
                return "Error";

        }

        @Override
        protected void onPostExecute(String respuesta) {

            // Dismissed first so both the success path and the error path end the wait.
            dialogo.dismiss();
            if(respuesta.equals("ok")){
                arrList.clear();


                // A response without properties means no project was found. The list then stays
                // empty and the not-found message shows.
                if(principal.getPropertyCount()>0){
                    HashMap<String,String> hashMap=new HashMap<>();
                    hashMap.put("Proyecto",detalle.getProperty("CodigoSNIP").toString());
                    hashMap.put("CodigoUnico",detalle.getProperty("CodigoUnico").toString());
                    hashMap.put("NombrePIP",detalle.getProperty("NombreInversion").toString());
                    String Funcion = detalle.getProperty("Funcion").toString();
                    hashMap.put("Funcion",VerificarStringDatos(Funcion));
                    String Programa = detalle.getProperty("Programa").toString();
                    hashMap.put("Programa",VerificarStringDatos(Programa));
                    String SubPrograma = detalle.getProperty("SubPrograma").toString();
                    hashMap.put("SubPrograma",VerificarStringDatos(SubPrograma));
                    String Sector = detalle.getProperty("Sector").toString();
                    hashMap.put("SectorEvaluadora",VerificarStringDatos(Sector));
                    String UltEjecutoraPresupuestal = detalle.getProperty("UltEjecutoraPresupuestal").toString();
                    hashMap.put("UltimaEjecutora",VerificarStringDatos(UltEjecutoraPresupuestal));
                    String Beneficiarios = detalle.getProperty("Beneficiarios").toString();
                    hashMap.put("Beneficiarios",VerificarStringDatos(Beneficiarios));
                    String FechaViabilidad = detalle.getProperty("FechaViabilidad").toString();

                    // Only the first ten characters are kept, so a 19-character timestamp loses
                    // its time part; shorter values pass unchanged.
                    if (FechaViabilidad.length()>10)
                        FechaViabilidad = FechaViabilidad.substring(0, 10);

                    hashMap.put("FechaViabilidad",VerificarStringDatos(FechaViabilidad));
                    hashMap.put("MontoViable",StringToMoney(detalle.getProperty("MontoViable").toString()));
                    hashMap.put("MontoInversion",StringToMoney(detalle.getProperty("CostoActualizado").toString()));
                    hashMap.put("DevengadoAcumulado",StringToMoney(detalle.getProperty("DevengadoAcumulado").toString()));
                    // Estado and Situacion are joined with a dash, so values A and B show as "A -
                    // B".
                    hashMap.put("Estado",detalle.getProperty("Estado").toString() + " - " + detalle.getProperty("Situacion").toString());

                    arrList.add(hashMap);
                }

                Log.e("Valor para listview",arrList.toString());
                // A new adapter is set each time, so the list shows exactly the rows just built.
                MyAdapterMEF adaptar=new MyAdapterMEF(context,R.layout.item_mef,arrList);
                listView.setAdapter(adaptar);

                if(arrList.isEmpty()){
                    Toast.makeText(getActivity(),"No se encontr\u00f3 el proyecto en el Banco del MEF",Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(getActivity(),"No se pudo consultar el Banco del MEF",Toast.LENGTH_LONG).show();
            }
        }
    }

    protected Boolean Consulta(){
        String NAMESPACE="http://tempuri.org/";
        // The service address comes from a string resource, so getResources needs the fragment to
        // be attached when this runs.
        String URL=getResources().getString(R.string.pUrlServicioMEF);

        String METHOD_NAME="GetPIP";
        String SOAP_ACTION="http://tempuri.org/GetPIP";
        Boolean status=true;

        SoapObject request=new SoapObject(NAMESPACE,METHOD_NAME);

        request.addProperty("CodigoProyecto",this.pSNIP);

        SoapSerializationEnvelope sobre=new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The dotNet flag switches ksoap2 to the parameter encoding that .NET-hosted services
        // expect.
        sobre.dotNet=true;
        sobre.setOutputSoapObject(request);

        HttpTransportSE http=new HttpTransportSE(URL);
        Log.e("Llama ws",http.toString());

        try {
            http.call(SOAP_ACTION,sobre);
            // The cast requires a complex result. Only IOException and XmlPullParserException turn
            // the status to false; other exceptions leave doInBackground.
            SoapObject response=(SoapObject) sobre.getResponse();
            principal=response;

            Log.e("Respuesta ws",response.toString());
            if (response.getPropertyCount()>0){
                // detalle is replaced only when the response has properties, otherwise it keeps an
                // earlier value. onPostExecute checks principal before reading detalle.
                detalle=(SoapObject)response.getProperty("oProyecto");
            }

        } catch (IOException e) {
            e.printStackTrace();
            status=false;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            status=false;
        }
        return status;
    }

    protected String StringToMoney(String Valor){
        //Aplicamos formato de moneda; un monto sin valor queda en blanco
        Valor=VerificarStringDatos(Valor);
        // Blank or placeholder amounts return empty without parsing. Anything else must parse as a
        // double, or Double.parseDouble throws NumberFormatException.
        if(Valor.isEmpty())
            return Valor;
        Locale locale = new Locale("es", "pe");
        // Currency formatting uses Spanish for Peru. For example, "1500.5" is parsed to 1500.5 and
        // printed with that locale's currency symbol, grouping and two decimals.
        NumberFormat fmt = NumberFormat.getCurrencyInstance(locale);
        double datoDouble=Double.parseDouble(Valor);
        return fmt.format(datoDouble);
    }

    public void hideSoftKeyboard() {
        //Escodendo teclado
        InputMethodManager  inputMethodManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token, so the keyboard is left as it is.
        View foco=getActivity().getCurrentFocus();
        if(foco!=null)
            inputMethodManager.hideSoftInputFromWindow(foco.getWindowToken(), 0);
    }

    protected String VerificarStringDatos(String ValorTextView){
        // The literal text anyType{} is replaced by an empty string; any other value, including
        // text that merely contains it, is returned unchanged.
        if(ValorTextView.equals("anyType{}"))
            ValorTextView="";
        return ValorTextView;
    }

}
