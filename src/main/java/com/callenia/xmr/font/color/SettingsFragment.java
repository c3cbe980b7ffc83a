/*
 * Builds the settings screen: a container fragment that, on first creation, places a preference
 * list and a navigation fragment in its children, and shows a banner. The preference list lets the
 * user choose the local font folder through a directory chooser, back up fonts on a worker thread,
 * and open the newest backup for preview. A chosen folder is saved to shared preferences, shown as
 * the preference summary, and announced with a broadcast so the local list reloads.
 */
package com.callenia.xmr.font.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.collector.FontBackup;
import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.ui.activity.BackupFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.DirectoryChooserActivity;
import com.callenia.xmr.font.util.AppUtils;
import com.draveto.module.smartapp.style.defaultstyle.PageNavigator;

import java.io.File;
import java.util.Arrays;

public class SettingsFragment extends BaseFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();

    public SettingsFragment() {
        super(2131427418);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager restores its own fragments, so adding them
        // again would stack duplicates.
        if(savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_parent, new SettingsPreferenceFragment())
                .commit();

            getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_navigation, PageNavigator.createSettingsFragment())
                .commit();
        }

        getAdManager().showBanner((ViewGroup) view.findViewById(2131230845));
    }

    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat {
        /** The chosen folder becomes the local font folder (and the backups' folder). */
        private final ActivityResultLauncher<Intent> chooseFolder = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Registered as a field initializer, so registration happens before the
                    // fragment is created, as the activity result API requires. A cancelled pick
                    // or one without data changes nothing; otherwise the chooser's extra_directory
                    // string is stored.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        String path = result.getData().getStringExtra("extra_directory");
                        getPreferenceManager().getSharedPreferences().edit().putString("settings_font_local_path", path).apply();
                        findPreference("settings_font_local_path").setSummary(path);
                        // the local list reloads from the new folder
                        requireContext().sendBroadcast(new Intent("com.callenia.xmr.font.collector.LocalFontCollector.ACTION_ENTRY_CHANGED"));
                    }
                });

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(2131886084, rootKey);
            // The application context is captured for the listeners below, including the backup
            // thread, which therefore holds no reference to the activity.
            Context context = requireContext().getApplicationContext();
            Preference folder = findPreference("settings_font_local_path");
            folder.setSummary(LocalFontCollector.getLocalFontDir(context));
            folder.setOnPreferenceClickListener(preference -> {
                chooseFolder.launch(new Intent(getActivity(), DirectoryChooserActivity.class));
                return true;
            });
            findPreference("backup_fonts").setOnPreferenceClickListener(preference -> {
                // The backup runs off the main thread; the toast is posted to the main looper so
                // it is shown from that thread.
                new Thread(() -> {
                    FontBackup.backupFonts(context);
                    new Handler(Looper.getMainLooper()).post(() -> AppUtils.showToast(context, R.string.backup_done));
                }).start();
                return true;
            });
            findPreference("restore_fonts").setOnPreferenceClickListener(preference -> {
                // the newest backup: file names start with the backup's time
                String[] metas = new File(FontBackup.getBackupDir(context)).list((dir, name) -> name.endsWith("meta.bak"));
                // File.list gives null when the folder is missing or cannot be read, so that case
                // and an empty result both show the no-backup toast.
                if (metas == null || metas.length == 0) {
                    AppUtils.showToast(context, R.string.no_backup);
                } else {
                    // After a string sort the last name is taken as the newest; the backup folder
                    // path and that name are joined to form extra_font_data for the preview.
                    Arrays.sort(metas);
                    startActivity(new Intent(getActivity(), BackupFontPreviewActivity.class)
                            .putExtra("extra_font_data", FontBackup.getBackupDir(context) + metas[metas.length - 1]));
                }
                return true;
            });
        }
    }
}
