/*
 * Shows the about layout and fills its version text view with the string CardUtils.getAppVersion
 * returns for this activity.
 */
package com.synera.cards.client;

import android.os.Bundle;
import android.widget.TextView;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

/**
 * About screen: the app name and its version.
 */
public class AboutActivity extends ToolAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The lookup must come after setContentView, or findViewById returns null.
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(CardUtils.getAppVersion(this));
    }
}
