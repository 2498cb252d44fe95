/*
 * Shows the account profile-editing web page in a WebView. The page URL is built from launch
 * extras or, when there are none, from saved state. onCreate picks one of three URL forms: by user
 * id, by email plus social token, or by social token alone. It then appends optional card message,
 * account token and device uuid parameters. onSaveInstanceState writes the email, social token,
 * profile and card values that the restore path reads back. Back presses move through the
 * WebView's history before leaving, and the dialog and home handlers close the screen.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

import java.util.Locale;

public class ProfileActivity extends ToolAppActivity implements DialogInterface.OnClickListener  {

    Activity activity;


    ProgressBar progressBar;

    private WebView webView;


    private  boolean profileMode =false;
    private String cardId;
    private String userId;
    private String email;

    private String socialToken;

    @Override
    public void onBackPressed() {
        // Back first steps through pages loaded in the WebView; only when no history remains does
        // the activity itself close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button of a dialog that uses this activity as its listener closes both the dialog
        // and the screen.
        dialog.dismiss();
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        activity = this;


        Bundle extras = getIntent().getExtras();
        // Launch extras take priority, so when they exist saved state is never read, even on
        // re-creation, because the activity keeps its launching intent.
        if (extras != null) {
            userId = extras.getString("uid");
            profileMode = extras.getBoolean("profile", false);
            cardId = extras.getString("cardid");
            email = extras.getString("email");
            socialToken = extras.getString("socialtoken");

        } else if(savedInstanceState != null){
            // On restore the user id comes from the first entry of the stored account uid list,
            // not from the "uid" key written in onSaveInstanceState.
            String[] accountUids = QrCodeUtils.getAccountUids(this);
            userId = accountUids[0];
            if(savedInstanceState.containsKey("email")){
                email = savedInstanceState.getString("email");
            }else{
                email = null;
            }
            if(savedInstanceState.containsKey("socialtoken")){
                socialToken = savedInstanceState.getString("socialtoken");
            }else{
                // A missing social token becomes an empty string rather than null, so the
                // socialtoken parameter is still sent, just empty.
                socialToken = "";
            }

            if(savedInstanceState.containsKey("profile")){
                profileMode = savedInstanceState.getBoolean("profile");
                // cardid is only ever saved together with profile, so it is read under the same
                // key check.
                cardId = savedInstanceState.getString("cardid");
            }else{
                profileMode = false;
            }
        }

        String locale = Locale.getDefault().getLanguage();
        String url;
        // A non-empty user id goes into the path; otherwise the path id is 0 and a non-empty email
        // plus the social token go in the query. E.g. user id "42" and locale "en" give
        // .../editprofile/42?client=<app name>&locale=en.
        if(userId!= null && !userId.isEmpty()){
            url = "https://login.service.example/app/editprofile/" + Uri.encode(userId) + "?client=" + getString(R.string.default_app_name);
            url = url + "&locale=" + locale;
        }else if (email!=null && !email.isEmpty()){
            url = "https://login.service.example/app/editprofile/0" + "?client=" + getString(R.string.default_app_name) + "&locale="+locale+"&email="+ Uri.encode(email)+"&socialtoken="+Uri.encode(socialToken);
        }else{
            url = "https://login.service.example/app/editprofile/0" + "?client=" + getString(R.string.default_app_name) + "&locale="+locale+"&socialtoken="+Uri.encode(socialToken);
        }



        // The token and uuid are appended after the form-specific parameters, each only when
        // non-empty, and every appended value is URL-encoded.
        String token = CardRepository.getAccountToken(this);
        String uuid = CardRepository.loadOrCreateUuid(this);


        // In profile mode the card id is passed to the page as the msg parameter.
        if(profileMode){
            url = url + "&msg=" + Uri.encode(cardId);
        }
        if(token!=null && !token.isEmpty()){
            url = url + "&token=" + Uri.encode(token);
        }
        if(uuid!= null && !uuid.isEmpty()){
            url = url + "&uuid=" + Uri.encode(uuid);
        }
        progressBar = (ProgressBar) findViewById(R.id.ProgressBarWeb);

        webView = (WebView) findViewById(R.id.webview);

        // If the layout has no webview, no page is loaded and no web clients are attached.
        if(webView!= null){
            WebSettings webSettings = webView.getSettings();

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                // Remote debugging of WebView contents is switched on for debuggable builds and
                // explicitly off for all others.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(false);
            webView.loadUrl(url);
            webView.setWebChromeClient( new ProfileWebChromeClient(this));
            webView.setWebViewClient(new ProfileWebViewClient(this));

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Values are saved only when non-null, so an absent value shows up on restore as a missing
        // key and the restore path applies its own default.
        if(userId != null){
            outState.putString("uid", userId);
        }
        if(email != null){
            outState.putString("email", email);
        }

        if(socialToken != null){
            outState.putString("socialtoken", socialToken);
        }

        // profile and cardid are written only when a card id exists; without one the profile flag
        // is not kept and restores as false.
        if(cardId!= null){

            outState.putBoolean("profile", profileMode);
            outState.putString("cardid", cardId);
        }


        super.onSaveInstanceState(outState);
    }
}
