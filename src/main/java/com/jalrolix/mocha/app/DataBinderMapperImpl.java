/*
 * Supplies the data binding lookup for three layouts: it turns a layout resource id plus the root
 * view's tag into the matching generated binding class, and turns a tag back into a layout id. A
 * static table maps each R.layout id to a local code from 1 to 3, and the switch in getDataBinder
 * uses that code to choose the binding. The tag on the view must match the "layout/<name>_0" form,
 * or the call fails. collectDependencies adds the base adapters mapper so the framework also asks
 * it for layouts not listed here.
 */
package com.jalrolix.mocha.app;

import databinding.ActivityAdminPermissionBinding;
import databinding.BottomSheetAgreePolicyBinding;
import databinding.FragmentCallHistoryDetailBinding;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are R.layout ids and values are local codes 1..3; SparseIntArray.get returns 0 for a
   * missing key, so 0 means the layout is not handled by this mapper.
   */
  private static final SparseIntArray layoutCodes = new SparseIntArray(3);

  static {
    layoutCodes.put(R.layout.activity_admin_permission, 1);
    layoutCodes.put(R.layout.bottom_sheet_agree_policy, 2);
    layoutCodes.put(R.layout.fragment_call_history_detail, 3);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For an unknown layoutId this yields 0, which skips the tag check and reaches the final null
    // return.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag carries the layout's name and variant, so a view inflated from another layout or
      // variant is rejected below instead of being bound with the wrong class.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          if("layout/activity_admin_permission_0".equals(tag)) {
            return new ActivityAdminPermissionBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_admin_permission is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/bottom_sheet_agree_policy_0".equals(tag)) {
            return new BottomSheetAgreePolicyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for bottom_sheet_agree_policy is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/fragment_call_history_detail_0".equals(tag)) {
            return new FragmentCallHistoryDetailBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_call_history_detail is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same lookup as the single-view method; no layout here has a case for a view array, so a
    // known layout with a tagged first view still ends in null.
    int localizedLayoutId = layoutCodes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Reverse of the switch above: a tag such as "layout/bottom_sheet_agree_policy_0" gives
    // R.layout.bottom_sheet_agree_policy, and an unknown tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is present, giving "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/activity_admin_permission_0", R.layout.activity_admin_permission);
      sKeys.put("layout/bottom_sheet_agree_policy_0", R.layout.bottom_sheet_agree_policy);
      sKeys.put("layout/fragment_call_history_detail_0", R.layout.fragment_call_history_detail);
    }
  }
}
