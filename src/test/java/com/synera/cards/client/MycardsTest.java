package com.synera.cards.client;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MycardsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Account account;

    /** Multi-card mode (as DebugActivity writes it), signed in, opened from the launcher. */
    private MycardsActivity openMycards(String user, String pass) {
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        account = AppTest.signIn(app, user, pass);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MycardsActivity.class, next).setup().get();
    }

    /** The card names the list shows, all rows laid out. */
    static List<String> titles(MycardsActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.fragment_cardlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_cards_title);
            names.add(title.getText().toString());
        }
        return names;
    }

    /** Runs the app's sync adapter as the sync framework does after ContentResolver.requestSync. */
    static void runSync(Context context, Account account) throws Exception {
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
        AppTest.waitUntil(() -> done.getCount() == 0);
    }

    /** A call to the stand-in server from another device of the signed-in user. */
    private void otherDevice(String call) throws Exception {
        try (InputStream in = new URL(TestApp.server.baseUrl() + "clientjson/" + call + "&token="
                + CardUtils.getToken(app)).openStream()) {
            in.readAllBytes();
        }
    }

    @Test
    public void myCardsShowsEmptyTextThenPullToRefreshSyncsTheServersCards() throws Exception {
        MycardsActivity activity = openMycards("bob", "bob12345");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.emptycards), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());

        otherDevice("v2_subscribe_online_card?card_id=OL2");
        CardlistFragment fragment = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
        fragment.onRefresh();
        assertTrue(ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority)).syncRequests > 0);
        runSync(app, account);
        CardUtils.sendBroadcast(app, activity.syncFinishAction);

        assertEquals(Arrays.asList("Tea House"), titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
