/*
 * Shows a single coupon from the local coupon-feed table and lets the user redeem it, either by
 * scanning a code or by showing a QR code. onCreate first handles a login link or a missing
 * account token. It then parses any deep link, which may be a coupon, point-ticket, card,
 * private-card or credits code. Next it resolves which coupon row to show by feed id or source id,
 * and either renders that row at once or starts a GetCouponsTask through the retained
 * TaskFragment. Every task reports back through onResult, and handleResponse dispatches on the
 * bundle's "task" key to reload the row, list usage history, show the QR code or open dialogs. The
 * fields feedId, sourceId and cardId are shared state that several methods read and overwrite.
 * loadCouponDetails also sets used, couponExpired, detail and cardName, which confirmUse and
 * showUsedDialog depend on later.
 */
package com.synera.cards.client;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.AddPointTicketTask;
import com.synera.cards.client.tasks.CouponUsageTask;
import com.synera.cards.client.tasks.GetCouponsTask;
import com.synera.cards.client.tasks.SubscribePrivateCardTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.QrCodeUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.RoundedTransformation;
import com.synera.cards.megold.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background tasks report here through the TaskCallback methods. The
 * DialogInterface.OnClickListener side lets a dialog close the screen: the failed point-ticket
 * dialog passes this activity as its listener, and onClick finishes it.
 */
public class CouponActivity extends AppCompatActivity implements TaskCallback, DialogInterface.OnClickListener {
    // Grayscale color matrix
    private static final float[] colorMatrix = {
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0.3f, 0.3f, 0.33f, 0, 0,
            0, 0, 0, 1, 0
    };
    /**
     * Built once and shared by every instance; loadCouponImage applies it when the coupon should
     * look inactive. All three colour rows use the same weights, so the three output channels are
     * equal and alpha passes through unchanged. For example, pure red (255, 0, 0) becomes about
     * (76, 76, 76).
     */
    private static final ColorFilter grayFilter = new ColorMatrixColorFilter(colorMatrix);
    ImageView feedImage;
    ImageView statusImage;
    private TextView msgText;
    Button reconnectButton;
    View progressView;
    TextView detailView;
    private ImageView shadowImage;
    Context context;
    private ImageView qrImage;
    private TextView expiredLabel;
    private TextView validDateText;
    private TextView expireText;
    private TextView receivedLabel;
    private TextView limitText;
    private TextView totalText;
    private TextView availableText;
    private TextView availableLabel;
    private TextView couponCount;
    private TextView usableDateLabel;
    private TextView usableDateText;
    private View dataLayout, dataLayout1;
    private LinearLayout usageList;
    private TextView usageTitle;
    /**
     * Key of the coupon row in the coupon-feed table. It stays null until it comes from saved
     * state or the intent, or until findCouponFeed, the lookup in onCreate or loadFromIntent
     * resolves it. loadFromIntent can reset it to null.
     */
    String feedId = null;
    String cardId = null;
    /**
     * Coupon id shared by feed rows of the same coupon. It is matched against the id inside a
     * scanned code and written into the QR payload.
     */
    String sourceId = null;
    private String detail = null;
    private String cardName = null;
    TaskFragment taskFragment;
    private ContentResolver resolver;
    BroadcastReceiver receiver;
    /**
     * Set from the row status ("U") in loadCouponDetails and lowered to true when the available
     * count reaches zero after a use. confirmUse reads it, so a row must have been loaded first.
     */
    Boolean used;
    private Boolean couponExpired;
    String imageUrl;
    private View receiptView;
    private String couponCode;
    /**
     * When null, showUsedDialog loads the card thumbnail from buildThumbUrl instead of using this
     * bitmap.
     */
    Bitmap feedBitmap;

    /**
     * The value "show" from the "showusage" extra makes loadFromIntent draw the used look when the
     * intent has no link data.
     */
    private String showUsage = null;
    private Button verifyButton;
    /**
     * Gate for showVerifyingDialog. It is cleared when a UseCoupon response arrives.
     */
    boolean verifying = false;
    private View reconnectPane;
    private View contentView;
    /**
     * Static, so one spinner is shared by all instances of this screen; dismissProgress and
     * showVerifyingDialog check this same reference.
     */
    public static ProgressDialog progressDialog;
    private AlertDialog dialog;
    boolean pendingRetry = false;
    /**
     * The launch intent, kept so loadFromIntent can read its link data again after each reload.
     */
    Intent intent;

    /**
     * Finds a feed row after a fetch. When sourceId is set it searches by source id, even if
     * feedId is also set; otherwise it searches by feedId. If feedId is already known, any first
     * row counts as found and feedId is left as it is. Otherwise the first active ("A"), unexpired
     * row wins, and failing that, the row with the newest "created". Example: if two rows are both
     * expired, one created at 100 and one at 200, feedId becomes the row created at 200. The
     * method returns false when neither id is set or nothing matches.
     */
    private boolean findCouponFeed() {
        Cursor couponsDB = null;
        final String[] projection = {"feed_id", "expired", "status", "created", "begin_date"};
        if (sourceId != null) {
            couponsDB = resolver.query(CardProvider.couponFeedsUri, projection,
                    "source_id like ? ",
                    new String[]{sourceId}, null);
        } else if (feedId != null) {
            couponsDB = resolver.query(CardProvider.couponFeedsUri, projection,
                    "feed_id like ? ",
                    new String[]{feedId}, null);
        }
        boolean found = false;
        String fallbackFeedId = null;
        // Starting at 0 means a row whose "created" is 0 or negative can never become the
        // fallback.
        long latestCreated = 0;
        if (couponsDB != null) {
            for (int i = 0, len = couponsDB.getCount(); i < len; i++) {
                couponsDB.moveToNext();
                if (feedId != null) {
                    found = true;
                    break;
                }
                long expired = couponsDB.getLong(couponsDB.getColumnIndex("expired"));
                String status = couponsDB.getString(couponsDB.getColumnIndex("status"));
                if (!isExpired(expired) && status.contentEquals("A")) {
                    feedId = couponsDB.getString(couponsDB.getColumnIndex("feed_id"));
                    found = true;
                    break;
                }
                long created = couponsDB.getLong(couponsDB.getColumnIndex("created"));
                if (created > latestCreated) {
                    fallbackFeedId = couponsDB.getString(couponsDB.getColumnIndex("feed_id"));
                    latestCreated = created;
                }
            }
            // The fallback is used only when no active, unexpired row turned up during the scan.
            if (!found && fallbackFeedId != null) {
                feedId = fallbackFeedId;
                found = true;
            }
        }
        if (couponsDB != null) {
            couponsDB.close();
        }
        return found;
    }

    /**
     * Switches the screen to the loading state: coupon content hidden, spinner and message shown
     * inside the reconnect pane, retry button hidden. fetchCard calls it unless it runs silently.
     */
    final void showProgress() {
        dataLayout.setVisibility(View.GONE);
        shadowImage.setVisibility(View.GONE);
        feedImage.setVisibility(View.GONE);
        statusImage.setVisibility(View.GONE);

        progressView.setVisibility(View.VISIBLE);
        msgText.setVisibility(View.VISIBLE);

        reconnectButton.setVisibility(View.GONE);

        reconnectPane.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of showProgress; it also makes the outer content view visible. It ends with the
     * same view states as showDataView.
     */
    private void hideProgress() {
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);

        reconnectButton.setVisibility(View.GONE);

        dataLayout.setVisibility(View.VISIBLE);
        shadowImage.setVisibility(View.VISIBLE);
        feedImage.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);

