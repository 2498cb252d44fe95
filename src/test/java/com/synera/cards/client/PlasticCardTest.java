/*
 * Robolectric tests for binding a plastic card number to online card OL1 and removing it again,
 * and for the bind screen refusing an unknown number. The first test drives CardHomeActivity's
 * info tab and builds the BindPlasticActivity that the home screen asked to start. It then passes
 * that screen's result back to the home screen by hand and waits for the plastic label to follow
 * each change. The second test starts the bind screen directly with its number already given as an
 * extra.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlasticCardTest {

    @Test
    public void bindAndUnbindAPlasticCard() {
        Context context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
        // Tab 9 is the tab this test expects to show the info fragment with the plastic controls.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, new Intent(context, CardHomeActivity.class)
                .putExtra("card_id", "OL1").putExtra("tab_id", 9)).setup().get();
        // setup() returns before the fragment's views are present, so looking up the label or
        // button before this wait would give null.
        AppTest.waitUntil(() -> home.findViewById(R.id.fragment_info_plastic_add) != null);
        TextView plastic = home.findViewById(R.id.fragment_info_name_plastic);
        // With no plastic bound, the label shows the app's "none" string.
        assertEquals(home.getString(R.string.none), plastic.getText().toString());

        home.findViewById(R.id.fragment_info_plastic_add).performClick();
        // Robolectric only records the start request, so the test builds BindPlasticActivity
        // itself from the recorded intent.
        ShadowActivity.IntentForResult bindIntent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BindPlasticActivity.class.getName(), bindIntent.intent.getComponent().getClassName());
        BindPlasticActivity bind = Robolectric.buildActivity(BindPlasticActivity.class, bindIntent.intent).setup().get();
        ((EditText) bind.findViewById(R.id.plastic_number)).setText("2000000000018");
        bind.findViewById(R.id.plastic_bind).performClick();
        // Binding completes in the background; the screen finishing marks the end of it.
        AppTest.waitUntil(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The result is not delivered between separately built activities, so it is handed back
        // with the same intent; the label only changes after this.
        shadowOf(home).receiveResult(bindIntent.intent, Activity.RESULT_OK, null);
        AppTest.waitUntil(() -> "2000000000018".equals(plastic.getText().toString()));

        // With a plastic now bound, the same button opens a removal confirmation instead of the
        // bind screen.
        home.findViewById(R.id.fragment_info_plastic_add).performClick();
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work queued by the positive click before waiting on the label.
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.waitUntil(() -> home.getString(R.string.none).equals(plastic.getText().toString()));
    }

    @Test
    public void anUnknownNumberIsRefusedAndTheScreenStays() {
        AppTest.signIn(RuntimeEnvironment.getApplication(), "demo", "demo1234");
        BindPlasticActivity bind = Robolectric.buildActivity(BindPlasticActivity.class,
                new Intent().putExtra("card_id", "OL1").putExtra("code", "2000000000099")).setup().get();
        bind.findViewById(R.id.plastic_bind).performClick();
        // A ProgressDialog is itself an AlertDialog, so the wait skips it and holds out for the
        // error dialog.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Invalid card number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused number leaves the bind screen open.
        assertFalse(bind.isFinishing());
    }
}
