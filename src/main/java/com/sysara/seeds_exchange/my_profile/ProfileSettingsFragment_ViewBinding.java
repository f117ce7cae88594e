/*
 * Finds the three settings checkboxes in the inflated layout by id and assigns them to the
 * fragment's fields, then clears those fields on unbind.
 */
package com.sysara.seeds_exchange.my_profile;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sysara.R;

public class ProfileSettingsFragment_ViewBinding implements Unbinder {
    private ProfileSettingsFragment target;

    public ProfileSettingsFragment_ViewBinding(ProfileSettingsFragment target, View source) {
        this.target = target;

        // Throws when the id is missing from the layout or the view is not a CheckBox.
        target.checkBox1 = Utils.findRequiredViewAsType(source, R.id.settings_1, "field 'checkBox1'", CheckBox.class);
        target.checkBox2 = Utils.findRequiredViewAsType(source, R.id.settings_2, "field 'checkBox2'", CheckBox.class);
        target.checkBox3 = Utils.findRequiredViewAsType(source, R.id.settings_3, "field 'checkBox3'", CheckBox.class);
    }

    @Override
    public void unbind() {
        ProfileSettingsFragment target = this.target;
        // Calling unbind a second time fails because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkBox1 = null;
        target.checkBox2 = null;
        target.checkBox3 = null;
    }
}