        reconnectPane.setVisibility(View.GONE);
    }

    /**
     * The scanner's answer arrives in onActivityResult, which reads the "result" extra of the
     * returned intent.
     */
    final void openScanner() {
        Intent intent = new Intent(this, QrScannerActivity.class);
        startActivityForResult(intent, 0x5A);
    }

    /**
     * Asks for the usage history of the current feed row; the "getcouponusage" branch of
     * handleResponse fills the list. Nothing is sent when feedId is null or the task fragment is
     * missing.
     */
    private void refreshCoupon() {
        Bundle data = new Bundle();
        if (feedId != null) {
            data.putString("coupon_id", feedId);
            CouponUsageTask task = new CouponUsageTask(this, this);
            if (taskFragment != null) {
                taskFragment.execute(data, task);
            }
        }
    }// end of refreshCoupon method

    /**
     * Fills the date, available and total fields from the Bounds returned by loadCouponDetails.
     * The count badge is hidden for 0 or 1 available, shows the number for 2 to 9, and shows "9+"
     * from 10 up; for example, 12 available shows "9+". Nothing changes when no row was found.
     */
    final void showCouponInfo() {
        Bounds bounds = loadCouponDetails();
        if (bounds != null) {
            // bounds.top carries the begin date and bounds.left the expiry, both as epoch seconds
            // formatted in the device locale.
            validDateText.setText(CardUtils.formatDateTime(bounds.top, getResources().getConfiguration().locale));
            expireText.setText(CardUtils.formatDateTime(bounds.left, getResources().getConfiguration().locale));
            availableText.setText(String.valueOf(bounds.bottom));
            if (bounds.bottom <= 1) {
                couponCount.setVisibility(View.GONE);
            } else {
                couponCount.setVisibility(View.VISIBLE);
                if (bounds.bottom < 10) {
                    couponCount.setText(String.valueOf(bounds.bottom));
                } else {
                    couponCount.setText(Html.fromHtml("9+"));
                }
            }
            totalText.setText(String.valueOf(bounds.right));
        }
    }

    /**
     * Shows the coupon content and hides the spinner, message, retry button and reconnect pane. It
     * leaves the views in the same state as hideProgress.
     */
    private void showDataView() {
        contentView.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.VISIBLE);
        shadowImage.setVisibility(View.VISIBLE);
        feedImage.setVisibility(View.VISIBLE);
        statusImage.setVisibility(View.VISIBLE);

        progressView.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);
        reconnectButton.setVisibility(View.GONE);

        reconnectPane.setVisibility(View.GONE);
    }

    /**
     * Builds the card-thumbnail address from the first card row for cardId, which it assumes
     * exists: base URL + thumb_id + "/" + whole-number density + "/" + img_update. The density is
     * truncated, so 2.75 gives "2". "?level=" plus the level id is appended unless the level is
     * null, empty or "0".
     */
    private String buildThumbUrl() {
        final float density = getResources().getDisplayMetrics().density;
        Cursor cardsDB = resolver.query(CardProvider.cardsUri,
                new String[]{"level_id",
                        "img_update", "name", "status", "card_type", "thumb_id", "unread_feeds",
                        "card_id", "card_description", "pin", "created", "expire_date", "nears"},
                "card_id like ?",
                new String[]{cardId},
                null
        );
        cardsDB.moveToFirst();
        String level = cardsDB.getString(cardsDB.getColumnIndex("level_id"));
        String thumbId = cardsDB.getString(cardsDB.getColumnIndex("thumb_id"));
        String updated = cardsDB.getString(cardsDB.getColumnIndex("img_update"));
        cardsDB.close();

        String thumbUrl = new StringBuilder().append(ServerUrls.baseUrl).append(thumbId).append("/").append(String.valueOf((int) density))
                .append("/")
                .append(updated)
                .toString();
        if (level == null || level.isEmpty() || level.contentEquals("0")) {
            return thumbUrl;
        }
        return thumbUrl + "?level=" + level;
    }

    /**
     * Reads the card's type_coupon, the value that decides how a coupon is redeemed in
     * setupVerifyButton and loadCouponDetails. It returns 0 when no card row matches.
     */
    private int getCouponType() {
        Cursor cursor = resolver.query(CardProvider.cardsUri,
                new String[]{"type_coupon"}, "card_id like ? ",
                new String[]{cardId}, null
        );
        int type_coupon = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            type_coupon = cursor.getInt(0);
        }
        if (cursor != null) cursor.close();
        return type_coupon;
    }

    /**
     * Turns the verify button on for a usable coupon according to the card's coupon type. Types
     * below 3 hide the QR image. Types 0 and 3 hide the button. Types 1 and 4 get a
     * CouponClickListener; every other type, including 2 and anything above 4, gets a
     * CouponRedeemListener.
     */
    private void setupVerifyButton() {
        verifyButton.setEnabled(true);
        verifyButton.setText(R.string.activity_use_coupon);
        int type = getCouponType();
        if (type < 3)
            setQrVisible(true);
        if (type == 0 || type == 3) {
            verifyButton.setVisibility(View.GONE);
        } else {
            verifyButton.setVisibility(View.VISIBLE);
            Resources resources = getResources();
            Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.btn_item_default, null);
            // setBackground exists only from API 16, so older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                verifyButton.setBackgroundDrawable(drawable);
            } else {
                verifyButton.setBackground(drawable);
            }
            if (type == 1 || type == 4) {
                verifyButton.setOnClickListener(new CouponClickListener(this));
            } else
                verifyButton.setOnClickListener(new CouponRedeemListener(this));
        }
    }

    /**
     * Loads the feed row for feedId, fills the detail, usable-day and limit views, and sets
     * sourceId, detail, cardName, used and couponExpired. The status marker is chosen in a fixed
     * order: limited and unused, then expiring soon and unused, then used, then expired, then new
     * or no marker. It returns Bounds with left = expiry, top = begin date, bottom = available
     * count and right = total. It returns null when feedId is null or no row matches.
     */
    final Bounds loadCouponDetails() {
        if (feedId != null) {
            Cursor cursor = resolver.query(CardProvider.couponFeedsUri,
                    new String[]{"created", "expired",
                            "image_url", "detail", "status",
                            "source_id", "used", "limited", "useflag", "limit_no", "begin_date", "total", "avaiable"},
                    "feed_id like ? ",
                    new String[]{feedId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                Bounds bounds = null;
                cursor.moveToFirst();
                bounds = new Bounds(this);
                sourceId = cursor.getString(cursor.getColumnIndex("source_id"));
                detail = cursor.getString(cursor.getColumnIndex("detail"));
                cardName = getCardName(cardId);
                int created = cursor.getInt(cursor.getColumnIndex("created"));
                int expired = cursor.getInt(cursor.getColumnIndex("expired"));
                int begin_date = cursor.getInt(cursor.getColumnIndex("begin_date"));

                int total = cursor.getInt(cursor.getColumnIndex("total"));
                int available = cursor.getInt(cursor.getColumnIndex("avaiable"));

                boolean limited = cursor.getInt(cursor.getColumnIndex("limited")) == 1;

                // Turns newlines into <br /> so that line breaks survive Html.fromHtml.
                String newDetail = detail.replace("\n", "<br />");

                Spanned body = Html.fromHtml(newDetail);
                SpannableString s = new SpannableString(body);
                // Adds clickable web, email, phone and map links on top of the HTML spans before
                // the text is shown.
                Linkify.addLinks(s, Linkify.ALL);
                @SuppressWarnings("unused") String content = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, maximum-scale=1.0 \" /><style type=\"text/css\">a{color:#141414;}img{max-width:100% !important;height:auto;}body{padding:2em;font-size:0.95em;line-height:1.4em;margin:0;padding:0;border:0;word-wrap: break-word;background:#fff;color:#141414;padding-left:5px;padding-right:5px;display:block;}\n div {max-width:100% !important;}\n.youtube, .mvio{position:relative;padding-bottom:56%;height:0 !important;width: auto !important;padding-top:1px;overflow:hidden;}object, iframe, embed{position:absolute;top:3%;left:3%;width:90%;height:90%;}</style></head><body><div style='width:100%;height:auto;'>" + Html.toHtml(s) + "</div></body></html>";
                detailView.setText(s);
                used = cursor.getString(cursor.getColumnIndex("status")).equals("U");
                couponExpired = false;

                // useflag is a weekday bitmask: bit 0 is Monday and bit 6 is Sunday. 0x7f (all
                // seven bits) shows "every day", 0x60 (Saturday and Sunday) shows "weekend", and
                // 0x1f (Monday to Friday) shows "weekday". Any other value joins the day names
                // from Monday to Sunday, so 0x05 gives Monday then Wednesday, and 0 leaves the
                // text empty.
                int useFlag = cursor.getInt(cursor.getColumnIndex("useflag"));
                String usableDate = "";
                switch (useFlag) {
                    case 0x7f:
                        usableDate = getString(R.string.date_everyday);
                        break;
                    case 0x60:
                        usableDate = getString(R.string.date_weekend);
                        break;
                    case 0x1f:
                        usableDate = getString(R.string.date_weekday);
                        break;
                    default:
                        if ((useFlag & 0x01) == 0x01) {
                            usableDate += getString(R.string.days_mon);
                        }
                        if ((useFlag & 0x02) == 0x02) {
                            usableDate += getString(R.string.days_tue);
                        }
                        if ((useFlag & 0x04) == 0x04) {
                            usableDate += getString(R.string.days_wed);
                        }
                        if ((useFlag & 0x08) == 0x08) {
                            usableDate += getString(R.string.days_thu);
                        }
                        if ((useFlag & 0x10) == 0x10) {
                            usableDate += getString(R.string.days_fri);
                        }
                        if ((useFlag & 0x20) == 0x20) {
                            usableDate += getString(R.string.days_sat);
                        }
                        if ((useFlag & 0x40) == 0x40) {
                            usableDate += getString(R.string.days_sun);
                        }
                }
                usableDateText.setText(usableDate);
                // A limit_no of 0 means no limit; any other value is inserted into the limit
                // string.
                int limit = cursor.getInt(cursor.getColumnIndex("limit_no"));
                limitText.setText(limit == 0
                        ? getString(R.string.limit_nolimit)
                        : getString(R.string.limit_limit, String.valueOf(limit)));

                // Epoch seconds, the unit used by the stored created and expired values.
                long t = System.currentTimeMillis() / 1000;

                Calendar dateCalender = Calendar.getInstance();
                int day = (dateCalender.get(Calendar.DAY_OF_WEEK));
                // Bit index of today in useflag: Monday = 0 ... Sunday = 6
                day = (day + 5) % 7;
                // Calendar counts Sunday as 1 through Saturday as 7, so (day + 5) % 7 maps Monday
                // (2) to 0 and Sunday (1) to 6. On a Wednesday (4) the index is 2 and d is 4, so a
                // useflag of 0x05 leaves daylimited false, while 0x03 makes it true.
                int d = (int) Math.pow(2, day);
                boolean daylimited = !((useFlag & d) == d);
                // When today is not a usable day, the QR image and its layout are hidden.
                if (daylimited)
                    setQrVisible(true);

                // Available count and label turn red when the row is flagged as limited, and stay
                // grey (0x757575) otherwise.
                if (limited) {
                    availableText.setTextColor(Color.RED);
                    availableLabel.setTextColor(Color.RED);
                } else {
                    availableText.setTextColor(Color.argb(0xff, 0x75, 0x75, 0x75));
                    availableLabel.setTextColor(Color.argb(0xff, 0x75, 0x75, 0x75));
                }

                if (!used && limited) {
                    statusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_limited_coupon, null));
                    loadCouponImage(cursor.getString(cursor.getColumnIndex("image_url")), true);
                    setQrVisible(true);
                } else if (isExpiringSoon(expired) && !used) {
                    statusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_expiring_coupon, null));
                    loadCouponImage(cursor.getString(cursor.getColumnIndex("image_url")), false);
                    setupVerifyButton();
                    setQrVisible(false);
                    showBlankQr(this.feedId);
                } else if (used) {
                    statusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_used_coupon, null));
                    loadCouponImage(cursor.getString(cursor.getColumnIndex("image_url")), true);
                    setQrVisible(true);
                } else if (isExpired(expired)) {
                    couponExpired = true;
                    statusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_expired_coupon, null));
                    loadCouponImage(cursor.getString(cursor.getColumnIndex("image_url")), true);
                    setQrVisible(true);
                } else {
                    // The "new" marker appears only within 86400 seconds (24 hours) of the created
                    // time.
                    boolean isNew = t < (created + 86400L);
                    if (isNew) {
                        statusImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_new_coupon, null));
                    } else {
                        statusImage.setVisibility(View.GONE);
                        statusImage.setImageBitmap(null);
                    }
                    loadCouponImage(cursor.getString(cursor.getColumnIndex("image_url")), false);
                    setupVerifyButton();
                    // Coupon types 3 and above are redeemed by showing a QR code; lower types hide
                    // it.
                    if (getCouponType() >= 3) {
                        setQrVisible(false);
                        showBlankQr(feedId);
                    } else {
                        setQrVisible(true);
                    }
                }

                // Runs after the branch above, so it can disable and relabel a button that
                // setupVerifyButton just armed.
                updateStatusViews(couponExpired, used, isExpiringSoon(expired), limited, daylimited);

                // Runs after the status checks, so a missing expiry changes only the displayed
                // date. Example: created 1,000,000 with expired 0 shows an expiry of 32,557,600,
                // which is 365.25 days later.
                if (created > 0 && expired <= 0) {
                    expired = (created + 31557600);  // 1 year
                }
                bounds.left = expired;
                bounds.top = begin_date;
                bounds.bottom = available;
                bounds.right = total;
                return bounds;
            }
        }
        return null;
    }

    /**
     * Handles a scanned code whenever the returned intent carries extras. Only values that start
     * with the fixed coupon-link prefix and name the same coupon as sourceId go on to confirmUse,
     * with the scheme stripped; anything else shows a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                String qrValue = extras.getString("result");
                if (qrValue.startsWith("ldcd://ybatqbpneq:UC")) {
                    qrValue = qrValue.replace("ldcd://", "");
                    String[] parts = qrValue.split(":");
                    // After the scheme is removed, field 3 is the coupon id. Parsing it as an
                    // Integer drops leading zeros, so "0042" compares as "42".
                    Integer id = Integer.valueOf(parts[3]);
                    String codeID = String.valueOf(id);
                    if (codeID.contentEquals(sourceId)) {
                        confirmUse(qrValue, 1);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.activity_coupon_alert_incorrect_coupon), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.activity_coupon_alert_incorrect_coupon), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so that the slide animation applies to the closing
        // transition.
        overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Order matters here. A login link is handled before the token check, and saved state is read
     * before the intent extras. Every view must be bound before the first lookup, because
     * loadFromIntent and fetchCard update those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        final String token = CardRepository.getAccountToken(this);
        boolean goToList = false;
        intent = getIntent();
        if (intent != null) {
            Uri open = intent.getData();
            if (open != null) {
                String input = open.toString().replace("LI:", "LI/");
                open = Uri.parse(input);
                String url = open.toString();
                if (open.getHost().contentEquals("LI")) {
                    AccountManager manager = AccountManager.get(this);
                    Account clients[] = manager.getAccountsByType(getResources().getString(R.string.account_type));
                    // With an account already on the device, the link opens the card list, or the
                    // card home in debug-shop mode. Without one, it opens login with the username
                    // prefilled. goToList then skips the rest of onCreate.
                    if (clients.length > 0) {
                        if (!CardUtils.isDebugShop(this)) {
                            Intent intent = new Intent(this, MycardsActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            goToCardHome();
                        }
                    } else {
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra(LoginActivity.usernameExtra, open.getPath().substring(1));
                        startActivity(intent);
                        finish();
                    }
                    goToList = true;
                }
            }
        }

        if (!goToList) {
            // A token that is null or shorter than five characters counts as signed out; the
            // screen hands over to WelcomeActivity and stops.
            if (token == null || token.length() < 5) {
                CardUtils.showToast("You are not signed in.", this);
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
                finish();
                return;
            }
            resolver = getContentResolver();

            FragmentManager fm = getSupportFragmentManager();
            // Looked up by the "task" tag so that a recreated activity reuses the existing
            // fragment instead of adding a second one.
            taskFragment = (TaskFragment) fm.findFragmentByTag("task");
            if (taskFragment == null) {
                taskFragment = new TaskFragment();
                fm.beginTransaction().add(taskFragment, "task").commit();
            }

            setContentView(R.layout.activity_coupon);
            Toolbar mToolbar = (Toolbar) findViewById(R.id.mToolbar);
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Saved state wins over the launch intent, so a recreated screen keeps the row it had
            // already resolved.
            if (feedId == null) {
                if (savedInstanceState != null) {
                    feedId = savedInstanceState.getString("feedid");
                    sourceId = savedInstanceState.getString("sourceid");
                    cardId = savedInstanceState.getString("cardid");
                } else {
                    Intent intent = getIntent();
                    feedId = intent.getStringExtra("feedid");
                    sourceId = intent.getStringExtra("sourceid");
                    cardId = intent.getStringExtra("cardid");

                    if (feedId == null) {
                        Uri deepLink = intent.getData();
                        if (deepLink != null) {
                            String schemeStr = getString(R.string.default_scheme);
                            String QR_CODE = deepLink.toString().replace("ldcd://", "");
                            if (QR_CODE.startsWith(schemeStr)) {
                                QR_CODE = QR_CODE.replace(schemeStr, "").replace("://", "");
                            }
                            // An empty or one-character code sends the user to the card home in
                            // debug-shop mode, or to the card list otherwise.
                            if (QR_CODE.length() <= 1) {
                                if (CardUtils.isDebugShop(this)) {
                                    goToCardHome();
                                } else {
                                    goToMycards();
                                }
                            } else {

                                try {
                                    // Adds the tag when it is missing so that parts[1] is always
                                    // the type. For example, "UC:O12:34" becomes
                                    // "<tag>:UC:O12:34", which gives cardId "OL12" (the first
                                    // character of "O12" is dropped) and sourceId "34".
                                    if (!QR_CODE.contains("ybatqbpneq")) {
                                        QR_CODE = "ybatqbpneq:" + QR_CODE;
                                    }
                                    String[] parts = QR_CODE.split(":");
                                    if (parts[1].equals("UC")) {
                                        Integer id = Integer.valueOf(parts[3]);
                                        sourceId = String.valueOf(id);
                                        Integer cardID = Integer.valueOf(parts[2].substring(1));
                                        cardId = "OL" + String.valueOf(cardID);
                                    } else if (parts[1].equals("TK")) {
                                        String serial = parts[2];
                                        AddPointTicketTask task = new AddPointTicketTask(this, this);
                                        Bundle data = new Bundle();
                                        data.putString("serial", serial);
                                        data.putString("cardId", null);

                                        if (taskFragment != null) {
                                            taskFragment.execute(data, task);
                                        }
                                    } else if (parts[1].equals("MC")) {
                                        int realCardId = Integer.valueOf(parts[2].substring(1));
                                        intent = new Intent(this, CardHomeActivity.class);
                                        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.putExtra("card_id", "OL" + String.valueOf(realCardId));
                                        intent.putExtra("tab_id", 9);
                                        intent.putExtra("argverify", true);
                                        startActivity(intent);
                                        finish();
                                    } else if (parts[1].equals("PC")) {
                                        Integer realId = Integer.valueOf(parts[2].substring(1));
                                        String valueId = "OL" + realId;
                                        String otp = parts[5];
                                        SubscribePrivateCardTask task = new SubscribePrivateCardTask(this, this);
                                        Bundle data = new Bundle();
                                        data.putString("CardID", valueId);
                                        data.putString("otp", otp);
                                        CardUtils.setCardId(this, valueId);
                                        if (taskFragment != null) {
                                            taskFragment.execute(data, task);
                                        }
                                    } else if (parts[1].equals("UD")) {
                                        CreditsActivity.active = true;
                                        Integer realCardId = Integer.valueOf(parts[2].substring(1));
                                        String valueId = "OL" + realCardId;
                                        String cdId = parts[3];
                                        Intent intent1 = new Intent(context, CreditsActivity.class);
                                        intent1.putExtra("cardid", valueId);
                                        intent1.putExtra("cdid", cdId);
                                        intent1.putExtra("code", deepLink);
                                        context.startActivity(intent1);
                                        finish();
                                    }
                                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                                    // A link with too few parts or a non-numeric id is treated like an empty
                                    // one.
                                    if (CardUtils.isDebugShop(this)) {
                                        goToCardHome();
                                    } else {
                                        goToMycards();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Kept from an earlier pass if already set; otherwise taken from the "showusage"
            // extra.
            if (showUsage == null) {
                showUsage = getIntent().getStringExtra("showusage");
            }

            dataLayout = findViewById(R.id.coupon_data_layout);
            dataLayout1 = findViewById(R.id.coupon_data_layout1);
            usableDateText = (TextView) findViewById(R.id.usable_date);
            usableDateLabel = (TextView) findViewById(R.id.usable_date_label);
            limitText = (TextView) findViewById(R.id.limit);
            reconnectPane = findViewById(R.id.reconnect_pane);

            feedImage = (ImageView) findViewById(R.id.item_feed_image);
            statusImage = (ImageView) findViewById(R.id.iv_coupon_status);
            shadowImage = (ImageView) findViewById(R.id.item_coupon_shadow);
            contentView = findViewById(R.id.content);

            validDateText = (TextView) findViewById(R.id.item_feed_validdate);
            totalText = (TextView) findViewById(R.id.item_total_text);
            availableText = (TextView) findViewById(R.id.item_available_text);
            availableLabel = (TextView) findViewById(R.id.tv_available_label);
            couponCount = (TextView) findViewById(R.id.coupon_count);
            receivedLabel = (TextView) findViewById(R.id.tv_received_label);
            expireText = (TextView) findViewById(R.id.item_feed_expire);
            expiredLabel = (TextView) findViewById(R.id.tv_expired_label);

            usageList = (LinearLayout) findViewById(R.id.list_usage_history);
            usageTitle = (TextView) findViewById(R.id.usage_title);
            detailView = (TextView) findViewById(R.id.item_coupon_detail);
            verifyButton = (Button) findViewById(R.id.item_feed_button_verify);

            progressView = findViewById(R.id.activity_coupon_progress);
            msgText = (TextView) findViewById(R.id.activity_coupon_msg);
            qrImage = (ImageView) findViewById(R.id.qr_coupon);
            reconnectButton = (Button) findViewById(R.id.activity_coupon_reconnect);
            // The retry button shown by the network-error branch of handleResponse.
            reconnectButton.setOnClickListener(new ReconnectListener(this));
            // A quick local lookup before any network call. Unlike findCouponFeed, feedId is
            // checked first and takes any matching row. A sourceId match must be active and
            // unexpired, and there is no fallback to the newest row.
            Cursor couponsDB = null;
            if (feedId != null) {
                couponsDB = resolver.query(CardProvider.couponFeedsUri, new String[]{"feed_id", "expired", "status"},
                        "feed_id like ? ",
                        new String[]{feedId}, null);
            } else if (sourceId != null) {
                couponsDB = resolver.query(CardProvider.couponFeedsUri, new String[]{"feed_id", "expired", "status"},
                        "source_id like ? ",
                        new String[]{sourceId}, null);
            }
            boolean found = false;
            if (couponsDB != null) {
                while (couponsDB.moveToNext()) {
                    if (feedId == null) {
                        long expired = couponsDB.getLong(couponsDB.getColumnIndex("expired"));
                        String status = couponsDB.getString(couponsDB.getColumnIndex("status"));
                        if (!isExpired(expired) && status.contentEquals("A")) {
                            feedId = couponsDB.getString(couponsDB.getColumnIndex("feed_id"));
                        } else {
                            continue;
                        }
                    }
                    found = true;
                    break;
                }
            }
            if (couponsDB != null)
                couponsDB.close();
            // A local match renders at once and then refreshes in the background without a
            // spinner. Without a match, the spinner stays up until the getcoupons result resolves
            // the row. fetchCard sends nothing when cardId is null.
            if (found) {
                getSupportActionBar().setTitle(R.string.coupon_name);
                // false keeps a scanned link from opening the confirm dialog before the server
                // data has been refreshed.
                loadFromIntent(false);
                fetchCard(0, true);
            } else {
                fetchCard(0, false);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver registered in onResume. No onPause is shown here, so it stays
        // registered while the screen is in the background.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Uses the same slide animation as the back key.
            overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Answers the storage request made in showUsedDialog with code 1247. When permission
            // is granted, the receipt view and coupon code stored there are saved as an image. An
            // empty result, as from a cancelled request, does nothing.
            case 1247: {
                if (grantResults == null || grantResults.length <= 0) {
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CardUtils.saveViewAsImage(this, contentView, receiptView, getString(R.string.savereceipt), cardId, "Saved an image for transaction " + couponCode + "(used coupon)");
                } else {
                    CardUtils.showToast("For save image please enable storage permission", this);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ad id is read from a string resource.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_adid));
        IntentFilter filter = new IntentFilter();
        filter.addAction("updatecoupon");
        filter.addCategory(getString(R.string.account_authority));
        // A new receiver is created on each resume, so the old one is unregistered first to avoid
        // two listeners on "updatecoupon".
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        receiver = new CouponUpdateReceiver(this);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // IDs are saved even before a feed is known. onCreate restores all three from here before
        // it looks at the intent.
        outState.putString("feedid", feedId);
        outState.putString("cardid", cardId);
        outState.putString("sourceid", sourceId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the application context and finishes this screen so that back does not return here.
     */
    public void goToMycards() {
        Intent intent = new Intent(getApplicationContext(), MycardsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Marks the online-cards data as changed and asks for an expedited, manual sync on the first
     * account of the app's type; the sync is skipped when no such account exists. It then
     * broadcasts the update-card action with the authority category.
     */
    public void notifyCardUpdate() {
        final String BROAD_CAST_UPDATE_CARD = getString(R.string.action_update_card);
        getContentResolver().notifyChange(CardProvider.cardsOnlineUri, null);
        AccountManager manager = AccountManager.get(this);
        Account clients[] = manager.getAccountsByType(getResources().getString(R.string.account_type));
        if (clients.length > 0) {
            Bundle params = new Bundle();
            params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(clients[0], getResources().getString(R.string.account_authority), params);
        }
        Intent callback = new Intent();
        callback.setAction(BROAD_CAST_UPDATE_CARD);
        callback.addCategory(getString(R.string.account_authority));
        sendBroadcast(callback);
    }

    /**
     * Opens tab 1 of the card whose id was last stored through CardUtils.setCardId, and finishes
     * this screen.
     */
    public void goToCardHome() {
        String cardID = CardUtils.getCardId(this);
        Intent intent = new Intent(this, CardHomeActivity.class);
        intent.putExtra("card_id", cardID);
        intent.putExtra("tab_id", 1);
        startActivity(intent);
        finish();
    }

    /**
     * After a private-card subscription: syncs the cards and opens the subscribed card, whose id
     * the PC link stored with CardUtils.setCardId.
     */
    void onConfirm() {
        notifyCardUpdate();
        goToCardHome();
    }

    /**
     * Compares epoch seconds strictly, so a coupon is still valid at its exact expiry second. An
     * expiry of 0 or below counts as expired.
     */
    private boolean isExpired(long expired) {
        return (System.currentTimeMillis() / 1000 > expired);
    }

    /**
     * True inside the last 604800 seconds (7 days) before expiry and false once expired. For
     * example, with expiry at 1,000,000, the value is true from 395,201 through 1,000,000.
     */
    private boolean isExpiringSoon(long expired) {
        return (System.currentTimeMillis() / 1000 > expired - (7 * 86400)) && !isExpired(expired);   // In the last 7 days
    }

    /**
     * Looks up the card name in the local cards table by card_id first. If that gives an empty
     * name, it tries the online cards table by _id. It returns "" when neither has a row.
     */
    private String getCardName(String c_id) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(CardProvider.cardsUri,
                new String[]{"name"}, " card_id like ? ",
                new String[]{c_id}, null);
        String name = "";
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        if (name.isEmpty()) {
            cursor = resolver.query(CardProvider.cardsOnlineUri, new String[]{"name"}, " _id like ? ",
                    new String[]{c_id}, null
            );
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                name = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Draws the coupon QR code. Its payload is "cp:" followed by six colon-separated fields:
     * account uid, device uuid, cardId, sourceId, feedId and the one-time code. With an empty code
     * the payload ends in a colon, and null ids are written as "null" by String.format.
     */
    private void showQr(String OTP) {

        String ACC_UID = QrCodeUtils.getAccountUids(this)[0];
        String cmd = "cp:%s:%s:%s:%s:%s:%s"; // Coupon QR
        String DEVICE_ID = CardRepository.loadOrCreateUuid(this);
        String qrValue = String.format(Locale.ENGLISH, cmd,
                ACC_UID,        //user UUID
                DEVICE_ID,      //Device UUID
                cardId,         //Card ID
                sourceId,       //Coupon ID
                feedId,         //customer coupon id
                OTP);
        // 800 is passed to the QR generator as the requested size.
        Bitmap QRCode = QrCodeUtils.generateQrBitmap(qrValue, 800);
        qrImage.setImageBitmap(QRCode);
    }

    @Override
    public void onProgress(Bundle data) {

    }

    @Override
    public void onResult(Object o) {
        // Every task in this screen returns a Bundle, so the cast is the single entry point into
        // handleResponse.
        handleResponse((Bundle) o);
    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onTaskStarted() {
        if (feedImage != null) {
            Drawable drawable = feedImage.getDrawable();
            Bitmap drawableBitmap;
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                drawableBitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                    drawableBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } else {
                    drawableBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                Canvas canvas = new Canvas(drawableBitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            // The dialog opens only when a verify step has set the verifying flag; other tasks
            // start without it.
            showVerifyingDialog();
        }
    }

    @Override
    public void onTaskCancelled() {
        // Closes the verifying dialog if a task is cancelled.
        dismissProgress();
    }

    @Override
    public void onReattached() {

    }

    /**
     * Shows the QR code with an empty one-time code; the "couponotp" result later redraws it with
     * a real code.
     */
    protected void showBlankQr(String s) {
        showQr("");
    }

    /**
     * Opens a new spinner only while verifying and when no spinner is already up. Because the
     * field is static, one still showing from another instance also counts.
     */
    public void showVerifyingDialog() {
        if (verifying && (progressDialog == null || !progressDialog.isShowing())) {
            progressDialog = ProgressDialog.show(context, "",
                    getResources().getString(R.string.activity_coupon_progress_verifing_the_coupon));
        }
    }

    /**
     * Refreshes the coupon views and then looks at the launch link. For a "UC" link, feedId
     * becomes the last active row for the coupon id in field 3; if there is none, an alert is
     * shown and the method returns. Other link types clear qrValue. With no link and showUsage set
     * to "show", the used look is drawn. autoVerify passes a "UC" value on to confirmUse.
     */
    private void loadFromIntent(boolean autoVerify) {
        showCouponInfo();
        String qrValue = null;
        if (intent != null) {
            Uri open = intent.getData();
            if (open != null) {
                qrValue = open.toString();
                qrValue = qrValue.replace("ldcd://", "");

                // Expects the second colon-separated field to be the link type.
                String[] vals = qrValue.split(":");
                if (vals[1].equals("UC")) {

                    Integer id = Integer.valueOf(vals[3]);
                    String codeID = String.valueOf(id);

                    ContentResolver resolver = getContentResolver();

                    String couponFeedId = null;
                    Cursor cursor2 = null;
                    if (codeID != null)
                        cursor2 = resolver.query(CardProvider.couponFeedsUri, new String[]{"feed_id"},
                                "source_id like ? AND status like ?",
                                new String[]{codeID, "A"}, null);
                    if (cursor2 != null) {
                        // The loop keeps the last matching row, so with several active rows the
                        // final one in cursor order is chosen.
                        while (cursor2.moveToNext()) {
                            couponFeedId = cursor2.getString(0);
                        }
                    }
                    // feedId is overwritten even when nothing matched, which leads to the
                    // no-coupon alert below.
                    feedId = couponFeedId;
                    if (feedId == null) {
                        String alertMsg = getResources().getString(R.string.activity_coupon_alert_no_coupon);
                        String alertYes = getResources().getString(R.string.ok);

                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(alertMsg)
                                .setCancelable(false)
                                .setPositiveButton(alertYes, new CouponDismissListener(this));
                        alert.create().show();
                        return;
                    }
                } else {
                    qrValue = null;
                }
            } else {
                if (showUsage != null && showUsage.contentEquals("show")) {
                    statusImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_marker_used_coupon));
                    Drawable drawable = feedImage.getDrawable();
                    CardUtils.toGrayscale(drawable);
                    feedImage.setImageDrawable(drawable);

                    long now = System.currentTimeMillis() / 1000;

                    updateStatusViews(false, true, false, false, false);
                }
            }
        }
        if (qrValue != null && autoVerify) {
            confirmUse(qrValue, 1);
        }
    }

    /**
     * Passing false shows the QR image and its data layout; passing true hides both.
     */
    private void setQrVisible(boolean visible) {
        if (!visible) {
            qrImage.setVisibility(View.VISIBLE);
            dataLayout1.setVisibility(View.VISIBLE);
        } else {
            qrImage.setVisibility(View.GONE);
            dataLayout1.setVisibility(View.GONE);
        }
    }

    /**
     * Turns the button into a disabled grey label without a click listener. The label follows the
     * order used, expired, limited, daily limit; when none of these is true, the text is left as
     * it was.
     */
    private void setVerifyButtonState(boolean expired, boolean used, boolean limited, boolean dailyLimit) {
        verifyButton.setEnabled(false);
        verifyButton.setVisibility(View.VISIBLE);
        Resources resources = getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.btn_item_gray, null);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            verifyButton.setBackgroundDrawable(drawable);
        } else {
            verifyButton.setBackground(drawable);
        }

        if (used) {
            verifyButton.setText(getResources().getString(R.string.activity_coupon_used));
        } else if (expired) {
            verifyButton.setText(getResources().getString(R.string.activity_coupon_expired));
        } else if (limited) {
            verifyButton.setText(getResources().getString(R.string.activity_coupon_limited));
        } else if (dailyLimit) {
            verifyButton.setText(getResources().getString(R.string.activity_coupon_daylimited));
        }
        verifyButton.setOnClickListener(null);
    }

    /**
     * Restyles the date fields, image and button for the given state. A used coupon is grayed and
     * its button disabled. An unused one is disabled only when it is limited or cannot be used
     * today. Usable-date text turns red when it is not usable today. Expired dates turn red, with
     * a grayed image and a disabled button. An unused, unexpired coupon shows its expiry in orange
     * (0xFF6600) within the last 7 days, and in grey otherwise.
     */
    final void updateStatusViews(boolean expired, boolean used, boolean expiringSoon, boolean alimited, boolean daylimited) {
        Drawable drawable;
        if (used) {
            expireText.setVisibility(View.VISIBLE);
            expiredLabel.setVisibility(View.VISIBLE);
            validDateText.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            receivedLabel.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            drawable = feedImage.getDrawable();
            CardUtils.toGrayscale(drawable);
            feedImage.setImageDrawable(drawable);
            setVerifyButtonState(expired, used, alimited, daylimited);
        } else {
            if (alimited) {
                setVerifyButtonState(expired, used, alimited, daylimited);
            } else if (daylimited) {
                setVerifyButtonState(expired, used, alimited, daylimited);
            }
            expireText.setVisibility(View.VISIBLE);
            expiredLabel.setVisibility(View.VISIBLE);
        }

        if (daylimited) {
            usableDateText.setTextColor(Color.RED);
            usableDateLabel.setTextColor(Color.RED);
        } else {
            usableDateText.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            usableDateLabel.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
        }
        if (expired) {
            validDateText.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            receivedLabel.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            expireText.setTextColor(Color.RED);
            expiredLabel.setTextColor(Color.RED);
            drawable = feedImage.getDrawable();
            CardUtils.toGrayscale(drawable);
            feedImage.setImageDrawable(drawable);
            setVerifyButtonState(expired, used, alimited, daylimited);
        } else if (!used) {
            validDateText.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            receivedLabel.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            if (expiringSoon) {
                expireText.setTextColor(Color.argb(0xFF, 0xFF, 0x66, 0x00));
                expiredLabel.setTextColor(Color.argb(0xFF, 0xFF, 0x66, 0x00));
            } else {
                expireText.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
                expiredLabel.setTextColor(Color.argb(0xFF, 0x75, 0x75, 0x75));
            }
        }
    }

    /**
     * Dispatches on the "task" string, so every task bundle must carry it. Results with an unknown
     * task value are ignored.
     */
    public void handleResponse(Bundle data) {
        String task = data.getString("task");
        if (task.contentEquals("getcoupons")) {
            Boolean status = data.getBoolean("status");
            if (status) {
                // After a successful fetch, a found row is shown with autoVerify set to true, so a
                // scanned "UC" link goes straight to the confirm dialog. Usage history is then
                // requested.
                boolean found = findCouponFeed();
                if (found) {
                    hideProgress();
                    loadFromIntent(true);
                    showDataView();
                    refreshCoupon();
                } else {
                    // A "to" value of -1 ends the search with a toast and closes the screen. Any
                    // other value starts another fetch from that stamp, with the spinner showing.
                    long newStamp = data.getLong("to");
                    if (newStamp == -1) {
                        CardUtils.showToast("Not have this coupon", this);
                        dismissProgress();
                        hideProgress();
                        finish();
                    } else {
                        showProgress();
                        fetchCard(newStamp, false);
                    }
                }
            } else {
                dismissProgress();
                hideProgress();
                int code = data.getInt("code");
                // Code 252 shows the server's message and closes the screen. Other failures fall
                // back to whatever row is stored locally.
                if (code == 252) {
                    CardUtils.showToast(data.getString("MSG"), this);
                    finish();
                } else {
                    boolean found = findCouponFeed();
                    if (found) {
                        hideProgress();
                        loadFromIntent(true);
                        showDataView();
                    } else {

                        // With no local row either, the screen shows only the retry button in the
                        // reconnect pane, next to the network-error dialog.
                        CardUtils.showMessageDialog(getString(R.string.MSG_NETWORK_ERROR), this);
                        msgText.setText(getString(R.string.loading));
                        dataLayout.setVisibility(View.GONE);
                        dataLayout1.setVisibility(View.GONE);
                        shadowImage.setVisibility(View.GONE);
                        feedImage.setVisibility(View.GONE);
                        statusImage.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                        msgText.setVisibility(View.GONE);
                        reconnectButton.setVisibility(View.VISIBLE);
                        reconnectPane.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (task.contentEquals("addpointticket")) {
            Boolean status = data.getBoolean("status");
            if (status) {
                final String cardId = data.getString("card_id");
                // The "new" value is passed to the success string as it is, together with the name
                // of the card from the response.
                String title = getString(R.string.add_point_success_alert, data.get("new"), getCardName(cardId));
                CardUtils.showDialogWithListener(title, this, new CouponPointListClickListener(this, cardId));
                notifyCardUpdate();
            } else {
                CardUtils.showDialogWithListener(data.getString("msg"), this, this);
            }
        } else if (task.contentEquals("getcouponusage")) {
            // Reloads the coupon without auto-verify, then parses
            // {"code":200,"data":{"usage":[{"code","used_date"}…]}}. An empty usage array leaves
            // any existing list unchanged. A JSON error is printed and the list is left as it was.
            dismissProgress();
            hideProgress();
            loadFromIntent(false);
            String s = data.getString("data");
            if (s != null) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("code") == 200) {
                        JSONObject main = obj.getJSONObject("data");
                        JSONArray ar = main.getJSONArray("usage");
                        int len = ar.length();
                        if (len > 0) {
                            List<CouponInfo> l = new ArrayList<CouponInfo>(len);

                            for (int i = 0; i < len; i++) {
                                CouponInfo couponInfo = new CouponInfo(this);
                                JSONObject ai = ar.getJSONObject(i);
                                couponInfo.code = ai.getString("code");
                                // The count field holds the used_date timestamp; showUsageList
                                // formats it as a date.
                                couponInfo.count = ai.getInt("used_date");
                                l.add(couponInfo);
                            }
                            showUsageList(l);
                        }
                    }
                } catch (
                        JSONException e)

                {
                    e.printStackTrace();
                }

            }
        } else if (task.contentEquals("couponotp")) {
            dismissProgress();
            hideProgress();
            Boolean status = data.getBoolean("status");
            if (status) {
                // A successful one-time-code result redraws the QR code; a failed one leaves the
                // blank one in place.
                showQr(data.getString("otp"));
            }
        } else if ((task.contentEquals("UseCoupon") || task.contentEquals("UseCouponNoQr"))) {
            dismissProgress();
            hideProgress();
            verifying = false;
            Boolean status = data.getBoolean("status");
            String message = data.getString("msg");
            String transaction_id = data.getString("transaction_id");
            int code = data.getInt("code");
            // Success is decided by code 200. The separate "status" flag is only passed on to the
            // bitmap target.
            boolean newStatus = (code == 200);
            if (newStatus) {
                Bounds bounds = loadCouponDetails();
                // Lowers the available count by one. For example, 3 becomes 2, so only "avaiable"
                // is written. 1 becomes 0, which marks the coupon used and also writes status "U".
                // Any error from the update is ignored.
                bounds.bottom--;
                used = bounds.bottom > 0 ? false : true;
                try {
                    String idSel = "feed_id=?";
                    ContentValues data2 = new ContentValues();
                    if (bounds.bottom <= 0) {
                        data2.put("status", "U");
                    }
                    data2.put("avaiable", bounds.bottom);
                    resolver.update(CardProvider.couponFeedsUri, data2, idSel, new String[]{feedId});
                } catch (Exception e) {
                }
                // imageUrl is set by loadCouponImage, so this runs only after an image has been
                // requested. The image_version value from remote config is part of the cache
                // signature, so the thumbnail is fetched again when that number changes. The
                // target receives the status and transaction id.
                if (imageUrl != null) {
                    Long stamp = FirebaseRemoteConfig.getInstance().getLong("image_version");
                    RequestOptions options = new RequestOptions().signature(new MediaStoreSignature("image", stamp.longValue(), 0)).transform(new RoundedTransformation(this));
                    Glide.with(this).asBitmap().apply(options).load(buildThumbUrl()).into(new CouponBitmapTarget(this, this, status, transaction_id));
                }
                // Sends the "updatecoupon" action and then reloads usage history so the list
                // includes this use.
                CardUtils.sendBroadcast(context, "updatecoupon");
                refreshCoupon();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                dismissProgress();
                hideProgress();
                // Falls back to the generic error text when the server sent no message; the
                // dialog's button is handled by CouponFinishListener.
                String alertMsg = (message == null) ? getString(R.string.activity_coupon_alert_error_using_coupon) : message;
                String alertYes = getResources().getString(R.string.ok);
                alert.setMessage(alertMsg)
                        .setCancelable(false)
                        .setPositiveButton(alertYes, new CouponFinishListener(this));
                alert.create().show();
            }
        } else if (task.contentEquals("privatecardsub")) {
            String resp_msg = data.getString("msg");
            // Code 200 gets a CouponDialogListener on its OK button; any other code gets a
            // CancelDialogListener. Both show the server's message.
            boolean msg_status = (data.getInt("code") == 200);
            if (msg_status) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(resp_msg)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new CouponDialogListener(this));
                alert.create().show();
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(resp_msg)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new CancelDialogListener(this));
                alert.create().show();
            }
        }
    }

    /**
     * Requests the coupon image from base URL + the stored path + "?token=…&uuid=…" and keeps the
     * full address in the imageUrl field. The image is decoded at the screen width and up to twice
     * that height, with loader mode 0, and shows a loading placeholder until it arrives.
     */
    private void loadCouponImage(String imageUrl, boolean greyEffect) {

        ImageLoader imageLoader = ImageLoader.getInstance(this);
        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.baseUrl);
        sb.append("%s?token=%s&uuid=%s");
        this.imageUrl = String.format(sb.toString(), imageUrl, CardRepository.getAccountToken(this), CardRepository.loadOrCreateUuid(this));
        if (greyEffect) {
            this.feedImage.setColorFilter(grayFilter);
        } else {
            // Replaces the gray filter with a filter built from colour 0, which is fully
            // transparent.
            this.feedImage.setColorFilter(0);
        }
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        ImageView imageView = this.feedImage;
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.card_thumbnail_loading, null);
        int i = metrics.widthPixels;
        imageLoader.loadImageWithMode(this.imageUrl, imageView, drawable, i, i * 2, 0);
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            // An IllegalArgumentException from dismiss is caught and printed, so closing a stale
            // dialog does not crash the screen.
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts a GetCouponsTask for cardId with "to" set to newStamp; onCreate passes 0 and
     * handleResponse passes the stamp it got back. silence skips the spinner. No request is sent
     * when cardId is null or the task fragment is missing.
     */
    protected void fetchCard(long newStamp, boolean silence) {
        if (!silence)
            showProgress();

        Bundle data = new Bundle();
        if (cardId != null) {
            data.putString("card_id", cardId);
            data.putLong("to", newStamp);
            GetCouponsTask task = new GetCouponsTask(this, this);
            if (taskFragment != null) {
                taskFragment.execute(data, task);
            }
        }
    }

    /**
     * Needs used and couponExpired from loadCouponDetails. A usable coupon gets a yes/no dialog
     * whose single listener carries the type and code; any earlier confirm dialog is dismissed
     * first so only one is open. Otherwise an OK-only alert says the coupon is used up or expired,
     * with "used" checked first.
     */
    void confirmUse(String QR_CODE, int type) {
        if (!used && !couponExpired) {

            CouponConfirmListener listener = new CouponConfirmListener(this, type, QR_CODE);

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            String alertMsg = getResources().getString(R.string.activity_coupon_alert_confirm_using_coupon);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = alertBuilder.setMessage(Html.fromHtml(alertMsg))
                    .setPositiveButton(getResources().getString(R.string.yes), listener)
                    .setNegativeButton(getResources().getString(R.string.no), listener).show();
        } else {
            String alertMsg = used ? getResources().getString(R.string.activity_coupon_alert_no_coupon)
                    : getResources().getString(R.string.activity_coupon_alert_coupon_expired);

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(alertMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new CouponUnavailableListener(this));
            alert.create().show();
        }
    }

    /**
     * On success it builds a receipt view with the image, card thumbnail, coupon text, card name,
     * code, username and the current time, and saves it as an image. On Android 6 and later this
     * happens only when storage permission is already granted. If a rationale is due, a settings
     * snackbar is shown instead. Otherwise the receipt and code are stored and permission is
     * requested under 1247. The closing dialog then uses CouponMarkListener with the success flag.
     */
    final void showUsedDialog(boolean success, String code, Bitmap bitmap) {
        String title;
        String alertMsg;
        String alertYes;
        final long now = System.currentTimeMillis() / 1000;

        if (success) {
            title = getResources().getString(R.string.activity_coupon_alert_use_coupon_successful_title);
            String msg = getResources().getString(R.string.activity_coupon_alert_use_coupon_successful_msg);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View receipt = inflater.inflate(R.layout.coupon_used, null);
            ImageView image = (ImageView) receipt.findViewById(R.id.coupon_image);
            ImageView cardImage = (ImageView) receipt.findViewById(R.id.item_cards_image);
            image.setImageBitmap(bitmap);
            ImageLoader loader = ImageLoader.getInstance(this);
            float density = getResources().getDisplayMetrics().density;
            // 90 by 56 dp is converted to pixels with the display density, for example 180 by 112
            // at density 2.
            if (feedBitmap == null)
                loader.loadImageRes(buildThumbUrl(), cardImage, R.drawable.card_thumbnail_loading, (int) (90 * density), (int) (56 * density), 2);
            else {
                cardImage.setImageBitmap(feedBitmap);
            }
            TextView cName = (TextView) receipt.findViewById(R.id.coupon_name);
            TextView crName = (TextView) receipt.findViewById(R.id.card_name);
            TextView cCode = (TextView) receipt.findViewById(R.id.coupon_code);
            TextView cUsername = (TextView) receipt.findViewById(R.id.coupon_username);
            TextView cTime = (TextView) receipt.findViewById(R.id.coupon_date);

            cName.setText(detail);
            crName.setText(cardName);
            cCode.setText("CODE: " + code);
            cUsername.setText(CardUtils.getUsername(this));
            cTime.setText(CardUtils.formatDateTime((int) now, getResources().getConfiguration().locale));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    CardUtils.saveViewAsImage(this, contentView, receipt, getString(R.string.savereceipt), cardId, "Saved an image for transaction " + code + "(used coupon)");
                } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    CardUtils.showSettingsSnackbar(findViewById(R.id.content), "For save image please enable storage permission", this);
                } else {
                    receiptView = receipt;
                    final String title2 = detail;
                    couponCode = code;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1247);
                }
            } else {
                CardUtils.saveViewAsImage(this, contentView, receipt, getString(R.string.savereceipt), cardId, "Saved an image for transaction " + code + "(used coupon)");
            }

            // The success string takes one %s: an HTML block with the code, or a single space when
            // there is no code.
            if (code != null) {
                alertMsg = String.format(msg, "<br>\n<p><b>CODE : </b><b>" + code + "</b></p>");
            } else {
                alertMsg = String.format(msg, " ");
            }

            alertYes = getResources().getString(R.string.done);
        } else {
            title = getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_title);
            alertMsg = getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_msg);
            alertYes = getResources().getString(R.string.cancel);
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        // The message is parsed as HTML only when a code exists, since only that text contains
        // markup.
        if (code != null) {
            alert.setMessage(Html.fromHtml(alertMsg));
        } else
            alert.setMessage(alertMsg);
        alert.setCancelable(false)
                .setPositiveButton(alertYes, new CouponMarkListener(this, success));
        alert.create().show();
        detailView = (TextView) findViewById(R.id.item_coupon_detail);
    }

    /**
     * Replaces the usage rows with one row per entry, showing its code and its timestamp as a date
     * in the device locale. The list and its title are made visible even if they were hidden
     * before.
     */
    private void showUsageList(List<CouponInfo> list) {
        usageList.removeAllViewsInLayout();
        usageList.setVisibility(View.VISIBLE);
        usageTitle.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (CouponInfo ci : list) {
            View item = inflater.inflate(R.layout.item_usage, usageList, false);
            TextView code = (TextView) item.findViewById(R.id.usage_date_code);
            TextView date = (TextView) item.findViewById(R.id.usage_date);
            code.setText(ci.code);
            date.setText(CardUtils.formatDateTime(ci.count, getResources().getConfiguration().locale));
            usageList.addView(item);
        }
    }
}
