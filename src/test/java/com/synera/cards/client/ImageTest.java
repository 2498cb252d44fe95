/*
 * Robolectric tests open the card image screens and check which address Glide is asked to load
 * into their views. The loading helper reads the Glide request stored in a view's tag and returns
 * its model as text. The waitLoaded helper polls until that request reports complete. The
 * resumedAgainThenDestroyed and logoutReceivers helpers use the application's shadow to check that
 * a screen keeps exactly one receiver of a given class while resumed and none after it is
 * destroyed. Each test builds the next screen from the intent the previous activity recorded,
 * because Robolectric records started activities instead of launching them.
 */
package com.synera.cards.client;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.Request;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image screens: ImageFullActivity, PhotoFullActivity, ImageFullViewActivity, OnlineCardImageActivity. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
    /** The address Glide is loading into the view. */
    static String loading(ImageView view) {
        // Glide keeps its request under this tag id on the views it targets. A null tag means no
        // load has started on this view, so the helper returns null instead of failing.
        Object request = view.getTag(R.id.glide_custom_view_target_tag);
        if (request == null) return null;
        // The request's model field holds the object the load was started with, read here by
        // reflection. String.valueOf turns a null model into the text "null" rather than throwing.
        Object model = ReflectionHelpers.getField(request, "model");
        return String.valueOf(model);
    }

    /** Waits until Glide has put the server's image into the view. */
    static void waitLoaded(ImageView view) {
        // The tag is read again on each poll because the request can be replaced between polls.
        // The instanceof check also handles a null tag before any load has begun.
        AppTest.waitUntil(() -> view.getTag(R.id.glide_custom_view_target_tag) instanceof Request
                && ((Request) view.getTag(R.id.glide_custom_view_target_tag)).isComplete());
    }

    @Test
    public void onlineCardImageShowsTheCardAndFollowsItsLevel() {
        // Tab 9 is opened, and openCard waits until the info name view exists before returning.
        CardHomeActivity home = InformationTest.openCard("OL1", 9, R.id.fragment_info_name);
        InformationTest.waitRefreshed(home);
        home.findViewById(R.id.fragment_info_icon).performClick();
        // The intent recorded by the icon click is the one that starts the image screen, so its
        // extras reach the activity as the app sends them.
        OnlineCardImageActivity activity = Robolectric.buildActivity(OnlineCardImageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ImageView image = activity.findViewById(R.id.online_card_image);
        waitLoaded(image);
        // The actual address is passed as the failure message, so a mismatch prints what was
        // really requested. The pattern accepts any server port but requires level 2 in the query.
        assertTrue(loading(image), loading(image).matches("http://127\\.0\\.0\\.1:\\d+/client/getcardimg/1/full/\\d/\\d+\\?level=2"));
        // the card's level changed (as a card sync stores it); the timer's next refresh asks for it
        ContentValues level = new ContentValues();
        level.put("level_id", "3");
        // The row is changed straight through the provider, so only the refresh task can make the
        // screen notice the new level.
        home.getContentResolver().update(CardProvider.cardsOnlineUri, level, "_id like ?", new String[]{"OL1"});
        // The refresh task is run directly instead of waiting for its timer to fire.
        new ImageRefreshTask(activity).run();
        AppTest.waitUntil(() -> loading(image).endsWith("?level=3"));
        // The new load has not replaced the old drawable with an empty view while the level 3
        // image arrives.
        assertNotNull(image.getDrawable()); // the shown card stays until the new one comes
    }

    /** Resumed again after a pause, the screen still holds one logout receiver, and none once destroyed. */
    static void resumedAgainThenDestroyed(ActivityController<?> screen, Class<?> receiver) {
        // Pausing and then resuming runs the registration path a second time. A count of 1 shows
        // that resuming does not add a second receiver.
        screen.pause().resume();
        assertEquals(1, logoutReceivers(receiver));
        screen.pause().stop().destroy();
        assertEquals(0, logoutReceivers(receiver));
    }

    static long logoutReceivers(Class<?> receiver) {
        // Counts the registered receivers whose BroadcastReceiver is an instance of the given
        // class, so instances of subclasses are counted too.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> receiver.isInstance(w.getBroadcastReceiver())).count();
    }

    @Test
    public void photoCardPagesWithIndicator() {
        // Multi-card mode must be stored before signing in and syncing, so that card 5001 and its
        // photos are in local storage when the home screen opens.
        InformationTest.multiCard();
        AppTest.signIn(InformationTest.app(), "demo", "demo1234");
        InformationTest.api().syncCards();
        Intent intent = new Intent(InformationTest.app(), CardHomeActivity.class).putExtra("card_id", "5001");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        home.findViewById(R.id.v_cover_click).performClick();
        Intent photos = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoFullActivity.class.getName(), photos.getComponent().getClassName());
        ActivityController<PhotoFullActivity> screen = Robolectric.buildActivity(PhotoFullActivity.class, photos).setup();
        PhotoFullActivity activity = screen.get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The card has two photos, so the pager holds two pages and the page indicator is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        ImageView shown = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.myphotoview);
        waitLoaded(shown);
        // The page shown first loads the image whose address contains 9001.
        assertTrue(loading(shown).contains("9001"));
        resumedAgainThenDestroyed(screen, PhotoFullActionReceiver.class);
    }

    @Test
    public void feedImageOpensFullViewWhichATapCloses() {
        CardHomeActivity[] home = new CardHomeActivity[1];
        RecyclerView list = FeedTest.openFeed(home);
        // FeedTest.tap returns the intent that tapping row 121 records, and that intent starts the
        // full view screen.
        Intent intent = FeedTest.tap(home[0], FeedTest.row(list, "121"));
        ImageFullViewActivity activity = Robolectric.buildActivity(ImageFullViewActivity.class, intent).setup().get();
        ImageView photo = activity.findViewById(R.id.imagefullview_photo);
        waitLoaded(photo);
        assertTrue(loading(photo).endsWith("client/getfeedimg/121/full"));
        // The down and up events at the image's centre, 50 ms apart, form a single tap.
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by one second runs any callbacks the touch handling posted
        // with a delay, before the test checks that the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fullCardImageShowsHolderAndMembershipDates() {
        CardHomeActivity home = InformationTest.openCard("OL1", 9, R.id.fragment_info_name);
        // a card image kept in the temporary image table
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Any small decodable JPEG works here. The test only checks that a drawable ends up in the
        // card view.
        Bitmap.createBitmap(517, 321, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ContentValues row = new ContentValues();
        row.put("img", jpeg.toByteArray());
        // The image row must be inserted before openFullImage is called, because the full screen
        // is expected to show the stored image.
        home.getContentResolver().insert(CardProvider.tmpImageUri, row);
        home.openFullImage();
        ActivityController<ImageFullActivity> screen = Robolectric.buildActivity(ImageFullActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ImageFullActivity activity = screen.get();
        assertEquals("demo", ((TextView) activity.findViewById(R.id.card_full_detail_username_text)).getText().toString());
        Locale locale = activity.getResources().getConfiguration().locale;
        // The creation time is in seconds. The expected text is built with the same formatter and
        // the screen's own locale, so the test does not depend on the device's date format.
        int created = 1735700000;
        String dates = CardUtils.formatDateDayMonthYear(created, locale) + " - "
                + CardUtils.formatDateDayMonthYear(created + 31557600, locale); // no expiry: a year on
        assertEquals(dates, ((TextView) activity.findViewById(R.id.card_full_detail_date_text)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.card)).getDrawable());
        // The full image screen registers its own logout receiver class, which is checked in the
        // same way as the photo screen's receiver.
        resumedAgainThenDestroyed(screen, ImageFullLogoutReceiver.class);
    }
}
