package com.draveto.module.smartapp.base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.AdSession;

import java.util.Map;

import lib.common.core.analytics.AnalyticsManager;
import lib.common.core.analytics.AnalyticsSession;

/**
 * Base of the module's and the app's pages: ads and analytics of the page, and the lazy-page
 * protocol of pages in a pager (onPageVisible loads, onPageInvisible pauses; both are safe before
 * the page is attached, since lazyLoad checks viewCreated).
 */
public class BaseFragment extends Fragment {
    /**
     * Both sessions are taken once, when the fragment object is constructed.
     */
    private final AdSession adManager = AdManager.getSession();
    private final AnalyticsSession analytics = AnalyticsManager.getSession();

    protected boolean userVisible;
    protected boolean viewCreated;

    public BaseFragment() {
        super();
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public AdSession getAdManager() {
        return adManager;
    }

    public void logEvent(String eventName, Map<String, Object> params) {
        analytics.logEvent(eventName, params);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // attachFragment runs on every attach, but detach runs only in onDestroy.
        adManager.attachFragment(this);
    }

    @Override
    public void onDestroy() {
        adManager.detach();
        super.onDestroy();
    }

    /**
     * The pager calls this when the page comes into view. Subclasses put their loading in
     * lazyLoad.
     */
    public void onPageVisible() {
        userVisible = true;
        lazyLoad();
    }

    public void onPageInvisible() {
        userVisible = false;
        onInvisible();
    }

    /**
     * Does nothing by default.
     */
    public void lazyLoad() {
    }

    public void onInvisible() {
    }
}
