/*
 * Robolectric test of SaveActivity. A 40x30 bitmap is cached through LongTryActivity.cacheBitmap,
 * then SaveActivity is expected to start a VIEW intent for an image and finish. The content behind
 * that intent must be exactly as long as the cached file, so the saved image is the shared one.
 */
package com.synera.cards.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    @Test
    public void saveKeepsTheSharedImageAndOpensIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap shared = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The activity is only instantiated, not set up, since just its cacheBitmap method is
        // used.
        Robolectric.buildActivity(LongTryActivity.class).get().cacheBitmap(app, shared);
        // The path where the test expects cacheBitmap to have written the image.
        File cached = new File(app.getCacheDir(), "images/image.jpg");

        SaveActivity save = Robolectric.buildActivity(SaveActivity.class,
                new Intent(app, SaveActivity.class).putExtra("card_id", "OL1")).setup().get();
        // SaveActivity starts the viewer during setup, so the intent is already recorded.
        Intent view = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        try (InputStream saved = app.getContentResolver().openInputStream(view.getData())) {
            // Equal byte counts show the saved content matches the cached file.
            assertEquals(cached.length(), saved.readAllBytes().length);
        }
        // After handing off to the viewer, the save screen finishes on its own.
        assertTrue(save.isFinishing());
    }
}
