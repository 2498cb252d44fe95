/*
 * Dispatches broadcast actions to the card home activity it was built with. Each incoming action
 * is compared against fixed names and two action names held by the activity, and the first branch
 * that matches runs. A branch may refresh fragments, tabs or cursors, log out, or close the
 * screen, and actions that match no branch are ignored. All work goes through that one activity's
 * methods and fields, so the receiver keeps no state of its own.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synera.cards.client.fragments.CardPointFragment;
import com.synera.cards.client.fragments.CouponFragment;

class CardHomeBroadcastReceiver extends BroadcastReceiver {
    final CardHomeActivity activity;

    CardHomeBroadcastReceiver(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The logout and card-update actions come from the activity's fields rather than literals,
        // so those fields must be set before a broadcast arrives; contentEquals compares the
        // action text exactly.
        if (action.contentEquals(activity.logoutAction)) {
            activity.logout();
        } else if (action.contentEquals("updateinformation")) {
            activity.refreshInformationFragment();
        } else if (action.contentEquals("updatecoupon")) {
            // The unread badge is refreshed before the fragment reloads, and the fragment at the tab-3
            // position is reloaded only if it exists.
            activity.refreshUnreadBadge();
            int p = activity.getPositionForTab(3);
            CouponFragment f = (CouponFragment) activity.findFragment(p, CouponFragment.class);
            if (f != null) {
                f.resetAndReload();
            }
            activity.refreshFeedFragment();
        } else if (action.contentEquals(activity.updateCardAction)) {
            try {
                // Cursors are reloaded before the information fragment and badge refresh so that
                // those read the new data; any exception is printed and skips the remaining steps.
                activity.loadSubscriptionCursor();
                activity.loadCardInfoCursor();
                activity.refreshInformationFragment();
                activity.refreshUnreadBadge();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.contentEquals("updatehelpdesk")) {
            activity.refreshTab(8);
        }  else if (action.contentEquals("updatepoint")) {
            activity.refreshPointTab();
        }  else if (action.contentEquals("updatecredit")) {
            activity.refreshCreditTab();
        } else if (action.contentEquals("confirm_point")) {
            activity.finish();
            // The transition is applied right after finish so it replaces the default exit
            // animation for this close.
            activity.overridePendingTransition(com.synera.cards.megold.R.anim.left_to_right_re, com.synera.cards.megold.R.anim.left_to_right);
        } else if (action.contentEquals("dismiss_point")) {
            int pos = activity.getPositionForTab(4);
            // Only a shown position with an existing fragment gets the dismiss message from the
            // "msg" extra.
            if (pos >= 0) {
                String title = intent.getExtras().getString("msg");
                CardPointFragment f = (CardPointFragment) activity.findFragment(pos, CardPointFragment.class);
                if (f != null) {
                    f.dismissUseDialog(title);
                }
            }
        } else if (action.contentEquals("update_profile")) {
            activity.checkConnectivity();
        }
    }
}
