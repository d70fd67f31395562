/*
 * Holds the two text views of one address card and fills them from a DireccionBean. It keeps the
 * bound bean so that code handling the row can retrieve it through getDireccionBean.
 */
package com.fenvirel.taxi423.usuario.framework.dataitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.taxi423.usuario.R;
import com.fenvirel.taxi423.usuario.modelo.DireccionBean;

public class DireccionCard extends RecyclerView.ViewHolder {

    protected View mView ;
    protected TextView txtDescripcion;
    protected TextView txtDireccion;

    protected DireccionBean mDireccionBean;
    protected Context mContext;

    public DireccionCard(View itemView) {
        super(itemView);

        this.mView = itemView;
        this.txtDescripcion = mView.findViewById(R.id.txtDescripcion);
        this.txtDireccion = mView.findViewById(R.id.txtDireccion);
    }

    public void bindDireccionCard(DireccionBean direccion, Context mContext){
        try{
            this.mDireccionBean = direccion;
            // A null bean is stored but leaves both text views showing whatever they held before.
            if(mDireccionBean != null){
                this.txtDescripcion.setText(direccion.getDescripcion());
                this.txtDireccion.setText(direccion.getDireccion());
            }

            this.mContext = mContext;
        } catch (Exception e) {
            // Any exception during binding is only printed, not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Returns the bean from the latest bind, which may be null.
     */
    public DireccionBean getDireccionBean(){
        return this.mDireccionBean;
    }

}
