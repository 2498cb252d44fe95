/*
 * Shows the URL passed in the "extra.url" intent extra in an in-app WebView, using the URL as the
 * screen title. The toolbar menu can open that URL in another app through a chooser, share it as
 * plain text, or close the screen with the up button.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.synera.cards.megold.R;

public class WebviewActivity extends AppCompatActivity {
    /**
     * Keeps only the starting URL, so the menu actions use it even after the user follows links
     * inside the page.
     */
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        this.url = intent.getStringExtra("extra.url");

        WebView myWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient makes links load inside this WebView instead of handing them to an
        // external browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);

        this.setTitle(url);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myWebView.loadUrl(this.url);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.web_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_openbrowser:
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The chooser asks the user each time, rather than going straight to a default
                // browser.
                startActivity(Intent.createChooser(intent, "View"));
                break;
            case R.id.action_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(intent);
                break;
            // Returning true marks the up press as handled, so only the open and share cases fall
            // through to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
