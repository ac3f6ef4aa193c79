/*
 * Binds the ten view fields of HistorySingleActivity to views found by id under a root view, and
 * clears them again. The one-argument constructor uses the activity window's decor view as that
 * root, and the two-argument constructor does the lookups. Each lookup requires the id to be
 * present and the view to be of the named type. unbind sets every bound field to null and can
 * succeed only once, because it drops the stored target first.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class HistorySingleActivity_ViewBinding implements Unbinder {
  private HistorySingleActivity target;

  public HistorySingleActivity_ViewBinding(HistorySingleActivity target) {
    // Delegates to the two-argument constructor, so the whole window content is searched for the
    // ids.
    this(target, target.getWindow().getDecorView());
  }

  public HistorySingleActivity_ViewBinding(HistorySingleActivity target, View source) {
    this.target = target;

    // The quoted string names the field in the error raised when the view is missing or of another
    // type.
    target.serviceCategory = Utils.findRequiredViewAsType(source, R.id.serviceCategory, "field 'serviceCategory'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.userInfoTitle = Utils.findRequiredViewAsType(source, R.id.userInfoTitle, "field 'userInfoTitle'", TextView.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.userImage, "field 'userImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
    target.userPhone = Utils.findRequiredViewAsType(source, R.id.userPhone, "field 'userPhone'", TextView.class);
    target.mRatingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'mRatingBar'", RatingBar.class);
    target.ratingTitle = Utils.findRequiredViewAsType(source, R.id.ratingTitle, "field 'ratingTitle'", TextView.class);
    target.message_layout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'message_layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    HistorySingleActivity target = this.target;
    // On a second call target is already null, so this throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.serviceCategory = null;
    target.date = null;
    target.time = null;
    target.userInfoTitle = null;
    target.userImage = null;
    target.userName = null;
    target.userPhone = null;
    target.mRatingBar = null;
    target.ratingTitle = null;
    target.message_layout = null;
  }
}
