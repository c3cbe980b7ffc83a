/*
 * Fills the About screen. The app icon, name and version name come from the installed package
 * through AppInfo. The developer, email, website, location and address come from the shared
 * AppConfig instance. A long press on the icon opens the app info page through PageNavigator.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;
import com.draveto.module.smartapp.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    public AboutFragment() {
        super(LayoutIds.fragment_about);
    }

    /**
     * Returning true consumes the long press, so no regular click fires after it.
     */
    private boolean onIconLongClick(View view) {
        PageNavigator.openAppInfoPage(requireActivity());
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each lookup assumes the fragment_about layout defines the id; a missing id would make
        // the following call throw a NullPointerException.
        ImageView ivAppIcon = view.findViewById(ViewIds.app_icon);
        ivAppIcon.setImageDrawable(AppInfo.getIcon(requireContext()));
        ivAppIcon.setOnLongClickListener(this::onIconLongClick);

        TextView tvAppName = view.findViewById(ViewIds.app_name);
        tvAppName.setText(AppInfo.getAppName(requireContext()));

        TextView tvAppVersion = view.findViewById(ViewIds.version_name);
        tvAppVersion.setText(AppInfo.getVersionName(requireContext()));

        TextView tvDeveloper = view.findViewById(ViewIds.developer);
        tvDeveloper.setText(AppConfig.getInstance().developer);

        TextView tvEmail = view.findViewById(ViewIds.email);
        tvEmail.setText(AppConfig.getInstance().email);

        TextView tvWebsite = view.findViewById(ViewIds.website);
        tvWebsite.setText(AppConfig.getInstance().website);

        TextView tvCountry = view.findViewById(ViewIds.location);
        // City and country are joined with a comma: city Paris and country France give "Paris,
        // France".
        tvCountry.setText(String.format("%s, %s",
                AppConfig.getInstance().city,
                AppConfig.getInstance().country));

        TextView tvAddress = view.findViewById(ViewIds.address);
        tvAddress.setText(AppConfig.getInstance().address);
    }

}
