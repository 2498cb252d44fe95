/*
 * Signs a user in and turns the server's answer into a device account. Typed credentials go
 * through submitLogin to a LoginTask run by a TaskFragment, whose Bundle result reaches
 * handleTaskResult; results from two other screens reach onActivityResult under request codes 100
 * and 200. Each success path fills the extras field and calls finishAccountLogin. That method
 * replaces older accounts of the app's type, stores the token and uid, starts services and sync,
 * then opens the card list or, for a debug shop, a card loaded by OnlineDescriptionTask. A static
 * ProgressDialog, shown by onSubscribeStarted and closed by onSubscribeFinished, spans these
 * steps.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.appevents.AppEventsLogger;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.services.GcmRegisterService;
import com.synera.cards.client.tasks.LoginTask;
import com.synera.cards.client.tasks.OnlineDescriptionListener;
import com.synera.cards.client.tasks.OnlineDescriptionTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.AccountAuthenticatorActivity;
import com.synera.cards.megold.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Acts as the login task's callback, as the touch listener for the password field's right-hand
 * icon, and as the description listener for the debug-shop branch.
 */
public class LoginActivity extends AccountAuthenticatorActivity implements TaskCallback,
        View.OnTouchListener, OnlineDescriptionListener {
    /**
     * Intent extra key; when it is present, its value pre-fills the username field in onCreate.
     */
    public static String usernameExtra = "username";
    /**
     * Static, so every instance shares one dialog reference; onDestroy sets it to null.
     */
    public static ProgressDialog progressDialog;
    /**
     * Runs the LoginTask. onCreate looks it up again by the tag "task", so a recreated activity
     * reuses the existing fragment.
     */
    TaskFragment taskFragment;
    Context context;
    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;
    /**
     * Set to this in onCreate and passed by submitLogin as the LoginTask's callback.
     */
    LoginActivity owner;
    private Button forgotButton;
    /**
     * Login data shared by every success path. It must hold "token", "user" and "uid" before
     * finishAccountLogin runs, and its "msg" value is passed on to the card list. It is copied
     * into the saved instance state and restored from it.
     */
    private Bundle extras;
    private String token = null;

    // Hides the keyboard and hands the entered credentials to the login task.
    static void submitLogin(LoginActivity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is submitted unless the input method service exists and some view has focus.
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            Bundle params = new Bundle();
            params.putString("user", activity.usernameInput.getText().toString());
            params.putString("pass", activity.passwordInput.getText().toString());
            LoginTask loginTask = new LoginTask(activity.context, activity.owner);
            // Without the fragment the task never runs. The button is disabled only when the task
            // runs, and handleTaskResult enables it again.
            if (activity.taskFragment != null) {
                if (activity.loginButton != null) {
                    activity.loginButton.setEnabled(false);
                }
                activity.taskFragment.execute(params, loginTask);
            }
        }
    }

    /**
     * Precondition: extras is non-null. The "user" value names the account, and a non-empty token
     * is passed to CardUtils.setToken as well as stored as account user data.
     */
    private void finishAccountLogin() {
        String token = extras.getString("token");
        String accountType = getString(R.string.account_type);
        String mEmail = extras.getString("user");
        String userId = extras.getString("uid");

        Account account = new Account(mEmail, accountType);
        AccountManager accountManager = AccountManager.get(this);

        if (token != null && !token.isEmpty() ){
            CardUtils.setToken(this, token);
        }

        // Every other account of the app's type is removed so the new one replaces it.
        Account[] oldAccounts = AccountManager.get(this).getAccounts();
        for (int i = 0; i < oldAccounts.length; i++ ) {
            // Only accounts of this app's type are removed; the equality check keeps an existing
            // account with the same name and type.
            if (oldAccounts[i].type.intern().contentEquals(getString(R.string.account_type))
                    && !oldAccounts[i].equals(account)) {
                AccountManager.get(this).removeAccount(oldAccounts[i], null, null);
            }
        }

        final Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // The caller uid key carries the server's user id from extras.
        bundle.putString(AccountManager.KEY_CALLER_UID, userId);

        // The account gets an empty password; the token is stored under the auth-token key and as
        // user data.
        bundle.putString(AccountManager.KEY_PASSWORD, "");
        bundle.putString(AccountManager.KEY_AUTHTOKEN, token );

        // User data is written whether the account was just added or already existed.
        accountManager.addAccountExplicitly(account, "", bundle);
        accountManager.setUserData(account, "token", token);
        accountManager.setUserData(account, "uid", userId);

        setAccountResult(bundle);

        // The registration service starts only when it reports that it is not running, while the
        // version check service starts every time.
        if (!GcmRegisterService.isRunning()) {
            startService(new Intent(this, GcmRegisterService.class));
        }

        startService(new Intent(this, CheckVersionService.class));


        String nativeAccountType = accountType;
        // Marks the account syncable for a provider authority equal to the account type, then
        // turns on automatic sync both globally and for this account.
        ContentResolver.setIsSyncable(account,nativeAccountType,1);
        ContentResolver.setMasterSyncAutomatically(true);
        ContentResolver.setSyncAutomatically(account,accountType,true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            Bundle syncBundle = new Bundle();
            // The poll interval passed to addPeriodicSync is in seconds, so 1000 requests a sync
            // about every 16.7 minutes.
            ContentResolver.addPeriodicSync(account, nativeAccountType, syncBundle, (long)(1000));
        }

        String msg = extras.getString("msg");
        // A debug shop loads one card's description and ends in onDescriptionLoaded or
        // onDescriptionFailed; otherwise the card list opens with the server message.
        if( CardUtils.isDebugShop(this) ) {
            new OnlineDescriptionTask(this, CardUtils.getDebugAppId(this), true, "normal").execute(0);
        }else{
            openMyCards(msg);
        }
    }

    @Override
    public void onReattached() {
        // When the task fragment reattaches to a recreated activity, the progress dialog is shown
        // again.
        onSubscribeStarted();
    }

    /**
     * Ends the login flow. The message travels under the "token" extra, the result code is set to
     * RESULT_FIRST_USER, the welcome screen is told to close, and the dialog is closed before
     * finish.
     */
    public void openMyCards(String msg) {
        Intent mainIntent = new Intent(getApplicationContext(), MycardsActivity.class);
        mainIntent.putExtra("token", msg);
        startActivity(mainIntent);
        LoginActivity.this.setResult(RESULT_FIRST_USER, null);
        CardUtils.sendBroadcast(LoginActivity.this, "close_welcome");
        onSubscribeFinished();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 delivers the login as a URL in the "url" extra, while request 200 delivers
        // ready extras that must include a token.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                onSubscribeStarted();
                Answers.getInstance().logLogin(new LoginEvent().putMethod("Normal").putSuccess(true));
                if (data != null) {
                    Bundle extrass = data.getExtras();
                    String url = extrass.getString("url");
                    try {
                        String[] urlParts = url.split("/");
                        for (int i = 0; i < urlParts.length; i++) {
                            // Each part is decoded after splitting, so an encoded slash stays
                            // inside its own part.
                            urlParts[i] = URLDecoder.decode(urlParts[i], "UTF-8");
                        }
                        String username = urlParts.length > 7 ? urlParts[7] : null;
                        if (username == null) {
                            username = urlParts[4];
                        }
                        // Token and uid are taken from the URL unless the extras already hold a
                        // token; restored state without one takes them from the URL too.
                        if (this.extras == null) {
                            this.extras = new Bundle();
                        }
                        if (this.extras.getString("token") == null) {
                            String token = urlParts[5];
                            String userID = urlParts[6];
                            this.extras.putString("token", token);
                            this.extras.putString("uid", userID);
                        }
                        // The user is always overwritten, even when the existing token and uid are
                        // kept.
                        this.extras.putString("user", username);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // This call runs even when no data came back; extras must then already hold the
                // token, user and uid, for example from restored state.
                finishAccountLogin();
            }else{
                // Any result other than RESULT_OK on request 100 is reported and logged as a
                // failed login.
                CardUtils.showMessageDialog("Login Fail", this);
                Answers.getInstance().logLogin(
                        new LoginEvent()
                                .putMethod("Normal")
                                .putCustomAttribute("msg", "Phone OTP")
                                .putSuccess(false));
            }
        } else if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                Answers.getInstance().logLogin(new LoginEvent().putMethod("Normal").putSuccess(true));
                // This local bundle shadows the field and replaces it only once a token is found,
                // so a result without a token leaves the earlier extras untouched.
                Bundle extras = data.getExtras();
                if (extras == null) {
                    return;
                }
                String token = extras.getString("token");
                if (token == null) {
                    return;
                }
                this.extras = extras;
                finishAccountLogin();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored state is used directly as extras, matching onSaveInstanceState, which copies
        // extras into the saved bundle.
        if (savedInstanceState != null) {
            extras = savedInstanceState;
        }

        setContentView(R.layout.activity_login);
        AccountManager accountManager = AccountManager.get(this);
        Account[] accounts = accountManager.getAccountsByType(getResources().getString(R.string.account_type));
        // Only the first account of the app's type is checked. If it has a stored token, the card
        // list starts at once, while this screen still finishes its own setup below.
        if ( accounts.length > 0 ){
            token = accountManager.getUserData(accounts[0], "token");
            if(token != null){
                Intent myIntent = new Intent(this, MycardsActivity.class);
                myIntent.putExtra("token", token);
                startActivity(myIntent);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // Looking the fragment up by tag reuses one that the fragment manager restored, so a
        // running login survives recreation; a new fragment is added only when none exists.
        taskFragment = (TaskFragment) fm.findFragmentByTag("task");

        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fm.beginTransaction()
                    .add(taskFragment, "task")
                    .commit();
        }

        usernameInput = (EditText) findViewById(R.id.login_input_username);
        passwordInput = (EditText) findViewById(R.id.login_input_password);
        loginButton = (Button) findViewById(R.id.login_button_login);
        forgotButton = (Button) findViewById(R.id.login_button_forgot);
        forgotButton.setEnabled(true);
        owner = this;
        // owner and context must be set before any submit, because submitLogin builds the
        // LoginTask from them.
        context = this;
        LoginTextWatcher textWatcher = new LoginTextWatcher(this);

        usernameInput.addTextChangedListener(textWatcher);
        // Touches on the password field go to onTouch, which toggles whether the text is masked.
        passwordInput.setOnTouchListener(this);
        passwordInput.addTextChangedListener(textWatcher);
        loginButton.setOnClickListener(new LoginSubmitListener(this));
        passwordInput.setOnEditorActionListener(new LoginEditorActionListener(this));
        forgotButton.setOnClickListener(new ForgotPasswordClickListener(this));
        Intent intent = getIntent();

        if ( intent != null ) {
            boolean hasUser = intent.hasExtra(usernameExtra);
            if ( hasUser ){
                String extraRetrievedUser = intent.getStringExtra(usernameExtra);
                usernameInput.setText(extraRetrievedUser);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the shared dialog and clears the static reference, so a later instance builds a
        // new dialog instead of reusing one tied to this window.
        onSubscribeFinished();
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving extras lets onCreate restore a login that was only partly finished.
        if ( extras != null ) {
            outState.putAll(extras);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the right-hand drawable.
        final int DRAWABLE_RIGHT = 2;

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A release counts as hitting the icon when its raw X is at or past the field's right
            // edge minus the icon width; with a right edge of 1000 and an icon width of 60, any X
            // of 940 or more toggles.
            if (event.getRawX() >= (passwordInput.getRight() - passwordInput.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                // A null transformation means the text is shown plainly, so this branch masks it
                // and swaps the icon; the other branch unmasks it.
                if( passwordInput.getTransformationMethod() == null) {
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_showpass_all, 0);
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                }else{
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_hidepass, 0);
                    passwordInput.setTransformationMethod(null);
                }
                // Both paths return false, so the field still receives the touch itself.
                return false;
            }
        }
        return false;
    }

    @Override
    public void onResult(Object result) {
        // Results must be Bundles; any other type fails the cast.
        handleTaskResult((Bundle) result);
    }

    @Override
    public void onSubscribeStarted() {
        // A new dialog is built only when none exists or the current one is hidden, so repeated
        // starts do not stack dialogs.
        if ((progressDialog == null) || (!progressDialog.isShowing())) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.login_progress));
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch ( WindowManager.BadTokenException ex){
                ex.printStackTrace();
            } catch ( Exception ex){
                progressDialog = null;
            }
        }
    }

    public void handleTaskResult(Bundle result) {
        // Results carry "task" (login, online or getcards), "status" and "msg". A missing status
        // reads as false and goes to the failure branch.
        String task = result.getString("task");
        Boolean status = result.getBoolean("status");
        String message = result.getString("msg");

        // The button is enabled again on every result, undoing the disable in submitLogin.
        if ( loginButton != null ) {
            loginButton.setEnabled(true);
        }

        if (status) {
            if(task.contentEquals("login")) {
                // The login result itself becomes extras, so it must carry the token, user and uid
                // that finishAccountLogin reads.
                extras = result;
                finishAccountLogin();
            }else if( task.contentEquals("online") ){

            }else if( task.contentEquals("getcards") ){
                openMyCards(message);
            }
        } else {
            // On failure the dialog closes, the message or the network error text is shown, the
            // forgot button is enabled and the failure is logged.
            onSubscribeFinished();
            showError(message, true);
            Answers.getInstance().logLogin(
                    new LoginEvent()
                            .putMethod("Normal")
                            .putCustomAttribute("msg", message)
                            .putSuccess(false));
        }
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onProgress(Bundle result) {

    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onSubscribeFinished() {
        if ( progressDialog != null ) {
            try {
                // Cancel runs before dismiss; an IllegalArgumentException from either is printed,
                // and the reference is kept.
                progressDialog.cancel();
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDescriptionLoaded(String cardId, boolean fromCache, boolean downloadedNow, String extras, SearchSettings searchSettings) {
        // Reached through the debug-shop branch of finishAccountLogin. The loaded card opens with
        // tab id 0, the welcome screen is told to close, and login ends.
        onSubscribeFinished();
        Intent i = new Intent(this, CardHomeActivity.class);
        i.putExtra("card_id", cardId);
        i.putExtra("tab_id", 0);

        CardUtils.sendBroadcast(this, "close_welcome");
        startActivity(i);
        this.finish();
    }

    @Override
    public void onTaskStarted() {
        onSubscribeStarted();
    }

    @Override
    public void onDescriptionFailed(String cardId, String extras, ApiResult apiResult) {
        // Shows the API message and hides the dialog, leaving this screen open for another
        // attempt.
        CardUtils.showMessageDialog(apiResult.message, this);
        onSubscribeFinished();
    }

    public void showError(String message, boolean enableForgot) {
        // A null message falls back to the network error text.
        CardUtils.showMessageDialog(message == null?
                getString(R.string.MSG_NETWORK_ERROR) : message, this);

        if( enableForgot ) {
            forgotButton.setEnabled(true);
        }
    }
}
