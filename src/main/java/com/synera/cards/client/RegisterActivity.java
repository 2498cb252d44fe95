/*
 * Shows the account registration web page in a WebView. The device uuid, model, Bluetooth adapter
 * name, OS version, app name and locale are passed as query parameters. Page navigation is handled
 * by RegisterWebViewClient. Dialog buttons close the screen, and the home button closes it with a
 * true "result" extra.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.DeviceModel;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

import java.util.Locale;

public class RegisterActivity extends ToolAppActivity implements DialogInterface.OnClickListener  {

    Activity activity;
    /**
     * Base address of the page; it is protected and non-final, so a subclass can change it before
     * onCreate builds the URL.
     */
    protected String registerUrl = "https://login.service.example/app/register";
    private WebView webView;

    @Override
    public void onClick (DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_profile layout, so this screen depends on that layout's webview id.
        setContentView(R.layout.activity_profile);
        activity = this;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.getCookie("https://login.service.example");

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        // Content debugging is enabled only for debuggable builds on KitKat or newer; in every
        // other case the setting is left as it was.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
            WebView.setWebContentsDebuggingEnabled(true);
        }


        webSettings.setJavaScriptEnabled(true);

        getIntent().getExtras();



        String locale = Locale.getDefault().getLanguage();

        String uuid = CardRepository.loadOrCreateUuid(this);
        String deviceName="Unknown";
        // Reading the adapter name can throw, for example without Bluetooth permission. Any
        // exception is logged and the name stays "Unknown", and a missing adapter or null name
        // also ends as "Unknown".
        try {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (myDevice != null) deviceName = myDevice.getName();
        }catch (Exception e){
            e.printStackTrace();
        }

        // os_version combines the release string with the SDK level in parentheses, e.g. release
        // 13 and SDK 33 give "13(33)".
        String url = registerUrl + "?uuid=" + uuid + "&model=" + Uri.encode(DeviceModel.getDeviceName()) + "&device_name=" + Uri.encode(deviceName != null ? deviceName: "Unknown") + "&os_version=" + android.os.Build.VERSION.RELEASE+"("+ Build.VERSION.SDK_INT+")" + "&client=" + getString(R.string.default_app_name) + "&locale="+locale;

        webView.loadUrl(url);

        webView.setWebViewClient(new RegisterWebViewClient(this));

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Intent intent = new Intent();
            // The home press reports RESULT_OK with result true instead of cancelling.
            intent.putExtra("result", true);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
