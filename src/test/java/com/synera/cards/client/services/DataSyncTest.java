/*
 * Robolectric tests of card syncing. Three tests sign in, run the sync adapter through
 * AppTest.runSync, then check the sync broadcasts and what landed in the card, image and category
 * tables. One test instead sends the web sign-in page's app link to FullscreenWebview's client.
 * syncBroadcasts keeps only recorded broadcasts whose action contains .SYNC_ and that carry the
 * account authority category. column reads one column through the provider, sorted by that column,
 * so the expected lists are in sort order.
 */
package com.synera.cards.client.services;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.FullscreenWebview;
import com.synera.cards.client.MycardsActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardDbHelper;
import com.synera.cards.client.utils.CardImageStore;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Syncing the user's cards: the sync adapter (with its broadcasts), SyncCardsTask, photo-card upload. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void syncAdapterFillsTheTablesAndBroadcastsStartAndFinish() throws Exception {
        Account account = AppTest.signIn(context, "demo", "demo1234");
        AppTest.runSync(context, account);
        assertEquals(Arrays.asList(context.getString(R.string.mycards_action_sync_start),
                context.getString(R.string.mycards_action_sync_finish)), syncBroadcasts());
        // Sorted as text, so 5001 comes before OL1.
        assertEquals(Arrays.asList("5001", "OL1"), column("card", "card_id", null));
        assertEquals(Arrays.asList("9001", "9002"), column("image", "fid", null));
        assertEquals(Arrays.asList("1", "2", "3", "8"), column("categories", "cat_id", null));
    }

    @Test
    public void syncAdapterWithoutNetworkBroadcastsTheError() throws Exception {
        Account account = AppTest.signIn(context, "demo", "demo1234");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the mobile and Wi-Fi network info leaves the app with no connection.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        AppTest.runSync(context, account);
        assertEquals(Arrays.asList(context.getString(R.string.mycards_action_sync_start),
                context.getString(R.string.mycards_action_sync_error)), syncBroadcasts());
        // The error path stores no cards.
        assertEquals(0, column("card", "card_id", null).size());
    }

    @Test
    public void webLoginSyncsTheCardsAndOpensMyCards() {
        // A direct server login supplies the uid and token that the app link below carries.
        Bundle login = new CardRepository(context, ServerUrls.clientJsonUrl)
                .login("demo", "demo1234");
        FullscreenWebview web = Robolectric.buildActivity(FullscreenWebview.class).setup().get();
        WebView view = web.findViewById(R.id.fullscreen_webview);
        // the sign-in page ends on the app's own link with the user, uid and token
        shadowOf(view).getWebViewClient().onPageStarted(view,
                "synera://card/login/demo/" + login.getString("uid") + "/" + login.getString("token"), null);

        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        AppTest.waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("5001", "OL1"), column("card", "card_id", null));
        assertEquals(Arrays.asList("9001", "9002"), column("image", "fid", null));
        assertEquals(Arrays.asList("1", "2", "3", "8"), column("categories", "cat_id", null));
    }

    @Test
    public void syncAdapterUploadsANewPhotoCard() throws Exception {
        Account account = AppTest.signIn(context, "demo", "demo1234");
        // Syncing first puts the server's cards on the device, so the checks after the upload can
        // tell them apart from the new card.
        new CardRepository(context, ServerUrls.clientJsonUrl).syncCards();
        // a photo card made on the device, not yet on the server
        ContentValues card = new ContentValues();
        card.put("card_id", "TMP1");
        card.put("name", "Gym pass");
        card.put("category", "others");
        card.put("cat_id", "8");
        card.put("status", "U");
        card.put("card_type", CardDbHelper.MODE_FIRST);
        // The created time is in seconds since the epoch.
        card.put("created", System.currentTimeMillis() / 1000);
        context.getContentResolver().insert(CardProvider.cardsUri, card);
        // Eight fixed bytes are written to a temp file; after the upload they must come back
        // unchanged from the server.
        byte[] photo = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4, (byte) 0xff, (byte) 0xd9};
        File file = File.createTempFile("photo", ".jpg");
        Files.write(file.toPath(), photo);
        // Registers the temp file as TMP1's image, so the sync has a picture to upload.
        new CardImageStore(context, "TMP1").addImage(file.getPath());

        AppTest.runSync(context, account);
        // The server's two cards are untouched by the upload.
        assertEquals(Arrays.asList("5001", "OL1"), column("card", "card_id", "name <> 'Gym pass'"));
        List<String> ids = column("card", "card_id", "name = 'Gym pass'");
        assertEquals(1, ids.size());
        // The device-side id TMP1 has been replaced by a numeric id.
        assertTrue(ids.get(0).matches("\\d+"));
        // The image row follows the card to its new id, and its img_url must serve exactly the
        // bytes written above.
        Cursor c = context.getContentResolver().query(CardProvider.imagesUri, new String[]{"img_url"},
                "card_id = ?", new String[]{ids.get(0)}, null);
        assertTrue(c.moveToFirst());
        try (InputStream in = new URL(c.getString(0)).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        c.close();
    }

    private List<String> syncBroadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Both tests expect exactly two matches in order: the start broadcast, then either a
            // finish or an error broadcast.
            if (i.getAction() != null && i.getAction().contains(".SYNC_")
                    && i.hasCategory(context.getString(R.string.account_authority))) {
                actions.add(i.getAction());
            }
        }
        return actions;
    }

    private List<String> column(String table, String column, String where) {
        // The where clause is passed as is with no arguments, and null means every row; the column
        // also serves as the sort order.
        Cursor c = context.getContentResolver().query(Uri.parse("content://" + CardProvider.AUTHORITY + "/" + table),
                new String[]{column}, where, null, column);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }
}
