/*
 * Decides where the user center opens. Each time the fragment starts, it reloads the pay config
 * and navigates to the VIP center when logged in, else to WeChat Pay when the config supports it,
 * else to login.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import androidx.navigation.Navigation;

import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

public class UserCenterHomeFragment extends BaseFragment {

    private final PayConfig payConfig = new PayConfig();

    @Override
    public void onStart() {
        super.onStart();
        // The config is loaded here because the no-argument PayConfig starts empty and a context
        // exists only once the fragment is attached.
        payConfig.load(requireContext());
        if (UserPrefs.isLogin(requireContext())) {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionVipCenter);
        } else if (payConfig.isWechatPaySupported()) {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionWechatPay);
        } else {
            Navigation.findNavController(requireActivity(), ViewIds.nav_host_fragment).navigate(ViewIds.actionLogin);
        }
    }
}
