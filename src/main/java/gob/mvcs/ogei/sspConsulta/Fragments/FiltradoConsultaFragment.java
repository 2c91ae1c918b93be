/*
 * Lets the user search projects through a SOAP web service by one of three criteria chosen in a
 * radio group: a SNIP code, a project name, or a location picked from cascading department,
 * province and district spinners. onCreateView wires the listeners. Each network call runs in an
 * AsyncTask whose onPreExecute shows the shared progress dialog and whose onPostExecute dismisses
 * it and updates the UI. The three location tasks all call setListadoUbigeos and append parsed
 * rows to listadoDptos, listadoProvs and listadoDists, which back the spinners. The search task
 * calls setConsultaGeneral and hands the resulting JSON array to MyAdapterMonitoreo, whose list
 * then replaces the filter panel until the floating button brings the filter back.
 */
package gob.mvcs.ogei.sspConsulta.Fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import gob.mvcs.ogei.sspConsulta.BaseAdapter.MyAdapterMonitoreo;
import gob.mvcs.ogei.sspConsulta.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FiltradoConsultaFragment extends Fragment {

    private Button btnAtras;
    private LinearLayout divFiltro;
    private FloatingActionButton btnReturn;
    private Button btnBuscar;
    private RadioGroup rgOption;
    private EditText txtSnip;
    private EditText txtProy;
    private Spinner cboDptos, cboProvs, cboDists;

    private Context context;

    /**
     * URL and pTokenWS start empty and are filled from string resources in onCreateView, so no
     * task may run before that. Each SOAP action is the namespace followed by the method name.
     */
    String NAMESPACE = "http://tempuri.org/",
        URL = "",
        METHOD_NAME = "setListadoUbigeos",
        METHOD_NAME2 = "setConsultaGeneral",
        SOAP_ACTION = NAMESPACE + METHOD_NAME,
        SOAP_ACTION2 = NAMESPACE + METHOD_NAME2,
        pTokenWS = "";

    /**
     * Search criterion. It is -1 until a radio button is checked, then 1 for SNIP, 2 for project
     * name and 3 for location. The search handlers only call the service when it is positive.
     */
    int optionSelected = -1;

    /**
     * jsonArrayUbigeo is overwritten by whichever location task parsed last. jsonArrayResult keeps
     * the latest search response and is read in CallWsConsultar.onPostExecute.
     */
    private JSONArray jsonArrayUbigeo, jsonArrayResult;
    /**
     * Each list starts with a placeholder entry whose code is "00" and is then appended to by the
     * matching task. The spinner adapters are built directly on these lists.
     */
    private List<Ubigeo> listadoDptos, listadoProvs, listadoDists;

    /**
     * A single dialog is shared by all tasks: ShowLoading replaces it and each onPostExecute
     * dismisses whatever it holds.
     */
    private ProgressDialog progressDialog;

    private ListView lvResultado;
    ArrayList<HashMap<String,String>> arrayListResult = new ArrayList<HashMap<String,String>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("BÚSQUEDA MVCS");

        View view = inflater.inflate(R.layout.fragment_filtrado_consulta, container, false);

        lvResultado = view.findViewById(R.id.lvResultadoGeneral);

        // The endpoint and token are read here, before any listener that starts a task can fire.
        URL = getResources().getString(R.string.pUrlServicioMovilSSP_SOA);
        pTokenWS = getResources().getString(R.string.pTokenServicioMovilSSP_SOA);

        divFiltro = view.findViewById(R.id.divFiltro);

        rgOption = view.findViewById(R.id.rgOption);

        // Switching criterion first disables every input, then re-enables only the ones that
        // belong to the checked button, so inputs of another mode cannot be edited. The text field
        // of the chosen mode is also cleared.
        rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                txtSnip.setEnabled(false);
                txtProy.setEnabled(false);
                cboDptos.setEnabled(false);
                cboProvs.setEnabled(false);
                cboDists.setEnabled(false);

                switch (i) {
                    case R.id.rbSnip:
                        optionSelected = 1;
                        txtSnip.setText("");
                        txtSnip.setEnabled(true);
                        break;
                    case R.id.rbProyecto:
                        optionSelected = 2;
                        txtProy.setText("");
                        txtProy.setEnabled(true);
                        break;
                    case R.id.rbUbicacion:
                        optionSelected = 3;
                        cboDptos.setEnabled(true);
                        cboProvs.setEnabled(true);
                        cboDists.setEnabled(true);
                        // The department list is loaded afresh each time location search is chosen.
                        InicializarDpto();
                        // CallWsDpto appends to the list just reset above. Its onPostExecute then
                        // sets the department adapter and attaches the listeners that drive the
                        // province and district cascade.
                        new CallWsDpto().execute("");
                        break;
                }
            }
        });

        btnAtras = view.findViewById(R.id.btnAtras);
        btnAtras.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Replaces this fragment with a new InicioFragment in the R.id.contenedor
                // container.
                Fragment fragment = new InicioFragment();
                android.app.FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.contenedor, fragment)
                        .commit();
            }
        });

        btnBuscar = view.findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation depends on the criterion. SNIP and name must be non-blank after
                // trimming, and a location search needs a department and a province other than the
                // placeholder. The district may stay at the placeholder, which sends "00".
                if (optionSelected > 0) {

                    if (optionSelected == 1)
                    {
                        if (txtSnip.getText().toString().trim().length() == 0) {
                            Toast.makeText(context, "Favor de ingresar un SNIP válido", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    else if (optionSelected == 2)
                    {
                        if (txtProy.getText().toString().trim().length() == 0) {
                            Toast.makeText(context, "Favor de ingresar el Nombre del proyecto", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    else if (optionSelected == 3)
                    {
                        Ubigeo pDepa = (Ubigeo) cboDptos.getSelectedItem();
                        Ubigeo pProv = (Ubigeo) cboProvs.getSelectedItem();

                        // A department still at the placeholder entry blocks the search with a
                        // message, and so does a province at the placeholder below.
                        if (pDepa.getNombre() == "--TODOS--")
                        {
                            Toast.makeText(context, "Favor de ingresar Departamento", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (pProv.getNombre() == "--TODOS--")
                        {
                            Toast.makeText(context, "Favor de ingresar Provincia", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The task reads every criterion again from the views itself, and the ""
                    // argument is not used.
                    new CallWsConsultar().execute("");
                } else {
                    Toast.makeText(context, "Favor de seleccionar un Tipo de búsqueda", Toast.LENGTH_LONG).show();
                }
            }
        });

        txtSnip = view.findViewById(R.id.txtSnip);
        // The keyboard's Go action on the SNIP field hides the keyboard and searches. The blank
        // check applies only when SNIP is the selected criterion; otherwise the search runs with
        // whatever criterion is selected.
        txtSnip.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    hideSoftKeyboard();

                    if (optionSelected > 0) {
                        if (optionSelected == 1) {
                            if (txtSnip.getText().toString().trim().length() == 0) {
                                Toast.makeText(context, "Favor de ingresar un SNIP o código Unificado válido", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        new CallWsConsultar().execute("");
                    } else {
                        Toast.makeText(context, "Favor de seleccionar un Tipo búsqueda", Toast.LENGTH_LONG).show();
                    }

                    // Returning true consumes the Go action, also after a validation message, so
                    // the editor does not run its default handling. Other actions return false and
                    // are left to it.
                    return true;
                }
                return false;
            }
        });

        txtProy = view.findViewById(R.id.txtProy);
        // Same flow as the SNIP field, with the blank check applying only when project name is the
        // criterion.
        txtProy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_GO) {
                    hideSoftKeyboard();
                    if (optionSelected > 0) {
                        if (optionSelected == 2) {
                            if (txtProy.getText().toString().trim().length() == 0) {
                                Toast.makeText(context, "Favor de ingresar el Nombre del proyecto", Toast.LENGTH_LONG).show();
                                return true;
                            }
                        }
                        new CallWsConsultar().execute("");
                    } else {
                        Toast.makeText(context, "Favor de seleccionar un Tipo búsqueda", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                return false;
            }
        });

        btnReturn = view.findViewById(R.id.floatingBtnReturn);
        // Returns from the result list to the filter panel, reversing the visibility changes made
        // after a successful search.
        btnReturn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                divFiltro.setVisibility(View.VISIBLE);
                btnReturn.setVisibility(View.INVISIBLE);
                lvResultado.setVisibility(View.INVISIBLE);
            }
        });

        // iniciar must run before any listener fires, because it sets context and the spinner
        // fields that the listeners and tasks use.
        iniciar(view);

        // The result list and the floating button start hidden; only a successful search with at
        // least one row shows them.
        btnReturn.setVisibility(View.INVISIBLE);
        lvResultado.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Captures the view's context for dialogs, toasts and adapters, looks up the inputs and
     * disables the spinners until location search is chosen. Looking up txtSnip and txtProy again
     * returns the same views already bound in onCreateView.
     */
    private void iniciar(View view)
    {
        context = view.getContext();

        txtSnip = view.findViewById(R.id.txtSnip);
        txtProy = view.findViewById(R.id.txtProy);
        cboDptos = view.findViewById(R.id.cboDpto);
        cboProvs = view.findViewById(R.id.cboProv);
        cboDists = view.findViewById(R.id.cboDist);

        cboDptos.setEnabled(false);
        cboProvs.setEnabled(false);
        cboDists.setEnabled(false);

        // Only the department list is prepared here. No adapter is attached, so the department
        // spinner stays empty until CallWsDpto completes.
        InicializarDpto();
    }

    /**
     * Builds a new non-cancelable dialog on each call and stores it in the shared field, so the
     * user cannot dismiss it while a call is running.
     */
    private void ShowLoading()
    {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Cargando información...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Resets the department list to the single placeholder entry. Integer.parseInt turns its code
     * "00" into 0, which the listeners and the search task treat as no selection.
     */
    private void InicializarDpto()
    {
        listadoDptos = new ArrayList<>();
        listadoDptos.add(new Ubigeo("00", "--TODOS--"));
    }

    /**
     * Same reset for provinces. The department listener calls it before any province load, so old
     * provinces never mix with new ones.
     */
    private void InicializarProv()
    {
        listadoProvs = new ArrayList<>();
        listadoProvs.add(new Ubigeo("00", "--TODOS--"));
    }

    /**
     * Same reset for districts, called by the province listener before each district load.
     */
    private void InicializarDist()
    {
        listadoDists = new ArrayList<>();
        listadoDists.add(new Ubigeo("00", "--TODOS--"));
    }

    public void hideSoftKeyboard()
    {
        // Hides the soft keyboard using the window token of the activity's currently focused view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Runs the general search. doInBackground builds and sends the request and stores the parsed
     * array in jsonArrayResult. onPostExecute then shows either the list or a not-found message.
     */
    class CallWsConsultar extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            ShowLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();

            // Success needs both the "OK" marker and at least one row. A failed call and an empty
            // array show the same message. The equals check runs first, so jsonArrayResult is not
            // read after a failed call.
            if ("OK".equals(result) && jsonArrayResult.length() > 0) {
                MyAdapterMonitoreo myAdapter = new MyAdapterMonitoreo(context, R.layout.item_result, jsonArrayResult);
                lvResultado.setAdapter(myAdapter);

                // Swaps the filter panel for the results; the floating button reverses this.
                divFiltro.setVisibility(View.INVISIBLE);
                btnReturn.setVisibility(View.VISIBLE);
                lvResultado.setVisibility(View.VISIBLE);
            }
            else {
                Toast.makeText(getActivity(), "No se encontró el proyecto en el SSP", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected String doInBackground(String... postCode) {
            String s = "";

            Log.e("Mensaje jsonBackground", "ppaso 1");

            // The criterion comes from the checked radio button id rather than optionSelected; the
            // radio listener keeps the two in step.
            int rbID = rgOption.getCheckedRadioButtonId();

            // Unused criteria are sent as empty strings and unset location codes as "00". The
            // request always carries all six properties.
            String pSnip = "", pProyecto = "";
            String pDepa = "00";
            String pProv = "00", pDist = "00";

            switch (rbID) {
                case R.id.rbSnip:
                    pSnip = txtSnip.getText().toString().trim();
                    break;
                case R.id.rbProyecto:
                    pProyecto = txtProy.getText().toString().trim();
                    break;
                case R.id.rbUbicacion:
                    Ubigeo depa = (Ubigeo) cboDptos.getSelectedItem();
                    Ubigeo prov = (Ubigeo) cboProvs.getSelectedItem();
                    Ubigeo dist = (Ubigeo) cboDists.getSelectedItem();

                    // Codes are nested: a province is sent only under a chosen department, and a
                    // district only under a chosen province. For example, department "15",
                    // province "01" and the district placeholder send 15, 01 and 00.
                    if (Integer.parseInt(depa.getCodigo()) > 0) {
                        pDepa = depa.getCodigo();

                        if (Integer.parseInt(prov.getCodigo()) > 0) {
                            pProv = prov.getCodigo();

                            if (Integer.parseInt(dist.getCodigo()) > 0)
                                pDist = dist.getCodigo();
                        }
                    }

                    break;
            }

            Log.e("Parametro nombre ", pSnip);

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
            request.addProperty("pSnip", pSnip);
            request.addProperty("pNombreProyecto", pProyecto);
            request.addProperty("pCodDepa", pDepa);
            request.addProperty("pCodProv", pProv);
            request.addProperty("pCodDist", pDist);
            request.addProperty("pToken", pTokenWS);

            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet = true makes ksoap2 format the envelope the way .NET ASMX services expect,
            // matching the tempuri.org namespace.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);
            // Tiempo de espera ampliado para consultas largas
            final HttpTransportSE transportSE = new HttpTransportSE(URL, 600000, 6020000);
            Log.e("Pre Call WS", "paso 3");
            try {
                transportSE.call(SOAP_ACTION2, soapEnvelope);
                Log.e("Post Call WS", "ppaso 4");
                // The service returns its data as one string primitive holding a JSON array,
                // parsed here; text that is not a JSON array raises JSONException.
                SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

                jsonArrayResult = new JSONArray(result.toString());

                Log.e("Pre Call WS", jsonArrayResult.toString());
                s = "OK";

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return s;
        }
    }

    /**
     * Loads all departments into listadoDptos. onPostExecute builds the spinner whatever the
     * result, so a failure leaves only the placeholder and whatever was parsed before it, with a
     * message.
     */
    class CallWsDpto extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            ShowLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!"OK".equals(result))
                Toast.makeText(context, "No se pudo consultar el SSP", Toast.LENGTH_LONG).show();

            // The adapter wraps listadoDptos itself, so the rows appended in doInBackground appear
            // after the placeholder at position 0.
            ArrayAdapter<Ubigeo> adapterDpto = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listadoDptos);
            adapterDpto.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboDptos.setAdapter(adapterDpto);

            // For a real department, this listener resets the province list and loads its
            // provinces. For the placeholder it shows only the province placeholder. Each
            // completion of this task attaches the listeners again, replacing the earlier ones.
            cboDptos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    Ubigeo selectedItem = (Ubigeo) adapterView.getItemAtPosition(i);
                    String pDpo = selectedItem.getCodigo();
                    InicializarProv();
                    if (Integer.parseInt(pDpo) > 0)
                        new CallWsProv().execute("");
                    else {
                        ArrayAdapter<Ubigeo> adapterProv = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listadoProvs);
                        adapterProv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cboProvs.setAdapter(adapterProv);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Same pattern one level down: a real province loads its districts, and the
            // placeholder leaves the district spinner with its placeholder alone.
            cboProvs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                    Ubigeo selectedItem = (Ubigeo) adapterView.getItemAtPosition(i);
                    String pPrv = selectedItem.getCodigo();
                    InicializarDist();
                    if (Integer.parseInt(pPrv) > 0)
                        new CallWsDist().execute("");
                    else {
                        ArrayAdapter<Ubigeo> adapterDist = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listadoDists);
                        adapterDist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        cboDists.setAdapter(adapterDist);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @Override
        protected String doInBackground(String... postCode) {
            // s stays empty unless the call, the cast and the parsing of every row all succeed.
            String s = "";

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // pUbigeo is sent empty for the department list. Each returned object must hold
            // cod_depa and nom_depa, or getString throws JSONException and stops the loop.
            request.addProperty("pUbigeo", "");
            request.addProperty("pToken", pTokenWS);
            Log.e("Valor de parametro", "9999");
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            // This call uses the transport's default timeout, unlike the search task.
            HttpTransportSE transportSE = new HttpTransportSE(URL);

            try {
                transportSE.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

                jsonArrayUbigeo = new JSONArray(result.toString());

                for (int i = 0; i < jsonArrayUbigeo.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArrayUbigeo.get(i);
                    String cod_depa = jsonObject.getString("cod_depa");
                    String nom_depa = jsonObject.getString("nom_depa");

                    listadoDptos.add(new Ubigeo(cod_depa, nom_depa));
                }

                s = "OK";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return s;
        }
    }

    /**
     * Loads the provinces of the department selected in cboDptos into listadoProvs, which the
     * department listener has just reset to its placeholder.
     */
    class CallWsProv extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            ShowLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!"OK".equals(result))
                Toast.makeText(context, "No se pudo consultar el SSP", Toast.LENGTH_LONG).show();

            // A fresh adapter over the shared list is built even on failure. That is what makes
            // the appended rows visible, and after a failure it leaves the placeholder plus any
            // rows parsed before the error.
            ArrayAdapter<Ubigeo> adapterProv = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listadoProvs);
            adapterProv.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboProvs.setAdapter(adapterProv);
        }

        @Override
        protected String doInBackground(String... postCode) {
            String s = "";

            Ubigeo selectedItem = (Ubigeo) cboDptos.getSelectedItem();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Only the department code is sent as pUbigeo, for example "15".
            request.addProperty("pUbigeo", selectedItem.getCodigo());
            request.addProperty("pToken", pTokenWS);
            Log.e("Valor de parametro", "9999");
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE(URL);

            try {
                transportSE.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

                jsonArrayUbigeo = new JSONArray(result.toString());

                for (int i = 0; i < jsonArrayUbigeo.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArrayUbigeo.get(i);
                    String cod_prov = jsonObject.getString("cod_prov");
                    String nom_prov = jsonObject.getString("nom_prov");

                    listadoProvs.add(new Ubigeo(cod_prov, nom_prov));
                }

                s = "OK";

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return s;
        }
    }

    /**
     * Loads the districts of the selected department and province into listadoDists, then rebinds
     * the district spinner, on failure too.
     */
    class CallWsDist extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            ShowLoading();
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (!"OK".equals(result))
                Toast.makeText(context, "No se pudo consultar el SSP", Toast.LENGTH_LONG).show();

            ArrayAdapter<Ubigeo> adapterDist = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, listadoDists);
            adapterDist.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cboDists.setAdapter(adapterDist);
        }

        @Override
        protected String doInBackground(String... postCode) {
            String s = "";

            Ubigeo pDpto = (Ubigeo) cboDptos.getSelectedItem();
            Ubigeo pProv = (Ubigeo) cboProvs.getSelectedItem();

            // The district query key joins both codes, so department "15" and province "01" send
            // "1501".
            String pUbigeo = pDpto.getCodigo() + pProv.getCodigo();

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("pUbigeo", pUbigeo);
            request.addProperty("pToken", pTokenWS);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(request);

            HttpTransportSE transportSE = new HttpTransportSE(URL);

            try {
                transportSE.call(SOAP_ACTION, soapEnvelope);
                SoapPrimitive result = (SoapPrimitive) soapEnvelope.getResponse();

                // Each object must carry cod_dist and nom_dist; a missing key stops parsing with
                // the rows read so far kept in the list.
                jsonArrayUbigeo = new JSONArray(result.toString());

                for (int i = 0; i < jsonArrayUbigeo.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArrayUbigeo.get(i);
                    String cod_dist = jsonObject.getString("cod_dist");
                    String nom_dist = jsonObject.getString("nom_dist");

                    listadoDists.add(new Ubigeo(cod_dist, nom_dist));
                }

                s = "OK";

            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return s;
        }
    }

    /**
     * Code and name pair for one location entry. toString returns the name, which is the text
     * ArrayAdapter shows in each spinner row, while the code is what the requests send.
     */
    private class Ubigeo
    {
        private String Codigo, Nombre;
        public Ubigeo(String codigo, String nombre) {
            this.setCodigo(codigo);
            this.setNombre(nombre);
        }

        public String getCodigo() {
            return Codigo;
        }

        public void setCodigo(String codigo) {
            Codigo = codigo;
        }

        public String getNombre() {
            return Nombre;
        }

        public void setNombre(String nombre) {
            Nombre = nombre;
        }

        @Override
        public String toString() {
            return Nombre;
        }
    }
}
