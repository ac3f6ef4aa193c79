/*
 * Assigns ContactUsActivity's view fields from a view tree and sends clicks on btn_send to the
 * activity's setClicks. The send button is first looked up without a type, so the same view can be
 * cast into btnSend and also receive the listener. That view is kept in view_btn_send so unbind
 * can remove the listener after clearing the fields.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Binds the views of ContactUsActivity to its fields and sends btn_send clicks to setClicks.
 */
public class ContactUsActivity_ViewBinding implements Unbinder {
  private ContactUsActivity target;

  /**
   * Kept only so unbind can detach the click listener from the send button.
   */
  private View view_btn_send;

  public ContactUsActivity_ViewBinding(ContactUsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ContactUsActivity_ViewBinding(final ContactUsActivity target, View source) {
    this.target = target;

    View view;
    target.categorySpinner = Utils.findRequiredViewAsType(source, R.id.categorySpinner, "field 'categorySpinner'", Spinner.class);
    target.edtSubject = Utils.findRequiredViewAsType(source, R.id.edtSubject, "field 'edtSubject'", MaterialEditText.class);
    target.edtMessage = Utils.findRequiredViewAsType(source, R.id.edtMessage, "field 'edtMessage'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'setClicks'");
    target.btnSend = Utils.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    view_btn_send = view;
    // The debouncing listener ignores repeat clicks arriving in quick succession, so a fast double
    // tap calls setClicks only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setClicks(p0);
      }
    });
    target.youtubeIcon = Utils.findRequiredViewAsType(source, R.id.youtubeIcon, "field 'youtubeIcon'", TextView.class);
    target.instagramIcon = Utils.findRequiredViewAsType(source, R.id.instagramIcon, "field 'instagramIcon'", TextView.class);
    target.facebookIcon = Utils.findRequiredViewAsType(source, R.id.facebookIcon, "field 'facebookIcon'", TextView.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edtName, "field 'edtName'", MaterialEditText.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'edtEmail'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    ContactUsActivity target = this.target;
    // Calling unbind twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categorySpinner = null;
    target.edtSubject = null;
    target.edtMessage = null;
    target.btnSend = null;
    target.youtubeIcon = null;
    target.instagramIcon = null;
    target.facebookIcon = null;
    target.edtName = null;
    target.edtEmail = null;

    // Removing the listener drops the button's reference to it, and through it to the activity.
    view_btn_send.setOnClickListener(null);
    view_btn_send = null;
  }
}
