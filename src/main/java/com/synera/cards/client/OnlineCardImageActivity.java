package com.synera.cards.client;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.util.Timer;

/**
 * The online card's full image, turned a quarter so the landscape card fills the portrait screen.
 * While the screen shows, the image is requested again every minute, so a changed card (a new
 * level, a new image) shows without reopening.
 */
public class OnlineCardImageActivity extends FragmentActivity implements Runnable {
    private static final long REFRESH_PERIOD = 60000;

    ImageView imageView;
    String cardId;
    private String imageUrl;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_card_image);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardId = extras.getString("cardid");
        }
        imageView = findViewById(R.id.online_card_image);

        // Laid out with width and height swapped, then turned by android:rotation; the layout
        // listener moves it back into place, 24dp below the top.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int margin = (int) (24 * metrics.density + 0.5f);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = metrics.heightPixels - 2 * margin;
        params.height = metrics.widthPixels;
        imageView.setLayoutParams(params);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ImageLayoutListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        timer.schedule(new ImageRefreshTask(this), 0, REFRESH_PERIOD);
    }

    @Override
    protected void onPause() {
        timer.cancel();
        super.onPause();
    }

    /**
     * Reads the card's current image address and shows it. Runs on the timer's thread; the image is
     * loaded on the UI thread.
     */
    void requestCard() {
        float dpi = getResources().getDisplayMetrics().density;
        // The same density buckets and address form as the card home screen's images.
        int density = 1;
        if (dpi > 3) {
            density = 4;
        } else if (dpi > 2) {
            density = 3;
        } else if (dpi > 1) {
            density = 2;
        }
        String url;
        Cursor c = getContentResolver().query(CardProvider.cardsOnlineUri, new String[]{"image", "img_updated", "level", "level_id"}, "_id like ?", new String[]{cardId}, null);
        if (c != null && c.moveToFirst()) {
            url = ServerUrls.hostUrl + c.getString(0) + "/" + density + "/" + c.getString(1);
            String level = c.getString(2);
            if (level != null && !level.isEmpty()) {
                url = url + "?level=" + c.getString(3);
            }
        } else {
            url = ServerUrls.baseUrl + "client/getcardimg/" + cardId.replace("OL", "") + "/full/" + density + "/";
        }
        if (c != null) {
            c.close();
        }
        imageUrl = url;
        runOnUiThread(this);
    }

    @Override
    public void run() {
        // The image shown so far stays as the placeholder, so a refresh does not blank the card.
        ImageLoader.getInstance(this).loadImage(imageUrl, imageView, imageView.getDrawable(), 0, 0);
    }
}
