/*
 * Shows the online font catalogue in a RecyclerView whose rows come from an OnlineFontCollector.
 * The list is redrawn when the collector posts messages to MessageHandler or when the fragment
 * becomes visible. onAttach reads the saved sort order. onCreate builds the collector, picks a
 * starting catalogue page from the device language and creates the adapter, and initViews then
 * wires the action bar, search box, list and error stub. CategoryDialog switches the collector's
 * page by category id, and FilterDialog edits the "online_font_extra_info" bit flags and the
 * "online_font_sort_by" preference. Tapping a row opens a local or an online preview activity,
 * depending on the row's download state.
 */
package com.callenia.xmr.font.color;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.collector.OnlineFontCollector;
import com.callenia.xmr.font.download.CategoryLoadTask;
import com.callenia.xmr.font.entry.FontItem;
import com.callenia.xmr.font.entry.FontNode;
import com.callenia.xmr.font.page.nav.FontNavigator;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.service.DownloadEntry;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.activity.OnlineFontPreviewActivity;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.callenia.xmr.font.util.DebugLog;
import com.draveto.module.smartapp.style.defaultstyle.RemoveAdsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OnlineFontListFragment extends BaseFragment implements TextWatcher {
    private final static String TAG = OnlineFontListFragment.class.getSimpleName();
    private Context context;
    private Activity activity;
    private EditText searchEditText;
    private ImageButton actionButton;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private FontListAdapter adapter;
    private OnlineFontCollector fontManager;
    private ActionBar actionBar;
    private ImageButton filterButton;
    /**
     * Maps a category id to an icon drawable. initIconMap fills it and updateIcon reads it, so the
     * category button shows the current page.
     */
    private HashMap<Integer, Integer> iconMap;
    private View networkErrorView;
    private ViewStub errorViewStub;
    /**
     * Icon given to the category button when initViews creates it. onCreate overwrites it for the
     * language before any view exists, so the button starts with the matching icon.
     */
    private int defaultIconRes = 2131165341;
    /**
     * Registered with the collector in onCreate and removed in onDestroy. It is built with no
     * Looper argument, so it runs on the Looper of the thread that constructs the fragment.
     */
    final MessageHandler messageHandler = new MessageHandler();
    /**
     * Last sort order read or applied. onAttach sets it from the preference, so the initial 1 only
     * holds until attach; applySortType compares the stored preference against it to skip
     * re-sorting when nothing changed.
     */
    private int sortType = 1;

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
        // Refresh only once a view exists. On the first pass, onCreateView calls lazyLoad itself
        // after setting the flag, so a fragment that is already visible still gets its rows.
        if (viewCreated) {
            refreshList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The collector, adapter and preference reads all use this application context rather than
        // the activity.
        this.context = activity.getApplicationContext();
        sortType = PrefUtils.getInt(context, "online_font_sort_by", 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the context set in onAttach, which runs before onCreate.
        this.fontManager = new OnlineFontCollector(context);
        // Messages whose what is 1 from the collector reach MessageHandler.handleMessage.
        this.fontManager.addListener(messageHandler, 1);
        initIconMap();
        try {
            Locale currentLocale = Locale.getDefault();
            String language = currentLocale.getLanguage();
            String country = Locale.getDefault().getCountry();
            // zh-CN passes this test and gets page 6. zh-TW fails only on its country and falls to
            // the next branch, page 7, because Taiwan's language is also zh. ko gives 4, ja gives
            // 5, fr gives 3 and any other language gives 1. Each branch sets defaultIconRes to the
            // same drawable iconMap holds for that page, so the first icon matches what updateIcon
            // would show.
            if (Locale.CHINA.getLanguage().equals(language) && !Locale.TAIWAN.getCountry().equals(country)) {
                /**
                 * 简体
                 */
                fontManager.setLoadPage(6);
                defaultIconRes = 2131165545;
            } else if (Locale.TAIWAN.getLanguage().equals(language)) {
                /**
                 * 繁体
                 */
                fontManager.setLoadPage(7);
                defaultIconRes = 2131165342;
            } else if (Locale.KOREA.getLanguage().equals(language)) {
                fontManager.setLoadPage(4);
                defaultIconRes = 2131165350;
            } else if (Locale.JAPAN.getLanguage().equals(language)) {
                fontManager.setLoadPage(5);
                defaultIconRes = 2131165468;
            } else if (Locale.FRANCE.getLanguage().equals(language)) {
                fontManager.setLoadPage(3);
                defaultIconRes = 2131165341;
            } else {
                fontManager.setLoadPage(1);
                defaultIconRes = 2131165341;
                DebugLog.debugWithTag("language", "Default:" + language);
            }
        } catch (Exception e) {
        }
        // Built here rather than in initViews, so the same adapter instance is attached to every
        // RecyclerView this fragment inflates.
        this.adapter = new FontListAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131427419, container, false);
        initViews(view);
        // Set before lazyLoad so its viewCreated check passes on this call.
        viewCreated = true;
        if (userVisible) {
            lazyLoad();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before cancelling, so no late message reaches a destroyed
        // fragment.
        if (this.fontManager != null) {
            this.fontManager.removeListener(messageHandler);
            this.fontManager.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With the flag cleared, lazyLoad does nothing while there is no view.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // actionButton is created in initViews without a click listener; this binds it on each
        // start.
        RemoveAdsUtils.bindRemoveAdsButton(requireActivity(), this.actionButton);

        // Picks up a sort order that was saved to the preference while the fragment was stopped.
        applySortType();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdManager().showBanner("ad_banner_online_list", (ViewGroup) view.findViewById(2131230826));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every edit hands the whole current text to the collector as its keyword; the list
        // changes only when the collector reports back.
        String keyword = editable.toString();
        fontManager.setKeyword(keyword);
    }

    /**
     * Two-level category list. Picking a childless group or a child switches the collector to that
     * node's cid, updates the category icon and the action bar title, then dismisses.
     */
    private class CategoryDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener,
            ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

        private ExpandableListView listView;
        private FontGroupAdapter adapter;
        private boolean isLoading = false;
        private boolean loaded = false;
        private CategoryLoadTask categoryLoader;
        private ArrayList<FontNode> categories = new ArrayList<>();

        public CategoryDialog(Context dialogContext) {
            super(dialogContext, 2131755248);
            setContentView(2131427398);
            // Because the dialog is not cancelable, back is handled in onKey instead, while a
            // touch outside still closes it.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);
            findViewById(2131230879).setOnClickListener(this);
            adapter = new FontGroupAdapter(context);
            listView = findViewById(2131230892);
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(this);
            // Each new dialog starts its own load as soon as it is built.
            loadCategories();
        }

        /**
         * Field initializers run before the constructor body, so this Handler already exists when
         * the constructor calls loadCategories. It binds to the constructing thread, so posted
         * updates run there.
         */
        final Handler handler = new Handler();

        /**
         * Replaces the shown list with the given data. Cached data and fresh results both come
         * through here, so the later call wins.
         */
        private void showCategories(ArrayList<FontNode> data) {
            categories.clear();
            categories.addAll(data);
            loaded = true;
            adapter.setGroups(categories);
            adapter.notifyDataSetChanged();
        }

        private void loadCategories() {
            // Prevents a second load while one is in flight; onResult clears categoryLoader.
            if (categoryLoader != null) {
                return;
            }
            categoryLoader = new CategoryLoadTask(context, new CategoryLoadTask.CategoryCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(int code, final ArrayList<FontNode> categories) {
                    /**
                     * 0 表示加载成功
                     */
                    categoryLoader = null;
                    // Only code 0 shows data. For any other code the current list stays, and the
                    // cleared loader lets a later call try again.
                    if (code == 0) {
                        // The update is posted because the thread the task calls back on is not
                        // known here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCategories(categories);
                            }
                        });
                    }
                }

                @Override
                public void onCached(final ArrayList<FontNode> categories) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCategories(categories);
                        }
                    });
                }
            });
            categoryLoader.start();
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // Only the close view dismisses the dialog.
            if (v.getId() == 2131230879) {
                dismiss();
            }
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            FontNode group = (FontNode) adapter.getGroup(groupPosition);
            // Groups with children only expand or collapse, since false lets the list handle the
            // click. A childless group acts as a category on its own.
            if (group != null && group.children.size() == 0) {
                fontManager.setLoadPage(group.cid);
                fontManager.resetIfIdle();
                DebugLog.debugWithTag("CategoryDialog", "name:" + group.name + ",cid:" + group.cid);
                updateIcon(group.cid);
                actionBar.titleView.setText(group.name);
                dismiss();
            }
            return false;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            FontNode node2 = (FontNode) adapter.getChild(groupPosition, childPosition);
            if (node2 != null) {
                fontManager.setLoadPage(node2.cid);
                fontManager.resetIfIdle();
                DebugLog.debugWithTag("CategoryDialog", "name:" + node2.name + "cid:" + node2.cid);
                updateIcon(node2.cid);
                actionBar.titleView.setText(node2.name);
                dismiss();
            }
            return false;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Key-down events are consumed, so back dismisses only on release. Other keys return
            // false on release and pass through.
            if (event.getAction() != KeyEvent.ACTION_UP) return true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }
            return false;
        }
    }

    /**
     * Panel pinned to the right edge that edits the bit flags in "online_font_extra_info" and the
     * sort order. Each checkbox reads the stored value again before toggling its bit, so bits
     * changed elsewhere, such as by the search button in the action bar, are kept.
     */
    private class FilterDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {

        public FilterDialog(Context dialogContext) {
            super(dialogContext, 2131755248);
            setContentView(2131427399);
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);
            Window window = getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            window.setWindowAnimations(2131755832);

            // With the default of 2, only cb2 starts checked. For example, stored 2 with cb8
            // checked becomes 2 | 8 = 10, and unchecking cb2 then gives 10 & ~2 = 8.
            int value = PrefUtils.getInt(context, "online_font_extra_info", 2);
            CheckBox cb2 = findViewById(2131231005);
            cb2.setChecked((value & 2) != 0);
            ((CheckBox) findViewById(2131231005)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

                    if (isChecked) {
                        PrefUtils.putInt(context, "online_font_extra_info", value | 2);
                    } else {
                        PrefUtils.putInt(context, "online_font_extra_info", value & ~2);
                    }
                    // Each flag change re-reads the collector's list into the adapter.
                    refreshList();
                }
            });

            CheckBox cb8 = findViewById(2131231004);
            cb8.setChecked((value & 8) != 0);
            cb8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

                    if (isChecked) {
                        PrefUtils.putInt(context, "online_font_extra_info", value | 8);
                    } else {
                        PrefUtils.putInt(context, "online_font_extra_info", value & ~8);
                    }
                    refreshList();
                }
            });

            CheckBox cb16 = findViewById(2131231007);
            cb16.setChecked((value & 0x10) != 0);
            cb16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

                    if (isChecked) {
                        PrefUtils.putInt(context, "online_font_extra_info", value | 0x10);
                    } else {
                        PrefUtils.putInt(context, "online_font_extra_info", value & ~0x10);
                    }
                    refreshList();
                }
            });

            CheckBox cb32 = findViewById(2131231008);
            cb32.setChecked((value & 0x20) != 0);
            cb32.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

                    if (isChecked) {
                        PrefUtils.putInt(context, "online_font_extra_info", value | 0x20);
                    } else {
                        PrefUtils.putInt(context, "online_font_extra_info", value & ~0x20);
                    }
                    // Bit 0x20 drives the search box, not the list, so this box calls
                    // updateSearchVisibility instead of refreshList.
                    updateSearchVisibility();
                }
            });

            RadioButton sortByName = findViewById(2131231121);
            sortByName.setOnClickListener(this);
            RadioButton sortByDate = findViewById(2131231123);
            sortByDate.setOnClickListener(this);
            RadioButton sortByPopularity = findViewById(2131231122);
            sortByPopularity.setOnClickListener(this);
            // 1: name, 2: date, 3: popularity
            int type = PrefUtils.getInt(context, "online_font_sort_by", 3);
            // A stored value outside 1 to 3 checks the name button here, although applySortType
            // calls no sort method for such a value.
            switch (type) {
                case 1:
                    sortByName.setChecked(true);
                    break;
                case 2:
                    sortByDate.setChecked(true);
                    break;
                case 3:
                    sortByPopularity.setChecked(true);
                    break;
                default:
                    sortByName.setChecked(true);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if (v == null) {
                return;
            }
            // The collector is re-sorted at once and the choice is saved; the sortType field is
            // left unchanged.
            switch (v.getId()) {
                case 2131231121:
                    fontManager.sortByName();
                    PrefUtils.putInt(context, "online_font_sort_by", 1);
                    break;
                case 2131231123:
                    fontManager.sortByDate();
                    PrefUtils.putInt(context, "online_font_sort_by", 2);
                    break;
                case 2131231122:
                    fontManager.sortByPopularity();
                    PrefUtils.putInt(context, "online_font_sort_by", 3);
                    break;
            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getAction() != KeyEvent.ACTION_UP) return true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
            }
            return false;
        }
    }

    private void initIconMap() {
        iconMap = new HashMap<Integer, Integer>();
        iconMap.put(1, 2131165341);
        iconMap.put(2, 2131165341);
        iconMap.put(3, 2131165341);
        iconMap.put(4, 2131165350);
        iconMap.put(5, 2131165468);
        iconMap.put(6, 2131165545);
        iconMap.put(7, 2131165342);
    }

    private void updateIcon(int cid) {
        Integer id = iconMap.get(cid);
        // Only cids 1 to 7 have an entry; any other cid leaves the current icon in place.
        if (id != null && id != 0) {
            this.filterButton.setImageResource(id);
        }
    }

    /**
     * Routes collector messages. Only what 1 is handled: within it, arg1 2 and 3 refresh the list,
     * and 4 carries a load result in arg2.
     */
    class MessageHandler extends Handler {

        private void handleLoadResult(Message msg) {
            // arg2 10 marks a failed network load
            if (msg.arg2 != 10) {
                refreshList();
            } else {
                showNetworkError();
            }
        }

        private void showNetworkError() {
            // The stub is inflated once per view. Later errors just show the same view again.
            if (networkErrorView == null) {
                networkErrorView = errorViewStub.inflate();
                networkErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (networkErrorView != null) {
                            networkErrorView.setVisibility(View.GONE);
                        }
                        // Tapping the error view hides it and asks the collector to load again
                        // through resetIfIdle.
                        fontManager.resetIfIdle();
                    }
                });
                networkErrorView.findViewById(2131231170).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Some devices may have no activity for this settings action; the
                        // exception is swallowed, and the tap then does nothing.
                        try {
                            startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                        } catch (Exception e) {
                        }
                    }
                });
            }
            networkErrorView.setVisibility(View.VISIBLE);
        }

        private void handleListMessage(Message msg) {
            int what = msg.arg1;
            switch (what) {
                case 2:
                case 3:
                    refreshList();
                    break;
                case 4:
                    handleLoadResult(msg);
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleListMessage(msg);
                    break;
            }
        }
    }

    /**
     * Builds the action bar buttons in order: category, search toggle, filter and the unbound
     * action button. It then wires the search box, list, row clicks and error stub.
     */
    private void initViews(View view) {
        this.actionBar = view.findViewById(R.id.action_bar);
        this.actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FontNavigator.goBack(activity);
                }
            }
        });

        // Kept in a field so updateIcon can later swap its icon.
        this.filterButton = actionBar.addButton(defaultIconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    final Dialog dialog = new CategoryDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        actionBar.addButton(2131165498, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the 0x20 checkbox in FilterDialog. For example, stored 2 becomes
                // 34 and the search box shows; a second press gives 2 again and hides it.
                int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

                boolean checked = (value & 0x20) != 0;
                if (!checked) {
                    PrefUtils.putInt(context, "online_font_extra_info", value | 0x20);
                } else {
                    PrefUtils.putInt(context, "online_font_extra_info", value & ~0x20);
                }
                updateSearchVisibility();
            }
        });
        actionBar.addButton(2131165409, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    final Dialog dialog = new FilterDialog(activity);
                    if (!activity.isFinishing()) {
                        dialog.show();
                    }
                }
            }
        });
        // Created with no listener; onStart binds it through RemoveAdsUtils.
        this.actionButton = actionBar.addButton(2131165463, null);
        this.actionBar.setEditChangeListener(this);
        this.searchEditText = view.findViewById(2131231014);
        // Restores the search box state from the stored bit on each new view.
        updateSearchVisibility();
        this.recyclerView = view.findViewById(2131231224);

        layoutManager = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(adapter);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reports the first and last visible positions to the adapter after every scroll.
                adapter.moveItem(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
            }
        });

        adapter.setClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FontItem fontItem = (FontItem) adapter.getItem(position).payload;
                DownloadEntry entry = fontItem.toDownloadEntry(context);
                // state 4: the font file is available locally
                if (entry.state == 4) {
                    Intent intent = new Intent(activity, LocalFontPreviewActivity.class);
                    intent.putExtra("extra_font_data", entry.path);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(2130771998, 2130772006);

                } else {
                    // The font item is written into a Parcel and sent as the byte array that
                    // marshall returns. The parcel is recycled only after marshall has produced
                    // those bytes.
                    Parcel parcel = Parcel.obtain();
                    fontItem.writeTo(parcel);
                    parcel.setDataPosition(0);
                    Intent intent = new Intent(OnlineFontListFragment.this.activity, OnlineFontPreviewActivity.class);
                    intent.putExtra("extra_font_data", parcel.marshall());
                    parcel.recycle();
                    OnlineFontListFragment.this.activity.startActivity(intent);
                    OnlineFontListFragment.this.activity.overridePendingTransition(2130771998, 2130772006);
                }
            }
        });
        this.errorViewStub = view.findViewById(2131230925);
        // A new view has its own stub; an error view of an earlier view is no longer on screen.
        this.networkErrorView = null;
    }

    /**
     * Shows the search box, focuses it and attaches this fragment as its text watcher when bit
     * 0x20 is set; otherwise it only hides the box.
     */
    private void updateSearchVisibility() {
        int value = PrefUtils.getInt(context, "online_font_extra_info", 2);

        boolean checked = (value & 0x20) != 0;
        if (checked) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            searchEditText.addTextChangedListener(this);
        } else {
            searchEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs from onStart. Only when the stored order differs from the field does it update the
     * field and re-sort. For example, field 3 with stored 1 leads to sortByName and sets the field
     * to 1.
     */
    private void applySortType() {
        int sortType = PrefUtils.getInt(context, "online_font_sort_by", 3);
        if (sortType == this.sortType) return;
        this.sortType = sortType;
        switch (sortType) {
            case 1:
                fontManager.sortByName();
                break;
            case 2:
                fontManager.sortByDate();
                break;
            case 3:
                fontManager.sortByPopularity();
                break;
        }
    }

    /**
     * Copies the collector's current list into the adapter and redraws every row. Messages, filter
     * changes and lazy loads all end here.
     */
    public void refreshList() {
        ArrayList<FontItem> items = fontManager.getFonts();
        adapter.setFonts(items);
        adapter.notifyDataSetChanged();
    }
}
