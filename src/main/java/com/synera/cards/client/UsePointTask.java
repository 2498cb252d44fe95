/*
 * Click handler that opens the login screen from the welcome screen. A scene transition animates
 * the bottom bar into the login view named "inputbox", and the result comes back to the welcome
 * activity with request code 1.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.synera.cards.megold.R;

class UsePointTask implements View.OnClickListener {
    final WelcomeActivity activity;

    UsePointTask(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent(activity.context, LoginActivity.class);
        View barline = activity.findViewById(R.id.bottombar);
        View startView = activity.findViewById(R.id.welcome_button_signin);
        View centerView = activity.findViewById(R.id.img_login_bg);
        // Shared element transition of the bottom bar into the login input box
        Pair<View, String> pairItem = new Pair<>(barline, "inputbox");
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity.activity,pairItem);
        // Going through ActivityCompat lets the options bundle be used on platform levels that
        // support scene transitions and ignored on older ones.
        ActivityCompat.startActivityForResult(activity.activity,mIntent,1,compat.toBundle());
    }
}
