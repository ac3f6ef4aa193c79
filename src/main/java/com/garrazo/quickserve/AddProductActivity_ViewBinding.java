/*
 * Assigns AddProductActivity's form-view fields from a view tree and later clears them. The
 * constructor looks up each id and stores the view, with its type, in the matching field. unbind
 * nulls every field so the activity no longer holds those views, and it may run only once per
 * binding.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Binds the form views of AddProductActivity to its fields.
 */
public class AddProductActivity_ViewBinding implements Unbinder {
  private AddProductActivity target;

  public AddProductActivity_ViewBinding(AddProductActivity target) {
    // Without an explicit source, the whole window's decor view is searched, which covers the
    // activity's content layout.
    this(target, target.getWindow().getDecorView());
  }

  public AddProductActivity_ViewBinding(AddProductActivity target, View source) {
    this.target = target;

    // Each lookup throws with a message naming the field if the id is missing from the tree or the
    // view is of another type, so the layout must contain all ten views.
    target.edtSpecificProduct = Utils.findRequiredViewAsType(source, R.id.edtSpecificProduct, "field 'edtSpecificProduct'", MaterialEditText.class);
    target.btnSelectCategory = Utils.findRequiredViewAsType(source, R.id.btnSelectCategory, "field 'btnSelectCategory'", Button.class);
    target.txt_category_selected = Utils.findRequiredViewAsType(source, R.id.txt_category_selected, "field 'txt_category_selected'", TextView.class);
    target.edtProductDescription = Utils.findRequiredViewAsType(source, R.id.edtProductDescription, "field 'edtProductDescription'", EditText.class);
    target.edtTown = Utils.findRequiredViewAsType(source, R.id.edtTown, "field 'edtTown'", MaterialEditText.class);
    target.edtResidentialLocation = Utils.findRequiredViewAsType(source, R.id.edtResidentialLocation, "field 'edtResidentialLocation'", MaterialEditText.class);
    target.postImageLayout = Utils.findRequiredViewAsType(source, R.id.postImageLayout, "field 'postImageLayout'", LinearLayout.class);
    target.postImage = Utils.findRequiredViewAsType(source, R.id.postImage, "field 'postImage'", ImageView.class);
    target.btnPostRequest = Utils.findRequiredViewAsType(source, R.id.btnPostRequest, "field 'btnPostRequest'", Button.class);
    target.txtCategoryError = Utils.findRequiredViewAsType(source, R.id.txtCategoryError, "field 'txtCategoryError'", TextView.class);
  }

  @Override
  public void unbind() {
    AddProductActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtSpecificProduct = null;
    target.btnSelectCategory = null;
    target.txt_category_selected = null;
    target.edtProductDescription = null;
    target.edtTown = null;
    target.edtResidentialLocation = null;
    target.postImageLayout = null;
    target.postImage = null;
    target.btnPostRequest = null;
    target.txtCategoryError = null;
  }
}
