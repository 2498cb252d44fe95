package com.synera.cards.client;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.synera.cards.client.fragments.InformationFragment;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.tasks.DeleteCardListener;
import com.synera.cards.client.tasks.OnlineDescriptionListener;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * Information screen for a card the user does not own, or whose membership has expired: the card's
 * InformationFragment on its own, where the card can be bought, renewed or removed. It also takes
 * the SMS payment confirmation for the card. Closes on logout.
 */
public class InformationActivity extends ToolAppActivity implements TaskCallback, OnlineDescriptionListener,
        SubscribeListener, DeleteCardListener {
    /**
     * Extra with the card id.
     */
    public static String cardIdKey = "cardid";
    /**
     * Boolean extra: whether the card can be subscribed from the app.
     */
    public static String flagKey = "isonline";

    Context context;
    String closeAction;
    String cardId;
    InformationFragment fragment;
    InformationActionReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        context = this;
        cardId = getIntent().getStringExtra(cardIdKey);
        closeAction = getString(R.string.action_logout);

        // The fragment keeps its instance, so a recreated screen finds it again by tag.
        FragmentManager fm = getSupportFragmentManager();
        fragment = (InformationFragment) fm.findFragmentByTag("information");
        if (fragment == null) {
            fragment = new InformationFragment();
            Bundle args = new Bundle();
            args.putString("arg_cardid", cardId);
            args.putBoolean("arg_isowner", false);
            fragment.setArguments(args);
            fm.beginTransaction().add(R.id.information_container, fragment, "information").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(closeAction);
        intentFilter.addCategory(getString(R.string.account_authority));
        closeReceiver = new InformationActionReceiver(this);
        registerReceiver(closeReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(closeReceiver);
        super.onPause();
    }

    public void close() {
        finish();
    }

    /**
     * The card is now the user's, so it opens on the card's own screen.
     */
    public void onDialogAccept() {
        Intent intent = new Intent(this, CardHomeActivity.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("tab_id", 1);
        startActivity(intent);
        close();
    }

    @Override
    public void onResult(Object result) {
        fragment.handleTaskResult((Bundle) result);
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onTaskCancelled() {
    }

    @Override
    public void onWaiting() {
    }

    @Override
    public void onProgress(Bundle values) {
    }

    @Override
    public void onReattached() {
    }

    @Override
    public void onDescriptionLoaded(String objid, boolean subscribed, boolean self, String tag, SearchSettings model) {
        fragment.setRefreshing(false);
        fragment.refreshView();
    }

    @Override
    public void onDescriptionFailed(String objid, String tag, ApiResult result) {
        fragment.setRefreshing(false);
    }

    @Override
    public void onCardDeleted(String result) {
        finish();
    }

    @Override
    public void onSubscribeStarted() {
    }

    @Override
    public void onSubscribeFinished() {
    }

    @Override
    public void onSubscribeSucceeded(String objId, String code) {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.action_update_online));
        intent.putExtra("id", objId);
        intent.putExtra("status", "a");
        intent.addCategory(getString(R.string.account_authority));
        sendBroadcast(intent);
        new CardRepository(this, ServerUrls.baseUrl).markSubscribed(objId);
        CardUtils.showDialogWithListener("Subscribe success", this, new InformationDialogListener(this));
    }

    /**
     * The payment SMS has gone out and the card waits for the server's answer, which the buy
     * button now shows.
     */
    @Override
    public void onSubscribeRetry(String objId, String title, String confirmCode) {
        fragment.refreshView();
    }

    /**
     * Asks before the payment SMS for the price is sent.
     */
    @Override
    public void onSmsCodeRequested(String objId, String title, String price, String confirmCode) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.MSG_SMS_CONFIRM_TITLE))
                .setMessage(getString(R.string.MSG_SMS_CONFIRM_MSG, price))
                .setPositiveButton(getString(R.string.ok), new InformationShareListener(this, objId, title, confirmCode, price))
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }
}
