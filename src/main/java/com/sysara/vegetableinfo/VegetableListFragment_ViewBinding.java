/*
 * Connects a VegetableListFragment to the two list views in its inflated layout, failing if either
 * required view is missing, and clears those fields again on unbind.
 */
package com.sysara.vegetableinfo;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class VegetableListFragment_ViewBinding implements Unbinder {
  private VegetableListFragment target;

  public VegetableListFragment_ViewBinding(VegetableListFragment target, View source) {
    this.target = target;

    target.mVegetableListCategorized = Utils.findRequiredViewAsType(source, R.id.vegetable_list_categorized, "field 'mVegetableListCategorized'", ExpandableListView.class);
    target.mVegetableListAlphabetical = Utils.findRequiredViewAsType(source, R.id.vegetable_list_alphabetical, "field 'mVegetableListAlphabetical'", ListView.class);
  }

  @Override
  public void unbind() {
    VegetableListFragment target = this.target;
    // Unbinding twice is an error, since the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVegetableListCategorized = null;
    target.mVegetableListAlphabetical = null;
  }
}
