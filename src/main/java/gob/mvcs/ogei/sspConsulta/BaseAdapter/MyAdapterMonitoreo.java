/*
 * Turns a JSON array of monitoring records into list rows. Each row inflates the given layout and
 * copies string fields of the matching JSON object into its text views, adding display suffixes.
 * It also wires a help button to open the record's own link. Every field is read with getString
 * inside one try block, so the first missing or unreadable key stops filling that row, and the
 * remaining views and the button stay as the layout defines them.
 */
package gob.mvcs.ogei.sspConsulta.BaseAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import gob.mvcs.ogei.sspConsulta.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAdapterMonitoreo extends BaseAdapter {
    private Context context;
    private int layout;
    /**
     * Each element is expected to be a JSON object holding the keys read in getView.
     */
    private JSONArray jsonArray;
    private ScrollView svSituacional;
    private LinearLayout divSituacional;
    private ScrollView svAcciones;
    private LinearLayout divAcciones;

    public MyAdapterMonitoreo(Context context, int layout, JSONArray jsonArray){
        this.context=context;
        this.layout=layout;
        this.jsonArray=jsonArray;
    }


    @Override
    public int getCount() {
        // The row count is the array length.
        return this.jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater=LayoutInflater.from(this.context);
        // Each call inflates a new row, so no values linger from another position.
        view=layoutInflater.inflate(this.layout,null);
        TextView tvEtapaFinanciamiento = view.findViewById(R.id.tvEtapaFinanciamiento);
        TextView tvModalidadFinanciamiento = view.findViewById(R.id.tvModalidadFinanciamiento);
        TextView tvEstado = view.findViewById(R.id.tvEstado);
        TextView tvFechaInicio = view.findViewById(R.id.tvFechaInicio);
        TextView tvPlazoEjecucion = view.findViewById(R.id.tvPlazoEjecucion);
        TextView tvFechaFinContractual = view.findViewById(R.id.tvFechaFinContractual);
        TextView tvFechaFinFormula = view.findViewById(R.id.tvFechaFinFormula);
        TextView tvFechaFinReal = view.findViewById(R.id.tvFechaFinReal);
        TextView tvAvanceFisico = view.findViewById(R.id.tvAvanceFisico);
        TextView tvAvanceFisicoProgramada = view.findViewById(R.id.tvAvanceFisicoProgramada);
        TextView tvAvanceFinanciero = view.findViewById(R.id.tvAvanceFinanciero);

        ImageButton ibAyudaMonitoreo = view.findViewById(R.id.ibAyudaMonitoreo);

        String url;

        try{
            // The cast throws when the element is not an object, which lands in the catch below
            // and leaves the whole row unfilled.
            JSONObject jsonObject=(JSONObject) jsonArray.get(i);

            tvEtapaFinanciamiento.setText(jsonObject.getString("vTituloEtapa"));
            tvModalidadFinanciamiento.setText(jsonObject.getString("vModalidadFinanciamiento"));
            tvEstado.setText(jsonObject.getString("vEstadoEjecucion"));
            tvFechaInicio.setText(jsonObject.getString("fFechaInicio"));
            // Suffixes are appended to the raw strings. For example, a plazo of 120 shows as "120
            // D.C.", and a physical progress of 45.3 shows as "45.3%".
            tvPlazoEjecucion.setText(jsonObject.getString("vPlazoEjecucion")+ " D.C.");
            tvFechaFinContractual.setText(jsonObject.getString("fFechaFinContractual"));
            tvFechaFinFormula.setText(jsonObject.getString("fFechaFinFormula"));
            tvFechaFinReal.setText(jsonObject.getString("fFechaFinReal"));
            tvAvanceFisico.setText(jsonObject.getString("deAvanceFisicoReal")+ "%");
            tvAvanceFisicoProgramada.setText(jsonObject.getString("deAvanceFisicoProgramado")+ "%");
            tvAvanceFinanciero.setText(jsonObject.getString("deAvanceFinanciero")+ "% (Fuente SOSEM)");
            // The link is assigned once here and captured by the listener. The listener is only
            // attached after all earlier fields were read, so a row that failed earlier has a
            // button with no click action.
            url = jsonObject.getString("vUrlAyudaMemoria");
            ibAyudaMonitoreo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The stored text is parsed as given and opened with ACTION_VIEW from the
                    // adapter's context.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });

        }
        catch (Exception e){

        }

        return view;
    }
}
