/*
 * Finds the add button, pager and tab layout in the inflated view and assigns them to
 * ProductHomeFragment's fields, then sets those fields back to null in unbind.
 */
package com.garrazo.quickserve.Fragments;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.garrazo.quickserve.R;

public class ProductHomeFragment_ViewBinding implements Unbinder {
  private ProductHomeFragment target;

  public ProductHomeFragment_ViewBinding(ProductHomeFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an ImageButton; the quoted name appears in
    // that error message.
    target.addRequestBtn = Utils.findRequiredViewAsType(source, R.id.addRequestBtn, "field 'addRequestBtn'", ImageButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    ProductHomeFragment target = this.target;
    // Guards against a double unbind: after the first call target is null and any further call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addRequestBtn = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
