/*
 * Sets up process-wide services when the application starts. It installs the subclass's AppConfig
 * first, then builds the ad and analytics managers from that config and attaches them. It then
 * applies a stored ads switch and records the version code of the first install. Subclasses take
 * part only through getAppConfig. On termination the two managers are detached in reverse order of
 * attachment.
 */
package com.draveto.module.smartapp.app;

import android.app.Application;

import com.draveto.module.smartad.AdConfig;
import com.draveto.module.smartad.AdManager;
import com.draveto.module.smartad.ttad.TtAdProvider;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppInfo;

import lib.common.core.analytics.AnalyticsConfig;
import lib.common.core.analytics.AnalyticsManager;
import lib.common.core.analytics.provider.DefaultAnalyticsProvider;
import lib.common.core.prefs.PrefsUtils;

public abstract class QXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 全局配置需要第一时间设置
        AppConfig.init(getAppConfig());

        // 初始化广告模块
        AdConfig config = new AdConfig();
        // This read and the ones below depend on AppConfig.init having run above, so they cannot
        // move ahead of it.
        config.appKey = AppConfig.getInstance().getAdAppKey();
        config.provider = TtAdProvider.class;
        AdManager.init(config);
        AdManager.attach(this);

        // 初始化统计模块
        AnalyticsConfig analyticsConfig = new AnalyticsConfig();
        analyticsConfig.provider = DefaultAnalyticsProvider.class;
        // Analytics reuses the ad app key as its own key.
        analyticsConfig.appKey = AppConfig.getInstance().getAdAppKey();
        analyticsConfig.appId = AppConfig.getInstance().appId;
        AnalyticsManager.init(analyticsConfig);
        AnalyticsManager.attach(this);

        // 判断是否需要禁用广告
        if (!PrefsUtils.getBoolean(this, "ads_enabled", true)) {
            AdManager.disableAds(this);
        }

        // 记录初次安装时的版本号（用来标志初次安装）
        if (!PrefsUtils.contains(this, "first_install_version_code")) {
            // Written only when the key is absent, so later upgrades keep the version code the app
            // was first installed with.
            PrefsUtils.putInt(this, "first_install_version_code", AppInfo.getVersionCode(this));
        }
    }

    @Override
    public void onTerminate() {
        AnalyticsManager.detach(this);
        AdManager.detach(this);
        super.onTerminate();
    }

    public abstract AppConfig getAppConfig();
}
