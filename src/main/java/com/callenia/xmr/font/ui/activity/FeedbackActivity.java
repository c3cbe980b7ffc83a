/*
 * Collects a contact and a feedback message, sends them with FeedbackSubmitTask and reacts to the
 * result code. On submit, spaces are removed from the contact and an empty contact is refused.
 * feedbackTask stays set while a submission runs, so repeat taps in that time do nothing; onResult
 * clears it and shows a toast, closing the screen for code 0.
 */
package com.callenia.xmr.font.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.callenia.xmr.font.R;
import com.callenia.xmr.font.download.FeedbackSubmitTask;
import com.callenia.xmr.font.ui.widget.ActionBar;
import com.draveto.module.smartapp.app.QXActivity;

public class FeedbackActivity extends QXActivity
        implements View.OnClickListener, FeedbackSubmitTask.FeedbackListener
{
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private Context context;

    // UI components
    private EditText contactEdit, contentEdit;
    private Button resetButton, submitButton;

    /**
     * Non-null while a submission is in progress; the guard in submitFeedback and the reset in
     * onResult work as a pair.
     */
    private FeedbackSubmitTask feedbackTask = null;

    /**
     * Starts at most one task at a time; this activity is passed both as context and as the
     * listener that receives onResult.
     */
    private void submitFeedback(String contact, String feedback)
    {
        if (feedbackTask != null)
        {
            return;
        }

        feedbackTask = new FeedbackSubmitTask(this, this, contact, feedback);
        feedbackTask.start();
    }

    private void initViews()
    {
        ActionBar actionBar = findViewById(R.id.action_bar);

        actionBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(2130771997, 2130772007);
            }
        });


        contactEdit = findViewById(2131230955);
        contentEdit = findViewById(2131230926);
        resetButton = findViewById(2131230867);
        submitButton = findViewById(2131230879);

        resetButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Short toast centred on screen, built on the application context.
     */
    private void showToast(int resId)
    {
        Toast toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The busy flag is cleared first, so another submit is possible after any code. Code 0 shows a
     * toast and closes the screen; code 1 shows a different toast and keeps the input; other codes
     * do nothing more. The UI work goes through runOnUiThread, so it runs on the main thread
     * whatever thread calls back.
     */
    @Override
    public void onResult(int code)
    {
        feedbackTask = null;
        switch (code)
        {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        showToast(2131689612);
                        finish();
                    }
                });
                break;
            case 1:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        showToast(2131689613);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case 2131230867:
                // Reset clears both fields.
                contentEdit.setText("");
                contactEdit.setText("");
                break;
            case 2131230879:
                String contact = contactEdit.getText().toString();
                // Every space is removed, so a contact made only of spaces counts as empty; the
                // message is not checked and may be empty.
                contact = contact.replace(" ", "");
                if (contact.length() == 0)
                {
                    showToast(2131689611);
                    return;
                }
                String content = contentEdit.getText().toString();
                submitFeedback(contact, content);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2131427359);

        context = getApplicationContext();

        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The home (up) item closes the screen.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubmitStarted()
    {
    }
}
