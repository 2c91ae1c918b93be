/*
 * Shows project records as list rows. Each row inflates the given layout and fills its text fields
 * from one map in the list handed to the constructor. It also wires an image button that opens a
 * web page for the row's project code. The map keys read in getView must match the keys the caller
 * puts in each row, because a missing key gives setText a null value.
 */
package gob.mvcs.ogei.sspConsulta.BaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import gob.mvcs.ogei.sspConsulta.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAdapterMEF extends BaseAdapter {
    private Context context;
    private int layout;
    /**
     * Rows come from this list by position. The adapter keeps the caller's list reference, so
     * getCount reflects whatever the list holds when it is asked.
     */
    private ArrayList<HashMap<String,String>> arrList;
    private ScrollView svSituacional;
    private LinearLayout divSituacional;
    private ScrollView svAcciones;
    private LinearLayout divAcciones;

    public MyAdapterMEF(Context context, int layout, ArrayList<HashMap<String,String>> arrList){
        this.context=context;
        this.layout=layout;
        this.arrList=arrList;
        Log.e("My adaptar MEF","");
    }


    @Override
    public int getCount() {
        // The row count equals the number of maps, so an empty list gives a list view with no
        // rows.
        return this.arrList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position also serves as the row id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater=LayoutInflater.from(this.context);
        // A fresh row is inflated on each call, so no field keeps a value from a row shown
        // earlier.
        view=layoutInflater.inflate(this.layout,null);
        Log.e("My adaptar view","");
        // Declared final so the click listener below can read this view's text at the moment the
        // button is pressed.
        final TextView ttvCodPIP = view.findViewById(R.id.ttvCodPIP);
        TextView ttvCodUnico = view.findViewById(R.id.ttvCodUnico);
        TextView ttvNombre = view.findViewById(R.id.ttvNombre);
        TextView tvFuncion = view.findViewById(R.id.tvFuncion);
        TextView tvPrograma = view.findViewById(R.id.tvPrograma);
        TextView tvSubPrograma = view.findViewById(R.id.tvSubPrograma);
        TextView ttvCadenaFuncional = view.findViewById(R.id.ttvCadenaFuncional);
        TextView tvUnidadEjecutora = view.findViewById(R.id.tvUnidadEjecutora);

        TextView tvEstado = view.findViewById(R.id.tvEstado);
        TextView tvFechaViabilidad = view.findViewById(R.id.tvFechaViabilidad);
        TextView tvBeneficiarios = view.findViewById(R.id.tvBeneficiarios);
        TextView ttvMontoViabilidad = view.findViewById(R.id.ttvMontoViabilidad);
        TextView ttvMontoInversion = view.findViewById(R.id.ttvMontoInversion);
        TextView ttvMontoDevengado = view.findViewById(R.id.ttvMontoDevengado);

        ImageButton ibFichaMEF = view.findViewById(R.id.ibFichaMEF);

        // Position i must lie within the list, and this map supplies every displayed value for the
        // row.
        HashMap<String,String> hashmap=arrList.get(i);

        ttvCodPIP.setText(hashmap.get("Proyecto"));
        ttvCodUnico.setText(hashmap.get("CodigoUnico"));
        ttvNombre.setText(hashmap.get("NombrePIP"));
        tvFuncion.setText(hashmap.get("Funcion"));
        tvPrograma.setText(hashmap.get("Programa"));
        tvSubPrograma.setText(hashmap.get("SubPrograma"));
        ttvCadenaFuncional.setText(hashmap.get("SectorEvaluadora"));
        tvUnidadEjecutora.setText(hashmap.get("UltimaEjecutora"));

        tvEstado.setText(hashmap.get("Estado"));
        tvFechaViabilidad.setText(hashmap.get("FechaViabilidad"));
        tvBeneficiarios.setText(hashmap.get("Beneficiarios"));
        ttvMontoViabilidad.setText(hashmap.get("MontoViable"));
        ttvMontoInversion.setText(hashmap.get("MontoInversion"));
        ttvMontoDevengado.setText(hashmap.get("DevengadoAcumulado"));

        ibFichaMEF.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Uri uri=null;
                // The length of the project code decides the target page. A code of exactly seven
                // characters, such as 1234567, opens the first page with the code appended to its
                // path. Any other length, such as a six-digit code, goes to the query page with
                // the code passed as a parameter.
                if(ttvCodPIP.getText().length()==7)
                    uri = Uri.parse("http://ofi5.mef.gob.pe/invierte/formato/verProyectoCU/"+ttvCodPIP.getText());
                else
                    uri = Uri.parse("http://ofi4.mef.gob.pe/bp/ConsultarPIP/frmConsultarPIP.asp?accion=consultar&txtCodigo="+ttvCodPIP.getText());
                // The chosen address is opened through an ACTION_VIEW intent started from the
                // adapter's context.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        return view;
    }
}
