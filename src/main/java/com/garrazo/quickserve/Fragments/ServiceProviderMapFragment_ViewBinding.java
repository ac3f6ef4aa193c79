/*
 * Binds fourteen views of the map screen to ServiceProviderMapFragment's fields: customer details,
 * job buttons, several layouts, a location switch and an alert. The constructor finds each by id
 * and checks its type. unbind sets every one of those fields back to null and drops the fragment
 * reference. Because the fields are assigned directly, none of them can be private.
 */
package com.garrazo.quickserve.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.garrazo.quickserve.R;

public class ServiceProviderMapFragment_ViewBinding implements Unbinder {
  private ServiceProviderMapFragment target;

  public ServiceProviderMapFragment_ViewBinding(ServiceProviderMapFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view has a different
    // class, naming the quoted field in the message.
    target.mCustomerInfo = Utils.findRequiredViewAsType(source, R.id.customerInfo, "field 'mCustomerInfo'", LinearLayout.class);
    // The profile image is bound as CircularImageView, so the layout must declare that class for
    // this id.
    target.mCustomerProfileImage = Utils.findRequiredViewAsType(source, R.id.customerProfileImage, "field 'mCustomerProfileImage'", CircularImageView.class);
    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.customerName, "field 'mCustomerName'", TextView.class);
    target.mCustomerPhone = Utils.findRequiredViewAsType(source, R.id.customerPhone, "field 'mCustomerPhone'", TextView.class);
    target.mServiceType = Utils.findRequiredViewAsType(source, R.id.serviceType, "field 'mServiceType'", TextView.class);
    target.mBtnJobCompleted = Utils.findRequiredViewAsType(source, R.id.btnJobCompleted, "field 'mBtnJobCompleted'", Button.class);
    target.mServiceDeclined = Utils.findRequiredViewAsType(source, R.id.serviceDeclined, "field 'mServiceDeclined'", Button.class);
    target.mServiceAccepted = Utils.findRequiredViewAsType(source, R.id.serviceAccepted, "field 'mServiceAccepted'", Button.class);
    // The field accept_buttons_layout is filled from id button_layout; the field name and the id
    // differ, so renaming one does not rename the other.
    target.accept_buttons_layout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'accept_buttons_layout'", LinearLayout.class);
    target.message_layout = Utils.findRequiredViewAsType(source, R.id.message_layout, "field 'message_layout'", LinearLayout.class);
    target.cancel_layout = Utils.findRequiredViewAsType(source, R.id.cancel_layout, "field 'cancel_layout'", LinearLayout.class);
    // Bound as SwitchCompat, so the layout must use the AppCompat switch for locationSwitch and
    // not the platform Switch.
    target.location_Switch = Utils.findRequiredViewAsType(source, R.id.locationSwitch, "field 'location_Switch'", SwitchCompat.class);
    target.showBottomSheet = Utils.findRequiredViewAsType(source, R.id.showBottomSheet, "field 'showBottomSheet'", ImageView.class);
    target.restartAppAlert = Utils.findRequiredViewAsType(source, R.id.restartAppAlert, "field 'restartAppAlert'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ServiceProviderMapFragment target = this.target;
    // Calling unbind twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each field to null drops the fragment's references to the destroyed views; any field
    // added to the constructor also needs a line here.
    target.mCustomerInfo = null;
    target.mCustomerProfileImage = null;
    target.mCustomerName = null;
    target.mCustomerPhone = null;
    target.mServiceType = null;
    target.mBtnJobCompleted = null;
    target.mServiceDeclined = null;
    target.mServiceAccepted = null;
    target.accept_buttons_layout = null;
    target.message_layout = null;
    target.cancel_layout = null;
    target.location_Switch = null;
    target.showBottomSheet = null;
    target.restartAppAlert = null;
  }
}
