/*
 * Hosts a two-tab pager for a sticker text editor whose second page depends on the edit type
 * passed through newInstance: type 1 pairs a ColorFragment first page with the size page, other
 * types pair it with the background page. onCreateView reads the type, picks the titles and builds
 * the pager. Reselecting a tab, refresh and showNextStep all go through onTabSelected, which tells
 * the page at that position to refresh its part of the sticker. The page fields are reassigned in
 * instantiateItem, so they point at the fragments actually shown, including after a restore.
 */
package com.callenia.xmr.font.color;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.callenia.xmr.font.ui.widget.NoScrollViewPager;
import com.callenia.xmr.font.util.DebugLog;

public class FontListFragment extends BaseFontFragment {

    private String[] titles;

    private NoScrollViewPager viewPager;
    private TabLayout tabLayout;

    private SelectBgWallpaperFragment styleFragment;
    private TextSizeFragment sizeFragment;
    private ColorFragment textFragment;

    /**
     * Default edit type; a fragment created without arguments keeps 1.
     */
    private int editType = 1;

    private void initViews(View rootView) {
        tabLayout = rootView.findViewById(2131231028);
        viewPager = rootView.findViewById(2131231029);

        // All three pages are built up front; the pager and onTabSelected both use these same
        // instances, or the ones the pager finds restored.
        sizeFragment = TextSizeFragment.newInstance();
        styleFragment = SelectBgWallpaperFragment.newInstance();
        textFragment = ColorFragment.newInstance(editType);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

            // page count
            @Override
            public int getCount() {
                // Two titles means two pages; titles is set in onCreateView before initViews
                // builds this adapter.
                return titles.length;
            }

            // fragment shown at the given page
            @Override
            public Fragment getItem(int position) {
                DebugLog.debugWithTag("FragmentPagerAdapter", "EditTextStickerFragment,getItem,position:" + position);
                // Position 1 follows editType: 1 gives the size page and any other value gives the
                // background page, e.g. editType 2 at position 1 returns styleFragment.
                if (position == 0) {
                    return textFragment;
                } else if (position == 1) {
                    if (editType == 1) {
                        return sizeFragment;
                    } else {
                        return styleFragment;
                    }
                }
                return null;
            }

            // After a restore the child fragment manager hands back the pages it kept, not these
            // instances; the fields take those, so onTabSelected reaches the pages on screen.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment page = (Fragment) super.instantiateItem(container, position);
                if (position == 0) {
                    textFragment = (ColorFragment) page;
                } else if (editType == 1) {
                    sizeFragment = (TextSizeFragment) page;
                } else {
                    styleFragment = (SelectBgWallpaperFragment) page;
                }
                return page;
            }
        });

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        // setupWithViewPager rebuilds the tabs from the adapter, which supplies no page titles, so
        // the loop below labels the resulting tabs and stores each index as the tag the reselect
        // listener reads.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < titles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setTag(i);
                tab.setText(titles[i]);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab reruns its refresh; plain selection and unselection
                // do nothing here.
                int position = (Integer) tab.getTag();
                FontListFragment.this.onTabSelected(position);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

        });

    }

    /**
     * Passes the edit type through arguments so it survives recreation; onCreateView reads it
     * back.
     */
    public static FontListFragment newInstance(int type) {
        FontListFragment fragment = new FontListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("EDIT_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onTabSelected(int position) {
        // Type 1: page 0 redraws the preview and page 1 repaints the image and applies the text.
        // Type 2: page 0 redraws the preview and page 1 resets the background page. Any other
        // type, e.g. 0, does nothing.
        if (editType == 1) {
            if (position == 0) {
                textFragment.updatePreview();
            } else {
                sizeFragment.applyText();
            }
        } else if (editType == 2) {
            if (position == 0) {
                textFragment.updatePreview();
            } else {
                styleFragment.reset();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, which takes the non-1 branches below
            // and here.
            editType = bundle.getInt("EDIT_TYPE");
        }

        if (editType == 1) {
            titles = new String[]{
                    getString(2131689565),
                    getString(2131689566),
            };
        } else {
            titles = new String[]{
                    getString(2131689537),
                    getString(2131689538),
            };
        }

        View rootView = inflater.inflate(2131427412, container, false);
        initViews(rootView);

        return rootView;
    }

    /** Runs the selected tab's refresh again. */
    public void refresh() {
        // Needs the view to exist, since tabLayout is assigned in initViews.
        onTabSelected(tabLayout.getSelectedTabPosition());
    }

    public void showNextStep() {
        // Refreshes the current tab before the activity's flipper moves on to its next child;
        // activity is set once the fragment is attached.
        onTabSelected(tabLayout.getSelectedTabPosition());
        activity.flipper.showNext();
    }
}
