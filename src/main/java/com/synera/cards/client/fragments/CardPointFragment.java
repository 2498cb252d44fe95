/*
 * Shows a card's point balance and history and handles earning and spending points by QR scan. The
 * fragment reads `card_id` and `qrparam` from its arguments and starts history loader 1, whose
 * `PageResult` sets the balance text, label colours and history list. The use and get buttons set
 * `serialMode` and open the scanner. `onActivityResult` then either runs an `AddPointTicketTask`
 * or parses a spend code and asks for confirmation before starting loader 3 with a
 * `PointProductTarget`. A QR code that arrives from the host activity or the arguments waits in
 * `pendingQrCode` until the first successful load has set `currentPoint`.
 */
package com.synera.cards.client.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.AutoAdvanceTextWatcher;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.MaskedInputWatcher;
import com.synera.cards.client.OnlineCardImageActivity;
import com.synera.cards.client.QrScannerActivity;
import com.synera.cards.client.adapters.PointHistoryAdapter;
import com.synera.cards.client.interfaces.CardInformationInterface;
import com.synera.cards.client.loaders.BalanceHistoryLoader;
import com.synera.cards.client.results.PageResult;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.AddPointTicketTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.MyRecyclerView;
import com.synera.cards.megold.R;
import com.santalu.widget.MaskEditText;

import java.text.NumberFormat;
import java.util.List;

/**
 * Must be attached to a `CardHomeActivity` that also implements `CardInformationInterface`,
 * because `onAttach` casts the activity to both types.
 */
