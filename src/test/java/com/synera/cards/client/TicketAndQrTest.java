/*
 * Two Robolectric tests drive screens for the signed-in demo account and then check what the app
 * stored or drew. The first hands CardHomeActivity a scanner result directly and waits for the
 * success dialog. It then syncs cards and queries the provider for the card the ticket added. The
 * second reads the QR bitmap MyqrActivity shows, decodes it with ZXing and compares the text with
 * the referrer number followed by the stored uuid.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketAndQrTest {

    @Test
    public void scannedMtTicketSubscribesItsCard() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class,
                new Intent(context, CardHomeActivity.class).putExtra("card_id", "OL1")).setup().get();
        // onActivityResult is called directly with request code 13320 and the scanned text in the
        // "result" extra, as the scanner would return it; the card the ticket subscribes (OL5)
        // differs from the card on screen (OL1).
        home.onActivityResult(13320, Activity.RESULT_OK, new Intent().putExtra("result", "MT:ST5001"));
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Subscribe success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The success dialog alone does not put the card in the local provider, so a sync runs
        // before the query that expects exactly one OL5 row.
        AppTest.syncCards(context);
        Cursor gym = context.getContentResolver().query(CardProvider.cardsUri, new String[]{"card_id"},
                "card_id like ?", new String[]{"OL5"}, null);
        assertEquals(1, gym.getCount());
        gym.close();
    }

    @Test
    public void myQrShowsTheAccountsReferrerCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        MyqrActivity myqr = Robolectric.buildActivity(MyqrActivity.class).setup().get();
        assertEquals("Referrer: 10000001", ((TextView) myqr.findViewById(R.id.refererer)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) myqr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        // getPixels fills a row-major array of width × height ARGB values, which is the form
        // RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // loadOrCreateUuid returns the stored uuid when one already exists, so the expected text
        // matches only if the screen and the test read the same stored value.
        assertEquals("un:10000001:" + CardRepository.loadOrCreateUuid(context), text);
    }
}
