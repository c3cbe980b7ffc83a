/*
 * Hosts the home screen: three fragments (online list, local list, settings) in a ViewPager, each
 * paired with a tab view whose tag holds its index. selectTab keeps the pager page, the tab
 * selection and the fragments' onPageVisible/onPageInvisible calls in step, whether a change comes
 * from a tab tap or a swipe. onStart, onStop and onActivityResult are forwarded to the current
 * tab's fragment. onCreate also runs app setup and asks once for a permission set.
 */
package com.callenia.xmr.font.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.AppFlags;
import com.callenia.xmr.font.InitApp;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.shell.RootShell;
import com.callenia.xmr.font.util.ActivationTracker;
import com.callenia.xmr.font.util.AppSetup;
import com.callenia.xmr.font.util.PermissionUtils;
import com.callenia.xmr.font.color.SettingsFragment;
import com.callenia.xmr.font.color.BaseFragment;
import com.callenia.xmr.font.color.LocalFontListFragment;
import com.callenia.xmr.font.color.OnlineFontListFragment;
import com.draveto.module.smartad.AdShowCallback;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleMainActivity;

import java.util.ArrayList;

public class MainActivity extends DefaultStyleMainActivity {
    private static final String TAG = MainActivity.class.getSimpleName();

    private MainPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * fragment may be swapped by instantiateItem for the instance the fragment manager restored.
     */
    private class TabItem {
        BaseFragment fragment;
        RelativeLayout tabView;
    }
    private ArrayList<TabItem> tabs = new ArrayList<>();
    /**
     * -1 means no tab yet, so the first selectTab(0) is not skipped by its equality check.
     */
    private int currentTab = -1;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppFlags.DEBUG = Boolean.TRUE;
        context = getApplicationContext();
        ActivationTracker.getInstance(context).addEntry(TAG);
        // App-wide setup runs before the layout is inflated and the tabs are built.
        AppSetup.init(context);
        setContentView(2131427362);
        resetDebugFlag();
        setupTabs();
        requestHomePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivationTracker.getInstance(context).removeEntry(TAG);
    }

    private void resetDebugFlag() {
        try {
            RootShell.debug = false;
        } catch (Exception ignore) {
            /* ignore */
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 6 is handled. Write-storage permission is rechecked directly; if it is
        // missing, a long toast is shown, this app's system details page opens through a
        // "package:" URI, and the activity finishes.
        if (requestCode == 6) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                        Toast.LENGTH_LONG).show();
                //跳转至应用的应用详情页，让用户手动管理权限
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + this.getPackageName());
                intent.setData(uri);
                this.startActivity(intent);

                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartHook();
        try {
            // After setupTabs currentTab is 0 to 2; the try swallows any failure from the fragment
            // call.
            tabs.get(currentTab).fragment.onPageVisible();
        } catch (Exception ignore) {
            /* ignore */
        }
    }

    private void onStartHook() {
    }

    @Override
    protected void onStop() {
        try {
            tabs.get(currentTab).fragment.onPageInvisible();
        } catch (Exception ignore) {
            /* ignore */
        }
        super.onStop();
    }

    private void requestHomePermission() {
        // Either callback sets the flag, so after one request, granted or denied, later launches
        // skip it.
        boolean isReq = PrefUtils.getBoolean(this, "is_requested_home_permission", false);
        if (isReq) {
            return;
        }

        PermissionUtils.permission("AI_CHE_DIAN_NEED").callback(
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onDenied() {
                        PrefUtils.putBoolean(MainActivity.this, "is_requested_home_permission",
                                true);
                    }

                    @Override
                    public void onGranted() {
                        PrefUtils.putBoolean(MainActivity.this, "is_requested_home_permission",
                                true);
                    }
                }).request();
    }

    /**
     * Tabs are added at indexes 0, 1 and 2, matching their tags and the adapter positions. The
     * adapter is attached while the list is empty, so notifyDataSetChanged afterwards lets the
     * pager see all three. selectTab(0) runs only once all three exist, since it loops over them.
     */
    private void setupTabs() {
        viewPager = (ViewPager) findViewById(2131231189);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        TabItem onlineList = new TabItem();
        onlineList.fragment = new OnlineFontListFragment();
        onlineList.tabView = findViewById(2131231315);
        onlineList.tabView.setOnClickListener(tabClickListener);
        onlineList.tabView.setTag(0);
        tabs.add(0, onlineList);

        TabItem localList = new TabItem();
        localList.fragment = new LocalFontListFragment();
        localList.tabView = findViewById(2131231313);
        localList.tabView.setOnClickListener(tabClickListener);
        localList.tabView.setTag(1);
        tabs.add(1, localList);

        TabItem about = new TabItem();
        about.fragment = new SettingsFragment();
        about.tabView = findViewById(2131231314);
        about.tabView.setOnClickListener(tabClickListener);
        about.tabView.setTag(2);
        tabs.add(2, about);

        selectTab(0);
        pagerAdapter.notifyDataSetChanged();

        InitApp.log(getAdManager(), "ad_interstitial_exit_app");
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        // A restored activity's pager finds the pages the fragment manager kept; the tab takes
        // that page, and the shown one is told it is visible, as its new instance was.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment page = (BaseFragment) super.instantiateItem(container, position);
            if (page != tabs.get(position).fragment && position == currentTab) {
                page.onPageVisible();
            }
            tabs.get(position).fragment = page;
            return page;
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // The tag is the index set in setupTabs; a view with no tag is ignored.
            Integer type = (Integer) v.getTag();
            if (type != null) {
                selectTab(type);
            }
        }
    };

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            selectTab(position);
        }
    };

    /**
     * Example going from tab 0 to 2: fragment 2 gets onPageVisible, fragment 0 gets
     * onPageInvisible, fragment 1 gets neither, and all three tab views have their selected state
     * set. Picking the current tab returns at once.
     */
    private void selectTab(int type) {
        if (currentTab == type) {
            return;
        }
        for (int i=0; i<tabs.size(); i++) {
            TabItem item = tabs.get(i);
            if (i == type) {
                item.fragment.onPageVisible();
                item.tabView.setSelected(true);
            } else {
                if (i == currentTab) {
                    item.fragment.onPageInvisible();
                }
                item.tabView.setSelected(false);
            }
        }
        viewPager.setCurrentItem(type);
        currentTab = type;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The current fragment sees the result first, then the activity's super
            // implementation.
            tabs.get(currentTab).fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception ignore) {
            /* ignore */
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // showInterstitial returns whether it took over. If it did, the real back and the exit
        // animation run in onFinish whatever adExisted is; if not, back happens at once.
        if (getAdManager().showInterstitial("ad_interstitial_exit_app",
                new AdShowCallback() {
                    @Override
                    public void onFinish(boolean adExisted) {
                        MainActivity.super.onBackPressed();
                        overridePendingTransition(
                                2130771997, 2130772007);
                    }
                })) {
            // nop.
        } else {
            super.onBackPressed();
        }
    }
}
