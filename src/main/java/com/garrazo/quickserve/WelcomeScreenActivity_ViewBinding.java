/*
 * Fills WelcomeScreenActivity's four @BindView fields, namely the two buttons, the welcome layout
 * and the terms link, by looking each id up in a view tree. unbind clears them again.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class WelcomeScreenActivity_ViewBinding implements Unbinder {
  private WelcomeScreenActivity target;

  public WelcomeScreenActivity_ViewBinding(WelcomeScreenActivity target) {
    // Searches from the window's decor view, so the full activity layout is covered.
    this(target, target.getWindow().getDecorView());
  }

  public WelcomeScreenActivity_ViewBinding(WelcomeScreenActivity target, View source) {
    this.target = target;

    // Each lookup is required, so an absent id or a view of the wrong class fails when binding.
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'btnLogin'", Button.class);
    target.btnSignUp = Utils.findRequiredViewAsType(source, R.id.btnSignUp, "field 'btnSignUp'", Button.class);
    target.mWelcomeLayout = Utils.findRequiredViewAsType(source, R.id.welcomeLayout, "field 'mWelcomeLayout'", RelativeLayout.class);
    target.termsOfService = Utils.findRequiredViewAsType(source, R.id.termsOfService, "field 'termsOfService'", TextView.class);
  }

  @Override
  public void unbind() {
    WelcomeScreenActivity target = this.target;
    // Bindings can be cleared only once; calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLogin = null;
    target.btnSignUp = null;
    target.mWelcomeLayout = null;
    target.termsOfService = null;
  }
}
