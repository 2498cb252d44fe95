/*
 * Renders a string as a QR code bitmap and lists the uid user data of the device accounts of the
 * app's account type.
 */
package com.synera.cards.client.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.synera.cards.client.view.QrCodeImage;

public class QrCodeUtils {

    public static Bitmap generateQrBitmap(String qr,int width) {
        QrCodeImage qrCode = QrCodeImage.encode(qr, QrCodeImage.Ecc.MEDIUM);
        // scale so that the code plus a border of 2 modules on each side fits the width
        return qrCode.toBitmap(width / (4 + qrCode.size), 2);
    }

    /**
     * Returns null only if no account array comes back; no accounts gives an empty array, and an
     * account without uid data leaves a null entry.
     */
    public static String[] getAccountUids(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(context.getResources().getString(com.synera.cards.megold.R.string.account_type));
        String[] uids = null;
        if (accounts != null) {
            uids = new String[accounts.length];
            for (int i = 0; i < accounts.length; i++) {
                uids[i] = accountManager.getUserData(accounts[i], "uid");
            }
        }
        return uids;
    }
}
