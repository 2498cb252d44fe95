package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts made outside the sign-in form: the sign-up and forgot-password pages, Facebook and the
 * web login link. The pages and Facebook are outside; each test plays their part.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * The application Robolectric builds for this test; its onCreate points the app at a freshly
     * started server through the debugconfig baseurl.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signUpPageResultAddsTheAccountAndOpensTheCard() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The click only records the intent for RegisterActivity; Robolectric does not run it, so
        // the test builds the activity from that same intent to keep its extras.
        welcome.findViewById(R.id.welcome_button_newaccount).performClick();
        Intent request = shadowOf(welcome).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
        WebView page = register.findViewById(R.id.webview);
        // The uuid query parameter is the ANDROID_ID that TestApp writes for the device.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://login.service.example/app/register?uuid="));

        // The register return link carries the user, the server-issued token, a number and finally
        // the name part, which here names the account.
        leavePage(page, "synera://card/register/alice/" + pageToken("alice", "alice1234") + "/10000002/alice");
        // Handling the link finishes the page, but Robolectric delivers no activity result by
        // itself, so WelcomeActivity gets it through receiveResult.
        assertTrue(register.isFinishing());
        shadowOf(welcome).receiveResult(request, shadowOf(register).getResultCode(),
                shadowOf(register).getResultIntent());

        assertEquals("alice", account().name);
        // The card home is started only after background work, so the test polls until
        // WelcomeActivity has started something.
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
        // With debugconfig's debugisshop left at its default, the app opens the single card OL1,
        // as StartTest also shows.
        assertEquals("OL1", home.getStringExtra("card_id"));
    }

    /** A return link of seven parts has no name part: its user part becomes the name. */
    @Test
    public void signUpLinkWithoutTheNamePartSignsInAsItsUser() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_button_newaccount).performClick();
        Intent request = shadowOf(welcome).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
        // Same link as in the first test but without the final name part.
        leavePage(register.findViewById(R.id.webview), "synera://card/register/alice/" + pageToken("alice", "alice1234") + "/10000002");
        assertTrue(register.isFinishing());
        shadowOf(welcome).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("alice", account().name);
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorPageAndMessage() {
        // Built without an intent; the page still loads its URL, which the error callback is then
        // given.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        WebView page = register.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // Calling the client's error callback as the WebView would makes the activity load the
        // bundled error page and show the network-error dialog.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals("file:///android_asset/error.html", shadowOf(page).getLastLoadedUrl());
        assertEquals(app.getString(R.string.MSG_NETWORK_ERROR),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forgotPasswordPageResultSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_button_forgot).performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, request)
                .setup().get();
        WebView page = forgot.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://login.example/app/forgotpassword"));
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/app/forgotpassword", loaded.getPath());
        // The locale parameter is the default locale's language, so this holds whatever locale the
        // test JVM runs in.
        assertEquals("a1b2c3d4e5f60718", loaded.getQueryParameter("uuid"));
        assertEquals(java.util.Locale.getDefault().getLanguage(), loaded.getQueryParameter("locale"));

        // The reset return link has the same order as the register one: user, token, number, name.
        leavePage(page, "synera://card/reset/demo/" + pageToken("demo", "demo1234") + "/10000001/demo");
        shadowOf(login).receiveResult(request, shadowOf(forgot).getResultCode(),
                shadowOf(forgot).getResultIntent());

        assertEquals("demo", account().name);
        AppTest.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CardHomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookUserKnownToTheServerIsSignedIn() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A Facebook id the server knows, tied to user demo, so the account is named demo.
        facebookSignIn(welcome, "{\"id\": \"100200300\", \"name\": \"Demo User\", \"email\": \"demo@example.com\"}");

        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("demo", account().name);
        // The server's token for this user is stored as account user data "token"; the length
        // check only shows that a non-trivial token was saved.
        assertTrue(AccountManager.get(app).getUserData(account(), "token").length() > 10);
    }

    @Test
    public void facebookUserUnknownToTheServerGoesToTheProfilePage() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // An id the server does not know, so the app asks for a profile instead of signing in.
        facebookSignIn(welcome, "{\"id\": \"555\", \"name\": \"New User\", \"email\": \"new@example.com\"}");

        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent profile = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The social token is built as "fb:" + Facebook id + ":" + access token + ":" + app id,
        // e.g. fb:555:fb-token:<app_id>.
        assertEquals("fb:555:fb-token:" + app.getString(R.string.app_id), profile.getStringExtra("socialtoken"));
        assertEquals("new@example.com", profile.getStringExtra("email"));
        // No account exists yet; it is made only after the profile page.
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type)).length);
    }

    @Test
    public void webLoginLinkCreatesTheAccountAndSyncsTheCards() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://login.service.example/app/login"));
        // Setting the class explicitly routes the VIEW intent to FullscreenWebview rather than
        // resolving it.
        link.setClassName(app, FullscreenWebview.class.getName());
        FullscreenWebview screen = Robolectric.buildActivity(FullscreenWebview.class, link).setup().get();
        WebView page = screen.findViewById(R.id.fullscreen_webview);
        assertEquals("https://login.service.example/app/login", shadowOf(page).getLastLoadedUrl());

        // This flow catches its return link in onPageStarted rather than shouldOverrideUrlLoading,
        // and the order differs: user, number, then token.
        shadowOf(page).getWebViewClient().onPageStarted(page,
                "synera://card/login/demo/10000001/" + pageToken("demo", "demo1234"), null);
        AppTest.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent cards = shadowOf(screen).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), cards.getComponent().getClassName());
        assertEquals("demo", account().name);
        // Card OL1 in the provider proves the sync after sign-in ran.
        try (Cursor card = app.getContentResolver().query(CardProvider.cardsUri, null, "card_id = ?",
                new String[]{"OL1"}, null)) {
            assertEquals(1, card.getCount());
        }
    }

    /** The token the outside page hands back: one the server issued for the user. */
    private String pageToken(String user, String pass) {
        // Logs in through CardRepository against the client JSON URL of the same server the app
        // uses, and reads "token" from the reply.
        return new CardRepository(app, ServerUrls.clientJsonUrl).login(user, pass).getString("token");
    }

    /** The page ends its flow by going to a synera:// URL. */
    private static void leavePage(WebView page, String url) {
        // Calls the client as the WebView does when the page navigates; the returned boolean is
        // ignored.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * Facebook's login dialog succeeds with token "fb-token"; the Graph /me request it starts is
     * Facebook's, so it is dropped and its answer given here.
     */
    private static void facebookSignIn(WelcomeActivity welcome, String me) throws Exception {
        // A token "fb-token" for the app's own Facebook app id and user "user", with the remaining
        // fields left null.
        AccessToken token = new AccessToken("fb-token", welcome.getString(R.string.app_id), "user", null, null,
                null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        FacebookLoginCallback loginCallback = new FacebookLoginCallback(welcome);
        Executor facebookExecutor = FacebookSdk.getExecutor();
        // An executor that drops every task keeps the Graph /me request started by onSuccess from
        // running; the real executor is restored straight after so later SDK work still runs.
        FacebookSdk.setExecutor(task -> { });
        loginCallback.onSuccess(new LoginResult(token, Collections.emptySet(), Collections.emptySet()));
        FacebookSdk.setExecutor(facebookExecutor);
        // Gives the /me answer as if Facebook had replied, with no error, so the login callback
        // continues with that id, name and email.
        new FacebookMeCallback(loginCallback).onCompleted(new JSONObject(me), null);
    }

    private Account account() {
        // Exactly one account is required, so a duplicate or a missing account fails here.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
        assertEquals(1, accounts.length);
        return accounts[0];
    }
}
