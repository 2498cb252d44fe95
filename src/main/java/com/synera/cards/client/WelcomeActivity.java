/*
 * Entry screen that signs the user in, either through Facebook or through an activity returning
 * credentials, stores them as an Android account, enables sync and routes to the next screen. On
 * resume, if the first account of the app's type holds a token it continues to the card screens;
 * with no account at all it clears preferences and, when local cards exist, every card table and
 * offline map file. Facebook login runs FacebookLoginCallback, then FacebookMeCallback, then a
 * FacebookLoginTask whose result returns through onResult into handleTaskResult. The fields
 * accessToken, userId, email and pendingBundle carry state across those steps, and isLoggedIn and
 * hasLocalCards choose the destination.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.transition.ChangeBounds;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.synera.cards.client.callbacks.CardsCallback;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.services.GcmRegisterService;
import com.synera.cards.client.session.SessionManager;
import com.synera.cards.client.tasks.OnlineDescriptionListener;
import com.synera.cards.client.tasks.OnlineDescriptionTask;
import com.synera.cards.client.tasks.SyncCardsTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.AccountAuthenticatorActivity;
import com.synera.cards.client.view.WeakImageSpan;
import com.synera.cards.megold.R;

import helpers.StringUtils;
import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;

public class WelcomeActivity extends AccountAuthenticatorActivity
        implements TaskCallback, DialogInterface.OnClickListener, OnlineDescriptionListener, CardsCallback {

    /**
     * Request codes matched in onActivityResult; REQUEST_ACCOUNT is also used here to start
     * ProfileActivity after a failed server-side Facebook login.
     */
    private static final int REQUEST_ACCOUNT = 100;
    private static final int REQUEST_WEB = 200;
    private static final int REQUEST_SIGNUP = 1;
    /**
     * Spinner created by onSubscribeStarted and dismissed by onSubscribeFinished; the field keeps
     * the most recently created dialog.
     */
    ProgressDialog progressDialog;
    /**
     * Filled by FacebookLoginCallback and FacebookMeCallback, then read to build the server login
     * bundle or, when that login fails, the fb social token passed to ProfileActivity.
     */
    String accessToken = null;
    String email = null;
    String userId = null;
    Context context;
    /**
     * Found or added under tag task by attachTaskFragment; while it is null, tasks meant for it
     * are skipped.
     */
    TaskFragment taskFragment;
    WelcomeActivity activity;
    View bottomBar;
    private CallbackManager callbackManager;
    /**
     * Credentials waiting to become an account, holding token, uid and user; filled from a
     * successful server Facebook login result or from the ProfileActivity redirect URL.
     */
    private Bundle pendingBundle;
    private SessionManager sessionManager;
    /**
     * Receiver for close_welcome, registered at most once in onResume and unregistered in
     * onDestroy.
     */
    BroadcastReceiver receiver;

    /**
     * Creates an account named by pendingBundle's user, stores token and uid as user data and
     * reports it through setAccountResult. Push registration runs only when the account was newly
     * added, while version check, sync setup and the login event run whenever pendingBundle is
     * set; with pendingBundle null nothing happens.
     */
    private void addAccountFromBundle() {
        boolean result = false;
        if (pendingBundle != null) {
            String token = pendingBundle.getString("token");
            String uid = pendingBundle.getString("uid");
            String accountType = context.getString(R.string.account_type);
            String user = pendingBundle.getString("user");
            AccountManager am = AccountManager.get(this);
            Account account = new Account(user, accountType);
            // addAccountExplicitly returns false when the account already exists or cannot be
            // added; then the user data and account result are left untouched.
            result = am.addAccountExplicitly(account, "", null);
            if (result) {
                am.setUserData(account, "token", token);
                am.setUserData(account, "uid", uid);
                Bundle resultBundle = new Bundle();
                resultBundle.putString("authAccount", account.name);
                resultBundle.putString("accountType", account.type);
                resultBundle.putString("authtoken", token);
                setAccountResult(resultBundle);                
            }
            if (result) {
                startGcmRegister();
            }

            startVersionCheck();           
            // Runs even when the account already existed, so sync settings are reapplied to it;
            // the account type string serves as the sync authority.
            enableSync(accountType, account);
            // Always tagged Facebook, including when pendingBundle was filled from the
            // ProfileActivity redirect.
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod("Facebook")
                    .putSuccess(true));
        }
    }

    /**
     * True only when the stored card id matches a row in the local cards table and also a row in
     * the online cards table; false right away when no card id is stored.
     */
    private boolean hasLocalCards() {
        //Check local card
        boolean hasLocalCard = false;
        String cardId = CardUtils.getCardId(context);
        if (cardId == null) {
            return false;
        }

        Cursor cardCursor = getContentResolver().query(CardProvider.cardsUri, new String[]{"card_id"},
                "card_id like ?", new String[]{cardId}, null);
        if (cardCursor != null && cardCursor.getCount() > 0) {
            hasLocalCard = true;
        }
        cardCursor.close();
        cardCursor = getContentResolver()
                .query(CardProvider.cardsOnlineUri, new String[]{"_id"},
                        "_id like ?", new String[]{cardId}, null);
        // The second query runs even when the first found nothing, but its count then has no
        // effect on the result.
        boolean hasOnlineCard = hasLocalCard && cardCursor != null && cardCursor.getCount() > 0;
        cardCursor.close();
        return hasOnlineCard;
    }

    /**
     * Starts the push registration service unless GcmRegisterService reports itself as already
     * running, so repeated logins or resumes do not start it twice.
     */
    private void startGcmRegister() {
        if (!GcmRegisterService.isRunning()) {
            Intent gcmIntent = new Intent(this, GcmRegisterService.class);
            startService(gcmIntent);
        }
    }

    /**
     * Moves the views into the constraints of the activity_welcome layout, applied to the merge
     * view inside a 250 ms ChangeBounds transition with an anticipate-overshoot interpolator, so
     * views slide to their new places instead of jumping.
     */
    final void afterLayout() {
        ConstraintSet constraintSet = new ConstraintSet();
        ConstraintSet constraintSet2 = new ConstraintSet();
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.merge);

        constraintSet2.clone(this, R.layout.activity_welcome);
        Transition transition = new ChangeBounds();

        transition.setDuration(250);
        transition.setInterpolator(new AnticipateOvershootInterpolator(1));
        // beginDelayedTransition must come before applyTo so the constraint change is captured and
        // animated.
        TransitionManager.beginDelayedTransition(layout, transition);
        constraintSet2.applyTo(layout);
    }

    /**
     * Opens MycardsActivity with msg as its token extra, sets RESULT_FIRST_USER for the caller,
     * dismisses any spinner and finishes; callers pass either the server message or the account
     * token as msg.
     */
    public void openMycards(String msg) {
        Intent intent = new Intent(getApplicationContext(), MycardsActivity.class);
        intent.putExtra("token", msg);
        startActivity(intent);
        setResult(RESULT_FIRST_USER, null);
        onSubscribeFinished();
        finish();        
    }

    /**
     * True only when the launching intent has a dialog extra and no data URI, so a launch carrying
     * a URI never counts as ready.
     */
    @Override
    public boolean isReady() {
        Bundle bundle = getIntent().getExtras();
        Uri uri = getIntent().getData();
        return bundle != null && bundle.containsKey("dialog") && uri == null;
    }

    /**
     * Reuses a fragment already registered under tag task and adds a new one only when none is
     * found, so repeated calls keep a single task host.
     */
    @Override
    public void attachTaskFragment() {
        FragmentManager fm = getSupportFragmentManager();
        taskFragment = (TaskFragment) fm.findFragmentByTag("task");
        if (taskFragment == null) {
            taskFragment = new TaskFragment();
            fm.beginTransaction().add(taskFragment, "task").commit();
        }
    }

    @Override
    public void startVersionCheck() {
        Intent checkVerIntent = new Intent(this, CheckVersionService.class);
        startService(checkVerIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The Facebook callback manager sees every result first so the login button's callback
        // fires, then the request code is dispatched below.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // A signup screen returning RESULT_FIRST_USER closes the welcome screen too.
        if (requestCode == REQUEST_SIGNUP) {
            if (resultCode == RESULT_FIRST_USER) {
                finish();
            }
        } else if (requestCode == 1007) {
            //login facebook
            if (resultCode == RESULT_OK) {
                // RESULT_OK closes this screen; any other result is logged as a user-dismissed
                // Facebook login failure and shows Login Fail.
                finish();
            } else {
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Facebook")
                        .putCustomAttribute("msg", "USER DISMISS")
                        .putSuccess(false));
                CardUtils.showMessageDialog("Login Fail", this);
            }
        } else if (requestCode == REQUEST_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    String redirectUrl = extras.getString("url");
                    try {
                        String[] parts = redirectUrl.split("/");
                        for (int i = 0; i < parts.length; i++) {
                            parts[i] = URLDecoder.decode(parts[i], "UTF-8");
                        }
                        String user = parts.length > 7 ? parts[7] : parts[4];

                        // Token and uid come from the URL only when no server result has already
                        // set pendingBundle; the user name is overwritten in both cases.
                        if (pendingBundle == null) {
                            pendingBundle = new Bundle();
                            String token = parts[5];
                            String uid = parts[6];
                            pendingBundle.putString("token", token);
                            pendingBundle.putString("uid", uid);
                        }
                        pendingBundle.putString("user", user);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs even after a parse exception, which is only logged; with pendingBundle
                // still null it does nothing.
                addAccountFromBundle();
            } else {
                // A cancelled or failed profile step logs the failure, shows Login Fail and logs
                // out of Facebook so the next attempt starts without a cached session.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Facebook")
                        .putCustomAttribute("msg", "Phone OTP")
                        .putSuccess(false));
                CardUtils.showMessageDialog("Login Fail", this);
                LoginManager.getInstance().logOut();
            }
        } else if (requestCode == REQUEST_WEB) {
            if (resultCode == RESULT_OK) {
                // Logged as a successful Normal login before the extras are checked, so it is
                // counted even when no token came back.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Normal")
                        .putSuccess(true));

                // This path receives token, user and uid directly as extras; nothing below runs
                // unless a token is present.
                Bundle extras = data.getExtras();
                if (extras != null && extras.getString("token") != null) {
                    String token = extras.getString("token");
                    String accountType = context.getString(R.string.account_type);
                    String user = extras.getString("user");
                    String uid = extras.getString("uid");

                    AccountManager am = AccountManager.get(this);
                    Account account = new Account(user, accountType);
                    boolean result = am.addAccountExplicitly(account, "", null);

                    if (result) {
                        am.setUserData(account, "token", token);
                        am.setUserData(account, "uid", uid);
                        Bundle resultBundle = new Bundle();
                        resultBundle.putString("authAccount", account.name);
                        resultBundle.putString("accountType", account.type);
                        // Unlike addAccountFromBundle, this account result also carries callerUid.
                        resultBundle.putString("callerUid", uid);
                        resultBundle.putString("authtoken", token);

                        setAccountResult(resultBundle);
                        startGcmRegister();
                    }

                    activity.startService(new Intent(activity, CheckVersionService.class));

                    enableSync(accountType, account);
                    String msg = extras.getString("msg");

                    // Routing shared with onResume and handleTaskResult: when isLoggedIn is true,
                    // open the card home if the stored card exists locally and online, else load
                    // its description first, whose success opens the card home through
                    // onDescriptionLoaded; otherwise go to MycardsActivity.
                    if (isLoggedIn()) {
                        if (hasLocalCards()) {
                            openCardHome();
                        } else {
                            OnlineDescriptionTask task = new OnlineDescriptionTask(this,
                                    CardUtils.getDebugAppId(this), true, "normal");
                            task.execute(0);
                        }
                    } else {
                        openMycards(msg);
                    }
                }
            }
        }
    }

    /**
     * Positive button of the upgrade dialog: opens this package's store page, broadcasts the
     * logout action so screens listening for it, such as the image viewers, close, and finishes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
        String logout = context.getResources().getString(R.string.action_logout);
        CardUtils.sendBroadcast(context, logout);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_pre);
        activity = this;

        // Created here so the login button wired in onRetry and onActivityResult share one
        // callback manager.
        callbackManager = new CallbackManagerImpl();

        // Shared SessionManager instance, refreshed here and again on every onStart.
        sessionManager = SessionManager.getInstance(this);
        sessionManager.refresh();
        bottomBar = findViewById(R.id.bottombar);
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(
                new WelcomeLayoutListener(this));

        ViewCompat.setOnApplyWindowInsetsListener(bottomBar, new WelcomeInsetsListener(this));
    }

    @Override
    public void onDestroy() {
        // The field is cleared after unregistering so the same receiver is never unregistered
        // twice.
        BroadcastReceiver finishReceiver = receiver;
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            receiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports app activation to the Facebook app events logger on every resume.
        AppEventsLogger.activateApp(this, this.getString(R.string.facebook_adid));

        IntentFilter filter = new IntentFilter();
        filter.addAction("close_welcome");
        filter.addCategory(this.getString(R.string.account_authority));
        // Registered only on the first resume; later resumes reuse the receiver until onDestroy.
        if (receiver == null) {
            receiver = new WelcomeFinishReceiver(this);
            registerReceiver(receiver, filter);
        }

        AccountManager accountManager = AccountManager.get(this.context);
        String type = this.getResources().getString(R.string.account_type);
        Account[] accounts = accountManager.getAccountsByType(type);

        if (accounts != null && accounts.length > 0) {
            // Only the first account of the app's type is considered.
            Account account = accounts[0];
            if (account != null) {
                String token = accountManager.getUserData(account, "token");
                // Without a stored token nothing further happens and the welcome screen stays up.
                if (token != null) {
                    // Automatic sync is re-enabled on every resume, using the account type as the
                    // authority.
                    ContentResolver.setSyncAutomatically(account, type, true);
                    startGcmRegister();
                    // The returned token is unused; the call only makes Firebase start producing a
                    // push token if none exists yet.
                    FirebaseInstanceId.getInstance().getToken();
                    if (isLoggedIn()) {
                        if (hasLocalCards()) {
                            openCardHome();
                        } else {
                            OnlineDescriptionTask task = new OnlineDescriptionTask(this,
                                    CardUtils.getDebugAppId(this), true, "normal");
                            task.execute(0);
                        }
                    } else {
                        // With new sync the cards are fetched through the TaskFragment. If attachTaskFragment
                        // has not created the fragment yet, nothing happens.
                        if (CardUtils.isNewSync(this)) {
                            // The result returns through onResult to handleTaskResult, because
                            // this activity is passed as the TaskCallback.
                            Bundle bundle = StringUtils.bundleOf("token", token);
                            SyncCardsTask getCardsTask = new SyncCardsTask(context, (TaskCallback) context);
                            if (taskFragment != null) {
                                taskFragment.execute(bundle, getCardsTask);
                            }
                        } else {
                            // Older sync path: hand the token straight to MycardsActivity and
                            // leave the welcome screen.
                            Intent intent = new Intent(context, MycardsActivity.class);
                            intent.putExtra("token", token);
                            context.startActivity(intent);
                            finish();
                        }
                    }
                }
            } else {
                // Logs out on the server only when a stored token exists, and clears the local
                // token only when logout returns true.
                CardRepository repo = new CardRepository(this, ServerUrls.baseUrl);
                String oldToken = CardUtils.getToken(this);
                if (oldToken != null) {
                    boolean buy = repo.logout();
                    if (buy) {
                        CardUtils.setToken(this, null);
                    }
                }
            }
        } else {
            // No account means the user is signed out: the launcher badge count is reset to 0 and
            // all default preferences are cleared.
            ShortcutBadger.applyCount(context, 0);

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = sp.edit();
            edit.clear();
            // commit writes synchronously, so the cleared preferences are on disk before the
            // checks below.
            edit.commit();

            // Local data is wiped only when the cards table holds at least one row.
            boolean hasLocalCard = false;
            Cursor cardCursor = getContentResolver().query(CardProvider.cardsUri, new String[]{"card_id"},
                    null, null, null);
            if (cardCursor != null && cardCursor.getCount() > 0) {
                hasLocalCard = true;
            }
            if (cardCursor != null) {
                cardCursor.close();
            }
            if (hasLocalCard) {
                edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
                edit.clear();
                edit.commit();

                // Every card-related table is emptied so no data from the previous account
                // remains.
                ContentResolver resolver = getContentResolver();
                resolver.delete(CardProvider.cardsUri, null, null);
                resolver.delete(CardProvider.tmpImageUri, null, null);
                resolver.delete(CardProvider.imagesUri, null, null);
                resolver.delete(CardProvider.newsUri, null, null);
                resolver.delete(CardProvider.categoriesUri, null, null);
                resolver.delete(CardProvider.cardsOnlineUri, null, null);
                resolver.delete(CardProvider.tmpImageUri, null, null);
                resolver.delete(CardProvider.feedsUri, null, null);
                resolver.delete(CardProvider.msgsUri, null, null);
                resolver.delete(CardProvider.feedsUri, null, null);
                resolver.delete(CardProvider.commentFeedsUri, null, null);
                resolver.delete(CardProvider.couponFeedsUri, null, null);

                // Deletes the files directly inside the offlineMap directory; File.delete does not
                // remove a subdirectory that still has content.
                File offlineMapDir = getExternalFilesDir("offlineMap");
                if (offlineMapDir.exists() && offlineMapDir.isDirectory()) {
                    File[] fileList = offlineMapDir.listFiles();
                    for (File f : fileList) {
                        f.delete();
                    }
                }
                //Log out fb
                LoginManager.getInstance().logOut();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Refreshes the session each time the screen becomes visible, in addition to the refresh in
     * onCreate.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (sessionManager != null) {
            sessionManager.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Wires the sign-in, new-account and Facebook login buttons; the Facebook button asks for
     * profile, email and birthday read permissions.
     */
    @Override
    public void onRetry() {
        Button signinButton = (Button) findViewById(R.id.welcome_button_signin);
        signinButton.setOnClickListener(new UsePointTask(this));
        Button signupButton = (Button) findViewById(R.id.welcome_button_newaccount);
        signupButton.setOnClickListener(new WelcomeRegisterClickListener(this));

        LoginButton loginButton = (LoginButton) findViewById(R.id.authButton);
        loginButton.setReadPermissions(Arrays.asList("public_profile,email,user_birthday"));
        // Must use the same callbackManager as onActivityResult, otherwise the login result never
        // reaches FacebookLoginCallback.
        loginButton.registerCallback(callbackManager, new FacebookLoginCallback(this));
    }

    /**
     * When isLoggedIn is true the powered-by text shows Powered by followed by the logo drawn
     * inline as an image span; otherwise the text is hidden. The separate logo image view is
     * hidden in both cases.
     */
    @Override
    public void showEmpty() {
        TextView poweredByText = (TextView) findViewById(R.id.welcome_text_powered_by);
        ImageView poweredByImage = (ImageView) findViewById(R.id.welcome_powered_by);

        if (isLoggedIn()) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The trailing space is a placeholder replaced by the logo span: the text is 12
            // characters long, so the span covers index 11 to 12.
            ssb.append("Powered by ").append(" ");
            ssb.setSpan(new WeakImageSpan(this, R.drawable.loga_powered, -12),
                    ssb.length() - 1, ssb.length(), 0);
            if (poweredByText != null) {
                poweredByText.setText(ssb);
            }
            if (poweredByImage != null) {
                poweredByImage.setVisibility(View.GONE);
            }
        } else {
            if (poweredByText != null) {
                poweredByText.setVisibility(View.GONE);
            }
            if (poweredByImage != null) {
                poweredByImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns CardUtils.isDebugShop; every routing decision here uses it to choose card home
     * versus MycardsActivity, and enableSync skips sync setup when it is true.
     */
    public boolean isLoggedIn() {
        return CardUtils.isDebugShop(this);
    }

    /**
     * Opens CardHomeActivity on tab 0 for the stored card id, passing null when none is stored,
     * and finishes this screen.
     */
    public void openCardHome() {
        String cardId = CardUtils.getCardId(context);

        Intent intent = new Intent(this, CardHomeActivity.class);
        intent.putExtra("card_id", cardId);
        intent.putExtra("tab_id", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Dismisses any earlier spinner before showing a new one, so repeated task starts do not stack
     * dialogs.
     */
    @Override
    public void onTaskStarted() {
        onSubscribeFinished();
        onSubscribeStarted();
    }

    @Override
    public void onProgress(Bundle result) {
    }

    /**
     * Falls back to the generic network error text when the task supplied no message.
     */
    public void showError(String message) {
        if (message == null) {
            message = getString(R.string.MSG_NETWORK_ERROR);
        }
        CardUtils.showMessageDialog(message, this);
    }

    @Override
    public void onResult(Object o) {
        // Expects a Bundle; any other result type throws ClassCastException.
        handleTaskResult((Bundle) o);
    }

    /**
     * Shows a non-cancelable indeterminate spinner; any exception while showing it is swallowed so
     * a task start never crashes the screen.
     */
    @Override
    public void onSubscribeStarted() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.login_progress));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            //ignore exception
        }
    }

    /**
     * Routes a finished task by its task and status entries. A successful loginfacebook stores the
     * result as pendingBundle, creates the account and routes like the other login paths; online
     * routes the same way without touching accounts; getcards opens MycardsActivity with the
     * message. A failed loginfacebook opens ProfileActivity with a social token, plus the email
     * when known, and its result comes back as REQUEST_ACCOUNT; any other failure shows the
     * message.
     */
    public void handleTaskResult(Bundle result) {

        String task = result.getString("task");
        boolean loginSuccess = result.getBoolean("status");
        String message = result.getString("msg");
        if (loginSuccess) {
            if (task.contentEquals("loginfacebook")) {
                this.pendingBundle = result;
                addAccountFromBundle();
                if (isLoggedIn()) {
                    if (hasLocalCards()) {
                        openCardHome();
                    } else {
                        OnlineDescriptionTask task1 = new OnlineDescriptionTask(this,
                                CardUtils.getDebugAppId(this), true, "normal");
                        task1.execute(0);
                    }
                } else {
                    // Here the token from the server result, not the message, is handed to
                    // MycardsActivity.
                    openMycards(pendingBundle.getString("token"));
                }

            } else if (task.contentEquals("online")) {
                if (isLoggedIn()) {
                    if (hasLocalCards()) {
                        openCardHome();
                    } else {
                        new OnlineDescriptionTask(this,
                                CardUtils.getDebugAppId(this), true, "normal").execute(0);
                    }
                } else {
                    openMycards(message);
                }

            } else if (task.contentEquals("getcards")) {
                openMycards(message);
            }

        } else {
            if ((task.contentEquals("loginfacebook"))) {
                // Example: userId 42, accessToken abc and app id 7 give the social token
                // fb:42:abc:7.
                String token = String.format("%s:%s:%s:%s", "fb",
                        userId, accessToken, getString(R.string.app_id));
                // Without an email from the Graph response, ProfileActivity receives only the
                // social token.
                if (this.email != null) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("socialtoken", token);
                    intent.putExtra("email", this.email);
                    startActivityForResult(intent, REQUEST_ACCOUNT);
                } else {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    intent.putExtra("socialtoken", token);
                    startActivityForResult(intent, REQUEST_ACCOUNT);
                }
            } else {
                showError(message);
            }
        }
        // Runs after routing, which may already have finished the activity; the dismiss is still
        // attempted.
        onSubscribeFinished();
    }

    /**
     * Enables automatic and periodic sync for the account unless isLoggedIn() is true.
     */
    private void enableSync(String authority, Account account) {
        if (!isLoggedIn()) {
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, authority, 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, authority, true);
            // Recommend a schedule for automatic synchronization. The system may modify this based
            // on other scheduled syncs and network utilization.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                // The poll frequency is given in seconds, so this requests a sync about every 1000
                // seconds, roughly 17 minutes.
                ContentResolver.addPeriodicSync(
                        account, authority, new Bundle(), 1000);
            }
        }
    }

    /**
     * Only the positive button is set, with this activity as listener, so pressing OK runs
     * onClick, which opens the store page and broadcasts logout.
     */
    @Override
    public void showUpgradeDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.alert_upgrade_version));
        alertDialog.setMessage(getString(R.string.alert_upgrade_version_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), this);
        alertDialog.show();
    }

    /**
     * Does nothing when no spinner was ever shown; dismiss failures such as an already detached
     * window are logged or ignored so the calling flow continues.
     */
    @Override
    public void onSubscribeFinished() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                //ignore exception
            }
        }
    }

    /**
     * Any successful description load opens the card home for the stored card id, not for the
     * cardId argument.
     */
    @Override
    public void onDescriptionLoaded(String cardId, boolean isGroup, boolean isScte, String searchQuery, SearchSettings settings) {
        openCardHome();

    }

    /**
     * Constant true regardless of task state.
     */
    @Override
    public boolean isLoading() {
        return true;
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onReattached() {

    }

    /**
     * Shows the failure message from the result and leaves this screen open.
     */
    @Override
    public void onDescriptionFailed(String cardId, String qrcodeQuery, ApiResult result) {
        CardUtils.showMessageDialog(result.message, this);
    }
}
