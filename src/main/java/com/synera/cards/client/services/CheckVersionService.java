package com.synera.cards.client.services;

import android.app.IntentService;
import android.content.Intent;

import com.synera.cards.client.WelcomeActivity;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

/**
 * Asks the server whether this app version must be upgraded. On a forced upgrade it opens the
 * welcome screen with the "dialog" extra, which shows the upgrade dialog.
 */
public class CheckVersionService extends IntentService {

    public CheckVersionService() {
        super("checkversionservice");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        CardRepository repo = new CardRepository(this, ServerUrls.clientJsonUrl);
        // Bit 1 of the result is the force_upgrade flag; a null version means the installed one.
        if ((repo.checkVersion(null) & 1) != 0) {
            Intent dialogIntent = new Intent(this, WelcomeActivity.class);
            dialogIntent.putExtra("dialog", true);
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        }
    }
}
