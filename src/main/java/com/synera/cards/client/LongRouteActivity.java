/*
 * Picks the next screen and closes itself. If "previewImage.jpg" exists in the cache directory,
 * LongTryActivity opens; otherwise LongCameraLegacyActivity opens. Both receive all incoming
 * extras.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.client.models.Order;

import java.io.File;

public class LongRouteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File photo1 = new File(this.getCacheDir(),  "previewImage.jpg");
        // The launching intent must carry extras, since they are read for "product" and forwarded
        // whole.
        Bundle extras = getIntent().getExtras();
        Intent intent;
        if(photo1.exists()){
            intent = new Intent(LongRouteActivity.this, LongTryActivity.class);
        }else{
            intent = new Intent(LongRouteActivity.this, LongCameraLegacyActivity.class);
        }

        Order mProduct = (Order) extras.getSerializable("product");
        intent.putExtras(extras);
        startActivity(intent);
        // Finishing removes this routing screen, so pressing Back on the next screen does not
        // return here.
        finish();
    }
}
