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
        super(Layouts.fragment_about);
    }

    private boolean onIconLongClick(View view) {
        PageNavigator.openDebug(requireActivity());
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ivAppIcon = view.findViewById(Ids.app_icon);
        ivAppIcon.setImageDrawable(AppInfo.getIcon(requireContext()));
        ivAppIcon.setOnLongClickListener(this::onIconLongClick);

        TextView tvAppName = view.findViewById(Ids.app_name);
        tvAppName.setText(AppInfo.getAppName(requireContext()));

        TextView tvAppVersion = view.findViewById(Ids.version_name);
        tvAppVersion.setText(AppInfo.getVersionName(requireContext()));

        TextView tvDeveloper = view.findViewById(Ids.developer);
        tvDeveloper.setText(AppConfig.getInstance().developer);

        TextView tvEmail = view.findViewById(Ids.email);
        tvEmail.setText(AppConfig.getInstance().email);

        TextView tvWebsite = view.findViewById(Ids.website);
        tvWebsite.setText(AppConfig.getInstance().website);

        TextView tvCountry = view.findViewById(Ids.location);
        tvCountry.setText(String.format("%s, %s",
                AppConfig.getInstance().city,
                AppConfig.getInstance().country));

        TextView tvAddress = view.findViewById(Ids.address);
        tvAddress.setText(AppConfig.getInstance().address);
    }

}
