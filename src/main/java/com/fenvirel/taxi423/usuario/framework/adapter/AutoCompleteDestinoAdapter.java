/*
 * Shows destination suggestions as two-line rows, with the name as the title and the address as
 * the subtitle. The adapter keeps its own reference to the list and overrides getCount and getItem
 * to read from it. This lets setDestinos swap in new data and refresh the rows, while the list
 * passed to the ArrayAdapter constructor stays as it was.
 */
package com.fenvirel.taxi423.usuario.framework.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.DestinoSeleccionadoBean;

import java.util.ArrayList;

public class AutoCompleteDestinoAdapter extends ArrayAdapter<DestinoSeleccionadoBean> {

    /**
     * Backing list for the count, the items and the rows; after setDestinos it is no longer the
     * list given to super.
     */
    private ArrayList<DestinoSeleccionadoBean> destinos;

    public AutoCompleteDestinoAdapter(Context context, ArrayList<DestinoSeleccionadoBean> destinos) {
        // The layout resource is 0 because getView inflates its own row layout instead of relying
        // on ArrayAdapter's.
        super(context, 0, destinos);
        this.destinos = destinos;
    }

    @Override
    public int getCount() {
        return destinos.size();
    }

    @Override
    public DestinoSeleccionadoBean getItem(int position) {
        // A position past the end yields null instead of throwing; with 3 items, position 3
        // returns null.
        if (position >= destinos.size()) {
            return null;
        }
        return destinos.get(position);
    }

    public void setDestinos(ArrayList<DestinoSeleccionadoBean> destinos) {
        this.destinos = destinos;
        // Tells attached views to redraw from the newly assigned list.
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, ViewGroup parent) {
        DestinoSeleccionadoBean destino = destinos.get(position);
        // A new view is inflated for every row; convertView is not reused
        View v = LayoutInflater.from(getContext()).inflate(R.layout.simple_tow_line_item, parent, false);
        TextView lblTitulo = v.findViewById(R.id.lblTitulo);
        TextView lblSubtitulo = v.findViewById(R.id.lblSubtitulo);
        lblTitulo.setText(destino.getNombre());
        lblSubtitulo.setText(destino.getDireccion());
        return v;
    }
}
