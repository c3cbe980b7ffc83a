/*
 * Shows the fonts found on the device in a ListView, with a search box, a sort and display dialog,
 * and a remove-ads button in the action bar. A LocalFontCollector gathers and sorts the fonts and
 * posts messages to SortHandler, which pulls its current list into FontListAdapter2 through
 * reloadList. Setup follows the lifecycle: onAttach stores the application context and the saved
 * sort order, onCreate builds the collector and adapter, and onCreateView wires the views and sets
 * visible so that pending reloads can run. Sort order and display options live in two preference
 * keys, local_font_sort_by and the bit flags of local_font_extra_info.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.collector.LocalFontCollector;
import com.callenia.xmr.font.entry.ApkFontEntry;
import com.callenia.xmr.font.page.nav.FontNavigator;
import com.callenia.xmr.font.prefs.PrefUtils;
import com.callenia.xmr.font.ui.activity.LocalFontPreviewActivity;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.draveto.module.smartapp.style.defaultstyle.RemoveAdsUtils;

import java.util.ArrayList;

public class LocalFontListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher {
    private static final String TAG = LocalFontListFragment.class.getSimpleName();

    private Context context;

    private EditText searchEdit;
    private ImageButton actionButton;
    private ListView listView;
    private FontListAdapter2 adapter;

    private LocalFontCollector fontManager;

    final SortHandler handler = new SortHandler();
    /**
     * Last sort order applied; applySortOrder compares the saved preference with it to decide
     * whether to sort again.
     */
    private int sortMode = 1;

    private void initViews(View view) {
        ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
        actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment may be detached by the time the click arrives, leaving no activity
                // to navigate from.
                FragmentActivity activity = getActivity();
                if(activity == null) {
                    return;
                }
                FontNavigator.goBack(activity);
            }
        });
        actionBar.addButton(2131165498, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips bit 0x20, the search flag: from the default 2 the value becomes 34, and a
                // second press brings it back to 2.
                int info = PrefUtils.getInt(context, "local_font_extra_info", 2);
                if((info & 0x20) == 0) {
                    PrefUtils.putInt(context, "local_font_extra_info", info|0x20);
                }
                else {
                    PrefUtils.putInt(context, "local_font_extra_info", info&(~0x20));
                }
                updateSearchVisibility();
            }
        });
        actionBar.addButton(2131165409, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getActivity();
                if(activity == null) {
                    return;
                }

                Dialog dialog = new SortDialog(activity);
                // The dialog is shown only while the activity isn't finishing.
                if(!activity.isFinishing()) {
                    dialog.show();
                }
            }
        });

        // Added with no click listener; onStart hands this button to RemoveAdsUtils.
        actionButton = actionBar.addButton(2131165463, null);

        actionBar.setEditChangeListener(this);

        searchEdit = (EditText) view.findViewById(R.id.et_search);
        // Runs only after searchEdit is found, since it shows or hides that view.
        updateSearchVisibility();

        listView = (ListView) view.findViewById(android.R.id.list);
        TextView posterView = (TextView) view.findViewById(R.id.tv_poster);
        // When the adapter has no rows, the poster text shows in place of the list.
        listView.setEmptyView(posterView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // The adapter already exists here because onCreate runs before onCreateView.
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // bit 0x20 of the extra info flags shows the search box
    private void updateSearchVisibility() {
        // When the flag is set, the box takes focus and this fragment becomes its text watcher, so
        // afterTextChanged passes each edit to the collector as the search keyword.
        int info = PrefUtils.getInt(context, "local_font_extra_info", 2);
        if((info&0x20) != 0) {
            searchEdit.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.addTextChangedListener(this);
        }
        else {
            searchEdit.setVisibility(View.GONE);
        }
    }

    private void applySortOrder() {
        // The fallback 4 matches onAttach and the dialog, so an unset preference means sort by
        // size. SortDialog.onClick saves a new order without touching sortMode, so the next
        // onStart sees the difference and sorts again, while an order already applied is skipped.
        // Values other than 1, 2 and 4 are stored in sortMode but sort nothing.
        int order = PrefUtils.getInt(context, "local_font_sort_by", 4);
        if(order == sortMode) {
            return;
        }
        sortMode = order;
        switch (sortMode) {
            case 1:
                fontManager.sortByName();
                break;
            case 2:
                fontManager.sortByDate();
                break;
            case 4:
                fontManager.sortBySize();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        //search
        fontManager.setKeyword(s.toString());
    }

    @Override
    public void clearModified() {
        super.clearModified();
    }

    @Override
    public void markModified() {
        super.markModified();

        // Reloading needs the ListView and adapter in place, so while no view exists the reload
        // waits; onCreateView calls markModified again when modified is set.
        if(visible) {
            reloadList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context outlives the activity, and it is the context the collector,
        // adapter and preference calls use.
        context = activity.getApplicationContext();
        // Seeding sortMode here means applySortOrder in onStart sorts only when the saved order
        // has changed since attach.
        sortMode = PrefUtils.getInt(context, "local_font_sort_by", 4);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontManager = new LocalFontCollector(context);
        // Code 1 is the only message code SortHandler.handleMessage acts on.
        fontManager.addListener(handler, 1);
        adapter = new FontListAdapter2(context);
        // The first scan starts once the view exists.
        markModified();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2131427417, container, false);

        initViews(v);

        // Set before the modified check so that markModified passes its visible test and reloads
        // the list.
        visible = true;

        if(modified) {
            markModified();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // The listener is removed first so no further message from the collector reaches the
        // handler; cancel is then called on the collector.
        if(fontManager != null) {
            fontManager.removeListener(handler);
            fontManager.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that markModified stops reloading while the views are gone.
        visible = false;
        super.onDestroyView();
    }

    ///click to preview font
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When getFont returns null the click is ignored.
        ApkFontEntry item = adapter.getFont(position);
        if(item == null) {
            return;
        }

        final Activity activity = getActivity();
        if(activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LocalFontPreviewActivity.class);
        // The preview screen receives the font's APK path under extra_font_data.
        intent.putExtra("extra_font_data", item.apkPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(2130771998, 2130772006);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.getFont(position);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // actionButton was created in initViews, which runs from onCreateView before onStart.
        RemoveAdsUtils.bindRemoveAdsButton(requireActivity(), actionButton);
        // Picks up an order saved through the dialog or while the fragment was stopped.
        applySortOrder();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getAdManager().showBanner("ad_banner_locale_list", (ViewGroup) view.findViewById(R.id.fl_ad));
    }

    public void reloadList() {
        ArrayList<ApkFontEntry> items = fontManager.getFonts();
        // The adapter gets the collector's current list and is told to redraw every row.
        adapter.setFonts(items);
        adapter.notifyDataSetChanged();
    }

    class SortHandler extends Handler {
        private void handleSortMessage(Message msg) {
            // Only arg1 values 2 and 4 reload the list, both by the same path; other values are
            // ignored.
            switch(msg.arg1) {
                case 2:
                    reloadList();
                    break;
                case 4:
                    reloadList();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleSortMessage(msg);
                    break;
                default:
                    break;
            }
        }
    }

    private class SortDialog extends Dialog implements View.OnClickListener, DialogInterface.OnKeyListener {
        public SortDialog(Context context) {
            super(context, 2131755248);
            setContentView(2131427397);
            // Back is handled in onKey, which dismisses the dialog when the key is released.
            setCancelable(false);
            setCanceledOnTouchOutside(true);
            setOnKeyListener(this);

            Window window = getWindow();
            window.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            window.setWindowAnimations(2131755832);

            ///load parameters
            int info = PrefUtils.getInt(LocalFontListFragment.this.context, "local_font_extra_info", 2);

            // Each box starts from the flags read once above, with default 2, so only show-size
            // starts checked when nothing is saved.
            CheckBox showSize = (CheckBox)findViewById(R.id.dialog_local_font_sort_show_size);
            showSize.setChecked((info& 2) != 0);
            showSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The flags are read again on each change instead of reusing the value from
                    // construction, so a bit set meanwhile through another box or the action bar's
                    // search button is kept.
                    int info = PrefUtils.getInt(LocalFontListFragment.this.context, "local_font_extra_info", 2);
                    if(isChecked) {
                        info |= 2;
                    }
                    else {
                        info &= ~(2);
                    }
                    PrefUtils.putInt(LocalFontListFragment.this.context, "local_font_extra_info", info);
                    reloadList();
                }
            });

            CheckBox showDate = (CheckBox)findViewById(R.id.dialog_local_font_sort_show_date);
            showDate.setChecked((info& 4) != 0);
            showDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Bit 4 marks the date option: from the default 2, checking gives 6 and
                    // unchecking returns 2.
                    int info = PrefUtils.getInt(LocalFontListFragment.this.context, "local_font_extra_info", 2);
                    if(isChecked) {
                        info |= 4;
                    }
                    else {
                        info &= ~(4);
                    }
                    PrefUtils.putInt(LocalFontListFragment.this.context, "local_font_extra_info", info);
                    reloadList();
                }
            });

            CheckBox showSearch = (CheckBox)findViewById(R.id.dialog_local_font_sort_show_search);
            showSearch.setChecked((info& 0x20) != 0);
            showSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int info = PrefUtils.getInt(LocalFontListFragment.this.context, "local_font_extra_info", 2);
                    if(isChecked) {
                        info |= 0x20;
                    }
                    else {
                        info &= ~(0x20);
                    }
                    PrefUtils.putInt(LocalFontListFragment.this.context, "local_font_extra_info", info);
                    // This box changes only the search flag, so it updates the box's visibility
                    // instead of reloading the list.
                    updateSearchVisibility();
                }
            });


            RadioButton rb = (RadioButton)findViewById(R.id.dialog_local_font_sort_name);
            rb.setOnClickListener(this);
            RadioButton rd = (RadioButton)findViewById(R.id.dialog_local_font_sort_date);
            rd.setOnClickListener(this);
            RadioButton rs = (RadioButton)findViewById(R.id.dialog_local_font_sort_size);
            rs.setOnClickListener(this);

            // Exactly one radio is checked from the saved order; an unknown value checks the name
            // option.
            int sorting = PrefUtils.getInt(LocalFontListFragment.this.context, "local_font_sort_by", 4);
            switch (sorting) {
                case 1:
                    rb.setChecked(true);
                    break;
                case 2:
                    rd.setChecked(true);
                    break;
                case 4:
                    rs.setChecked(true);
                    break;
                default:
                    rb.setChecked(true);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            if(v == null) {
                return;
            }
            // Each option sorts at once and saves its code (1 name, 2 date, 4 size), which the
            // dialog constructor and applySortOrder read back.
            switch (v.getId()) {
                case R.id.dialog_local_font_sort_name:
                    fontManager.sortByName();
                    PrefUtils.putInt(context, "local_font_sort_by", 1);
                    break;
                case R.id.dialog_local_font_sort_date:
                    fontManager.sortByDate();
                    PrefUtils.putInt(context, "local_font_sort_by", 2);
                    break;
                case R.id.dialog_local_font_sort_size:
                    fontManager.sortBySize();
                    PrefUtils.putInt(context, "local_font_sort_by", 4);
                    break;
                default:
                    break;

            }
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Every key event other than a release is consumed here; on release, back dismisses
            // the dialog and other keys return false for default handling.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    dismiss();
                    return true;
                default:
                    break;
            }
            return false;
        }
    }
}
