/*
 * Saves the cached image for the card id given in the intent, opens it in an app that can view
 * images, then closes itself.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);

        Intent intent = getIntent();
        String card_id = intent.getStringExtra("card_id");
        Uri uri = CardUtils.saveCachedImage(this, card_id, "Saved an image", "");
        // A null URI means nothing was saved; the activity then finishes without opening a viewer.
        if (uri != null) {
            Intent viewImage = new Intent();
            viewImage.setAction(Intent.ACTION_VIEW);
            viewImage.setDataAndType(uri, "image/*");
            startActivity(viewImage);
        }
        finish();
    }
}
