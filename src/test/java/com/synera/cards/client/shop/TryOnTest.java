/*
 * Drives the try-on flow screen by screen under Robolectric: each test builds an activity, clicks
 * or touches it, reads the intent it started from its shadow and builds the next activity from
 * that intent. The first test goes through shop, router, camera, preview, try-on and share; the
 * second starts with a saved photo; the third closes the camera at once. deliverPicture feeds a
 * picture into CameraView, and touch builds the multi-finger MotionEvents the try-on gestures
 * need.
 */
package com.synera.cards.client.shop;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.otaliastudios.cameraview.CameraView;
import com.synera.cards.client.AppTest;
import com.synera.cards.client.LongCameraLegacyActivity;
import com.synera.cards.client.LongPreviewActivity;
import com.synera.cards.client.LongRouteActivity;
import com.synera.cards.client.LongTryActivity;
import com.synera.cards.client.SaveActivity;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class TryOnTest {
    /**
     * What CameraView's engine does with a captured JPEG: hands it to the activity's CameraListener.
     * Robolectric's camera gives cameraview no parameters to start with, so the capture itself
     * cannot run here.
     */
    static void deliverPicture(CameraView view, byte[] jpeg) throws Exception {
        // The nested PictureResult.Stub class is found by its binary name and built through its
        // no-argument constructor, made accessible so the call works whatever its visibility; its
        // data field then carries the JPEG bytes.
        Class<?> stubClass = Class.forName("com.otaliastudios.cameraview.PictureResult$Stub");
        Constructor<?> stubNew = stubClass.getDeclaredConstructor();
        stubNew.setAccessible(true);
        Object stub = stubNew.newInstance();
        stubClass.getField("data").set(stub, jpeg);
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Object dispatcher = callbacks.get(view);
        // getMethod finds only a public method whose parameter type is exactly the stub class.
        Method dispatch = dispatcher.getClass().getMethod("dispatchOnPictureTaken", stubClass);
        dispatch.setAccessible(true);
        dispatch.invoke(dispatcher, stub);
    }

    @Test
    public void tryOnFromTheShop() throws Exception {
        ShopList shop = ShopTest.openShop();
        RecyclerView hot = shop.findViewById(R.id.hot_list);
        // The click waits until all three rows are attached; the third row is the product whose
        // name is checked on the try-on screen.
        AppTest.waitUntil(() -> hot.getChildCount() == 3);
        hot.getChildAt(2).performClick(); // Travel mug, triable
        AppTest.waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent route = shadowOf(shop).getNextStartedActivity();
        assertEquals(LongRouteActivity.class.getName(), route.getComponent().getClassName());
        // No previewImage.jpg exists in the cache here, and the router goes on to the legacy
        // camera; the second test creates that file first and gets the try-on screen instead.
        LongRouteActivity router = Robolectric.buildActivity(LongRouteActivity.class, route).setup().get();
        Intent camera = shadowOf(router).getNextStartedActivity();
        assertEquals(LongCameraLegacyActivity.class.getName(), camera.getComponent().getClassName());

        // The permission and a front-facing camera at index 0 are in place before the camera
        // activity is built, because setup() takes it all the way to resumed.
        shadowOf(shop.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        LongCameraLegacyActivity cam = Robolectric.buildActivity(LongCameraLegacyActivity.class, camera).setup().get();
        cam.findViewById(R.id.take).performClick();
        File taken = new File(cam.getCacheDir(), "previewImagetmp.jpg");
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};
        deliverPicture(cam.findViewById(R.id.preview), jpeg);
        AppTest.waitUntil(() -> shadowOf(cam).peekNextStartedActivity() != null);
        Intent preview = shadowOf(cam).getNextStartedActivity();
        assertEquals(LongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(4, taken.length());

        // Retake deletes the temporary file and finishes only the preview, so the camera activity
        // from before is still there to receive a second picture.
        LongPreviewActivity retake = Robolectric.buildActivity(LongPreviewActivity.class, preview).setup().get();
        retake.findViewById(R.id.retake).performClick();
        assertFalse(taken.exists());
        assertTrue(retake.isFinishing());
        deliverPicture(cam.findViewById(R.id.preview), jpeg);
        AppTest.waitUntil(() -> shadowOf(cam).peekNextStartedActivity() != null);
        LongPreviewActivity use = Robolectric.buildActivity(LongPreviewActivity.class, shadowOf(cam).getNextStartedActivity()).setup().get();
        use.findViewById(R.id.use).performClick();
        AppTest.waitUntil(() -> cam.isFinishing()); // "finishlongtong" closes the camera
        // After Use the picture sits under previewImage.jpg, the name whose presence makes the
        // router skip the camera in the second test.
        assertTrue(new File(cam.getCacheDir(), "previewImage.jpg").exists());
        Intent tryIntent = shadowOf(use).getNextStartedActivity();
        assertEquals(LongTryActivity.class.getName(), tryIntent.getComponent().getClassName());

        LongTryActivity tryOn = Robolectric.buildActivity(LongTryActivity.class, tryIntent).setup().get();
        assertEquals("Travel mug", ((TextView) tryOn.findViewById(R.id.product_name)).getText().toString());
        View output = tryOn.findViewById(R.id.output_layout);
        View overlay = tryOn.findViewById(R.id.overlay);
        // One finger drags from (100, 100) to (130, 140), so the overlay must move by the same 30
        // and 40 pixels from where it started.
        float x = overlay.getX(), y = overlay.getY();
        long t = SystemClock.uptimeMillis();
        output.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 100));
        output.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 130, 140));
        output.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, 130, 140));
        assertEquals(x + 30, overlay.getX(), 0.01);
        assertEquals(y + 40, overlay.getY(), 0.01);
        // Two fingers spread (pinch out) and turn by atan(100/300) = 18.4 degrees.
        t += 100;
        output.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 300));
        // Pointer index 1 shifted into the action bits marks the second finger going down. The
        // fingers are 200 apart, then 220 and 300 after spreading; moving the second to (350, 400)
        // makes the vector (300, 100), about 316 long, hence a scale above 1.
        output.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300, 300, 300));
        output.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 90, 300, 310, 300));
        output.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_MOVE, 50, 300, 350, 300));
        output.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 50, 300, 350, 400));
        // The second finger lifts first with POINTER_UP on index 1, then the last one with a
        // one-pointer ACTION_UP.
        output.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 300, 350, 400));
        output.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 50, 300));
        assertTrue(overlay.getScaleX() > 1);
        assertEquals(overlay.getScaleX(), overlay.getScaleY(), 0);
        assertEquals(18.43, overlay.getRotation(), 0.01);

        // Share starts a chooser whose wrapped intent carries the image as a content Uri under the
        // app's provider, while the file itself is written to images/image.jpg in the cache and
        // must not be empty.
        tryOn.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(tryOn).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.synera.cards.megold.provider/images/image.jpg", image.toString());
        assertTrue(new File(tryOn.getCacheDir(), "images/image.jpg").length() > 0);
        // The in-app "Save" entry comes last; SaveActivity's saving is the mycards area's.
        Parcelable[] entries = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent save = (Intent) entries[entries.length - 1];
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(image, save.getParcelableExtra("image_uri"));
        assertEquals("OL1", save.getStringExtra("card_id"));
    }

    @Test
    public void aTakenPhotoGoesStraightToTryingAndTheOverlayStaysInTheFrame() throws Exception {
        ShopList shop = ShopTest.openShop();
        // An empty previewImage.jpg is enough for the router to go straight to the try-on screen,
        // as the assertion below shows.
        new File(shop.getCacheDir(), "previewImage.jpg").createNewFile();
        RecyclerView hot = shop.findViewById(R.id.hot_list);
        AppTest.waitUntil(() -> hot.getChildCount() == 3);
        hot.getChildAt(2).performClick();
        AppTest.waitUntil(() -> shadowOf(shop).peekNextStartedActivity() != null);
        LongRouteActivity router = Robolectric.buildActivity(LongRouteActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(LongTryActivity.class.getName(), next.getComponent().getClassName());

        LongTryActivity tryOn = Robolectric.buildActivity(LongTryActivity.class, next).setup().get();
        View output = tryOn.findViewById(R.id.output_layout);
        View overlay = tryOn.findViewById(R.id.overlay);
        long t = SystemClock.uptimeMillis();
        output.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 200, 200));
        // The drag asks for 1100 pixels up and left, far beyond the frame, so the overlay must end
        // at the limits checked below rather than off screen.
        output.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, -900, -900));
        output.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_UP, -900, -900));
        assertEquals(0, overlay.getX(), 0.01); // the left edge
        // 8dp under the top: the density-independent offset at Robolectric's 160 dpi.
        assertEquals(8, overlay.getY(), 0.01);
    }

    @Test
    public void closingTheCameraAtOnceLeavesNoLateStart() {
        // No camera permission is granted here, so setting up the activity makes it ask for one;
        // that request object is kept to compare with later.
        ActivityController<LongCameraLegacyActivity> camera = Robolectric.buildActivity(LongCameraLegacyActivity.class).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera.get()).getLastRequestedPermission();
        camera.get().findViewById(R.id.button).performClick();
        camera.pause().stop().destroy();
        // Idling the main looper for two seconds runs tasks posted with delays up to then; a task
        // that asked for the camera again would replace the recorded request and fail assertSame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertSame(asked, shadowOf(camera.get()).getLastRequestedPermission());
    }

    /**
     * Builds one MotionEvent from x, y pairs, one pointer per pair, with pointer ids equal to
     * their index; a trailing odd value is dropped by the integer division. The other obtain
     * arguments are meta and button state 0, precision 1, and device, edge flags, source and flags
     * 0.
     */
    static MotionEvent touch(long down, long time, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
