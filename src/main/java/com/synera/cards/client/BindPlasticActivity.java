/*
 * Collects a plastic card number and runs the bind through a TaskFragment, reporting back through
 * the TaskCallback methods. onClick packs the card id, the trimmed number, the profile flag and
 * isbind into a Bundle for CardBindTask. onTaskStarted shows a progress dialog. onResult dismisses
 * it and either saves the number on the online card row and finishes, or shows the server's
 * message. The number field's text watcher gets this activity, so it can reach the bind button.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.CardBindTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * Binds a plastic card to the card of extra "card_id" with CardBindTask. The card number can come
 * prefilled from a scanned code in extra "code". The result is RESULT_OK after a bind.
 */
public class BindPlasticActivity extends ToolAppActivity implements TaskCallback, View.OnClickListener {
    EditText cardNumberInput;
    Button bindButton;
    /**
     * While set, emptying the card number leaves the bind button as it is.
     */
    boolean keepButtonEnabled = false;
    private CheckBox profileCheck;
    private String cardId;
    private TaskFragment taskFragment;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_plastic);
        FragmentManager fm = getSupportFragmentManager();
        // A recreated activity finds the earlier TaskFragment under this tag, so only one is ever
        // added.
        taskFragment = (TaskFragment) fm.findFragmentByTag("task");
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fm.beginTransaction().add(taskFragment, "task").commit();
        }
        cardId = getIntent().getStringExtra("card_id");
        cardNumberInput = (EditText) findViewById(R.id.plastic_number);
        profileCheck = (CheckBox) findViewById(R.id.plastic_profile);
        bindButton = (Button) findViewById(R.id.plastic_bind);
        cardNumberInput.addTextChangedListener(new BindPlasticTextWatcher(this));
        bindButton.setOnClickListener(this);
        String code = getIntent().getStringExtra("code");
        // The watcher is attached above, so this setText reaches it too.
        if (code != null) {
            cardNumberInput.setText(code);
        }
        // Sets the starting button state: with no code the field is empty and the button starts
        // disabled, while code "1234" gives length 4 and an enabled button.
        bindButton.setEnabled(cardNumberInput.length() > 0);
    }

    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();
        params.putString("card_id", cardId);
        // Surrounding spaces are dropped, so " 1234 " is sent as "1234".
        params.putString("plastic", cardNumberInput.getText().toString().trim());
        params.putBoolean("profile", profileCheck.isChecked());
        params.putBoolean("isbind", true);
        taskFragment.execute(params, new CardBindTask(this, this));
    }

    final void finishBinding(boolean bound) {
        // Any call with false ends the screen with RESULT_CANCELED.
        setResult(bound ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResult(Object result) {
        Bundle data = (Bundle) result;
        // progressDialog is null if onTaskStarted never ran, so only a shown dialog is dismissed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Only the bindplastic task's result is acted on; bundles from other tasks just close the
        // progress dialog.
        if (data.getString("task").contentEquals("bindplastic")) {
            if (data.getBoolean("status")) {
                // The card's info screen shows the bound number from the online card row when
                // this screen returns.
                ContentValues values = new ContentValues();
                values.put("plastic_code", data.getString("plastic"));
                // Rows are matched with like on the id as given, with no wildcards added.
                getContentResolver().update(CardProvider.cardsOnlineUri, values, "_id like ?", new String[]{cardId});
                finishBinding(true);
            } else {
                // setCancelable(false) blocks Back and outside taps, so the screen goes on only
                // through BindPlasticDialogListener's OK.
                new AlertDialog.Builder(this).setMessage(data.getString("msg"))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new BindPlasticDialogListener(this))
                        .show();
            }
        }
    }

    @Override
    public void onTaskStarted() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.MSG_WAITING));
    }

    @Override
    public void onTaskCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * onWaiting, onProgress and onReattached are required by TaskCallback and do nothing here.
     */
    @Override
    public void onWaiting() {
    }

    @Override
    public void onProgress(Bundle values) {
    }

    @Override
    public void onReattached() {
    }
}
