package com.synera.cards.client.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

/**
 * Re-registers a refreshed Firebase token with the server and records whether that succeeded.
 */
public class IDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        String tokenMessage = "register token: "+refreshedToken;

        if(refreshedToken!=null) {
            CardRepository cRepo = new CardRepository(this, ServerUrls.clientJsonUrl);
            // Registration is tried only when CardRepository holds a login token. Otherwise, or on
            // failure, success is recorded as false. A null refreshed token changes nothing.
            if (cRepo.getToken()!=null&&cRepo.registerPush(refreshedToken)) {
                CardUtils.setRegisterSuccess(this, true);
            } else {
                CardUtils.setRegisterSuccess(this, false);
            }
        }
    }
}
