/*
 * Connects six layouts to their generated binding classes and turns binding variable ids back into
 * names. A caller can resolve a root view's tag to a layout id with a(String), then pass that id
 * with the view to a(DataBindingComponent, View, int) to get the binding. Tags or ids outside
 * these tables give 0 or null rather than an exception. Each variable name's position in the
 * nested lookup array is its id.
 */
package android.databinding;

import android.view.View;

import com.galrero.pbmobile.databinding.PbActivityMyEligibilityBinding;
import com.galrero.pbmobile.databinding.PbEligibilityInadequecyInformDialogBinding;
import com.galrero.pbmobile.databinding.PbEligibilityNormalPromptDialogBinding;
import com.galrero.pbmobile.databinding.PbEligibilityRiskPromptDialogBinding;
import com.galrero.pbmobile.databinding.PbPersonalInfoBinding;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;
import com.yhzq.mhdcx.R;

class DataBinderMapper {
  final static int a = 19;

  public DataBinderMapper() {
  }

  /**
   * Picks the generated binding class by layout id and lets its bind method attach to the already
   * inflated view; a layout id outside the six cases returns null, so callers must check the
   * result.
   */
  public ViewDataBinding a(DataBindingComponent bindingComponent, View view, int layoutId) {
    switch(layoutId) {
                case R.layout.pb_activity_my_eligibility:
                    return PbActivityMyEligibilityBinding.bind(view, bindingComponent);
                case R.layout.pb_eligibility_inadequecy_inform_dialog:
                    return PbEligibilityInadequecyInformDialogBinding.bind(view, bindingComponent);
                case R.layout.pb_eligibility_normal_prompt_dialog:
                    return PbEligibilityNormalPromptDialogBinding.bind(view, bindingComponent);
                case R.layout.pb_eligibility_risk_prompt_dialog:
                    return PbEligibilityRiskPromptDialogBinding.bind(view, bindingComponent);
                case R.layout.pb_personal_info:
                    return PbPersonalInfoBinding.bind(view, bindingComponent);
                case R.layout.pb_personal_info_verify_name_id:
                    return PbPersonalInfoVerifyNameIdBinding.bind(view, bindingComponent);
    }
    return null;
  }

  /**
   * Returns null for every layout id, since no case is listed for binding from several root views.
   */
  ViewDataBinding a(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    switch(layoutId) {
    }
    return null;
  }
  /**
   * Tags have the form layout/<layout name>_0, so "layout/pb_personal_info_0" resolves to
   * R.layout.pb_personal_info; a null tag or one outside the six cases yields 0.
   */
  int a(String tag) {
    if (tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/pb_personal_info_0": {
        return R.layout.pb_personal_info;
      }
      case "layout/pb_activity_my_eligibility_0": {
        return R.layout.pb_activity_my_eligibility;
      }
      case "layout/pb_eligibility_normal_prompt_dialog_0": {
        return R.layout.pb_eligibility_normal_prompt_dialog;
      }
      case "layout/pb_eligibility_risk_prompt_dialog_0": {
        return R.layout.pb_eligibility_risk_prompt_dialog;
      }
      case "layout/pb_eligibility_inadequecy_inform_dialog_0": {
        return R.layout.pb_eligibility_inadequecy_inform_dialog;
      }
      case "layout/pb_personal_info_verify_name_id_0": {
        return R.layout.pb_personal_info_verify_name_id;
      }
    }
    return 0;
  }
  String a(int id) {
    // Guards both ends of the array: with its 14 names, ids 0 to 13 resolve (0 gives "_all", 1
    // gives "Presenter"), and 14 or any negative id gives null.
    if (id < 0 || id >= InnerBrLookup.a.length) {
        return null;
    }
    return InnerBrLookup.a[id];
  }
  // Binding variable names, indexed by their BR id
  private static class InnerBrLookup {
    static String[] a = new String[]{
      "_all"
      ,"Presenter"
      ,"content"
      ,"dialogContent"
      ,"dialogHandler"
      ,"idcardinfo"
      ,"img_src"
      ,"isEditable"
      ,"presenter"
      ,"testBtn"
      ,"testDeadline"
      ,"testHint"
      ,"testResult"
      ,"userinfo"};
  }
}
