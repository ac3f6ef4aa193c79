/*
 * Looks up each of the sign-up screen's views by resource id inside a source view, stores it in
 * the matching field of a ServiceProviderSignUp, and clears those fields again on unbind. The
 * one-argument constructor searches the activity window's decor view, so the activity's layout
 * must already be set when it runs. A lookup throws an IllegalStateException naming the field when
 * its id is absent or its view has another type, and fields assigned before that lookup keep their
 * values. unbind can succeed once per binding; a second call throws.
 */
package com.garrazo.quickserve;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ServiceProviderSignUp_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null afterwards marks the binding as cleared.
   */
  private ServiceProviderSignUp target;

  public ServiceProviderSignUp_ViewBinding(ServiceProviderSignUp target) {
    // Uses the decor view as the search root, so each id is looked up across the whole window,
    // including the content the activity's layout placed there.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceProviderSignUp_ViewBinding(ServiceProviderSignUp target, View source) {
    this.target = target;

    // The quoted string only feeds the error message of a failed lookup and has no effect on which
    // view is found.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", RelativeLayout.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircularImageView.class);
    target.txt_profile_Error = Utils.findRequiredViewAsType(source, R.id.txt_profile_Error, "field 'txt_profile_Error'", TextView.class);
    target.userFullNamesInput = Utils.findRequiredViewAsType(source, R.id.edtFullNames, "field 'userFullNamesInput'", MaterialEditText.class);
    target.userEmailInput = Utils.findRequiredViewAsType(source, R.id.edtEmail, "field 'userEmailInput'", MaterialEditText.class);
    target.userFirstPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'userFirstPassword'", MaterialEditText.class);
    // Each password field gets its own pair of toggle images, off and on, bound separately for the
    // first field and for the confirming field.
    target.fp_toggle_off = Utils.findRequiredViewAsType(source, R.id.toggle_off, "field 'fp_toggle_off'", ImageView.class);
    target.fp_toggle_on = Utils.findRequiredViewAsType(source, R.id.toggle_on, "field 'fp_toggle_on'", ImageView.class);
    target.userConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edt_cmf_password, "field 'userConfirmPassword'", MaterialEditText.class);
    target.cmf_toggle_off = Utils.findRequiredViewAsType(source, R.id.cmf_toggle_off, "field 'cmf_toggle_off'", ImageView.class);
    target.cmf_toggle_on = Utils.findRequiredViewAsType(source, R.id.cmf_toggle_on, "field 'cmf_toggle_on'", ImageView.class);
    // Gender and ID type are bound as whole RadioGroups; the buttons inside them get no fields of
    // their own.
    target.genderInput = Utils.findRequiredViewAsType(source, R.id.genderGroup, "field 'genderInput'", RadioGroup.class);
    target.txt_gender_Error = Utils.findRequiredViewAsType(source, R.id.txt_gender_Error, "field 'txt_gender_Error'", TextView.class);
    target.selectService = Utils.findRequiredViewAsType(source, R.id.btnSelectService, "field 'selectService'", Button.class);
    target.txt_select_service = Utils.findRequiredViewAsType(source, R.id.txt_service_selected, "field 'txt_select_service'", TextView.class);
    target.txt_service_Error = Utils.findRequiredViewAsType(source, R.id.txt_service_Error, "field 'txt_service_Error'", TextView.class);
    target.idTypeInput = Utils.findRequiredViewAsType(source, R.id.ident_select, "field 'idTypeInput'", RadioGroup.class);
    target.txt_doc_Error = Utils.findRequiredViewAsType(source, R.id.txt_doc_Error, "field 'txt_doc_Error'", TextView.class);
    // The front and back ID images each come with a wrapping layout and a label, all bound further
    // down as separate fields.
    target.img_id_front = Utils.findRequiredViewAsType(source, R.id.img_id_front, "field 'img_id_front'", ImageView.class);
    target.img_id_back = Utils.findRequiredViewAsType(source, R.id.img_id_back, "field 'img_id_back'", ImageView.class);
    target.txt_iden_image_error = Utils.findRequiredViewAsType(source, R.id.txt_iden_image_error, "field 'txt_iden_image_error'", TextView.class);
    target.btnSignUp = Utils.findRequiredViewAsType(source, R.id.btnSignUp, "field 'btnSignUp'", Button.class);
    target.txt_SignIn = Utils.findRequiredViewAsType(source, R.id.txt_signIn, "field 'txt_SignIn'", TextView.class);
    target.passwordInfo = Utils.findRequiredViewAsType(source, R.id.passwordInfo, "field 'passwordInfo'", ImageView.class);
    target.layout_id_back = Utils.findRequiredViewAsType(source, R.id.layout_id_back, "field 'layout_id_back'", RelativeLayout.class);
    target.layout_id_front = Utils.findRequiredViewAsType(source, R.id.layout_id_front, "field 'layout_id_front'", RelativeLayout.class);
    target.txt_id_front = Utils.findRequiredViewAsType(source, R.id.txt_id_front, "field 'txt_id_front'", TextView.class);
    target.txt_id_back = Utils.findRequiredViewAsType(source, R.id.txt_id_back, "field 'txt_id_back'", TextView.class);
    target.termsOfService = Utils.findRequiredViewAsType(source, R.id.termsOfService, "field 'termsOfService'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling the field first means a repeated unbind sees null and throws
    // rather than releasing the same activity twice.
    ServiceProviderSignUp target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing each reference stops the binding from keeping the views reachable through the
    // activity; any later use of these fields by the activity would find null.
    target.rootLayout = null;
    target.profileImage = null;
    target.txt_profile_Error = null;
    target.userFullNamesInput = null;
    target.userEmailInput = null;
    target.userFirstPassword = null;
    target.fp_toggle_off = null;
    target.fp_toggle_on = null;
    target.userConfirmPassword = null;
    target.cmf_toggle_off = null;
    target.cmf_toggle_on = null;
    target.genderInput = null;
    target.txt_gender_Error = null;
    target.selectService = null;
    target.txt_select_service = null;
    target.txt_service_Error = null;
    target.idTypeInput = null;
    target.txt_doc_Error = null;
    target.img_id_front = null;
    target.img_id_back = null;
    target.txt_iden_image_error = null;
    target.btnSignUp = null;
    target.txt_SignIn = null;
    target.passwordInfo = null;
    target.layout_id_back = null;
    target.layout_id_front = null;
    target.txt_id_front = null;
    target.txt_id_back = null;
    target.termsOfService = null;
  }
}
