package com.callenia.xmr.font;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.ui.activity.EditTextActivity;
import com.callenia.xmr.font.ui.activity.IndexActivity;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.ui.activity.OnlineFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.ShareFontImgActivity;
import com.draveto.module.smartad.ttad.TtAdProvider;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.membership.storage.UserPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The start command (not a test: surefire's includes don't match it): starts the stand-in server
 * and the app from its launcher, agrees to the privacy consent as a user would, opens the main
 * screen and its remove-ads dialog, then the first online font's page, downloads it, opens its local preview, puts text in
 * that font on a picture and saves and shares it, shows the package in the local tab,
 * then the settings tab and each page that its
 * entries open; a new user registers in the user centre, logs out and in with the SMS code, and pays for a VIP plan,
 * which stays unpaid; days later, started again, a font's download asks for pay (and offers a
 * reward video where one is ready) and back from the main screen asks for a rating. Each screen it passes is saved as target/screens/N-name.png and its texts printed.
 *   mvn -q test -Dtest=ShowApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp {
    private int count;

    private void save(View root, String name) throws Exception {
        // Sized from the view's layout. A zero width or height makes createBitmap throw, so the
        // root must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter numbers the files in the order they are taken; for example, the third is
        // 3-start-loading.png.
        File file = new File(dir, (++count) + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen " + file + ":" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden views are skipped along with their children, so only visible text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void show() throws Exception {
        Host.device();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The consent dialog shows some time after the index screen starts.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog consent = ShadowDialog.getLatestDialog();
        save(index.getWindow().getDecorView(), "privacy-policy");
        save(consent.getWindow().getDecorView(), "privacy-consent");
        consent.findViewById(R.id.confirm).performClick();
        shadowOf(index.getMainLooper()).idle();
        save(index.getWindow().getDecorView(), "start-loading");
        // peek leaves the intent queued for the next line to take.
        Host.idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
        Intent main = shadowOf(index).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen is saved only once the online list has rows.
        Host.idleUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.online_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        shadowOf(activity.getMainLooper()).idle();
        save(activity.getWindow().getDecorView(), "main");
        ArrayList<View> removeAds = new ArrayList<>();
        // The remove-ads icon is found by its content description, which is the remove-ads action
        // text; get(0) throws if none matches.
        activity.getWindow().getDecorView().findViewsWithText(removeAds, activity.getString(R.string.action_ic_remove_ads),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        removeAds.get(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        saveDialog(activity, "removeAdsDialog", "remove-ads");
        // Cancelled so the dialog does not cover the list clicked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();

        RecyclerView list = activity.findViewById(R.id.online_list);
        // A view holder exists only for a laid-out row; the idle above has laid out row 0.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity preview = Robolectric.buildActivity(OnlineFontPreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> ((ImageView) preview.findViewById(R.id.font_preview_img)).getDrawable() != null);
        save(preview.getWindow().getDecorView(), "online-preview");
        Host.server().chunkDelayMillis = 40; // slow enough to see the progress
        preview.findViewById(R.id.rightBtn).performClick();
        // Progress above zero shows the download has begun.
        Host.idleUntil(() -> ((ProgressBar) preview.findViewById(R.id.font_download_progress)).getProgress() > 0);
        save(preview.getWindow().getDecorView(), "downloading");
        // Back to full speed so the rest of the download does not hold up the run.
        Host.server().chunkDelayMillis = 0;
        // The button's tag turns to str_install once the download is done; the next click then
        // opens the local preview.
        Host.idleUntil(() -> Integer.valueOf(R.string.str_install).equals(preview.findViewById(R.id.rightBtn).getTag()));
        save(preview.getWindow().getDecorView(), "downloaded");
        preview.findViewById(R.id.rightBtn).performClick();
        Activity local = Robolectric.buildActivity(LocalFontPreviewActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        shadowOf(local.getMainLooper()).idle();
        save(local.getWindow().getDecorView(), "local-preview");

        // text on a picture in that font: the user grants the storage permission when asked
        shadowOf(local.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        local.findViewById(R.id.btn_edit).performClick();
        EditTextActivity editor = Robolectric.buildActivity(EditTextActivity.class, shadowOf(local).getNextStartedActivity()).setup().visible().get();
        // The editor loads its picture in the background.
        Host.idleUntil(() -> editor.getBitmap() != null);
        ((EditText) editor.findViewById(R.id.edit_input)).setText("Hello, DejaVu");
        save(editor.getWindow().getDecorView(), "editor");
        // the background tab's pictures: the first tile opens the camera / album sheet
        ((ViewPager) editor.findViewById(R.id.edit_pager)).setCurrentItem(1);
        ViewParent pictures = editor.findViewById(R.id.bg_list).getParent();
        // Walks up from the picture list to the nearest ViewPager above it. One must exist, or
        // getParent ends in a NullPointerException.
        while (!(pictures instanceof ViewPager)) {
            pictures = pictures.getParent();
        }
        ((ViewPager) pictures).setCurrentItem(1);
        shadowOf(editor.getMainLooper()).idle();
        save(editor.getWindow().getDecorView(), "editor-pictures");
        editor.findViewById(R.id.edit_save).performClick();
        Host.idleUntil(() -> {
            // the permission prompt's helper activity comes first
            Intent next = shadowOf(editor).peekNextStartedActivity();
            // Intents for any other page are taken off the queue and skipped.
            if (next != null && !ShareFontImgActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(editor).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        Activity share = Robolectric.buildActivity(ShareFontImgActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        Host.idleUntil(() -> ((ImageView) share.findViewById(R.id.font_img)).getDrawable() != null);
        save(share.getWindow().getDecorView(), "share-picture");
        ((ViewPager) activity.findViewById(R.id.main_pager)).setCurrentItem(1);
        Host.idleUntil(() -> ((ListView) activity.findViewById(android.R.id.list)).getCount() > 0);
        save(activity.getWindow().getDecorView(), "local-list");

        PreferenceFragmentCompat settings = Host.settingsTab(activity, R.id.settings_parent);
        save(activity.getWindow().getDecorView(), "settings");
        PreferenceFragmentCompat moduleList = Host.settingsTab(activity, R.id.fragment_navigation);
        // each entry of the app's preferences, then of the module's settings list
        for (PreferenceFragmentCompat entries : new PreferenceFragmentCompat[]{settings, moduleList}) {
            for (int i = 0; i < entries.getPreferenceScreen().getPreferenceCount(); i++) {
                Preference entry = entries.getPreferenceScreen().getPreference(i);
                // A ListPreference opens a dialog rather than a page. The user centre is visited
                // separately below.
                if (!(entry instanceof ListPreference) && !"user_center".equals(entry.getKey())) {
                    entry.performClick();
                    shadowOf(activity.getMainLooper()).idle();
                    Intent next = shadowOf(activity).getNextStartedActivity();
                    // Entries that start nothing, or start an intent with no component such as a
                    // link, are not saved.
                    if (next != null && next.getComponent() != null) {
                        save(page(next).getWindow().getDecorView(), entry.getTitle() + "-" + next.getComponent().getShortClassName());
                    }
                }
            }
        }

        // the user centre: a new user registers with the code the stand-in sent, logs out and in
        moduleList.findPreference("user_center").performClick();
        Activity user = page(shadowOf(activity).getNextStartedActivity());
        // The number only has to match the one the code is read back for below.
        String phone = "13700000000";
        StandInServer server = Host.server();
        ((EditText) user.findViewById(R.id.phoneInput)).setText(phone);
        user.findViewById(R.id.nextButton).performClick();
        Host.idleUntil(() -> user.findViewById(R.id.register) != null);
        user.findViewById(R.id.send_code).performClick();
        // The server records the code in the background after the send.
        Host.idleUntil(() -> server.smsCode(phone) != null);
        ((EditText) user.findViewById(R.id.code_input)).setText(server.smsCode(phone));
        ((EditText) user.findViewById(R.id.password_input)).setText("secret");
        ((CheckBox) user.findViewById(R.id.agree_checkbox)).setChecked(true);
        save(user.getWindow().getDecorView(), "register");
        user.findViewById(R.id.register).performClick();
        Host.idleUntil(() -> user.findViewById(R.id.logout) != null && user.findViewById(R.id.logout).isShown());
        save(user.getWindow().getDecorView(), "personal-info");
        user.findViewById(R.id.logout).performClick();
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until logout has cleared the stored login.
        Host.idleUntil(() -> !UserPrefs.isLogin(user));
        moduleList.findPreference("user_center").performClick();
        Activity again = page(shadowOf(activity).getNextStartedActivity());
        ((EditText) again.findViewById(R.id.phoneInput)).setText(phone);
        again.findViewById(R.id.nextButton).performClick();
        Host.idleUntil(() -> again.findViewById(R.id.loginButton) != null);
        ((EditText) again.findViewById(R.id.password_input)).setText("secret");
        again.findViewById(R.id.loginButton).performClick();
        // logged out, the install has no device id: the service asks for the SMS code
        Host.idleUntil(() -> again.findViewById(R.id.code_input).isShown());
        again.findViewById(R.id.send_code).performClick();
        Host.idleUntil(() -> server.smsCode(phone) != null);
        ((EditText) again.findViewById(R.id.code_input)).setText(server.smsCode(phone));
        save(again.getWindow().getDecorView(), "login-code");
        again.findViewById(R.id.loginButton).performClick();
        Host.idleUntil(() -> UserPrefs.isLogin(again));
        save(again.getWindow().getDecorView(), "logged-in");

        // the VIP centre: a chosen plan makes an order at the stand-in, which stays unpaid here
        moduleList.findPreference("vip_center").performClick();
        SmartFragmentActivity vip = (SmartFragmentActivity) page(shadowOf(activity).getNextStartedActivity());
        Fragment centre = vip.getSupportFragmentManager().getFragments().get(0);
        save(vip.getWindow().getDecorView(), "vip-centre");
        centre.requireView().findViewById(R.id.payButton).performClick();
        shadowOf(vip.getMainLooper()).idle();
        // The pay dialog lives in the centre fragment's child manager, not in the activity's.
        DialogFragment choice = (DialogFragment) centre.getChildFragmentManager().findFragmentByTag("payConfirmDialog");
        save(choice.getDialog().getWindow().getDecorView(), "pay-choice");
        choice.requireView().findViewById(R.id.confirm).performClick();
        // Waits for both the dialog and the order the server recorded.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !server.orders.isEmpty());
        save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "order-unpaid");
        ShadowDialog.getLatestDialog().dismiss();

        // four days later the app starts again, and the server's config now asks for pay before a
        // font's download
        server.config.put("pay_config", "{\"product_list\":[{\"position\":\"remove_ads\"},{\"position\":\"ad_reward_download_font\"}]}");
        // Four days back passes the three-day condition checked on back at the end.
        PreferenceManager.getDefaultSharedPreferences(index).edit()
                .putLong("first_open_timestamp", System.currentTimeMillis() - 4 * 24 * 3600_000L).commit();
        // A new index screen acts as a fresh start, so the new config is read.
        Activity reopened = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Host.idleUntil(() -> shadowOf(reopened).peekNextStartedActivity() != null);
        MainActivity later = Robolectric.buildActivity(MainActivity.class, shadowOf(reopened).getNextStartedActivity()).setup().get();
        // At least two rows are needed, because the first font was already downloaded above.
        Host.idleUntil(() -> ((RecyclerView) later.findViewById(R.id.online_list)).getAdapter().getItemCount() > 1);
        ((RecyclerView) later.findViewById(R.id.online_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        OnlineFontPreviewActivity locked = (OnlineFontPreviewActivity) page(shadowOf(later).getNextStartedActivity());
        Host.idleUntil(() -> ((ImageView) locked.findViewById(R.id.font_preview_img)).getDrawable() != null);
        save(locked.getWindow().getDecorView(), "second-font");
        locked.findViewById(R.id.rightBtn).performClick();
        shadowOf(locked.getMainLooper()).idle();
        // The config's ad_reward_download_font position makes the download ask for pay first.
        saveDialog(locked, "payDialog", "pay-to-download");
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        // with a reward video ready, the dialog offers it beside the pay
        TtAdProvider.filled.add("ad_reward_download_font");
        locked.findViewById(R.id.rightBtn).performClick();
        shadowOf(locked.getMainLooper()).idle();
        saveDialog(locked, "payOrRewardDialog", "pay-or-reward");
        ShadowDialog.getLatestDialog().dismiss();
        // Cleared so no reward video stays marked as ready after this run.
        TtAdProvider.filled.clear();
        // back from the main screen, three days after the first start: the rating is asked for
        later.onBackPressed();
        shadowOf(later.getMainLooper()).idle();
        // The rating given earlier in ModulePagesTest does not apply here, so the prompt shows.
        saveDialog(later, "rateUsDialog", "rate-us");
    }

    private void saveDialog(FragmentActivity activity, String tag, String name) throws Exception {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        save(dialog.getDialog().getWindow().getDecorView(), name);
    }

    /** Opens the page the intent names and lets it load. */
    private static Activity page(Intent intent) throws Exception {
        Activity page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // The condition holds at once; the call is only for the idling it does, so the new page
        // can load.
        Host.idleUntil(() -> true);
        return page;
    }
}
