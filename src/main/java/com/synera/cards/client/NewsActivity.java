/*
 * News screen that loads its list through a GetNewsTask run on a TaskFragment kept under the tag
 * "task". onTaskStarted shows the progress view, and onResult passes the result Bundle to
 * showResult, which either installs a NewsAdapter or shows the message and a reconnect button.
 * loadSuccess records a successful load and is saved and restored with the instance state, so
 * onResume starts a task only while nothing has loaded yet. A receiver for the logout action in
 * the account authority category is registered in each onResume and unregistered in each onPause.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.adapters.NewsAdapter;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.tasks.GetNewsTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.megold.R;

public class NewsActivity extends AppCompatActivity implements TaskCallback {

    Context context;
    View progressView;
    ListView listView;
    BroadcastReceiver reloadReceiver;
    TaskFragment taskFragment;
    String logoutAction;
    TextView messageView;
    Button reconnectButton;
    Boolean loadSuccess  = false;

    public void showResult(Bundle result){
        // A missing status key reads as false, which takes the failure branch and shows the msg
        // string.
        boolean success = result.getBoolean("status");
        if(success){

            NewsAdapter adapter = new NewsAdapter(this, null);
            listView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            reconnectButton.setVisibility(View.GONE);
            loadSuccess = true;
        }else {
            progressView.setVisibility(View.GONE);
            String message = result.getString("msg");
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            reconnectButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskStarted() {
        progressView.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView)findViewById(R.id.activity_news_listview);
        progressView = findViewById(R.id.activity_news_progress);
        messageView = (TextView)findViewById(R.id.activity_news_msg);
        context = this;
        reconnectButton = (Button)findViewById(R.id.activity_news_reconnect);
        reconnectButton.setOnClickListener(new NewsOpenListener(this));
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag first lets a recreated activity reuse it instead of
        // adding a second one.
        taskFragment = (TaskFragment) fm.findFragmentByTag("task");
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fm.beginTransaction().add(taskFragment, "task").commit();
        }

        logoutAction = getString(R.string.action_logout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {

            finish();
            overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pairs with the registration in each onResume, so the receiver is only active while the
        // screen is in front.
        if (reloadReceiver != null)
            this.unregisterReceiver(reloadReceiver);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs before onResume, so the restored flag is in place when onResume decides
        // whether to load.
        if (savedInstanceState.containsKey("loadSuccess"))
            loadSuccess = savedInstanceState.getBoolean("loadSuccess");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
        supportInvalidateOptionsMenu();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(logoutAction);
        intentFilter.addCategory(getString(R.string.account_authority));
        reloadReceiver = new NewsReceiver(this);
        this.registerReceiver(reloadReceiver, intentFilter);
        // Without a prior success, a new task is started with no arguments. Otherwise the adapter
        // is rebuilt and all status views hidden without running the task.
        if (!loadSuccess) {
            GetNewsTask task = new GetNewsTask(this, this);
            if (taskFragment!=null)
                taskFragment.execute(null, task);
        }else {
            NewsAdapter adapter = new NewsAdapter(this, null);
            listView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            reconnectButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("loadSuccess", loadSuccess);
        super.onSaveInstanceState(outState);
    }

    public void closeActivity() {
        finish();
    }


    @Override
    public void onResult(Object result) {
        // The task's result must be a Bundle, or the cast throws ClassCastException.
        Bundle bundle = (Bundle)result;
        showResult(bundle);
    }

    /**
     * Progress, cancellation, waiting and reattach change nothing on screen here; only start and
     * result update the views.
     */
    @Override
    public void onProgress(Bundle progress) {

    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onReattached() {

    }
}
