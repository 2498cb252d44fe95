/*
 * Shows the rewards for one card, loaded through a loader keyed by the card id, and walks the user
 * through spending points on one of them. onCreate reads the card id and point balance from saved
 * state or the launching intent, builds a reusable code-entry dialog, and starts the loader.
 * onLoadResult then switches the screen between loading, list, empty and retry states and builds
 * the adapter. A point spend goes from confirmUsePoint through the dialog listeners to
 * showRedeemResult, which renders a receipt view and saves it as an image once storage permission
 * allows. The permission callback finishes a save that had to wait, using the receipt view and
 * code stored beforehand.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.adapters.RewardAdapter;
import com.synera.cards.client.adapters.RewardFilterAdapter;
import com.synera.cards.client.loaders.DetailLoader;
import com.synera.cards.client.models.Reward;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;
import com.santalu.widget.MaskEditText;

import java.util.ArrayList;

import strings.StringConcat;

public class RewardActivity extends ToolAppActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    /**
     * Used by both initLoader and restartLoader, so a reconnect replaces the same loader instead
     * of starting a second one.
     */
    public final static int ACTION_REWARD_LOADER_ID = 1100;
    public String itemId;
    /**
     * Holds the reward being spent between confirmUsePoint and the confirmation dialog's
     * listeners, which receive this activity and can read it from here.
     */
    RewardImageTarget pendingUse;
    private View contentView;
    private ListView rewardList;
    private ProgressBar progressBar;
    private TextView messageText;
    private Button reconnectButton;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Set just before a load is started and cleared by onLoadResult; any result delivered while it
     * is false is ignored.
     */
    private boolean awaitingLoad = false;
    /**
     * Only read here, to fill the card image on the receipt in showRedeemResult.
     */
    Bitmap bitmap;
    ProgressDialog waitingDialog;
    /**
     * receiptView and code keep the receipt and its code while storage permission is being
     * requested, so onRequestPermissionsResult can save them afterwards.
     */
    private View receiptView;
    private String code;
    /**
     * Balance compared against each price in confirmUsePoint and handed to the adapter; it
     * survives recreation through the item_point key.
     */
    private int userPoints = 0;
    RewardAdapter rewardAdapter;

    private boolean hasSelfRedeem() {
        ContentResolver cr = getContentResolver();
        // Reads only the has_self_redeem column for itemId, asking for at most one row through the
        // sort-order argument.
        Cursor cursor = cr.query(CardProvider.cardsUri, new String[]{"has_self_redeem"}, "card_id LIKE ?", new String[]{itemId}, "card_id asc limit 1");
        // False when the cursor is null, has no row, or the column holds anything but 1, for
        // example 0 or 2.
        boolean result = cursor != null && cursor.moveToNext() && cursor.getInt(0) == 1;
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    //Form
    View dialogView;
    EditText creditFirst, creditSecond, creditThird;
    ImageView passIcon;
    MaskEditText thaiIdField;
    AlertDialog dialog = null;

    final void showCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // dialogView is inflated once in onCreate and reused; a view that still has a parent from
        // an earlier dialog cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) dialogView.getParent();
        if (parent != null) {
            parent.removeView(dialogView);
        }
        builder.setView(dialogView);
        dialog = builder
                .setPositiveButton("OK", new RewardDialogCancelListener(this))
                .setNegativeButton("Cancel", null)
                .show();
        // The button only exists after show(); replacing its click listener makes OK run the
        // submit listener instead of the dialog's own handling, so a press no longer closes the
        // dialog by itself.
        Button okButton = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new RewardSubmitListener(this));
    }

    /**
     * Each of the three state methods sets all six views, so whichever ran last fully decides what
     * is visible.
     */
    final void showEmptyState() {
        emptyImage.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyImage.setImageResource(R.drawable.reward_empty);
        rewardList.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);
    }

    final void showListState() {
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        rewardList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageText.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        emptyImage.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);
        rewardList.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the reconnect button is handled; restartLoader discards the previous loader so the
        // data is fetched again rather than redelivered.
        if (v.getId() == R.id.activity_reward_reconnect) {
            showLoadingState();
            awaitingLoad = true;
            getSupportLoaderManager().restartLoader(ACTION_REWARD_LOADER_ID, null, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so the card id and points survive recreation;
        // item_point falls back to 0 when the intent lacks it.
        if (savedInstanceState != null) {
            itemId = savedInstanceState.getString("item_id");
            userPoints = savedInstanceState.getInt("item_point");
        } else {
            Intent intent = getIntent();
            itemId = intent.getStringExtra("item_id");
            userPoints = intent.getIntExtra("item_point", 0);
        }
        setContentView(R.layout.activity_reward);

        //Form
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_code, null);
        thaiIdField = dialogView.findViewById(R.id.thaiid);
        creditFirst = dialogView.findViewById(R.id.credit_first);
        creditSecond = dialogView.findViewById(R.id.credit_second);
        creditThird = dialogView.findViewById(R.id.credit_third);

        passIcon = dialogView.findViewById(R.id.ic_credit_pass);
        // Starts invisible; the same icon is handed to each credit field watcher below.
        passIcon.setVisibility(View.INVISIBLE);

        thaiIdField.addTextChangedListener(new MaskedInputWatcher(thaiIdField));
        creditSecond.addTextChangedListener(new AutoAdvanceTextWatcher(creditSecond, this, 2, false, creditFirst, creditSecond, creditThird, passIcon));
        creditFirst.addTextChangedListener(new AutoAdvanceTextWatcher(creditFirst, this, 4, true, creditFirst, creditSecond, creditThird, passIcon));
        creditThird.addTextChangedListener(new AutoAdvanceTextWatcher(creditThird, this, 4, false, creditFirst, creditSecond, creditThird, passIcon));
        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        contentView = findViewById(R.id.content);
        rewardList = findViewById(R.id.list_reward);
        progressBar = findViewById(R.id.activity_reward_progress);
        messageText = findViewById(R.id.activity_reward_msg);
        reconnectButton = findViewById(R.id.activity_reward_reconnect);
        emptyImage = findViewById(R.id.nocontent_image);
        emptyText = findViewById(R.id.nocontent_text);
        WebView webviewReward = findViewById(R.id.webview);

        reconnectButton.setOnClickListener(this);
        Spinner spinner = findViewById(R.id.spinner);
        RewardFilterAdapter adapter = new RewardFilterAdapter(this);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new RewardSpinnerListener(this));
        // Without a card id nothing is loaded and the views keep their layout defaults.
        if (null != itemId) {
            showLoadingState();
            awaitingLoad = true;
            getSupportLoaderManager().initLoader(ACTION_REWARD_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle extras) {
        // Each load is tied to the current itemId; a restart builds a fresh DetailLoader with it.
        return new DetailLoader(this, itemId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Treats the delivered data as an ArrayList; null passes through and sends onLoadResult to
        // the retry state.
        onLoadResult(loader, (ArrayList) data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no entries of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation just finishes this activity; the transition set right after finish()
        // applies to this exit.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permission[], int[] grantResult) {
        // 1247 matches the request made in showRedeemResult; on grant it saves the receiptView and
        // code stored there, on refusal it only shows a toast.
        if (requestCode == 1247) {
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
                CardUtils.saveViewAsImage(this, contentView, receiptView, getString(R.string.savereceipt), itemId, StringConcat.finish(StringConcat.builder("Saved an image for transaction "), code, "(used points)"));
            } else {
                CardUtils.showToast("For save image please enable storage permission", this);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // item_id is written only when known while item_point is always written, so a restore with
        // no id yields null and skips loading.
        if (itemId != null) {
            outState.putString("item_id", itemId);
        }
        outState.putInt("item_point", userPoints);
        super.onSaveInstanceState(outState);
    }

    // Builds the card thumbnail URL for the screen density, with the card level appended when one is set.
    static String cardImageUrl(RewardActivity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        Cursor cursor = activity.getContentResolver().query(CardProvider.cardsUri,
                new String[]{"level_id", "img_update", "name", "status", "card_type", "thumb_id", "unread_feeds",
                        "card_id", "card_description", "pin", "created", "expire_date", "nears"}, "card_id like ?",
                new String[]{activity.itemId}, null);
        // Reads the first matching row; of the long projection only level_id, thumb_id and
        // img_update are used.
        cursor.moveToFirst();
        String levelId = cursor.getString(cursor.getColumnIndex("level_id"));
        String thumbId = cursor.getString(cursor.getColumnIndex("thumb_id"));
        String imgUpdate = cursor.getString(cursor.getColumnIndex("img_update"));
        cursor.close();
        StringBuilder builder = new StringBuilder();
        StringConcat.append(builder, ServerUrls.cardImageBase, thumbId, "/");
        // Density is truncated to an int: for thumb t1, density 2.75 and img_update 99 the URL
        // ends in t1/2/99.
        String url = builder.append((int) density).append("/").append(imgUpdate).toString();
        // The level is appended only when it is non-empty and not "0": level 3 gives
        // ...t1/2/99?level=3, level 0 leaves ...t1/2/99.
        return levelId != null && !levelId.isEmpty() && !levelId.contentEquals("0") ? StringConcat.join(url, "?level=", levelId) : url;
    }

    public void showWaiting() {
        try {
            waitingDialog = new ProgressDialog(this);
            waitingDialog.setMessage(getString(R.string.MSG_WAITING));
            waitingDialog.setIndeterminate(true);
            waitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so only hideWaiting removes it; any exception while building or
            // showing it is caught and ignored.
            waitingDialog.setCancelable(false);
            waitingDialog.show();
        } catch (Exception e) {
        }
    }

    public void hideWaiting() {
        // Does nothing when showWaiting never created a dialog; dismiss errors are caught so
        // closing cannot crash the activity.
        if (waitingDialog != null) {
            try {
                waitingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
    }

    final void showRedeemResult(int price, boolean result, String code, Drawable bookmark, String couponName, String cardName) {
        String title_dialog;
        String messageOuter;
        String btn;
        int time = (int) (System.currentTimeMillis() / 1000);
        if (result) {
            title_dialog = getResources().getString(R.string.activity_coupon_alert_use_point_successful_title);
            messageOuter = getResources().getString(R.string.activity_coupon_alert_use_point_successful_msg);
            // Only a successful spend sends the updatepoint broadcast.
            CardUtils.sendBroadcast(this, "updatepoint");

            // Inflated without a parent; it is filled here and handed to saveViewAsImage rather
            // than added to this screen's layout.
            View view = LayoutInflater.from(this).inflate(R.layout.reward_used, null);
            ImageView logo = view.findViewById(R.id.coupon_image);
            logo.setImageDrawable(bookmark);
            ImageView logoUsage = view.findViewById(R.id.item_cards_image);
            TextView couponText = view.findViewById(R.id.coupon_name);
            TextView cardText = view.findViewById(R.id.card_name);
            TextView codeText = view.findViewById(R.id.coupon_code);
            TextView usernameText = view.findViewById(R.id.coupon_username);
            TextView successText = view.findViewById(R.id.coupon_success);
            TextView dateText = view.findViewById(R.id.coupon_date);
            float textSize = getResources().getDisplayMetrics().density;
            logoUsage.setImageBitmap(bitmap);
            couponText.setText(couponName);
            cardText.setText(cardName);
            codeText.setText("CODE: " + code);
            successText.setText(getString(R.string.used_point_slip, CardUtils.formatNumber(this, price)));
            usernameText.setText(CardUtils.getUsername(this));
            dateText.setText(CardUtils.formatDateTime(time, getResources().getConfiguration().locale));
            // From Android M storage access is granted at run time: if granted the receipt is
            // saved now, in the rationale case a settings snackbar is shown without saving,
            // otherwise the receipt and code are stored and permission is requested with code
            // 1247. Below M the save happens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    CardUtils.saveViewAsImage(this, contentView, view, getString(R.string.savereceipt), itemId, StringConcat.join("Saved an image for transaction ", code, "(used points)"));
                } else if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    CardUtils.showSettingsSnackbar(this.findViewById(R.id.content), "For save image please enable storage permission", this);
                } else {
                    this.receiptView = view;
                    this.code = code;
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1247);
                }
            } else {
                CardUtils.saveViewAsImage(this, contentView, view, getString(R.string.savereceipt), itemId, StringConcat.join("Saved an image for transaction ", code, "(used points)"));
            }
            // The message resource has a format slot; a known code fills it with an HTML line,
            // otherwise a single space fills it.
            if (code != null) {
                messageOuter = String.format(messageOuter, StringConcat.join("<br>\n<p><b>Code: </b><b>", code, "<b></p>"));
            } else {
                messageOuter = String.format(messageOuter, " ");
            }
            btn = getResources().getString(R.string.done);
        } else {
            title_dialog = getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_title);
            messageOuter = getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_msg);
            btn = getResources().getString(R.string.cancel);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(RewardActivity.this);
        builder.setTitle(title_dialog);

        // HTML parsing depends only on whether code is null, not on result, so a failure message
        // with a code also goes through fromHtml.
        if (code != null) {
            builder.setMessage(Html.fromHtml(messageOuter));
        } else {
            builder.setMessage(messageOuter);
        }

        // Non-cancelable, so the dialog ends only through its button.
        builder.setCancelable(false).setPositiveButton(btn, new RewardDialogDismissListener(this));
        builder.create().show();
    }

    public void confirmUsePoint(int price, String headIcon, String headName, String body, String expire, String code, Drawable bookmark) {
        // A price equal to the balance is allowed: with 100 points a price of 100 proceeds, while
        // 101 shows the not-enough-points message.
        if (price > userPoints) {
            CardUtils.showMessageDialog(getString(R.string.not_enough_point), this);
        } else {
            // The pending reward is stored before the dialog opens, since its yes and no listeners
            // only get this activity.
            pendingUse = new RewardImageTarget(this, price, headIcon, headName, this, expire, code, bookmark);

            String message = getString(R.string.confirm_use_point_alert, price, body);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.yes), new RewardRetryListener(this))
                    .setNegativeButton(getString(android.R.string.no), new RewardDialogIgnoreListener(this))
                    .show();
        }
    }

    public void onLoadResult(Loader result, ArrayList items) {
        if (awaitingLoad) {
            awaitingLoad = false;
            if (items != null) {
                // The list state is set first and then replaced by the empty state when there are
                // no items.
                showListState();
                if (items.size() == 0) {
                    showEmptyState();
                } else {
                    // For itemId OL171 the adapter's fifth argument is true and every other card
                    // gets false; both also get the self-redeem flag and the balance.
                    if (itemId.contentEquals("OL171")) {
                        rewardAdapter = new RewardAdapter(this, items, this, hasSelfRedeem(), true, userPoints);
                    } else {
                        rewardAdapter = new RewardAdapter(this, items, this, hasSelfRedeem(), false, userPoints);
                    }

                    rewardList.setAdapter(rewardAdapter);
                }
            } else {
                // Null data means a failed load: everything is hidden, then the retry image,
                // message and reconnect button are shown while the empty text stays hidden.
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                rewardList.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.reward_tryagain);
                messageText.setVisibility(View.VISIBLE);
                reconnectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void confirmUseItem(Reward reward, Drawable bookmark) {
        // pointAmount is negated, so a stored -50 becomes a price of 50 before the balance check;
        // the reward name becomes the body shown in the confirmation text.
        confirmUsePoint(reward.pointAmount * -1, reward.rewardId, reward.cardId, reward.name, reward.name, reward.cardName, bookmark);
    }

}
