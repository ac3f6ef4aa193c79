/*
 * Connects ChangePasswordActivity's annotated fields to views for ButterKnife. The constructors
 * look up each view by id under a root view and assign it to the matching field. unbind reverses
 * this by clearing every field and the target reference.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Uses the window's decor view as the root, so lookups cover the activity's whole content.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredViewAsType fails if an id is missing from the layout or the view is not of the
   * given class, and the quoted field description identifies the field in that error.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    target.edt_current_password = Utils.findRequiredViewAsType(source, R.id.edt_current_password, "field 'edt_current_password'", MaterialEditText.class);
    target.current_toggle_off = Utils.findRequiredViewAsType(source, R.id.current_toggle_off, "field 'current_toggle_off'", ImageView.class);
    target.current_toggle_on = Utils.findRequiredViewAsType(source, R.id.current_toggle_on, "field 'current_toggle_on'", ImageView.class);
    target.edt_new_password = Utils.findRequiredViewAsType(source, R.id.edt_new_password, "field 'edt_new_password'", MaterialEditText.class);
    target.new_toggle_off = Utils.findRequiredViewAsType(source, R.id.new_toggle_off, "field 'new_toggle_off'", ImageView.class);
    target.new_toggle_on = Utils.findRequiredViewAsType(source, R.id.new_toggle_on, "field 'new_toggle_on'", ImageView.class);
    target.edt_comFirm_password = Utils.findRequiredViewAsType(source, R.id.edt_comFirm_password, "field 'edt_comFirm_password'", MaterialEditText.class);
    target.new_cmf__toggle_off = Utils.findRequiredViewAsType(source, R.id.new_cmf__toggle_off, "field 'new_cmf__toggle_off'", ImageView.class);
    target.new_cmf_toggle_on = Utils.findRequiredViewAsType(source, R.id.new_cmf_toggle_on, "field 'new_cmf_toggle_on'", ImageView.class);
    target.passwordInfo = Utils.findRequiredViewAsType(source, R.id.passwordInfo, "field 'passwordInfo'", ImageView.class);
    target.btnUpdatePassword = Utils.findRequiredViewAsType(source, R.id.updatePassword, "field 'btnUpdatePassword'", Button.class);
  }

  /**
   * The target is cleared before the fields, so a second call finds null and throws instead of
   * silently repeating.
   */
  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edt_current_password = null;
    target.current_toggle_off = null;
    target.current_toggle_on = null;
    target.edt_new_password = null;
    target.new_toggle_off = null;
    target.new_toggle_on = null;
    target.edt_comFirm_password = null;
    target.new_cmf__toggle_off = null;
    target.new_cmf_toggle_on = null;
    target.passwordInfo = null;
    target.btnUpdatePassword = null;
  }
}
