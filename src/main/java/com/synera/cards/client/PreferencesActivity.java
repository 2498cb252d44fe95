/*
 * Shows the account settings screen: the username and avatar above a SettingsFragment placed in
 * fm_content. Tapping the avatar opens ProfileActivity for the first account uid with request code
 * 100. A receiver for the logout action is registered on the first onResume and released in
 * onDestroy. signOutAndFinish returns RESULT_OK to the caller with signed_out set to true.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.fragments.SettingsFragment;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.megold.R;

public class PreferencesActivity extends AppCompatActivity implements android.view.View.OnClickListener {

	public String logoutAction;
	BroadcastReceiver logoutReceiver;
	Context context;
	final void signOutAndFinish() {
		Bundle conData = new Bundle();
		conData.putBoolean("signed_out", true);
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, ProfileActivity.class);
		// Index 0 of the account uid array must exist, or this throws.
		intent.putExtra("uid", QrCodeUtils.getAccountUids(this)[0]);
		startActivityForResult(intent, 100);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		logoutAction = getString(R.string.action_logout);
		super.onCreate(savedInstanceState);
		context = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_preferences);
		TextView accountName = (TextView) this.findViewById(R.id.account_name);
		ImageView accountImage = (ImageView) this.findViewById(R.id.iv_avatar);
		accountImage.setOnClickListener(this);

		String nickname = CardUtils.getUsername(this);
		accountName.setText(nickname);

		SettingsFragment fragment = new SettingsFragment();
		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
		androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
		// replace puts a new SettingsFragment into fm_content on every onCreate, including when
		// the activity is recreated.
		ft.replace(R.id.fm_content, fragment).commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The profile image address is built from the URL-encoded username read above.
        String imgUrl = "http://www.photocards.example/profileimage/" + Uri.encode(nickname);

        // Shows unknown_user until the shared ImageLoader instance has loaded the avatar.
        ImageLoader.getInstance(context).loadImage(imgUrl, accountImage, context.getResources().getDrawable(R.drawable.unknown_user), 200, 200);
	}

	@Override
	public void onDestroy() {
		if (logoutReceiver != null) {
			unregisterReceiver(logoutReceiver);
			// Reset to null after unregistering, so the guard above skips it if reached again.
			logoutReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// Up finishes directly and uses the same slide transition as the back path.
				overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));

		// Rebuilds the options menu on every resume.
		supportInvalidateOptionsMenu();


		// The filter is built on every resume but is used only while no receiver is registered
		// yet.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(logoutAction);
		intentFilter.addCategory(getString(R.string.account_authority));
		// Listens for the logout action in the account_authority category and is registered once,
		// on the first resume, until destroy.
		if (logoutReceiver == null) {
			logoutReceiver = new PreferencesActionReceiver(this);

			registerReceiver(logoutReceiver, intentFilter);
		}
	}
}
