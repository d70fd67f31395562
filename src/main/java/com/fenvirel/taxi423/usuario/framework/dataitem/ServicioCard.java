/*
 * Holds the views of one service-history card and fills them from a HistorialServicio. Binding
 * sets the address, mobile, plate and value text. The date shown is fechaSistema when present and
 * fecha otherwise, and a rating of zero hides the rating bar. The bound entry is kept so that code
 * handling the row can retrieve it through getServicioBean.
 */
package com.fenvirel.taxi423.usuario.framework.dataitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;
import com.fenvirel.taxi423.usuario.utils.Utils;

public class ServicioCard extends RecyclerView.ViewHolder {

    private static final String TAG = ServicioCard.class.getSimpleName();

    private View mView ;
    private TextView txtDireccion;
    private TextView txtMovil;
    private TextView txtPlaca;
    private TextView txtFecha;
    private TextView txtValor;
    private RatingBar barraCalificacion;

    private HistorialServicio mHistorialServicio;
    private Context mContext;

    public ServicioCard(View itemView) {
        super(itemView);

        this.mView = itemView;
        this.txtDireccion = mView.findViewById(R.id.txtDireccion);
        this.txtFecha = mView.findViewById(R.id.fecha_sistema);
        this.txtMovil = mView.findViewById(R.id.txtMovil);
        this.txtPlaca = mView.findViewById(R.id.txtPlacaTaxista);
        this.txtValor = mView.findViewById(R.id.txtValor);
        this.barraCalificacion = mView.findViewById(R.id.barraCalificacion);
    }

    public void bindServicioCard(HistorialServicio historialServicio, Context mContext){
        try{
            this.mHistorialServicio = historialServicio;
            // A null entry is stored but leaves every view showing whatever it held before.
            if(mHistorialServicio != null){
                this.txtDireccion.setText(historialServicio.getDireccion());
                this.txtMovil.setText(historialServicio.getMovil());
                this.txtPlaca.setText(historialServicio.getPlaca());
                // fechaSistema takes priority, and fecha is only shown when fechaSistema is null.
                if(historialServicio.getFechaSistema()!= null) {
                    this.txtFecha.setText(historialServicio.getFechaSistema());
                } else {
                    this.txtFecha.setText(historialServicio.getFecha());
                }
                this.txtValor.setText(historialServicio.getValor());
                int calificacion = historialServicio.getCalificacion();
                // A rating of 0 hides the bar with INVISIBLE, which keeps its space in the layout.
                // Any other value makes the bar visible again, which a recycled row needs, and is
                // passed straight to setProgress; for example, 4 becomes progress 4.
                if(calificacion == 0) {
                    this.barraCalificacion.setVisibility(View.INVISIBLE);
                } else {
                    this.barraCalificacion.setVisibility(View.VISIBLE);
                    this.barraCalificacion.setProgress(calificacion);
                }

            }
            this.mContext = mContext;
        } catch (Exception e) {
            // Binding errors are logged under this class's tag rather than thrown, so a bad entry
            // leaves a partly filled card.
            Utils.log(TAG, e);
        }
    }

    /**
     * Returns the entry from the latest bind, which may be null.
     */
    public HistorialServicio getServicioBean(){
        return this.mHistorialServicio;
    }

}
