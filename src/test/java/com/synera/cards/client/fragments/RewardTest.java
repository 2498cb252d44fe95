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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    @Test
    public void rewardsListFilterAndRedeem() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, new Intent(context, CardHomeActivity.class)
                .putExtra("card_id", "OL1").putExtra("tab_id", 4)).setup().get();
        PointList pointList = Robolectric.buildActivity(PointList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        CardPointFragment points = (CardPointFragment) pointList.getSupportFragmentManager().findFragmentByTag("mytags");
        AppTest.waitUntil(() -> points.loaded);
        points.getView().findViewById(R.id.point_get_rewardn).performClick();
        Intent open = shadowOf(pointList).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), open.getComponent().getClassName());

        RewardActivity rewards = Robolectric.buildActivity(RewardActivity.class, open).setup().get();
        ListView list = rewards.findViewById(R.id.list_reward);
        AppTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View mug = list.getAdapter().getView(1, null, list);
        assertEquals("Coffee Corner mug", ((TextView) mug.findViewById(R.id.name)).getText().toString());
        mug.findViewById(R.id.redeem).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(rewards.getString(R.string.activity_coupon_alert_use_point_successful_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TextView balance = points.getView().findViewById(R.id.point_point);
        AppTest.waitUntil(() -> "20".equals(balance.getText().toString()));

        // With 20 points left only the espresso is eligible.
        points.getView().findViewById(R.id.point_get_rewardn).performClick();
        RewardActivity again = Robolectric.buildActivity(RewardActivity.class, shadowOf(pointList).getNextStartedActivity()).setup().get();
        ListView left = again.findViewById(R.id.list_reward);
        AppTest.waitUntil(() -> left.getAdapter() != null && left.getAdapter().getCount() == 3);
        ((Spinner) again.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, left.getAdapter().getCount());
        assertEquals("Free espresso", ((TextView) left.getAdapter().getView(0, null, left).findViewById(R.id.name)).getText().toString());
    }
}
