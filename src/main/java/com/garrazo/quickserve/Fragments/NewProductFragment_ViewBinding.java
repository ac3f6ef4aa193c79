/*
 * Assigns NewProductFragment's recyclerView from the postRecyclerView view when constructed, and
 * clears it again on unbind; unbind may run only once.
 */
package com.garrazo.quickserve.Fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrazo.quickserve.R;

/**
 * Binds the category grid of NewProductFragment.
 */
public class NewProductFragment_ViewBinding implements Unbinder {
  private NewProductFragment target;

  public NewProductFragment_ViewBinding(NewProductFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.postRecyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    NewProductFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
