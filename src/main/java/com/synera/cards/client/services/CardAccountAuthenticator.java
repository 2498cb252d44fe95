/*
 * Android account authenticator that allows only one account of the app's account type and clears
 * local state when that account is removed. addAccount either refuses, posting an error toast, or
 * returns an intent to LoginActivity that carries the authenticator response so the login screen
 * can complete the request. getAccountRemovalAllowed follows the framework default. When that
 * default allows removal, it empties the provider tables and offline map files, logs out of the
 * server and Facebook, and clears the badge and a notification. It then broadcasts a logout and
 * schedules push re-registration. The remaining callbacks only log and return null.
 */
package com.synera.cards.client.services;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.synera.cards.client.LoginActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.io.File;

class CardAccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Also read by AccountErrorToast to build its toast.
     */
    final Context context;

    public CardAccountAuthenticator(Context context) {
        super(context);
        this.context = context;

    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response,
                             String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        AccountManager accountManager = AccountManager.get(context);
        // The account type string resource ties this check to the app's own accounts only.
        Account[] accounts = accountManager.getAccountsByType(context
                .getString(R.string.account_type));
        // Any existing account of this type rejects the request. The toast is posted to a handler
        // because Toast needs a Looper thread, and addAccount runs on a binder thread.
        if (accounts.length > 0) {
            AccountAuthenticatorService.mainHandler.post(new AccountErrorToast(this));

            return null;
        } else {
            Bundle bundle = new Bundle();
            Intent intent = new Intent(context, LoginActivity.class);
            // Passing the response lets LoginActivity report the new account back to
            // AccountManager. Returning KEY_INTENT makes the framework launch that activity.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                     Account account, Bundle options) {
        Log.i("AccountAuthenticatorService", "confirmCredentials");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        Log.i("AccountAuthenticatorService", "editProperties");
        return null;
    }

    @Override
    public Bundle getAccountRemovalAllowed(
            AccountAuthenticatorResponse response, Account account)
            throws NetworkErrorException {
        // The base implementation decides whether removal is allowed. Cleanup runs only when it
        // gives a boolean result with no intent and that result is true.
        Bundle result = super.getAccountRemovalAllowed(response, account);
        if (result != null && result.containsKey(AccountManager.KEY_BOOLEAN_RESULT)
                && !result.containsKey(AccountManager.KEY_INTENT)) {
            final boolean removalAllowed = result
                    .getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
            if (removalAllowed) {
                // A null selection deletes every row in each provider table.
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(CardProvider.cardsUri, null, null);
                resolver.delete(CardProvider.tmpImageUri, null, null);
                resolver.delete(CardProvider.imagesUri, null, null);
                resolver.delete(CardProvider.newsUri, null, null);
                resolver.delete(CardProvider.categoriesUri, null, null);
                resolver.delete(CardProvider.cardsOnlineUri, null, null);
                resolver.delete(CardProvider.tmpImageUri, null, null);

                resolver.delete(CardProvider.feedsUri, null, null);
                resolver.delete(CardProvider.msgsUri, null, null);
                resolver.delete(CardProvider.feedsUri, null, null);
                resolver.delete(CardProvider.commentFeedsUri, null, null);
                resolver.delete(CardProvider.couponFeedsUri, null, null);




                // getExternalFilesDir can return null when external storage is unavailable, hence
                // the null and directory checks before listing.
                File offlineDir = this.context.getExternalFilesDir("offlineMap");
                if (offlineDir != null && offlineDir.exists() && offlineDir.isDirectory()) {
                    File[] files = offlineDir.listFiles();
                    for (File file : files) {
                        file.delete();
                    }
                }
                CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
                // The stored token is cleared only when the server logout reports success.
                if (repo.logout()) {
                    CardUtils.setToken(context, null);
                }
                LoginManager.getInstance().logOut();
                // Resets the launcher badge count to 0 and cancels the notification posted with id
                // 1.
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(this.context, 0);
                ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
                Intent intent = new Intent();
                intent.setAction("com.synera.cards.client.LOGOUT");
                // The logout is announced twice: once through the CardUtils helper and once as an
                // explicit intent that carries the account authority as its category.
                CardUtils.sendBroadcast(context,"com.synera.cards.client.LOGOUT");
                intent.addCategory(context.getString(R.string.account_authority));
                context.sendBroadcast(intent);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = sp.edit();
                // Setting shouldRenewFcm makes the next GcmRegisterService run delete the Firebase
                // instance id. commit writes synchronously, so the service started below sees the
                // new value.
                edit.putBoolean("shouldRenewFcm", true);
                edit.commit();
                // The service's static running flag avoids starting a second run while one is
                // active.
                if (!GcmRegisterService.isRunning()) {
                    Intent intent3 = new Intent(context, GcmRegisterService.class);
                    context.startService(intent3);
                }

            }
        }
        // The framework result is returned unchanged, whether or not cleanup ran.
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               Account account, String authTokenType, Bundle options) {
        Log.i("AccountAuthenticatorService", "getAuthToken");
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.i("AccountAuthenticatorService", "getAuthTokenLabel");
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) {
        Log.i("AccountAuthenticatorService", "hasFeatures: " + features);
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options) {
        Log.i("AccountAuthenticatorService", "updateCredentials");
        return null;
    }
}
