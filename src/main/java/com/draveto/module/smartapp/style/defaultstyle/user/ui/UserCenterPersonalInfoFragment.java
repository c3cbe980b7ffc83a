/*
 * Shows the signed-in user's stored profile: avatar, account creation date, and either the phone
 * number or the WeChat nickname depending on the login type. It also offers logout and account
 * deletion. Profile values are read from UserPrefs when the view is created, while onStart fires a
 * pay-info query each time the fragment starts. Logout and deletion follow the same steps: a
 * confirmation dialog, then a loading dialog on the child fragment manager, then an AccountActions
 * call. That call's callback closes the loading dialog and finishes the host activity on success.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.ErrorResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.ResultResponse;
import com.draveto.module.smartapp.style.defaultstyle.pay.response.AccountActions;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.DrawableIds;
import com.draveto.module.smartapp.style.defaultstyle.ViewIds;
import com.draveto.module.smartapp.style.defaultstyle.LayoutIds;
import com.draveto.module.smartapp.style.defaultstyle.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserCenterPersonalInfoFragment extends BaseFragment {

    public UserCenterPersonalInfoFragment() {
        super(LayoutIds.fragment_user_center_personal_info);
    }

    @Override
    public void onStart() {
        super.onStart();

        AccountActions.queryUserPayInfo(requireActivity(), (success, response) -> {
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView avatar = view.findViewById(ViewIds.avatar);
        String headImgUrl = UserPrefs.getHeadImgUrl(requireContext());
        // With no stored URL, the ImageView keeps what the layout gives it. Otherwise Glide loads
        // the URL with a circle crop and shows the placeholder drawable while loading.
        if (!TextUtils.isEmpty(headImgUrl)) {
            Glide.with(requireContext())
                    .load(headImgUrl)
                    .apply(RequestOptions
                            .bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                    .placeholder(DrawableIds.avatarPlaceholder)
                    .into(avatar);
        }

        TextView createTime = view.findViewById(ViewIds.create_time);

        long timestamp = UserPrefs.getCreateTimestamp(requireContext());
        // The stored value is taken as epoch milliseconds and formatted as year/month/day with
        // slashes, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String formattedDate = sdf.format(new Date(timestamp));
        createTime.setText(formattedDate);
        final int loginType = UserPrefs.getLoginType(requireContext());
        // Type 0 reveals the phone row and type 1 the WeChat row; any other value leaves both rows
        // as the layout sets them.
        switch (loginType) {
            case 0:
                view.findViewById(ViewIds.phone_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.phone_number)).setText(UserPrefs.getPhoneNumber(requireContext()));
                break;
            case 1:
                view.findViewById(ViewIds.wechat_layout).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.wechat_nickname)).setText(UserPrefs.getWechatNickname(requireContext()));
                break;
        }
        view.findViewById(ViewIds.logout).setOnClickListener(this::onLogoutClicked);
        view.findViewById(ViewIds.delete_account).setOnClickListener(this::onDeleteClicked);
    }

    private void onLogoutClicked(View view) {
        // Cancel only closes the prompt; OK goes on to onLogoutConfirmed.
        new AlertDialog.Builder(requireActivity())
                .setMessage(StringIds.logout_confirm)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(android.R.string.ok, this::onLogoutConfirmed)
                .create()
                .show();
    }

    /**
     * Shows a loading dialog before the logout request; the result closes it.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.logout(requireActivity(), (success, msg) -> onLogoutResult(loadingDialog, success, msg));
    }

    /**
     * On failure the loading dialog closes and the user stays on this screen. On success the whole
     * host activity is finished, not just this fragment.
     */
    private void onLogoutResult(LoadingDialog loadingDialog, boolean success, ResultResponse msg) {
        loadingDialog.dismiss();
        if (success) {
            requireActivity().finish();
        }
    }

    private void onDeleteClicked(View view) {
        new AlertDialog.Builder(requireActivity())
                .setTitle(StringIds.delete_account_title)
                .setMessage(StringIds.delete_account_message)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(android.R.string.ok, this::onDeleteConfirmed)
                .create()
                .show();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        deleteAccount();
    }

    /**
     * Same loading-dialog pattern as logout, with the callback carrying an ErrorResponse instead
     * of a ResultResponse; the response object is not read by the handler.
     */
    private void deleteAccount() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
        AccountActions.delete(requireActivity(), (success, msg) -> {
            onDeleteAccountResult(loadingDialog, success, msg);
        });
    }

    private void onDeleteAccountResult(LoadingDialog loadingDialog, boolean success, ErrorResponse result) {
        // The loading dialog is closed first, whatever the outcome, so it never outlives the
        // request.
        loadingDialog.dismiss();
        if (success) {
            requireActivity().finish();
        }
    }
}
