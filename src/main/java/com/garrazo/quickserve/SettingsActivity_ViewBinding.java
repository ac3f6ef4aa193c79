/*
 * Finds the twelve settings buttons by id under a source view, assigns them to the
 * SettingsActivity's annotated fields, and nulls them again on unbind. The one-argument form
 * searches the window's decor view, so it has to run after the activity's layout is set. A missing
 * id, or a view that is not a Button, makes the lookup throw with a message naming the field.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
    this.target = target;

    target.changePassword = Utils.findRequiredViewAsType(source, R.id.changePassword, "field 'changePassword'", Button.class);
    // Bound like the other buttons; SettingsActivity makes it visible only once it finds the user
    // is not a customer.
    target.changeServices = Utils.findRequiredViewAsType(source, R.id.changeServices, "field 'changeServices'", Button.class);
    target.btnChangePhoneNumber = Utils.findRequiredViewAsType(source, R.id.changePhoneNumber, "field 'btnChangePhoneNumber'", Button.class);
    target.btnChangeName = Utils.findRequiredViewAsType(source, R.id.changeName, "field 'btnChangeName'", Button.class);
    target.btnChangeEmail = Utils.findRequiredViewAsType(source, R.id.changeEmail, "field 'btnChangeEmail'", Button.class);
    target.termsOfService = Utils.findRequiredViewAsType(source, R.id.termsOfService, "field 'termsOfService'", Button.class);
    target.privacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacyPolicy, "field 'privacyPolicy'", Button.class);
    target.rateApp = Utils.findRequiredViewAsType(source, R.id.rateApp, "field 'rateApp'", Button.class);
    target.supportCenter = Utils.findRequiredViewAsType(source, R.id.supportCenter, "field 'supportCenter'", Button.class);
    target.shareApp = Utils.findRequiredViewAsType(source, R.id.shareApp, "field 'shareApp'", Button.class);
    target.logout = Utils.findRequiredViewAsType(source, R.id.logout, "field 'logout'", Button.class);
    target.contactUs = Utils.findRequiredViewAsType(source, R.id.contactUs, "field 'contactUs'", Button.class);
  }

  @Override
  public void unbind() {
    // Nulling the held target first makes a second unbind throw rather than clear the fields
    // twice.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the activity's button fields are null, so the activity must not use them after
    // unbinding.
    target.changePassword = null;
    target.changeServices = null;
    target.btnChangePhoneNumber = null;
    target.btnChangeName = null;
    target.btnChangeEmail = null;
    target.termsOfService = null;
    target.privacyPolicy = null;
    target.rateApp = null;
    target.supportCenter = null;
    target.shareApp = null;
    target.logout = null;
    target.contactUs = null;
  }
}
