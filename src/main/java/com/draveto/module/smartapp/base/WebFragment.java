package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

/** Shows the web page handed in as "extra_data" (a PageData); the page's title is the window's. */
public class WebFragment extends BaseFragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a PageData under "extra_data". Without it, reading page.title
        // fails.
        PageData page = (PageData) requireArguments().getSerializable("extra_data");
        requireActivity().setTitle(page.title);
        // The WebView keeps its default settings, and the URL is loaded as given.
        WebView webView = new WebView(requireContext());
        webView.loadUrl(page.url);
        return webView;
    }
}
