/*
 * Fills ViewProductsActivity's three @BindView fields by looking each id up in a view tree, and
 * clears them again on unbind.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ViewProductsActivity_ViewBinding implements Unbinder {
  private ViewProductsActivity target;

  /**
   * Uses the window's decor view as the root, so the whole activity layout is searched.
   */
  public ViewProductsActivity_ViewBinding(ViewProductsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ViewProductsActivity_ViewBinding(ViewProductsActivity target, View source) {
    this.target = target;

    // A required lookup, so a missing id or a view of a different class fails at bind time.
    target.productsRecyclerView = Utils.findRequiredViewAsType(source, R.id.productsRecyclerView, "field 'productsRecyclerView'", RecyclerView.class);
    target.progress_dialog = Utils.findRequiredViewAsType(source, R.id.progress_dialog, "field 'progress_dialog'", ProgressBar.class);
    target.NoProductLayout = Utils.findRequiredViewAsType(source, R.id.NoProductLayout, "field 'NoProductLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ViewProductsActivity target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.productsRecyclerView = null;
    target.progress_dialog = null;
    target.NoProductLayout = null;
  }
}