public class CardPointFragment extends Fragment
                               implements
                               LoaderManager.LoaderCallbacks<Object>,
                               SwipeRefreshLayout.OnRefreshListener {
    Context context;
    String cardId;
    TextView pointText;
    TextView getPointButton;
    TextView labelText;
    TextView getRewardButton;
    MyRecyclerView historyList;
    PointHistoryAdapter historyAdapter;
    CardInformationInterface cardInfoListener;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Transaction id of a spend request that came from the host activity's extras;
     * `dismissUseDialog` only closes the dialog when its tid matches this value.
     */
    String pendingTid;
    private AlertDialog useDialog = null;
    /**
     * Balance from the last unfiltered history load, used to refuse spends larger than what the
     * card holds.
     */
    int currentPoint;
    View reloadLayout;
    Bitmap receiptImage;
    TextView noHistoryText;
    View dialogView;
    EditText creditFirst;
    EditText creditSecond;
    EditText creditThird;
    ImageView passIcon;
    MaskEditText thaiIdInput;
    View cachedView;
    private View rootView;
    /**
     * Loader callbacks for the confirmed spend, created in `showConfirmUseDialog` and run as
     * loader 3.
     */
    PointProductTarget usePointTask;
    TextView usePointButton;
    /**
     * Set after the first successful load; the use and reward buttons do nothing until then, so a
     * spend is never checked against an unloaded balance.
     */
    boolean loaded = false;
    /**
     * True when the scan was started from the get-points button, so `onActivityResult` treats the
     * scanned code as a ticket serial rather than a spend code.
     */
    boolean serialMode = false;
    /**
     * A QR code waiting to be handled once the balance is known; set from the host activity in
     * `onAttach` or from the `qrparam` argument in `onViewCreated`.
     */
    boolean pendingQr = false;
    String pendingQrCode = null;
    private String qrParam = null;
    /**
     * Receipt code and slip view kept while storage permission is being requested, so
     * `onRequestPermissionsResult` can save the slip after permission is granted.
     */
    private String receiptCode;
    private View receiptView;
    /**
     * History filter: null shows every entry, "U" only used points and "G" only added points;
     * `reloadHistory` passes it to the loader.
     */
    PopupMenu filterMenu;
    String filter = null;

    /**
     * Opens `OnlineCardImageActivity` for this card, passing the id under the `cardid` key.
     */
    void showCardImage () {
        Intent intent = new Intent(context, OnlineCardImageActivity.class);
        Bundle params = new Bundle();
        params.putString("cardid", cardId);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * On API 23 and above the scanner opens only when camera permission is granted; otherwise a
     * settings snackbar or a permission request (code 1235) is shown and no scan starts. Older
     * versions grant permissions at install time, so `startQrScan` is called directly.
     */
    void requestCameraScan () {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            int status = context.checkSelfPermission(Manifest.permission.CAMERA);
            if (status == PackageManager.PERMISSION_GRANTED) {
                // Loaders 2 and 3 are destroyed before scanning so that a later `initLoader` with
                // the same id creates a fresh loader instead of returning the old one.
                getLoaderManager().destroyLoader(2);
                getLoaderManager().destroyLoader(3);
                Intent intent = new Intent(context, QrScannerActivity.class);
                intent.putExtra("arg_title", getString(R.string.scan_qr_ticket));
                startActivityForResult(intent, 120);
            } else {
                if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
                    CardUtils.showSettingsSnackbar(getView(), "For qr scan please allow camera permission", context);
                else
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.CAMERA}, 1235);
            }
        } else {
            startQrScan();
        }
    }

    public void handleUpQr (String barcode) {
        boolean valid = barcode.length() > 9 && "ldcd://UP".equalsIgnoreCase(barcode.substring(0, 9));
        if (valid) {
            String[] splits = barcode.substring(10).split(":");
            // Drops the first character of the field and parses the rest as an integer to remove
            // leading zeros, so "C00042" becomes "42" and can be compared with a card id such as
            // "OL42".
            String cardNo = String.valueOf(Integer.valueOf(splits[0].substring(1)));
            String tid = splits[1];
            String term = splits[3];
            String password = cardInfoListener.getToken();
            String productName = splits[3];

            String params = "" + password + ";" + productName + ";" + cardNo + ";" + cardId;
            int point = Integer.valueOf(splits[2]);
            // The spend is refused when it exceeds the balance from the last unfiltered load; with
            // `currentPoint` 100, a 150-point code shows the not-enough-point message.
            if (point > currentPoint) {
                // Not enough point
                CardUtils.showMessageDialog(context.getString(R.string.not_enough_point), getActivity());
            } else {
                // Only a code issued for this card gets a confirm dialog; a code for another card
                // shows "Wrong Card".
                if (cardId.contentEquals("OL" + cardNo)) {
                    showConfirmUseDialog(point, tid, cardNo, productName, term, password);
                } else
                    CardUtils.showMessageDialog("Wrong Card", getActivity());
            }
        } else {
            CardUtils.showMessageDialog("Wrong QR", context);
        }
    }

    /**
     * Closes the pending use dialog only when the given tid matches `pendingTid`, so a result for
     * a different transaction leaves it open.
     */
    public void dismissUseDialog(String tid) {
        if (tid == null || !tid.equals(pendingTid)) return;
        if (useDialog != null && useDialog.isShowing())
            useDialog.dismiss();
    }

    // Image URL of this card for the screen density, with its level when it has one
    String getCardImageUrl () {
        // The density is truncated to an int for the URL, so a density of 2.75 requests the 2x
        // image.
        float scale = getResources().getDisplayMetrics().density;
        Cursor cursor = getContext().getContentResolver().query(CardProvider.cardsUri,
                new String[]{"level_id", "img_update", "name", "status", "card_type", "thumb_id", "unread_feeds",
                        "card_id", "card_description", "pin", "created", "expire_date", "nears"},
                "card_id like ?", new String[]{cardId}, null);
        // Reads the first row that matches this card id; the URL is built from the thumbnail id,
        // density and image update stamp.
        cursor.moveToFirst();
        String levelId = cursor.getString(cursor.getColumnIndex("level_id"));
        String thumbId = cursor.getString(cursor.getColumnIndex("thumb_id"));
        String imgUpdate = cursor.getString(cursor.getColumnIndex("img_update"));
        cursor.close();
        String url = ServerUrls.cardImageBase + thumbId + "/" + (int) scale + "/" + imgUpdate;
        // A level of null, empty or "0" means the card has no level, and the plain URL is
        // returned.
        if (levelId != null && !levelId.isEmpty() && !levelId.contentEquals("0"))
            return url + "?level=" + levelId;
        return url;
    }

    /**
     * Shows the result of a spend. On success it fills a receipt slip with the coupon, card, code,
     * points and the current time, saves the slip as an image, and inserts the code into the
     * success message. On failure it shows the fail title and message with a cancel button.
     */
    final void showStatus(int usePoint, boolean success, String code, Drawable couponImage,
                            String couponName, String cardName) {
        // Current time in whole seconds since the epoch, which is what `CardUtils.formatDateTime`
        // is given here.
        int current = (int) (System.currentTimeMillis() / 1000L);
        String msg;
        String title;
        String createBtnTitle;

        if (success) {
            title = this.getResources().getString(R.string.activity_coupon_alert_use_point_successful_title);
            createBtnTitle = this.getResources().getString(R.string.done);
            msg = this.getResources().getString(R.string.activity_coupon_alert_use_point_successful_msg);
            View slipLayout = LayoutInflater.from(getContext()).inflate(R.layout.reward_used, null);

            ImageView itemImage = slipLayout.findViewById(R.id.coupon_image);
            itemImage.setImageDrawable(couponImage);
            ImageView cardImage = (ImageView)slipLayout.findViewById(R.id.item_cards_image);
            TextView couponNameTxt = (TextView)slipLayout.findViewById(R.id.coupon_name);
            TextView cardNameTxt = (TextView)slipLayout.findViewById(R.id.card_name);
            TextView codeTxt = (TextView)slipLayout.findViewById(R.id.coupon_code);
            TextView usernameTxt = (TextView)slipLayout.findViewById(R.id.coupon_username);
            TextView successTxt = (TextView)slipLayout.findViewById(R.id.coupon_success);
            TextView dateTimeTxt = (TextView)slipLayout.findViewById(R.id.coupon_date);
            Resources resources = this.getResources();
            float scale = resources.getDisplayMetrics().density;

            if (receiptImage != null) {
                cardImage.setImageBitmap(receiptImage);

                String size = cardImage.getWidth() + ";" + cardImage.getHeight();
            }

            couponNameTxt.setText(couponName);
            cardNameTxt.setText(cardName);
            codeTxt.setText("CODE: " + code);
            successTxt.setText(getString(R.string.used_point_slip, CardUtils.formatNumber(getContext(), usePoint)));
            usernameTxt.setText(CardUtils.getUsername(context));
            dateTimeTxt.setText(CardUtils.formatDateTime(current, resources.getConfiguration().locale));

            // Storage permission is checked at run time only on API 23 and above. If the
            // permission is missing and no rationale is needed, the slip and code are kept in
            // fields and request 1247 is sent, so the image is saved later in
            // `onRequestPermissionsResult`.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int hasPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasPermission == PackageManager.PERMISSION_GRANTED)
                    CardUtils.saveViewAsImage(getContext(), rootView, slipLayout,
                            getString(R.string.savereceipt), cardId, "Saved an image for transaction " +
                                    code + "(used points)");
                else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        CardUtils.showSettingsSnackbar(getView(), "For save image please enable storage permission", context);
                    else {
                        receiptView = slipLayout;
                        receiptCode = code;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1247);
                    }
                }
            } else {
                CardUtils.saveViewAsImage(getContext(), rootView, slipLayout,
                        getString(R.string.savereceipt), cardId, "Saved an image for transaction " +
                                code + "(used points)");
            }

            // The success message is a format string with one slot; it receives an HTML line with
            // the code, or a single space when there is no code.
            if(code != null) {
                String label = "<br>\n<p><b>Code :</b>" + code + "</p>";
                msg = String.format(msg, label);
            }
            else {
                String label = " ";
                msg = String.format(msg, label);
            }
        }
        else {
            title = this.getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_title);
            msg = this.getResources().getString(R.string.activity_coupon_alert_use_coupon_fail_msg);
            createBtnTitle = this.getResources().getString(R.string.cancel);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
        alert.setTitle(title);
        // The message is parsed as HTML only when a code exists, because only then does it contain
        // the inserted markup.
        if(code != null) {
            alert.setMessage(Html.fromHtml(msg));
        }
        else {
            alert.setMessage(msg);
        }
        alert.setCancelable(false).setPositiveButton(createBtnTitle,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alert.create().show();
    }

    /**
     * Creates the spend task first and then shows a non-cancelable yes/no dialog. Yes reloads the
     * history and starts loader 3 with `usePointTask`, which performs the spend. No only clears
     * the pending state and reloads the history.
     */
    public void showConfirmUseDialog (int point2, String tid, String cardNo, String productName, String term, String password) {
        String params = point2 + ";";
        usePointTask = new PointProductTarget(this, point2, tid, cardNo, getContext(),
                term, password);
        String title = context.getString(R.string.confirm_use_point_alert, point2, productName);
        useDialog = new AlertDialog.Builder(context).setMessage(title).setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle arg = new Bundle();
                                arg.putString("tid", pendingTid);
                                reloadHistory();
                                pendingTid = null;
                                // `initLoader` reuses an existing loader with id 3 if one exists;
                                // `onResume` and the scan methods destroy loader 3 so that each
                                // confirmed spend gets a new one.
                                getLoaderManager().initLoader(3, null, usePointTask);
                                useDialog = null;
                            }
                        }
                )
                .setNegativeButton(getString(android.R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingTid = null;
                                useDialog = null;
                                reloadHistory();
                            }
                        }
                )
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String params = "" + requestCode + ";" + resultCode;
        if (data != null) {
            Bundle bundle = data.getExtras();
            String result = null;
            String qr = null;
            if (bundle != null) {
                result = bundle.getString("result");
                qr = bundle.getString("code");
            }
            if (qr != null && !qr.isEmpty()) {
                String[] parts = qr.split(":");
                // A code with at least six colon-separated fields has an expiry date in field 5;
                // shorter codes give an empty string, which is passed on as the term.
                String expireDate = parts != null && parts.length > 5 ? parts[5] : "";
                // Given Code
                if (serialMode) {
                    AddPointTicketTask getPointTask = new AddPointTicketTask(getActivity(),
                            (TaskCallback)getActivity());
                    Bundle arg = new Bundle();
                    arg.putString("serial", qr);
                    arg.putString("cardId", cardId);
                    getPointTask.execute(new Bundle[]{arg});
                } else {
                    String productName = "Code";
                    // The card number without its "OL", as handleUpQr takes it from a UP code.
                    String cardNo = cardId.substring(2);
                    String password = productName + ";" + cardNo + ";" + cardId;
                    // With point -1 the balance check below passes whenever `currentPoint` is -1
                    // or more, so the confirm dialog is shown with -1 as the amount.
                    int point = -1;
                    if (point > currentPoint) {
                        // Not enough point
                        CardUtils.showMessageDialog(context.getString(R.string.not_enough_point), getActivity());
                    } else {
                        if (cardId.contentEquals("OL" + cardNo)) {
                            String username = "";
                            // The card's name from the provider is passed in the password position
                            // of `showConfirmUseDialog`; if no row matches, an empty string is
                            // passed.
                            Cursor cursor = getActivity().getContentResolver().query(
                                    CardProvider.cardsUri, new String[]{"name"},
                                    " card_id like ? ", new String[]{cardId}, null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0) {
                                    cursor.moveToFirst();
                                    username = cursor.getString(0);
                                }
                                cursor.close();
                            }
                            showConfirmUseDialog(point, qr, cardNo, productName, expireDate, username);
                        } else
                            CardUtils.showMessageDialog("Wrong Card", getActivity());
                    }
                }
            } else if (result != null) {
                if (serialMode) {
                    // A ticket result has the form `TK:<serial>...`, and field 1 is sent as the
                    // serial. Any other text shows "Wrong QR".
                    if (result.startsWith("TK")) {
                        String[] splits = result.split(":");
                        String tid = splits[1];
                        AddPointTicketTask getPointTask = new AddPointTicketTask(getActivity(),
                                (TaskCallback)getActivity());
                        Bundle arg = new Bundle();
                        arg.putString("serial", tid);
                        arg.putString("cardId", cardId);
                        getPointTask.execute(new Bundle[]{arg});
                    } else
                        CardUtils.showMessageDialog("Wrong QR", context);
                } else {
                    handleUpQr(result);
                }
            }
        }
    }

    /**
     * Keeps the activity as the context and listener. The cast to `CardHomeActivity` throws if the
     * host is another activity. A QR argument from the host is kept as pending work, because the
     * balance it must be checked against only arrives with the first load.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        try {
            cardInfoListener = (CardInformationInterface)activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implements CardInformationInterface");
        }
        pendingQrCode = ((CardHomeActivity)activity).getQrArg();
        if (pendingQrCode != null)
            pendingQr = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Every history load, including a restart from `reloadHistory`, first sets the label to a grey
     * loading text. The filter comes from the args bundle, so a null bundle loads all entries.
     */
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        labelText.setText(getString(R.string.loading));
        labelText.setTextColor(Color.parseColor("#aaaaaa"));
        if (args != null) {
            String filterLine = args.getString("filter");
            return new BalanceHistoryLoader(getActivity(), cardId, filterLine);
        }
        return new BalanceHistoryLoader(getActivity(), cardId, null);
    }

    /**
     * Reuses `cachedView` when it is set by removing it from its old parent first, because a view
     * can have only one parent. The code-entry dialog view is inflated again each time.
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view;
        if (cachedView != null) {
            ((ViewGroup)cachedView.getParent()).removeView(cachedView);
            view = cachedView;
        }
        else {
            view = inflater.inflate(R.layout.fragment_mpoint, container, false);
        }
        dialogView = inflater.inflate(R.layout.dialog_code, null);
        thaiIdInput = (MaskEditText)dialogView.findViewById(R.id.thaiid);
        creditFirst = (EditText)dialogView.findViewById(R.id.credit_first);
        creditSecond = (EditText)dialogView.findViewById(R.id.credit_second);
        creditThird = (EditText)dialogView.findViewById(R.id.credit_third);

        thaiIdInput.addTextChangedListener(new MaskedInputWatcher(thaiIdInput));
        passIcon = (ImageView)dialogView.findViewById(R.id.ic_credit_pass);
        passIcon.setVisibility(View.INVISIBLE);
        // Watchers on the three credit fields take their length (4, 2, 4) and the full set of
        // fields and the pass icon, which stays hidden until they show it.
        creditSecond.addTextChangedListener(new AutoAdvanceTextWatcher(creditSecond,
                getActivity(), 2, false, creditFirst, creditSecond, creditThird, passIcon));
        creditFirst.addTextChangedListener(new AutoAdvanceTextWatcher(creditFirst,
                getActivity(), 4, true, creditFirst, creditSecond, creditThird, passIcon));
        creditThird.addTextChangedListener(new AutoAdvanceTextWatcher(creditThird,
                getActivity(), 4, false, creditFirst, creditSecond, creditThird, passIcon));

        rootView = view;
        final ImageButton filterButton = (ImageButton)view.findViewById(R.id.filter);
        noHistoryText = (TextView)view.findViewById(R.id.nohistory);
        filterMenu = new PopupMenu(context, filterButton, Gravity.NO_GRAVITY);
        filterMenu.getMenuInflater().inflate(R.menu.filter_points, filterMenu.getMenu());
        filterMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.filter_all) {
                    filter = null;
                } else if (id == R.id.filter_use) {
                    filter = "U";
                } else if (id == R.id.filter_add) {
                    filter = "G";
                }
                reloadHistory();
                return true;
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterMenu.show();
            }
        });

        swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_blue_light,
                android.R.color.holo_blue_dark,
                android.R.color.white);
        swipeRefresh.setOnRefreshListener(this);
        // `cardId` and `labelText` must be set before `initLoader(1)` below, because
        // `onCreateLoader` reads `labelText` and passes `cardId` to the loader.
        cardId = getArguments().getString("card_id");
        qrParam = getArguments().getString("qrparam");

        reloadLayout = view.findViewById(R.id.reload_layout);
        pointText = (TextView)view.findViewById(R.id.point_point);
        labelText = (TextView)view.findViewById(R.id.point_label);
        pointText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        historyList = (MyRecyclerView)view.findViewById(R.id.point_history);
        LoaderManager manager = getLoaderManager();
        manager.initLoader(1, null, this);

        // Extras from the host can carry a pending spend (point, tid and remark); if present, the
        // confirm dialog opens as soon as the view is created.
        Bundle extras = cardInfoListener.getExtras2();
        historyList.setNestedScrollingEnabled(true);
        usePointButton = (TextView)view.findViewById(R.id.point_use_buttonn);
        getRewardButton = (TextView)view.findViewById(R.id.point_get_rewardn);
        getRewardButton.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_reward_point),
                null, null, null
        );
        getRewardButton.setEnabled(false);
        // The reward button starts disabled and is enabled by the first successful load; the
        // `loaded` check also guards it.
        getRewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loaded) return;
                new RewardClickListener(CardPointFragment.this).onClick(v);
            }
        });
        getPointButton = (TextView)view.findViewById(R.id.point_get_buttonn);
        getPointButton.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_add_point),
                null, null, null
        );
        usePointButton.setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(context, R.drawable.ic_use_point),
                null, null, null
        );
        usePointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loaded) return;
                serialMode = false;
                requestCameraScan();
            }
        });
        // Getting points does not check `loaded`, because ticket serials are not checked against
        // the balance.
        getPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialMode = true;
                requestCameraScan();
            }
        });

        String refresh = pointText + ";";
        if (extras != null) {
            int point2 = extras.getInt("point");
            String tid = extras.getString("tid");
            String productName = extras.getString("remark");
            refresh = point2 + ";";
            pendingTid = tid;
            String title = context.getString(R.string.confirm_use_point_alert, point2, productName);
            useDialog = new AlertDialog.Builder(context).setMessage(title).setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes),
                    new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new LoadPositiveClickListener(CardPointFragment.this).onClick(dialog, which);
                        Bundle arg = new Bundle();
                        arg.putString("tid", pendingTid);
                        // `initLoader` does not restart the history loader created above, so if
                        // that loader already exists, its existing result is delivered again and
                        // the history is not reloaded.
                        getLoaderManager().initLoader(1, null, CardPointFragment.this);
                        pendingTid = null;
                        useDialog = null;
                    }
                }
            ).setNegativeButton(getString(android.R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new LoadAllClickListener(CardPointFragment.this).onClick(dialog, which);
                            pendingTid = null;
                            useDialog = null;
                            getLoaderManager().initLoader(1, null, CardPointFragment.this);
                        }
                    }
                ).show();
        }

        return rootView;
    }

    /**
     * Applies a history page. With no filter the label shows the normal text, or an orange expire
     * notice when `expirePoint` is non-zero. With "G" the total is shown green with a plus sign.
     * With "U" it is orange with a minus sign when positive; for example, 300 used points show
     * "-300". On failure the label turns red with a network error, and the balance and list keep
     * their old values.
     */
    @Override
    public void onLoadFinished (Loader<Object> loader, Object data) {
        PageResult result = (PageResult)data;
        reloadLayout.setVisibility(View.GONE);
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        if (result.success) {
            List items = result.items;
            pointText.setText(NumberFormat.getInstance().format(result.point));
            pointText.setTextColor(Color.BLACK);
            int expirePoint = result.expirePoint;
            String current = getString(R.string.current_point_label);
            // This one card id uses a different balance label text.
            if (cardId.contentEquals("OL171"))
                current = getString(R.string.aurora_point_show);
            int colorGreen = ResourcesCompat.getColor(getResources(), R.color.color_filter_add, null);

            int colorOrange = ResourcesCompat.getColor(getResources(), R.color.color_filter_use, null);
            if (filter == null) {
                if (expirePoint == 0) {
                    labelText.setText(current);
                    labelText.setTextColor(Color.BLACK);
                }
                else {
                    labelText.setText(getResources().getString(R.string.expire_point_label,
                            NumberFormat.getInstance().format(expirePoint)));
                    labelText.setTextColor(colorOrange);
                }
            }
            else if (filter.contentEquals("G")) {
                if (expirePoint == 0) {
                    labelText.setText(R.string.received_point_label);
                    labelText.setTextColor(colorGreen);
                    pointText.setText("+" + NumberFormat.getInstance().format(result.point));
                    pointText.setTextColor(colorGreen);
                } else {
                    labelText.setText(getResources().getString(R.string.expire_point_label,
                            NumberFormat.getInstance().format(expirePoint)));
                    labelText.setTextColor(colorOrange);
                }
            } else if (filter.contentEquals("U")) {
                pointText.setTextColor(colorOrange);
                if (result.point > 0)
                    pointText.setText("-" + NumberFormat.getInstance().format(result.point));
                else
                    pointText.setText(NumberFormat.getInstance().format(result.point));
                labelText.setText(R.string.used_point_label);
                labelText.setTextColor(colorOrange);
            }

            String params = "" + currentPoint + ";";
            // currentPoint takes result.point only when no filter is active, and handleUpQr checks
            // the balance against this value.
            if (filter == null)
                currentPoint = result.point;
            loaded = true;
            getRewardButton.setEnabled(true);
            // Handles a waiting QR code only after a successful load, so the balance check in
            // `handleUpQr` uses the loaded value. The flag is cleared first, so the code runs
            // once.
            if (pendingQr && pendingQrCode != null) {
                pendingQr = false;
                handleUpQr(pendingQrCode);
                pendingQrCode = null;
            }
            // A new adapter is created for each load. A null item list leaves the list and the
            // no-history text as they were.
            if (items != null && items.size() > 0) {
                String stringBuilder = "yoyo1" +
                        items.size();
                historyAdapter = new PointHistoryAdapter(context, items);
                historyList.setVisibility(View.VISIBLE);
                historyList.setAdapter(historyAdapter);
                historyAdapter.notifyDataSetChanged();
                noHistoryText.setVisibility(View.GONE);
            } else if (items != null && items.size() == 0) {
                historyList.setVisibility(View.GONE);
                noHistoryText.setVisibility(View.VISIBLE);
            }
        }
        else {
            labelText.setTextColor(Color.RED);
            labelText.setText(getString(R.string.MSG_NETWORK_ERROR));
        }
    }

    @Override
    public void onLoaderReset (Loader loader) {
    }

    /**
     * Swipe-to-refresh restarts the history loader with the current filter; `onLoadFinished` stops
     * the spinner.
     */
    @Override
    public void onRefresh() {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);
        reloadHistory();
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        // Only request 1247, sent from `showStatus`, is handled here. It saves the slip that was
        // kept in `receiptView` under `receiptCode`.
        if (requestCode == 1247) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CardUtils.saveViewAsImage(getContext(), rootView, receiptView,
                        getString(R.string.savereceipt), cardId, "Saved an image for transaction " +
                                receiptCode + "(used points)"
                );
            } else {
                CardUtils.showToast("For save image please enable storage permission", context);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Destroys loaders 2 and 3 when the screen returns, so a spend loader from before does not
        // deliver its old result again and the next `initLoader(3, …)` starts fresh.
        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(2);
        manager.destroyLoader(3);
    }

    /**
     * Runs after `onCreateView` has read `qrparam` from the arguments; a non-empty value becomes
     * the pending QR code handled after the first load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (qrParam != null && !qrParam.isEmpty()) {
            pendingQr = true;
            pendingQrCode = qrParam;
        }
    }

    /**
     * `restartLoader` drops any running history load and starts a new one with the current filter.
     * Before `cardId` is set by `onCreateView`, this does nothing.
     */
    public void reloadHistory () {
        if (cardId != null) {
            LoaderManager manager = getLoaderManager();
            if (filter == null)
                manager.restartLoader(1, null, this);
            else {
                Bundle bundle = new Bundle();
                bundle.putString("filter", filter);
                manager.restartLoader(1, bundle, this);
            }
        }
    }

    /**
     * Same as the permission-granted path of `requestCameraScan`, for devices that need no
     * run-time camera permission.
     */
    public void startQrScan () {
        getLoaderManager().destroyLoader(2);
        getLoaderManager().destroyLoader(3);
        Intent intent = new Intent(context, QrScannerActivity.class);
        intent.putExtra("arg_title", getString(R.string.scan_qr_ticket));
        startActivityForResult(intent, 120);
    }

    /**
     * Reloads the history each time the fragment becomes visible to the user, for example when its
     * page is shown; `reloadHistory` ignores calls made before the view exists.
     */
    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            reloadHistory();
    }

    /**
     * Lets callers show or hide the refresh spinner; nothing happens before `onCreateView` has set
     * `swipeRefresh`.
     */
    public void setRefreshing (boolean refreshing) {
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(refreshing);
    }
}
