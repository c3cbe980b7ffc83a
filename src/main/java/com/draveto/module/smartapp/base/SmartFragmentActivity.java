package com.draveto.module.smartapp.base;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Hosts one page of the module: the fragment class named by the extra "extra_fragment_class_name",
 * with the intent's extras (extra_data, extra_mode, extra_position) as its arguments.
 */
public class SmartFragmentActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs a fixed id so the fragment manager can find it again after
        // recreation.
        container.setId(android.R.id.content + 1);
        setContentView(container);

        // After recreation the fragment manager puts the page back itself.
        if (savedInstanceState != null) {
            return;
        }
        String className = getIntent().getStringExtra("extra_fragment_class_name");
        try {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), className);
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(container.getId(), fragment)
                    .commit();
        } catch (Exception e) {
            // A missing or unknown class name closes the activity instead of showing an empty
            // page.
            Log.e("SmartFragmentActivity", "no page " + className, e);
            finish();
        }
    }
}
