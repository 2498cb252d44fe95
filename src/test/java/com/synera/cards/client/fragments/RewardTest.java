/*
 * Tests of the rewards screen reached from OL1's points tab cover listing three rewards, redeeming
 * one, and refusing a reward that costs more than what is left. They also cover filtering the list
 * with the spinner and the ID dialog that a reward can require. openRewards signs in, opens
 * CardHomeActivity on tab 4, follows it to PointList and waits for the loaded CardPointFragment.
 * rewardsFromPoints then presses the reward button and builds RewardActivity from the started
 * intent. The pointList and points fields keep that screen, so a second rewards screen can be
 * opened from it and the balance can be read after a redemption.
 */
package com.synera.cards.client.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.RewardActivity;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    /**
     * Set by openRewards and reused by rewardsFromPoints, so openRewards must run first.
     */
    private PointList pointList;
    private CardPointFragment points;

    /** The points tab of OL1 and, from its reward button, the rewards once listed. */
    private RewardActivity openRewards() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, new Intent(context, CardHomeActivity.class)
                .putExtra("card_id", "OL1").putExtra("tab_id", 4)).setup().get();
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        pointList = Robolectric.buildActivity(PointList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppTest.waitUntil(() -> pointList.getSupportFragmentManager().findFragmentByTag("mytags") != null
                && ((CardPointFragment) pointList.getSupportFragmentManager().findFragmentByTag("mytags")).loaded);
        points = (CardPointFragment) pointList.getSupportFragmentManager().findFragmentByTag("mytags");
        return rewardsFromPoints();
    }

    private RewardActivity rewardsFromPoints() {
        points.getView().findViewById(R.id.point_get_rewardn).performClick();
        Intent open = shadowOf(pointList).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), open.getComponent().getClassName());
        RewardActivity rewards = Robolectric.buildActivity(RewardActivity.class, open).setup().get();
        ListView list = rewards.findViewById(R.id.list_reward);
        // The adapter is set asynchronously; three rows show that the rewards have loaded.
        AppTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return rewards;
    }

    /** Presses redeem on the row and yes on the confirmation; returns the dialog then shown. */
    private static AlertDialog redeem(RewardActivity rewards, int row) {
        ListView list = rewards.findViewById(R.id.list_reward);
        // getView with no view to reuse builds a fresh row for that position, so clicking its
        // redeem button acts on that row's reward without the ListView laying it out.
        list.getAdapter().getView(row, null, list).findViewById(R.id.redeem).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Skips the progress dialog shown while the server works; the wanted dialog is the first
        // later one that is neither the confirmation nor a ProgressDialog.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rewardsListFilterAndRedeem() {
        RewardActivity rewards = openRewards();
        ListView list = rewards.findViewById(R.id.list_reward);
        assertEquals("Coffee Corner mug", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.name)).getText().toString());
        // Redeeming the mug on row 1 takes the balance from 120 to 20, which the points screen
        // still open behind shows.
        AlertDialog receipt = redeem(rewards, 1);
        assertEquals(rewards.getString(R.string.activity_coupon_alert_use_point_successful_title), shadowOf(receipt).getTitle().toString());
        TextView balance = points.getView().findViewById(R.id.point_point);
        AppTest.waitUntil(() -> "20".equals(balance.getText().toString()));

        // With 20 points left only the espresso is eligible, and the cinema ticket (60) is refused.
        RewardActivity again = rewardsFromPoints();
        ListView left = again.findViewById(R.id.list_reward);
        // Pressing redeem on row 2 goes straight to the not-enough message, with no confirmation
        // step.
        left.getAdapter().getView(2, null, left).findViewById(R.id.redeem).performClick();
        assertEquals(again.getString(R.string.not_enough_point), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, left.getAdapter().getCount());
        assertEquals("Free espresso", ((TextView) left.getAdapter().getView(0, null, left).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void rewardAskingForAnIdAsksForIt() {
        RewardActivity rewards = openRewards();
        // With all 120 points the cinema ticket passes the balance check, so the dialog returned
        // is the ID form rather than a refusal.
        AlertDialog addin = redeem(rewards, 2); // the cinema ticket: the server answers 312
        ((TextView) addin.findViewById(R.id.thaiid)).setText("1234567890123");
        addin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The ID field's mask can't be read in this build (README, "Notes"): the ID is refused.
        assertEquals("Invalid input", ((TextView) addin.findViewById(R.id.thaiid)).getError().toString());
        // The refused ID keeps the form open.
        assertTrue(addin.isShowing());
    }
}
