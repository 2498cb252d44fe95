/*
 * Shows a card's photos full screen in a swipeable pager with a dot indicator, and closes when the
 * logout broadcast arrives. onCreate takes cardid and an optional localid from the intent and
 * builds CardPagerAdapter for that card. It then opens either the adapter's default page or the
 * page of the given local id. The logout receiver is registered on the first onResume and
 * unregistered in onDestroy.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.view.CirclePageIndicator;
import com.synera.cards.client.view.HackyViewPager;
import com.synera.cards.megold.R;

public class PhotoFullActivity extends FragmentActivity {
	String logoutAction;
	private BroadcastReceiver actionReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photofull);
		Bundle extras = getIntent().getExtras();
		String cardId = null;
		int localId = 0;
		if(extras != null){
			cardId = extras.getString("cardid");
			// A value of 0 means no particular photo was requested, so the default position is
			// used.
			localId = extras.getInt ("localid", 0);
		}

		ViewPager viewPager;
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		viewPager.setOffscreenPageLimit(1);

		logoutAction = getString(R.string.action_logout);
		CardPagerAdapter pagerAdapter = new CardPagerAdapter(
				getSupportFragmentManager(), this, cardId);

		// Set an adapter
		viewPager.setAdapter(pagerAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator is attached only when there is more than one page; a single photo hides
		// it.
		if(pagerAdapter.getCount() > 1){
			indicator.setViewPager(viewPager);
		}else{
			indicator.setVisibility(View.GONE);
		}

		if(localId == 0){
			viewPager.setCurrentItem(pagerAdapter.getDefaultPosition());
		}else{
			viewPager.setCurrentItem(pagerAdapter.getPositionOfLocalId(localId));
		}
		viewPager.setOffscreenPageLimit(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));

		// Registered once, and kept until destroy so a logout while paused still closes it.
		if (actionReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(logoutAction);
			intentFilter.addCategory(getString(R.string.account_authority));
			actionReceiver = new PhotoFullActionReceiver(this);
			registerReceiver(actionReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		if (actionReceiver != null) {
			// Guarded because onDestroy can run without onResume ever having registered the
			// receiver.
			unregisterReceiver(actionReceiver);
		}
		super.onDestroy();
	}

	public void close() {
		finish();
	}

}
