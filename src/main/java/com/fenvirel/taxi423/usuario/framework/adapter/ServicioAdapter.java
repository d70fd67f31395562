/*
 * Feeds a RecyclerView with one card per HistorialServicio, filling each card through
 * ServicioCard.bindServicioCard. The adapter registers itself as the click listener of every
 * inflated row and forwards each click, with the row's View, to an optional external listener.
 */
package com.fenvirel.taxi423.usuario.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.framework.dataitem.ServicioCard;
import com.fenvirel.taxi423.usuario.modelo.HistorialServicio;

import java.util.ArrayList;

public class ServicioAdapter extends RecyclerView.Adapter<ServicioCard> implements View.OnClickListener {

    public static final String TAG = ServicioAdapter.class.getSimpleName();

    /**
     * External click target; while it is null, row clicks are ignored.
     */
    private View.OnClickListener listener;

    private ArrayList<HistorialServicio> datos;
    private Context mContext;

    public ServicioAdapter(ArrayList<HistorialServicio> datos, Context mContext) {
        this.datos = datos;
        this.mContext = mContext;
    }

    @Override
    public ServicioCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_servicio, parent, false);
        // The listener is attached once, when the row is created, and recycled holders keep it.
        view.setOnClickListener(this);

        return new ServicioCard(view);
    }

    @Override
    public void onBindViewHolder(ServicioCard holder, final int position) {
        holder.bindServicioCard(datos.get(position), mContext);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        // Can be set after rows exist, because onClick reads this field at the moment of each
        // click.
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
