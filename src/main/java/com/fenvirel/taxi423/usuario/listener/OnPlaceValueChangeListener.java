/*
 * Declares a single no-argument callback, onThrowValueChange, for implementers to react to.
 */
package com.fenvirel.taxi423.usuario.listener;

public interface OnPlaceValueChangeListener {
    void onThrowValueChange();
}
