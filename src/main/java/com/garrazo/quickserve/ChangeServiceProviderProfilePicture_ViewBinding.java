/*
 * Binds the profile image and upload button of ChangeServiceProviderProfilePicture from a root
 * view, which defaults to the activity window's decor view, and nulls both on unbind. Each lookup
 * is a required binding, so an absent id or a view of the wrong type throws.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

public class ChangeServiceProviderProfilePicture_ViewBinding implements Unbinder {
  private ChangeServiceProviderProfilePicture target;

  @UiThread
  public ChangeServiceProviderProfilePicture_ViewBinding(
      ChangeServiceProviderProfilePicture target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeServiceProviderProfilePicture_ViewBinding(
      ChangeServiceProviderProfilePicture target, View source) {
    this.target = target;

    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircularImageView.class);
    target.btnUpload = Utils.findRequiredViewAsType(source, R.id.btnUpload, "field 'btnUpload'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangeServiceProviderProfilePicture target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.btnUpload = null;
  }
}
