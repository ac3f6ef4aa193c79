/*
 * Binds five views from a root view into the fields of a ChangePhoneNumberActivity, and nulls them
 * again on unbind. The one-argument constructor looks them up in the activity window's decor view,
 * while the two-argument one accepts any root. Each lookup is a required binding, so a missing id
 * or a view of the wrong type throws.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

public class ChangePhoneNumberActivity_ViewBinding implements Unbinder {
  private ChangePhoneNumberActivity target;

  @UiThread
  public ChangePhoneNumberActivity_ViewBinding(ChangePhoneNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePhoneNumberActivity_ViewBinding(ChangePhoneNumberActivity target, View source) {
    this.target = target;

    target.userCodeInput = Utils.findRequiredViewAsType(source, R.id.edtVerificationCode, "field 'userCodeInput'", MaterialEditText.class);
    target.countryCodePicker = Utils.findRequiredViewAsType(source, R.id.countryCode, "field 'countryCodePicker'", CountryCodePicker.class);
    target.userPhoneNumber = Utils.findRequiredViewAsType(source, R.id.edtNumber, "field 'userPhoneNumber'", MaterialEditText.class);
    target.btnVerify = Utils.findRequiredViewAsType(source, R.id.btnVerifyNum, "field 'btnVerify'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_dialog, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePhoneNumberActivity target = this.target;
    // A second unbind throws, because the first one already cleared target; the local copy lets
    // the fields be nulled after that reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userCodeInput = null;
    target.countryCodePicker = null;
    target.userPhoneNumber = null;
    target.btnVerify = null;
    target.progressBar = null;
  }
}
