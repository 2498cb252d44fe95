/*
 * Hosts a web login page in a full-screen WebView and turns a successful login into a local
 * account. createAccount stores the token and uid on a new system account, starts the
 * push-registration and version-check services, turns on automatic and periodic sync, and runs
 * SyncCardsTask through a retained task fragment. The task result comes back through onResult to
 * handleCardsResult. On a successful "getcards" result, that method opens the card list and closes
 * this screen. The WebView client is given this activity. Stopping the activity logs the Facebook
 * session out unless logoutOnStop is cleared.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.services.GcmRegisterService;
import com.synera.cards.client.tasks.SyncCardsTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.AccountAuthenticatorActivity;
import com.synera.cards.megold.R;

import helpers.StringUtils;

public class FullscreenWebview extends AccountAuthenticatorActivity implements TaskCallback {
	WebView webView;
	private TaskFragment taskFragment;

	/**
	 * While this is true, each onStop logs out of the Facebook login session.
	 */
	boolean logoutOnStop = true;

	public void createAccount(String accountName, String uid, String token) {
		CardUtils.setNewSync(this, true);

		/* Add Account */
		final String type = getString(R.string.account_type);
		final Account account = new Account(accountName, type);
		final AccountManager accountManager = AccountManager.get(this);
		final Bundle bundle = new Bundle();

		boolean success = false;

		// addAccountExplicitly returns false when the account cannot be added, for example when it
		// already exists. In that case no user data, result bundle or push registration happens,
		// but the sync setup and card sync below still run.
		if (accountManager.addAccountExplicitly(account, "", null)) {
			accountManager.setUserData(account, "token", token);
			accountManager.setUserData(account, "uid", uid);

			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, token);

			setAccountResult(bundle);

			success = true;
		}

		if (success) {
			Intent registerIntent = new Intent(this, GcmRegisterService.class);
			this.startService(registerIntent);
		}

		startService(new Intent(this, CheckVersionService.class));

		ContentResolver.setIsSyncable(account, type, 1);
		ContentResolver.setSyncAutomatically(account, type, true);

		// 300 is the sync period in seconds, so the account syncs about every five minutes.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ContentResolver.addPeriodicSync(account, type, new Bundle(), 300);
		}

		Bundle params = StringUtils.bundleOf("token", token);
		SyncCardsTask task = new SyncCardsTask(this, this);

		// taskFragment is created in onCreate; if createAccount ran before onCreate, the card sync
		// would be skipped without any error.
		if(taskFragment!=null) {
			taskFragment.execute(params, task);
		}
	}

	public void handleCardsResult(Bundle result) {
		// Failed results, and results from tasks other than "getcards", are ignored and leave this
		// screen open. A successful result must carry a non-null "task" string.
		if (result.getBoolean("status")) {
			if (result.getString("task").contentEquals("getcards")) {
				launchMycards(result.getString("token"));

				Intent resultData = new Intent();
				resultData.putExtra("webcall", true);
				setResult(Activity.RESULT_OK, resultData);
				finish();
				finish();
			}
		}
	}

	public void launchMycards(String token) {
		Intent i = new Intent(getApplicationContext(), MycardsActivity.class);
		i.putExtra("token", token);
		startActivity(i);
		// Sets RESULT_FIRST_USER with no data and finishes this screen after the card list has
		// been started.
		setResult(Activity.RESULT_FIRST_USER, null);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullwebview);

		webView = (WebView) findViewById(R.id.fullscreen_webview);
		WebSettings webSettings = webView.getSettings();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging follows the app's debuggable flag, so it is off in
			// non-debuggable builds.
			WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		webView.setWebViewClient(new FullscreenLoginWebViewClient(this));

		webSettings.setJavaScriptEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// The fragment is looked up by tag first, so a recreated activity reuses the retained one
		// instead of adding a second.
		taskFragment = (TaskFragment) fm.findFragmentByTag("task");

		if (taskFragment == null) {
			taskFragment = new TaskFragment();
			fm.beginTransaction().add(taskFragment, "task").commit();
		}

		// The page to load comes from the launching intent's data; with no data the WebView stays
		// empty.
		Uri url = getIntent().getData();

		if(url!=null) {
			webView.loadUrl(url.toString());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
	}

	@Override
	protected void onStop() {
		if(logoutOnStop) {
			LoginManager.getInstance().logOut();
		}

		super.onStop();
	}

	@Override
	public void onWaiting() {

	}

	@Override
	public void onTaskStarted() {

	}

	@Override
	public void onTaskCancelled() {

	}

	@Override
	public void onResult(Object result) {
		// Each result is cast to Bundle, so a task must deliver a Bundle here.
		handleCardsResult((Bundle)result);
	}

	@Override
	public void onReattached() {

	}

	@Override
	public void onProgress(Bundle progress) {

	}
}
