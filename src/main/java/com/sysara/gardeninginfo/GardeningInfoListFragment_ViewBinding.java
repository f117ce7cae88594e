/*
 * Assigns the fragment's ListView field from the view with id gardening_info_list inside the given
 * source view, and nulls that field on unbind. A second unbind throws IllegalStateException
 * because target is already cleared.
 */
package com.sysara.gardeninginfo;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class GardeningInfoListFragment_ViewBinding implements Unbinder {
  private GardeningInfoListFragment target;

  public GardeningInfoListFragment_ViewBinding(GardeningInfoListFragment target, View source) {
    this.target = target;

    target.mGardeningInfoList = Utils.findRequiredViewAsType(source, R.id.gardening_info_list, "field 'mGardeningInfoList'", ListView.class);
  }

  @Override
  public void unbind() {
    GardeningInfoListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGardeningInfoList = null;
  }
}
