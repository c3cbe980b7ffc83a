package com.callenia.xmr.font;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.color.SettingsFragment;
import com.callenia.xmr.font.service.DownloadService;
import com.squareup.picasso.PicassoProvider;
import com.callenia.xmr.font.ui.activity.IndexActivity;
import com.callenia.xmr.font.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part for runs and tests: the stand-in server as this JVM's HTTP proxy, and a main
 * looper that is run until the app has done what it waits for.
 */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    /**
     * Synchronized so callers on any thread share one started server.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/server/data/standin.tsv"));
            server.start();
        }
        // Set on every call, not only the first, so each caller gets the proxy.
        server.useAsProxy();
        return server;
    }

    /** Starts the app from its launcher as a user who agreed before, and opens the main screen it starts. */
    public static MainActivity startApp() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, start()).setup().get();
    }

    /** Starts the app from its launcher as a user who agreed before; gives the main screen's intent. */
    public static Intent start() throws Exception {
        device();
        // apply() updates the in-memory preferences at once, so IndexActivity below already sees
        // the agreement.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("privacy_policy_approved", true).apply();
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // IndexActivity may forward only after a delay, so the looper runs until it has started
        // the main screen.
        idleUntil(() -> shadowOf(index).peekNextStartedActivity() != null);
        return shadowOf(index).getNextStartedActivity();
    }

    /**
     * The device's part, with the stand-in server: its storage mounted and free, its media store,
     * the libraries' providers started, and the app's own services bound (Robolectric binds only
     * those it is handed).
     */
    public static MediaStoreHost device() throws Exception {
        server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1 << 20 is 1048576 blocks, with 1 << 19 = 524288 blocks free and available, so
        // free-space checks pass.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Without this, binding to DownloadService would reach nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
        Robolectric.buildContentProvider(PicassoProvider.class).create(); // a device starts it with the app
        // The authority "media" routes media store URIs to this provider.
        return Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
    }

    /** Shows the main screen's settings tab; gives the preference list in its container (app's or module's). */
    public static PreferenceFragmentCompat settingsTab(MainActivity main, int container) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2, false); // at once: a smooth scroll goes on only as frames are drawn
        shadowOf(main.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsFragment) {
                return (PreferenceFragmentCompat) fragment.getChildFragmentManager().findFragmentById(container);
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** Runs the main looper until the condition holds (the app's work ends on other threads too). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The 30 s limit makes a condition that never holds fail instead of hanging the run.
        long end = System.currentTimeMillis() + 30000;
        do {
            // the device's clock goes on as the host's does, so delayed messages come too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep gives background threads time to finish and post their results.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out waiting");
    }
}
