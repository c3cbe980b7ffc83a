/*
 * Immutable pair of a title and an address. It is Serializable so it can travel as an intent extra
 * or in fragment arguments, and three factories fill it from string resources for the fixed pages.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;

import com.callenia.xmr.font.R;

import java.io.Serializable;

/** A web page that the module shows in WebFragment: its title and address. */
public class PageData implements Serializable {
    public final String title;
    public final String url;

    public PageData(String title, String url) {
        this.title = title;
        this.url = url;
    }

    /**
     * Both the title and the URL come from resources, so pointing a page elsewhere means editing
     * strings, not code.
     */
    public static PageData privacyPolicy(Context context) {
        return new PageData(context.getString(R.string.page_privacy_policy), context.getString(R.string.config_privacy_policy_url));
    }

    public static PageData termsOfService(Context context) {
        return new PageData(context.getString(R.string.page_terms_of_service), context.getString(R.string.config_terms_of_service_url));
    }

    public static PageData additionalPage(Context context) {
        return new PageData(context.getString(R.string.page_additional), context.getString(R.string.config_additional_page_url));
    }
}
