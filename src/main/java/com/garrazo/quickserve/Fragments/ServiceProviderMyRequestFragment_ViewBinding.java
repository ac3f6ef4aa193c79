/*
 * Finds the list, empty-state layout and progress bar by id and assigns them to
 * ServiceProviderMyRequestFragment's fields, then sets those fields back to null in unbind.
 */
package com.garrazo.quickserve.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrazo.quickserve.R;

public class ServiceProviderMyRequestFragment_ViewBinding implements Unbinder {
  private ServiceProviderMyRequestFragment target;

  public ServiceProviderMyRequestFragment_ViewBinding(ServiceProviderMyRequestFragment target,
      View source) {
    this.target = target;

    // Throws if the id is absent or the view is not a RecyclerView; the quoted field name is
    // reported in the error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.postRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.NoRequestLayout = Utils.findRequiredViewAsType(source, R.id.NoRequestLayout, "field 'NoRequestLayout'", LinearLayout.class);
    target.progress_dialog = Utils.findRequiredViewAsType(source, R.id.progress_dialog, "field 'progress_dialog'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ServiceProviderMyRequestFragment target = this.target;
    // After the first unbind target is null, so a second call throws rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.NoRequestLayout = null;
    target.progress_dialog = null;
  }
}
