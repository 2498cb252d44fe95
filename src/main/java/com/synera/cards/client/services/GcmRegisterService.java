package com.synera.cards.client.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

import java.io.IOException;

/**
 * IntentService that refreshes Firebase push registration on its worker thread. When
 * shouldRenewFcm is set (it defaults to true) it deletes the instance id and clears the flag.
 * Then, unless successregister is set, it fetches the current token and registers it through
 * CardRepository. A static running flag lets callers avoid starting it twice.
 */
public class GcmRegisterService extends IntentService {
    /**
     * Set in onCreate and cleared at the end of onHandleIntent; CardAccountAuthenticator reads it
     * through isRunning.
     */
    private static Boolean running = false;

    public GcmRegisterService() {
        super("gcmregisterservice");
    }



    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public static Boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        running = true;
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent arg0) {
        Boolean shouldRenewFcm = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("shouldRenewFcm", true);
        if(shouldRenewFcm.booleanValue()) {
            try {
                // deleteInstanceId blocks on network I/O. The flag is cleared only after it
                // succeeds, so an IOException leaves it set for the next run.
                FirebaseInstanceId.getInstance().deleteInstanceId();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("shouldRenewFcm", false);
                edit.commit();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Boolean isRegistered = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("successregister", false);

        if (!isRegistered.booleanValue()) {
            String sender = FirebaseInstanceId.getInstance().getToken();
            CardRepository cRepo = new CardRepository(this,	ServerUrls.clientJsonUrl);
            if (sender != null) {
                if (cRepo.registerPush(sender)) {
                    CardUtils.setRegisterSuccess(this, true);
                }
            }

        }
        running = false;
    }
}
