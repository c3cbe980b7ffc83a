/*
 * Launches the shared fragment host activity on the VIP center screen and turns its result into a
 * VIP flag. It passes the input string as "extra_position", the same way the login contract does.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

public class VipContract extends ActivityResultContract<String, Boolean> {
    @Override
    public Intent createIntent(Context context, String input) {
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", VipCenterFragment.class.getName());
        // mode 2: the hosted fragment hands its result back to the caller
        intent.putExtra("extra_mode", 2);
        intent.putExtra("extra_position", input);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // Yields true only for RESULT_OK plus a non-null intent carrying "extra_is_vip" as true.
        // Any other combination, including a cancelled launch, yields false.
        return resultCode == Activity.RESULT_OK &&
                intent != null &&
                intent.getBooleanExtra("extra_is_vip", false);
    }
}
