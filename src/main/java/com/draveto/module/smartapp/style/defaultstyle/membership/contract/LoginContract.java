/*
 * Launches the shared fragment host activity on the user-center placeholder screen and turns its
 * result into a login flag. The input string travels as the "extra_position" extra, and the hosted
 * screen decides the outcome by setting a result.
 */
package com.draveto.module.smartapp.style.defaultstyle.membership.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.UserCenterPlaceholderFragment;

public class LoginContract extends ActivityResultContract<String, Boolean> {

    @Override
    public Intent createIntent(Context context, String input) {
        Intent intent = new Intent(context, SmartFragmentActivity.class);
        intent.putExtra("extra_fragment_class_name", UserCenterPlaceholderFragment.class.getName());
        // mode 2: the hosted fragment hands its result back to the caller
        intent.putExtra("extra_mode", 2);
        intent.putExtra("extra_position", input);
        return intent;
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // True only when the activity returned RESULT_OK with an intent whose "extra_is_login" is
        // true. A cancel, a missing intent or an absent extra all give false.
        return resultCode == Activity.RESULT_OK &&
                intent != null &&
                intent.getBooleanExtra("extra_is_login", false);
    }
}
