/*
 * Connects LoginActivity's eight annotated view fields to the views with matching ids under a root
 * view, and releases them in unbind. Without an explicit root the activity window's decor view is
 * searched, so the activity's layout must be set before binding. Every lookup requires its id to
 * exist with the expected view type. unbind clears the stored target before nulling the fields, so
 * a second call throws.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Delegates to the two-argument constructor with the window's root view.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    target.login_layout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'login_layout'", RelativeLayout.class);
    // A missing id or a view of another type, such as a plain EditText at edt_password, ends
    // binding with an error naming the field.
    target.userPasswordInput = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'userPasswordInput'", MaterialEditText.class);
    target.userEmailInput = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'userEmailInput'", MaterialEditText.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.imgPasswordOn = Utils.findRequiredViewAsType(source, R.id.toggle_on, "field 'imgPasswordOn'", ImageView.class);
    target.imgPasswordOff = Utils.findRequiredViewAsType(source, R.id.toggle_off, "field 'imgPasswordOff'", ImageView.class);
    target.txt_forgotPassword = Utils.findRequiredViewAsType(source, R.id.txt_forgotPassword, "field 'txt_forgotPassword'", TextView.class);
    target.txt_signUp = Utils.findRequiredViewAsType(source, R.id.txt_signUp, "field 'txt_signUp'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped first, so the null check above makes any repeated unbind throw instead
    // of running twice.
    this.target = null;

    target.login_layout = null;
    target.userPasswordInput = null;
    target.userEmailInput = null;
    target.btnLogin = null;
    target.imgPasswordOn = null;
    target.imgPasswordOff = null;
    target.txt_forgotPassword = null;
    target.txt_signUp = null;
  }
}
