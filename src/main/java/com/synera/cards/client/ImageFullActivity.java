/*
 * Shows a card's images full screen in a swipeable pager. When the intent has an image_url extra,
 * only that URL is shown. Otherwise the images come from the temporary image table of
 * CardProvider. A logout receiver is registered on the first resume and removed in onDestroy.
 */
package com.synera.cards.client;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

public class ImageFullActivity extends FragmentActivity {

	ViewPager pager;
	com.synera.cards.client.adapters.CreditPagerAdapter adapter;
	String imageUrl = null;
	private BroadcastReceiver logoutReceiver;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be removed before setContentView, because requestWindowFeature throws if
		// it is called after content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_imagefull);

		imageUrl = getIntent().getStringExtra("image_url");

		String cardId = null;
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			cardId = bundle.getString("card_id");
		}

		// Without image_url, the adapter gets a cursor over the _id and img columns and a null
		// URL. With image_url, it gets the URL and a null cursor.
		if(imageUrl==null) {
			Cursor cursor = getContentResolver().query(CardProvider.tmpImageUri.buildUpon().build(), new String[] {"_id", "img"}, null, null, "");
			adapter = new com.synera.cards.client.adapters.CreditPagerAdapter(getSupportFragmentManager(), getApplicationContext(), cursor, null, cardId);
		} else {
			adapter = new com.synera.cards.client.adapters.CreditPagerAdapter(getSupportFragmentManager(), getApplicationContext(), null, imageUrl, cardId);
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);


	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));

		// Rebuilds the options menu on each resume; onCreateOptionsMenu adds no items, so the menu
		// stays empty while still reported as shown.
		supportInvalidateOptionsMenu();

		// Registered once, and kept until destroy so a logout while paused still closes it.
		if (logoutReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(getString(R.string.action_logout));
			intentFilter.addCategory(getString(R.string.account_authority));
			logoutReceiver = new ImageFullLogoutReceiver(this);
			registerReceiver(logoutReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Only a receiver that onResume actually registered is removed; an activity destroyed
		// before its first resume skips this step.
		if (logoutReceiver != null) {
			unregisterReceiver(logoutReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Finishes the activity for callers outside this class.
	 */
	public void close() {
		finish();
	}
}
