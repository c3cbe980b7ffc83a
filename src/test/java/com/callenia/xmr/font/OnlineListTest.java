/*
 * Robolectric tests of the main activity's online font list and tab pager. The list's state is
 * read through its FontListAdapter: names collects each item's display name, and waitForNames
 * idles until those names equal an expected order. Tests reach the action bar's buttons by
 * position and set the connectivity shadow's active network. They also switch the server's down
 * flag or blackList to make fetches fail or change the result. Each such switch is undone in a
 * finally block, so the server is restored even when a wait fails.
 */
package com.callenia.xmr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callenia.xmr.font.color.FontGroupAdapter;
import com.callenia.xmr.font.color.FontListAdapter;
import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.entry.FontNode;
import com.callenia.xmr.font.ui.activity.MainActivity;
import com.callenia.xmr.font.ui.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The main screen's tabs and the online font list, filled from the font server through the app's loaders. */
@RunWith(RobolectricTestRunner.class)
public class OnlineListTest {
    /**
     * Set by each test; every helper reads its views from it.
     */
    private MainActivity main;

    private RecyclerView list() {
        return main.findViewById(R.id.online_list);
    }

    private List<String> names() {
        // The cast needs the list to use a FontListAdapter, and each item's payload must be a
        // FontItem.
        FontListAdapter adapter = (FontListAdapter) list().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(((FontItem) adapter.getItem(i).payload).displayName);
        }
        return names;
    }

    private void waitForNames(List<String> expected) throws Exception {
        // Compared with equals, so order counts: the same names in another order keep it waiting.
        Host.idleUntil(() -> names().equals(expected));
    }

    /** The action bar's icon buttons, in the order the list adds them: category, search, filter, remove ads. */
    private View barButton(int index) {
        // The bar is found through the list's parent, so it is the list page's own bar; button
        // index 0 is the bar's child 2.
        ActionBar bar = (ActionBar) ((View) list().getParent()).findViewById(R.id.action_bar);
        return bar.getChildAt(2 + index);
    }

    private View errorView() {
        // The error view is taken as the parent of the network-settings button; null means that
        // layout is not there yet, which the waits check before reading visibility.
        View settings = main.findViewById(R.id.network_settings);
        return settings == null ? null : (View) settings.getParent();
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A CONNECTED Wi-Fi NetworkInfo marks the device online; a null active network means no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void theListFillsFromTheServerByPopularityWithoutTheBlockedFonts() throws Exception {
        main = Host.startApp();
        waitForNames(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"));
    }

    @Test
    public void tabsAndPagesStayInStepAndBackLeaves() throws Exception {
        main = Host.startApp();
        ViewPager pager = main.findViewById(R.id.main_pager);
        // The local tab is page 1.
        main.findViewById(R.id.tab_local).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Moving the pager directly must also move the tab selection onto the more tab and off the
        // local one.
        pager.setCurrentItem(2);
        assertTrue(main.findViewById(R.id.tab_more).isSelected());
        assertFalse(main.findViewById(R.id.tab_local).isSelected());
        // Back on the main screen finishes it without any prompt here.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void choosingACategoryReloadsTheList() throws Exception {
        main = Host.startApp();
        waitForNames(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"));
        barButton(0).performClick();
        ExpandableListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
        FontGroupAdapter adapter = (FontGroupAdapter) groups.getExpandableListAdapter();
        // The groups load asynchronously, so the wait comes before the search.
        Host.idleUntil(() -> adapter.getGroupCount() > 0);
        int position = 0;
        // The loop has no bound: without a group named Français, getGroup is asked past the last
        // group.
        while (!"Français".equals(((FontNode) adapter.getGroup(position)).name)) {
            position++;
        }
        // The group index is packed and turned into the flat row that performItemClick expects;
        // clicking that row chooses the category.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)), 0);
        // That category's list holds just this one font.
        waitForNames(List.of("DejaVu Sans Mono Gras"));
    }

    @Test
    public void sortingByNameOrByDateOrdersTheRows() throws Exception {
        main = Host.startApp();
        waitForNames(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"));
        // Index 2 is the filter button, whose dialog offers the sort choices.
        barButton(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_name).performClick();
        // By name the order is alphabetical: Sans, then Sans Mono, then Serif.
        waitForNames(List.of("DejaVu Sans", "DejaVu Sans Mono", "DejaVu Serif"));
        // newest first, by the dates the server's list gives
        barButton(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_by_date).performClick();
        waitForNames(List.of("DejaVu Serif", "DejaVu Sans", "DejaVu Sans Mono"));
    }

    @Test
    public void withoutNetworkTheErrorViewShowsAndRetryReloads() throws Exception {
        // Set before the start, so the very first load already sees no network.
        setNetwork(false);
        main = Host.startApp();
        Host.idleUntil(() -> errorView() != null && errorView().getVisibility() == View.VISIBLE);
        setNetwork(true);
        // Clicking the error view retries the load, now with a network.
        errorView().performClick();
        waitForNames(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"));
        assertEquals(View.GONE, errorView().getVisibility());
    }

    @Test
    public void aFailedFetchShowsTheErrorViewInsteadOfLoadingForEverAlsoOnARebuiltPage() throws Exception {
        // Only the intent is made here, so down can be set before the activity's first fetch.
        Intent intent = Host.start();
        Host.server().down = true;
        try {
            main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Host.idleUntil(() -> errorView() != null && errorView().getVisibility() == View.VISIBLE);

            // the page's view is rebuilt as the pager leaves it and comes back; a category's load fails too
            Host.server().down = false;
            ViewPager pager = main.findViewById(R.id.main_pager);
            // With the pager's default offscreen limit of one, page 2 is far enough away that page
            // 0's view is dropped, and it is built again on return.
            pager.setCurrentItem(2, false);
            shadowOf(main.getMainLooper()).idle();
            pager.setCurrentItem(0, false);
            shadowOf(main.getMainLooper()).idle();
            barButton(0).performClick();
            ExpandableListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.category_list);
            Host.idleUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0);
            // Down again only after the groups loaded, so the chosen category's fetch is the one
            // that fails.
            Host.server().down = true;
            // Group 0 is chosen, whichever category it is.
            groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
            Host.idleUntil(() -> errorView() != null && errorView().getVisibility() == View.VISIBLE);
        } finally {
            Host.server().down = false;
        }
    }

    @Test
    public void aRecreatedMainScreenFillsItsListAgain() throws Exception {
        // The controller is kept so that the same activity can be recreated below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Host.start()).setup();
        main = controller.get();
        waitForNames(List.of("DejaVu Sans", "DejaVu Serif", "DejaVu Sans Mono"));
        // with no block list to report, only the shown page's own start loads the list
        String blocked = Host.server().blackList;
        // The saved value is put back in finally, whatever the wait does.
        Host.server().blackList = "";
        try {
            // recreate destroys and builds the activity again; get returns the new instance, whose
            // list must fill.
            main = controller.recreate().get();
            // Any names at all count, as the changed block list may change which fonts appear.
            Host.idleUntil(() -> !names().isEmpty());
        } finally {
            Host.server().blackList = blocked;
        }
    }
}
