/*
 * Runs CardRepository against the server at ServerUrls.clientJsonUrl and checks what it stores in
 * the CardProvider tables, read back through column(). Each test signs in as the demo user, whose
 * cards start as 5001 and OL1, and may change the server's state with call() as a second device
 * would, so the next sync has something new to apply.
 */
package com.synera.cards.client.utils;

import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The app's CardRepository against the stand-in server: sign-in, the user's cards, categories. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginGetCardsSubscribeGetCardsAgain() {
        AppTest.signIn(context, "demo", "demo1234");
        CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
        assertTrue(repo.syncCards());
        // column sorts by the column it reads, so these lists are in sorted order, not in the
        // order the cards arrived.
        assertEquals(Arrays.asList("5001", "OL1"), column("card", "card_id", null));

        // The subscription is answered with the server's message text, and the card reaches the
        // table with the next sync.
        assertEquals("Success", repo.subscribeOnlineCard("OL2", "0", null));
        assertTrue(repo.syncCards());
        assertEquals(Arrays.asList("5001", "OL1", "OL2"), column("card", "card_id", null));
        assertEquals(Arrays.asList("Tea House"), column("card", "name", "card_id = 'OL2'"));
    }

    @Test
    public void unknownTokenIsDeniedAndRemovesTheAccount() throws Exception {
        AppTest.signIn(context, "demo", "demo1234");
        // the server forgets the token (as after a sign-out elsewhere)
        call("v2_logout", "token", CardRepository.getAccountToken(context));
        // The sync's return value is ignored; what counts is that the denial removes the account
        // of the app's type.
        new CardRepository(context, ServerUrls.clientJsonUrl).syncCards();
        assertEquals(0, AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type)).length);
    }

    @Test
    public void laterSyncsApplyAddedChangedAndDeletedCards() throws Exception {
        AppTest.signIn(context, "demo", "demo1234");
        CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
        repo.syncCards();
        // count(*) is read back as a string, so one image row for fid 9002 shows as "1".
        assertEquals(Arrays.asList("1"), column("image", "count(*)", "fid = '9002'"));

        // another device of the user: adds OL2, pins OL1, deletes the photo card
        String token = CardRepository.getAccountToken(context);
        call("v2_subscribe_online_card", "token", token, "card_id", "OL2");
        call("v2_update_card", "token", token, "card_id", "OL1", "action", "pin");
        call("v2_update_card", "token", token, "card_id", "5001", "action", "delete");

        // Add, pin and delete from the other device all arrive in this one sync: 5001 is gone, OL2
        // is there and OL1's pin is no longer "0".
        assertTrue(repo.syncCards());
        assertEquals(Arrays.asList("OL1", "OL2"), column("card", "card_id", null));
        assertNotEquals("0", column("card", "pin", "card_id = 'OL1'").get(0));
    }

    @Test
    public void cardRemovedOnTheDeviceLeavesTheServerAtTheNextSync() throws Exception {
        AppTest.signIn(context, "demo", "demo1234");
        CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
        repo.syncCards();
        // The card is removed on the device only; syncFlags runs before syncCards so the server
        // has the removal when cards are fetched again, and the server's own list is checked
        // directly afterwards.
        new CardImageStore(context, "5001").removeCard();

        repo.syncFlags();
        repo.syncCards();
        assertEquals(Arrays.asList("OL1"), column("card", "card_id", null));
        JSONObject cards = call("v2_get_cards", "token", CardRepository.getAccountToken(context), "update", "0");
        assertEquals(1, cards.getJSONArray("cards").length());
    }

    @Test
    public void categoriesCountTheCardsOfEach() throws Exception {
        AppTest.signIn(context, "demo", "demo1234");
        CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
        repo.syncCards();
        String[] fetched = repo.syncCategories("0");
        Arrays.sort(fetched);
        assertArrayEquals(new String[]{"1", "2", "3", "8"}, fetched);
        assertEquals(Arrays.asList("1"), column("categories", "numcard", "cat_id = '1'"));

        call("v2_subscribe_online_card", "token", CardRepository.getAccountToken(context), "card_id", "OL2");
        repo.syncCards();
        // with the categories stored, they are counted again on the device
        String[] counted = repo.syncCategories("0");
        Arrays.sort(counted);
        assertArrayEquals(fetched, counted);
        assertEquals(Arrays.asList("2"), column("categories", "numcard", "cat_id = '1'"));
    }

    /**
     * Queries one provider table by its content Uri, with where as a raw selection without
     * arguments, and returns each row's value of the single column as a string, sorted by that
     * column.
     */
    private List<String> column(String table, String column, String where) {
        Cursor c = context.getContentResolver().query(
                Uri.parse("content://" + CardProvider.AUTHORITY + "/" + table),
                new String[]{column}, where, null, column);
        List<String> values = new ArrayList<>();
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    /** A request to the server as another device of the user would send it. */
    static JSONObject call(String api, String... kv) throws Exception {
        // Every request names the device other-device. Pairs come as key, value, key, value;
        // values are URL-encoded, keys are not, and an odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder form = new StringBuilder("uuid=other-device");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ServerUrls.clientJsonUrl + "/" + api).openConnection();
        // Enabling output makes this a POST with the form as body; the response is read whole as
        // UTF-8 and parsed as one JSON object.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
