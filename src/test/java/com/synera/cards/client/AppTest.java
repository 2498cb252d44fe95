package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: waiting for the app's background work, a signed-in account, a sync. */
public final class AppTest {
    private AppTest() {
    }

    /** Runs the main looper until done holds: tasks run on real threads and post back to it. */
    public static void waitUntil(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting");
    }

    /** The view of the screen on top in a fragment container: the screens under it stay, hidden. */
    public static View top(FragmentActivity activity, int container) {
        return activity.getSupportFragmentManager().findFragmentById(container).getView();
    }

    /**
     * Signs the user in as LoginActivity's finishAccountLogin leaves it: the server's token
     * from CardRepository.login, kept in the account's user data and the prefs.
     */
    public static Account signIn(Context context, String user, String pass) {
        Bundle login = new CardRepository(context, ServerUrls.clientJsonUrl).login(user, pass);
        String token = login.getString("token");
        Account account = new Account(login.getString("user"), context.getString(R.string.account_type));
        AccountManager manager = AccountManager.get(context);
        manager.addAccountExplicitly(account, "", null);
        manager.setUserData(account, "token", token);
        manager.setUserData(account, "uid", login.getString("uid"));
        CardUtils.setToken(context, token);
        return account;
    }

    /** The card sync that sign-in requests (CardSyncAdapterService.performSync): the held cards into the provider. */
    public static void syncCards(Context context) {
        new CardRepository(context, ServerUrls.clientJsonUrl).syncCards();
    }

    /** Runs the app's sync adapter as the sync framework does after ContentResolver.requestSync. */
    public static void runSync(Context context, Account account) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.setupService(CardSyncAdapterService.class).onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done.countDown();
            }
        }, context.getString(R.string.account_authority), account, new Bundle());
        ShadowBinder.reset();
        waitUntil(() -> done.getCount() == 0);
    }
}
