/*
 * Looks up the three views MyProductFragment uses and writes them straight into its fields, then
 * sets those fields back to null in unbind. The bound fields must not be private for this direct
 * assignment to compile.
 */
package com.garrazo.quickserve.Fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garrazo.quickserve.R;

public class MyProductFragment_ViewBinding implements Unbinder {
  private MyProductFragment target;

  public MyProductFragment_ViewBinding(MyProductFragment target, View source) {
    this.target = target;

    // Throws if no view with this id exists or it is not a RecyclerView; the quoted field name is
    // used in that error message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.postRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.NoRequestLayout = Utils.findRequiredViewAsType(source, R.id.NoRequestLayout, "field 'NoRequestLayout'", LinearLayout.class);
    target.progress_dialog = Utils.findRequiredViewAsType(source, R.id.progress_dialog, "field 'progress_dialog'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MyProductFragment target = this.target;
    // A second unbind call throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.NoRequestLayout = null;
    target.progress_dialog = null;
  }
}
