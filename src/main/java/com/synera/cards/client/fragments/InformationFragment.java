/*
 * Displays one card, chosen by cardId, as a details screen: its image and status badge, name,
 * description, dates, buy or renew button, switches, map, opening hours, referrer, plastic card,
 * level and branch. All values are read from two content-provider tables: master rows in CARDS_URI
 * keyed by _id, and the user's rows in OWNED_CARDS_URI keyed by card_id. onCreateView reads the
 * arguments and calls refreshView, which repaints from those tables at once, and then onRefresh,
 * which starts a background description task. refreshView also starts branch-search tasks whose
 * result Bundles come back through onResult into handleTaskResult, which fills in the map, contact
 * line and hours. Both confirmation dialogs share one DialogInterface click handler, and
 * pendingAction tells it whether to delete the card or submit a referrer.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.synera.cards.client.BranchesActivity;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.OnlineCardImageActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.CardBindTask;
import com.synera.cards.client.tasks.CardReferrerTask;
import com.synera.cards.client.tasks.DeleteCardTask;
import com.synera.cards.client.tasks.OnlineDescriptionTask;
import com.synera.cards.client.tasks.SearchOoiByIdTask;
import com.synera.cards.client.tasks.SearchOoiTask;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.client.utils.PaymentListener;
import com.synera.cards.client.utils.PaymentProcess;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.view.RoundedTransformation;
import com.synera.cards.megold.R;

import helpers.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the listener for its own views, dialogs, payment flow, background tasks and
 * pull-to-refresh, so most behaviour enters through the overridden callbacks below. Helper
 * listener classes reach private state through the static package-level methods.
 */
public class InformationFragment extends TaskFragment implements PaymentListener, View.OnClickListener, DialogInterface.OnClickListener, TaskCallback, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Inflated once in onCreateView with no parent so that it can be placed into the referrer
     * dialog each time that dialog is shown.
     */
    View refererView;
    EditText refererInput;
    View rootView;
    /**
     * Key used in every provider query below. Master rows match it on _id and owned rows match it
     * on card_id, always through a LIKE comparison.
     */
    String cardId;
    TextView plasticNameView;
    /**
     * Host activity cast in onAttach. It stays null when the host does not implement the
     * interface, and refreshView checks for null before asking it for the online status.
     */
    InformationListener stateProvider;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Created lazily in refreshView and filled with the card id, name, description, subscription
     * flag and price, then handed to PaymentProcess when the buy button is tapped.
     */
    private SearchSettings cardInfo;
    private boolean isOwner;
    /**
     * Set by refreshExpiry from the owned row's expire_date, in seconds. An expire_date of 0 means
     * the card never expires, and then both expiry flags stay false.
     */
    private boolean isExpired;
    private boolean isExpiringSoon;
    /**
     * True when the owned row's created time is less than one day (86400 s) before now.
     */
    private boolean isNewCard;
    /**
     * Colour matrix that maps every output channel to 0.3R + 0.3G + 0.33B and keeps alpha, which
     * greys out the image. For example, a pixel (200, 100, 50) becomes about 106 in each of R, G
     * and B.
     */
    float[] colorMatrix = {
            0.3f, 0.3f, 0.33f, 0.0f, 0.0f,
            0.3f, 0.3f, 0.33f, 0.0f, 0.0f,
            0.3f, 0.3f, 0.33f, 0.0f, 0.0f,
            0.0f, 0.0f, 0.00f, 1.0f, 0.0f
    };
    private int subscriptionState = 0; // 0 : available, 1 : subscribed, 2 : pending
    /**
     * Static, so it is shared by every instance. It is shown when a referrer is submitted, and
     * dismissed either when the task is cancelled or when the bindreferer result arrives.
     */
    public static ProgressDialog progressDialog;
    private ColorFilter expiredColorFilter = new ColorMatrixColorFilter(colorMatrix);
    /**
     * Kept in step with the swipe spinner by setRefreshing. It only changes once swipeLayout
     * exists.
     */
    private boolean refreshing = false;
    /**
     * Captured in onAttach. refreshView uses it directly, so refreshView must not run before the
     * fragment has been attached.
     */
    private ContentResolver contentResolver;
    int pendingAction = 0; // 1 : add referrer, 2 : remove card

    /**
     * Entry point for helper listener classes to start a plastic-card bind request. mode is
     * forwarded as the "profile" flag.
     */
    static void requestProfileBind(InformationFragment fragment, Boolean mode) {
        fragment.submitProfileBind(mode);
    }

    /**
     * Shows a placeholder first, then loads a static map snippet for the ooi whose pin marker
     * image comes from the card-image endpoint. The "OL" substring is stripped from the id in that
     * URL.
     */
    private void loadMap(String ooi) {
        ImageView mapView = rootView.findViewById(R.id.fragment_info_map);
        mapView.setImageResource(R.drawable.ic_cover_waiting);
        String pin = ServerUrls.BASE_URL + "client/getcardimg/" + cardId.replace("OL", "") + "/marker";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Converts the screen width to density-independent units and subtracts 16. For
            // example, 1080 px at density 3 gives 360 − 16 = 344, which becomes the map width,
            // with a fixed height of 150.
            int width = (int) (metrics.widthPixels / metrics.density - 16);
            mapView.setOnClickListener(new MapClickListener(this));
            String url = buildMapUrl(ooi, width, 150, pin);
            ImageLoader.getInstance(getContext()).loadImage(url, mapView, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cover_waiting, null), 0, 0);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Reads the card's tags from the master row, then falls back to the owned row when the value
     * is null, empty or the literal text "null". When several rows match, the last one read wins.
     * The result is never null from the first table, but it can be null if the fallback row holds
     * null.
     */
    private String getTags() {
        String tags = "";
        Cursor cardQuery = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"tags"}, String.format("%s like ?", "_id"), new String[]{cardId}, null);
        while (cardQuery.moveToNext()) {
            tags = cardQuery.getString(0);
        }
        cardQuery.close();
        if (tags == null || tags.contentEquals("null") || tags.length() < 1) {
            tags = "";
            Cursor ownerCardQuery = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"tags"}, String.format("%s like ?", "card_id"), new String[]{cardId}, null);
            while (ownerCardQuery.moveToNext()) {
                tags = ownerCardQuery.getString(0);
            }
            ownerCardQuery.close();
        }
        return tags;
    }

    /**
     * Returns the master row's plastic_code with every space removed, for example "1234 5678"
     * becomes "12345678". It returns null when there is no row or the column is null.
     * getPlasticCode feeds both the plastic block in refreshView and the bind request.
     */
    final String getPlasticCode() {
        String plastic = null;
        Cursor cursor = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"plastic_code"}, "_id like ? ", new String[]{cardId}, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                plastic = cursor.getString(0).replace(" ", "");
            }
            cursor.close();
        }
        return plastic;
    }

    /**
     * Confirmation dialog whose OK button hands control to DialogDismissListener. This differs
     * from the remove-button dialog in onClick, which relies on pendingAction and the fragment's
     * own dialog handler.
     */
    final void showRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String title = getString(R.string.alert_title_confirm_remove);
        String message = getString(R.string.alert_msg_confirm_remove);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.ok, new DialogDismissListener(this));
        builder.create().show();
    }

    /**
     * Only closes the shared progress dialog. No other state is reset.
     */
    @Override
    public void onTaskCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored. For this one, the view is repainted from local data
        // first, and then a server refresh is requested.
        if (requestCode == 2011) {
            refreshView();
            onRefresh();
        }
    }

    /**
     * Caches the content resolver before any view work, because refreshView queries through the
     * cached field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.contentResolver = context.getContentResolver();
        try {
            // The host activity may or may not implement InformationListener, so the failed cast
            // is caught and turned into null instead of crashing the attach.
            stateProvider = (InformationListener) context;
        } catch (ClassCastException e) {
            stateProvider = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        String log = String.valueOf(id);
        // Opening the full card image is only allowed for an owned card that has not expired. For
        // other cards the tap does nothing.
        if (id == R.id.fragment_info_icon) {
            if (isOwner && !isExpired) {
                Intent intent = new Intent(getContext(), OnlineCardImageActivity.class);
                Bundle data = new Bundle();
                data.putString("cardid", cardId);
                intent.putExtras(data);
                startActivity(intent);
            }
        } else if (id == R.id.fragment_info_button_buy) {
            (new PaymentProcess(getActivity(), cardInfo, this)).confirmSubscribe();

        } else if (id == R.id.fragment_info_button_remove) {
            // Marks the pending action before the dialog appears, because the shared dialog
            // handler reads pendingAction to decide what the Yes button does.
            pendingAction = 2;
            new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getResources().getString(R.string.action_remove_card))
                    .setMessage(getContext().getResources().getString(R.string.MSG_DELETE_CONFIRM_MSG))
                    .setPositiveButton(getContext().getResources().getString(R.string.yes), this)
                    .setNegativeButton(getContext().getResources().getString(R.string.no), null)
                    .show();

        } else if (id == R.id.fragment_info_branches) {
            // Passes the tags and card id so that BranchesActivity can list the branches. The tags
            // come from getTags, with the same fallback to the owned row.
            Intent branchActivityIntent = new Intent(getContext(), BranchesActivity.class);
            Bundle params = new Bundle();
            String cardTags = getTags();
            params.putString("tags", cardTags);
            params.putString("cardid", cardId);
            branchActivityIntent.putExtras(params);
            startActivity(branchActivityIntent);
        }
    }

    /**
     * The layout is built before the arguments are read, so refreshView and onRefresh below always
     * find rootView and swipeLayout ready. The referrer dialog content is also prepared here, once
     * per view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_info, container, false);
        swipeLayout = rootView.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_blue_light, android.R.color.holo_blue_dark, android.R.color.white);
        TextView unapprovedMessageLabel = rootView.findViewById(R.id.fragment_info_verify_msg);
        unapprovedMessageLabel.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getContext(), R.drawable.ic_unapproved), null, null, null);
        swipeLayout.setOnRefreshListener(this);
        refererView = inflater.inflate(R.layout.dialog_referer, null);
        refererInput = (EditText) refererView.findViewById(R.id.input_referer);
        if (getArguments() != null) {
            this.cardId = getArguments().getString("arg_cardid");
            // isOwner defaults to true when the argument is missing. It selects which table the
            // name and description come from, and whether the owner-only blocks are shown.
            this.isOwner = getArguments().getBoolean("arg_isowner", true);
            // Without a card id nothing is loaded. setCardId followed by a later refresh is then
            // needed to fill the screen.
            if (this.cardId != null) {
                this.refreshView();
                onRefresh();
            }
        }
        return this.rootView;
    }

    /**
     * Guards against starting a second description task while one is in flight. refreshView clears
     * the flag, so the next pull can start another task. Before the view exists, setRefreshing
     * does nothing, so the guard cannot hold.
     */
    @Override
    public void onRefresh() {
        if (isRefreshing() == false) {
            setRefreshing(true);
            (new OnlineDescriptionTask(getContext(), this.cardId, true, "fragmentrefresh")).execute(0);
        }
    }

    /**
     * Recomputes isNewCard, isExpired and isExpiringSoon from the owned row, with all times in
     * Unix seconds. refreshView calls this first, so every badge, colour and button decision below
     * uses fresh flags.
     */
    public void refreshExpiry() {

        long current = System.currentTimeMillis() / 1000L;
        ContentResolver location = getActivity().getContentResolver();
        Cursor locationQuery = location.query(CardProvider.OWNED_CARDS_URI, new String[]{"expire_date", "created"}, "card_id LIKE ?", new String[]{this.cardId}, "card_id asc limit 1");
        long expireDate;
        long createTime;
        if (locationQuery.moveToNext()) {
            expireDate = locationQuery.getLong(0);
            createTime = locationQuery.getLong(1);

        } else {
            // When there is no owned row, both values are 0. A created time of 0 makes the card
            // far older than a day, so it is not new, and an expiry of 0 means no expiry.
            expireDate = 0;
            createTime = 0;
        }
        locationQuery.close();
        isNewCard = (current - createTime) < 86400;
        if (expireDate == 0) {
            isExpired = false;
            isExpiringSoon = false;
        } else {
            isExpired = (expireDate < current);
            // The window is 30 days (2592000 s). For example, an expiry 10 days ahead leaves
            // 864000 s, which counts as expiring soon. An already-past expiry gives a negative
            // difference and also counts as soon, but isExpired takes priority wherever both flags
            // are checked.
            isExpiringSoon = (expireDate - (System.currentTimeMillis() / 1000L)) < 2592000;
        }
    }

    /**
     * Returns true when there is no owned row. Otherwise the local override mhide wins when it is
     * non-zero (2 means hidden, 1 means shown). When mhide is 0, the server value hide == 1
     * decides. The notification switch in refreshView uses the same rule with noti and mnoti.
     */
    public boolean isCardHidden() {
        Cursor card = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"hide", "mhide"}, "card_id like ? ", new String[]{cardId}, null);
        if (card == null || !card.moveToFirst()) {
            if (card != null)
                card.close();
            return true;
        }
        boolean hidden = (card.getInt(1) == 0) ? card.getInt(0) == 1 : card.getInt(1) == 2;
        card.close();
        return hidden;
    }

    /**
     * When the fragment becomes the visible page, it asks the server for fresh data, but only if
     * it is attached and has a card id.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && (getContext() != null) && this.cardId != null)
            onRefresh();
    }

    public boolean isRefreshing() {
        return this.refreshing;
    }

    /**
     * True as soon as any matching master row has non-empty tags or a non-empty ooi_id, treating
     * the text "null" as empty. This decides whether the map and branch search are shown at all.
     */
    public boolean hasContactInfo() {

        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cardLookup = resolver.query(CardProvider.CARDS_URI, new String[]{"tags", "ooi_id"}, String.format("%s like ?", "_id"), new String[]{cardId}, null);
        while (cardLookup.moveToNext()) {
            String cardTags = cardLookup.getString(0);
            String cardOoi = cardLookup.getString(1);
            if ((cardTags != null && !cardTags.contentEquals("null") && cardTags.length() > 0) || (cardOoi != null && !cardOoi.contentEquals("null") && cardOoi.length() > 0)) {
                cardLookup.close();
                return true;
            }
        }
        cardLookup.close();
        return false;
    }

    /**
     * Repaints the whole screen from the two provider tables and also starts branch searches.
     * Section by section it handles the subscription state, the image and badge, name,
     * description, dates, buy button, remove button, switches, map and branches, referrer,
     * plastic, level and branch. Calling it also ends the pull-to-refresh spinner.
     */
    public void refreshView() {

        if (isRefreshing())
            setRefreshing(false);

        // cardInfo is created even when the view is missing, so PaymentProcess and updateBuyButton
        // never see it as null once this method has run.
        if (cardInfo == null)
            cardInfo = new SearchSettings();
        if (rootView == null)
            return;
        cardInfo.cardId = cardId;
        refreshExpiry();
        ContentResolver resolver = contentResolver;
        Cursor cardQuery = resolver.query(CardProvider.CARDS_URI, new String[]{"subscribed"}, "_id like ?", new String[]{this.cardId}, null);
        if (cardQuery != null && cardQuery.getCount() > 0) {
            cardQuery.moveToFirst();
            String isSubscribed = cardQuery.getString(0);
            if (isSubscribed == null)
                isSubscribed = "N";
            // An expired card is never treated as subscribed. subscriptionState keeps its previous
            // value in this case, and the buy-button logic later reads that value.
            if (isExpired)
                cardInfo.subscribed = false;
            else if (isSubscribed.contentEquals("Y")) {
                // The subscribed column holds "Y" for an active subscription, "W" for pending, and
                // anything else for available. A null value is treated as "N", which gives state
                // 0.
                this.subscriptionState = 1;
                this.cardInfo.subscribed = true;

            } else if (isSubscribed.contentEquals("W")) {
                this.subscriptionState = 2;
                this.cardInfo.subscribed = true;

            } else {
                this.subscriptionState = 0;
                this.cardInfo.subscribed = false;

            }
        }
        if (cardQuery != null)
            cardQuery.close();
        if (rootView == null) {
            return;
        }

        ImageView profileImage = rootView.findViewById(R.id.fragment_info_icon);
        View verifiedLabel = rootView.findViewById(R.id.fragment_info_verify);
        verifiedLabel.setVisibility(View.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance(getActivity());
        ImageView profileImageBadge = rootView.findViewById(R.id.fragment_info_icon_badge);
        // Chooses the image URL in three cases. With no owned row, the cropped master image is
        // used. With an owned row whose level_id is empty or "0", the master row's image,
        // img_updated and level are used. Otherwise the owned thumb plus its level is used.
        Cursor ownerCard = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"level_id", "img_update", "thumb_id"}, String.format("%s like ?", "card_id"), new String[]{cardId}, null);
        // The density is truncated to an int inside the URLs, so 2.75 becomes 2 and 1.5 becomes 1.
        float density = getContext().getResources().getDisplayMetrics().density;
        String imageLoaderUrl;
        if (ownerCard == null || ownerCard.getCount() <= 0) {
            imageLoaderUrl = ServerUrls.BASE_URL + "client/getcardimg/" + cardId.replace("OL", "") + "/crop";
        } else {
            ownerCard.moveToPosition(0);
            String front = ownerCard.getString(ownerCard.getColumnIndex("level_id"));
            String thumbId = ownerCard.getString(ownerCard.getColumnIndex("thumb_id"));
            String updated = ownerCard.getString(ownerCard.getColumnIndex("img_update"));
            ownerCard.close();
            StringBuilder sb = new StringBuilder();
            StringUtils.appendPath(sb, ServerUrls.BASE_URL, thumbId, "/");
            sb.append((int) density);
            sb.append("/");
            sb.append(updated);
            String baseImageUrl = sb.toString();
            if (front == null || front.isEmpty() || front.contentEquals("0")) {
                Cursor card = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"level_id", "img_updated", "image"}, String.format("%s like ?", "_id"), new String[]{this.cardId}, null);
                if (card != null && card.getCount() > 0) {
                    card.moveToPosition(0);
                    String frontX = card.getString(card.getColumnIndex("level_id"));
                    String cardX = card.getString(card.getColumnIndex("image"));
                    String updatedX = card.getString(card.getColumnIndex("img_updated"));
                    StringBuilder imageUrl = new StringBuilder().append(ServerUrls.BASE_URL).append(cardX).append("/").append((int) density);
                    imageLoaderUrl = StringUtils.appendAndBuild(imageUrl, "/", updatedX);
                    imageLoaderUrl = StringUtils.concat(imageLoaderUrl, "?level=", frontX);
                } else
                    imageLoaderUrl = baseImageUrl;
            } else
                imageLoaderUrl = StringUtils.concat(baseImageUrl, "?level=", front);
        }
        // The final argument selects the loader's display mode. Whichever of the three URLs was
        // chosen, the same loading thumbnail is shown until the image arrives.
        imageLoader.loadImageWithMode(imageLoaderUrl, profileImage, ContextCompat.getDrawable(getContext(), R.drawable.card_thumbnail_loading), 0, 0, 2);
        // Badge priority, first match wins: online status 1 shows the new badge; status 3 shows
        // the awaiting-verification label; a card created within a day shows the new badge; an
        // expired card is greyed out with the expired badge; a card expiring soon shows the
        // expiring badge; otherwise the badge is hidden.
        if (!CardUtils.isDebugShop(getContext())) {
            if (stateProvider != null && stateProvider.getOnlineStatus() == 1) {
                // A zero colour filter clears the grey matrix an earlier repaint may have applied
                // to an expired card, because the same ImageView is reused across refreshes.
                profileImage.setColorFilter(0);
                profileImageBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_new_card, null));
            } else if (stateProvider != null && stateProvider.getOnlineStatus() == 3) {
                // card still waiting for verification
                rootView.findViewById(R.id.fragment_info_verify).setVisibility(View.VISIBLE);
            } else if (isNewCard) {
                profileImage.setColorFilter(0);
                profileImageBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_new_card, null));
            } else if (isExpired) {
                profileImage.setColorFilter(expiredColorFilter);
                profileImageBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_expired_card, null));
            } else if (isExpiringSoon) {
                profileImage.setColorFilter(0);
                profileImageBadge.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_marker_expiring_card, null));
            } else {
                profileImage.setColorFilter(0);
                profileImageBadge.setVisibility(View.GONE);
            }
        } else {
            profileImage.setColorFilter(0);
            profileImageBadge.setVisibility(View.GONE);
        }
        profileImage.setOnClickListener(this);

        Cursor nameQuery;
        // Owners see their own copy of the name from the owned row, while others see the master
        // name. The chosen value is also copied into cardInfo for the payment flow.
        if (isOwner) {
            nameQuery = contentResolver.query(CardProvider.OWNED_CARDS_URI, new String[]{"name"}, "card_id like ?", new String[]{this.cardId}, null);
        } else {
            nameQuery = contentResolver.query(CardProvider.CARDS_URI, new String[]{"name"}, "_id like ?", new String[]{this.cardId}, null);
        }
        if (nameQuery != null && nameQuery.getCount() > 0) {
            nameQuery.moveToFirst();
            String cardName = nameQuery.getString(0);
            TextView nameLabel = rootView.findViewById(R.id.fragment_info_name);
            nameLabel.setText(cardName);
            this.cardInfo.name = cardName;
        }
        if (nameQuery != null)
            nameQuery.close();
        Cursor descriptionQuery;
        // The owned table calls this column card_description, while the master table calls it
        // description.
        if (isOwner) {
            descriptionQuery = contentResolver.query(CardProvider.OWNED_CARDS_URI, new String[]{"card_description"}, "card_id like ?", new String[]{this.cardId}, null);
        } else {
            descriptionQuery = contentResolver.query(CardProvider.CARDS_URI, new String[]{"description"}, "_id like ?", new String[]{this.cardId}, null);
        }
        if (descriptionQuery != null && descriptionQuery.getCount() > 0) {
            descriptionQuery.moveToFirst();

            String cardDescription = descriptionQuery.getString(0);
            TextView descriptionLabel = rootView.findViewById(R.id.fragment_info_carddescription);
            descriptionLabel.setText(cardDescription);
            this.cardInfo.description = cardDescription;
        }
        if (descriptionQuery != null)
            descriptionQuery.close();

        // The dates block appears only when an owned row exists. Dates are Unix seconds formatted
        // with the device locale, and an expiry below 1 is shown as "-".
        Cursor subscriptionQuery = contentResolver.query(CardProvider.OWNED_CARDS_URI, new String[]{"created", "expire_date", "sscreated"}, "card_id LIKE ?", new String[]{this.cardId}, null);
        if (subscriptionQuery != null && subscriptionQuery.getCount() > 0) {
            setBlockVisible(R.id.fragment_info_subscription_block, true);
            subscriptionQuery.moveToFirst();
            Integer createdDate = subscriptionQuery.getInt(subscriptionQuery.getColumnIndex("created"));
            Integer expireDate = subscriptionQuery.getInt(subscriptionQuery.getColumnIndex("expire_date"));
            Integer subscriptionCreatedDate = subscriptionQuery.getInt(subscriptionQuery.getColumnIndex("sscreated"));

            if (subscriptionCreatedDate == 0)
                subscriptionCreatedDate = createdDate;
            Locale userLocale = getResources().getConfiguration().locale;
            TextView issue = rootView.findViewById(R.id.fragment_info_issue);
            TextView expire = rootView.findViewById(R.id.fragment_info_expire);
            TextView expireLabel = rootView.findViewById(R.id.fragment_info_label_expire);

            issue.setText(CardUtils.formatDateDayMonthYear(createdDate, userLocale));
            // The expiry text and its label turn red when expired and orange when expiring soon;
            // otherwise both are black.
            if (isExpired) {
                expire.setTextColor(Color.rgb(255, 0, 0));
                expireLabel.setTextColor(Color.rgb(255, 0, 0));
            } else if (isExpiringSoon) {
                expire.setTextColor(Color.rgb(255, 146, 0));
                expireLabel.setTextColor(Color.rgb(255, 146, 0));
            } else {
                expire.setTextColor(Color.rgb(0, 0, 0));
                expireLabel.setTextColor(Color.rgb(0, 0, 0));
            }

            if (expireDate < 1) {
                expire.setText("-");
            } else {
                expire.setText(CardUtils.formatDateDayMonthYear(expireDate, userLocale));
            }

        } else {
            setBlockVisible(R.id.fragment_info_subscription_block, false);
        }
        if (subscriptionQuery != null)
            subscriptionQuery.close();

        // The renew hint starts hidden here and is only made visible by updateBuyButton in renewal
        // cases.
        Button subscribeButton = rootView.findViewById(R.id.fragment_info_button_buy);
        TextView description = rootView.findViewById(R.id.fragment_info_renew);
        description.setVisibility(View.INVISIBLE);
        if (CardUtils.isDebugShop(getContext())) {
            subscribeButton.setVisibility(Button.GONE);
        } else {
            subscribeButton.setVisibility(Button.VISIBLE);
            subscribeButton.setOnClickListener(this);
            // When subscribed and not yet near expiry, updateBuyButton first enables the button
            // and sets its text, and the button is then disabled. The order matters, because
            // updateBuyButton always starts by enabling the button.
            if (this.subscriptionState == 1) {
                if (isExpiringSoon) {
                    updateBuyButton(subscribeButton, true);
                } else {
                    updateBuyButton(subscribeButton, false);
                    subscribeButton.setEnabled(false);
                }
            } else if (this.subscriptionState == 2) {

                subscribeButton.setEnabled(false);
                // A pending subscription shows a fixed, disabled "Waiting" label without
                // consulting price or publish state.
                subscribeButton.setText("Waiting");
            } else {
                updateBuyButton(subscribeButton, false);
            }
        }

        // Remove card
        Button removeButton = rootView.findViewById(R.id.fragment_info_button_remove);
        removeButton.setOnClickListener(this);
        // The remove button is only shown for expired cards. It uses GONE, so it takes no space
        // otherwise.
        setBlockVisible(R.id.fragment_info_button_remove, isExpired);

        final SwitchCompat notiToggle = rootView.findViewById(R.id.fragment_info_noti);
        SwitchCompat hideToggle = rootView.findViewById(R.id.fragment_info_hide);
        // Shared tint lists for both switches. The thumb uses the accent colour when checked and a
        // light grey when unchecked. The track uses the accent lightened by 37 points of HSL
        // lightness when checked and a translucent dark grey when unchecked.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked}, // unchecked
        };
        int[] thumbColors = new int[]{
                ResourcesCompat.getColor(getResources(), R.color.accent, null),
                Color.parseColor("#f1f1f1")
        };
        ColorStateList thumbStateList = new ColorStateList(states, thumbColors);
        ColorStateList trackStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked}, // unchecked
                },
                new int[]{
                        LightenColor(ResourcesCompat.getColor(getResources(), R.color.accent, null), 37),
                        Color.parseColor("#42221f1f")
                }
        );
        notiToggle.setThumbTintList(thumbStateList);
        notiToggle.setTrackTintList(trackStateList);
        hideToggle.setThumbTintList(thumbStateList);
        hideToggle.setTrackTintList(trackStateList);
        View other = rootView.findViewById(R.id.fragment_info_label_others);
        // The condition reduces to "not owner and not expired", so the switches are hidden only
        // for an active card the user does not own.
        if (!isOwner && (isOwner || !isExpired)) {
            other.setVisibility(View.GONE);
            notiToggle.setVisibility(View.GONE);
            hideToggle.setVisibility(View.GONE);
        } else {
            notiToggle.setVisibility(View.VISIBLE);
            Cursor card = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"noti", "mnoti"}, "card_id like ? ", new String[]{cardId}, null);
            // A missing owned row leaves the switch checked. Otherwise the override-then-server
            // rule described at isCardHidden is applied to mnoti and noti.
            notiToggle.setChecked(card == null || !card.moveToFirst() || (card.getInt(1) == 0 ? card.getInt(0) == 1 : card.getInt(1) == 2));
            // Listeners are attached after setChecked so that setting the initial state here does
            // not trigger a write back to the provider.
            notiToggle.setOnCheckedChangeListener(new InfoToggleListener(this));
            other.setVisibility(View.VISIBLE);
            hideToggle.setVisibility(View.VISIBLE);
            hideToggle.setChecked(isCardHidden());
            hideToggle.setOnCheckedChangeListener(new InfoSwitchListener(this));
        }
        if (CardUtils.isDebugShop(getContext())) {
            hideToggle.setVisibility(View.GONE);
        }
        ImageView map = rootView.findViewById(R.id.fragment_info_map);
        // Finds an ooi in the master row or, failing that, the owned row. With an ooi, the map
        // loads at once and the branch lookup runs by id, with the all-branches button hidden.
        // Without one, the lookup runs by tags and the all-branches button is offered.
        if (hasContactInfo()) {
            String ooi = "";
            Cursor ooiQuery = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"ooi_id"}, String.format("%s like ?", "_id"), new String[]{cardId}, null);
            while (ooiQuery.moveToNext()) {
                ooi = ooiQuery.getString(0);
            }
            ooiQuery.close();
            if (ooi == null || ooi.contentEquals("null") || ooi.length() < 1) {
                ooi = "";
                Cursor ownerQuery = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"ooi_id"}, String.format("%s like ?", "card_id"), new String[]{cardId}, null);
                while (ownerQuery.moveToNext()) {
                    ooi = ownerQuery.getString(0);
                }
                ownerQuery.close();
            }
            if (ooi != null && !ooi.isEmpty()) {
                loadMap(ooi);
                AsyncTask searchBranchTask = new SearchOoiByIdTask(getContext(), this);
                Bundle params = StringUtils.bundleOf("ooi", ooi);

                // executeOnExecutor puts the task on the shared thread pool. This way the search
                // is not queued behind other AsyncTasks, which on newer platforms run one at a
                // time when started with execute().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    searchBranchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{params});
                } else {
                    searchBranchTask.execute(new Bundle[]{params});
                }
                updateBranchesButton(false);
            } else {

                String tags = getTags();
                AsyncTask searchBranchTask = new SearchOoiTask(getContext(), this);
                Bundle params = StringUtils.bundleOf("tag", tags);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    searchBranchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{params});
                } else {
                    searchBranchTask.execute(new Bundle[]{params});
                }
                updateBranchesButton(true);
            }
            map.setVisibility(View.VISIBLE);
        } else {
            updateBranchesButton(false);
            map.setVisibility(View.GONE);
        }

        View referrerContainer = rootView.findViewById(R.id.fragment_info_referer_block);
        Button addReferrerButton = rootView.findViewById(R.id.fragment_info_referer_add);
        // Only owners whose owned row has has_referer = 1 see the referrer block. A stored
        // referer_code is shown as disabled text. Empty, null or "null" leaves the add button
        // tappable.
        if (isOwner) {
            Cursor card = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"has_referer"}, "card_id like ? ", new String[]{this.cardId}, null);
            boolean hasReferer = false;
            if (card != null && card.moveToFirst()) {
                hasReferer = card.getInt(0) == 1;
                card.close();
            }
            if (hasReferer) {
                Cursor masterCard = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"referer_code"}, "_id like ? ", new String[]{this.cardId}, null);
                String referrer = null;
                if (masterCard != null && masterCard.moveToFirst()) {
                    referrer = masterCard.getString(0);
                    masterCard.close();
                }
                if (referrer == null || referrer.isEmpty() || referrer.contentEquals("null")) {
                    addReferrerButton.setOnClickListener(new InfoClickListener(this));
                } else {
                    addReferrerButton.setText(referrer);
                    addReferrerButton.setEnabled(false);
                }
            } else {
                referrerContainer.setVisibility(View.GONE);
            }
        } else {
            referrerContainer.setVisibility(View.GONE);
        }

        View plasticBlock = rootView.findViewById(R.id.fragment_info_plastic_block);
        Button plasticButton = rootView.findViewById(R.id.fragment_info_plastic_add);
        plasticNameView = rootView.findViewById(R.id.fragment_info_name_plastic);
        plasticButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.accent, null));
        // The plastic block appears only for owners with has_plastic = 1. With no code, it offers
        // to add one. With a code, it shows the code and the plastic image and offers removal.
        // Either way, taps go to BindCardClickListener.
        if (isOwner) {
            Cursor card = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"has_plastic"}, "card_id like ? ", new String[]{cardId}, null);
            boolean hasPlastic = false;
            if (card != null && card.moveToFirst()) {
                hasPlastic = card.getInt(0) == 1;
                card.close();
            }
            if (hasPlastic) {
                String plastic = getPlasticCode();
                if (plastic == null || plastic.isEmpty() || plastic.contentEquals("null")) {
                    plasticNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    plasticButton.setText(getString(R.string.add_pastic));
                    plasticNameView.setText(R.string.none);
                } else {
                    // The target size is 81 by 51 density-independent pixels converted with the
                    // system density. For example, density 2 gives h = 162 and w = 102 pixels.
                    int h = (int) (Resources.getSystem().getDisplayMetrics().density * 81.0f);
                    int w = (int) (Resources.getSystem().getDisplayMetrics().density * 51.0f);
                    plasticButton.setText(R.string.remove_plastic);
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedTransformation(getContext()));
                    RequestBuilder requestBuilder =
                            Glide.with(getContext())
                                    .asBitmap();
                    String thumbUrl = null;
                    // thumbUrl stays null when the master row is missing, and Glide is still asked
                    // to load it into the target.
                    Cursor plasticInfo = getContext().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"plastic_card_img"}, "_id like ? ", new String[]{cardId}, null);
                    if (plasticInfo != null && plasticInfo.moveToFirst()) {
                        thumbUrl = ServerUrls.BASE_URL + plasticInfo.getString(0);
                        plasticInfo.close();
                    }
                    DrawableTarget viewTarget = new DrawableTarget(this, h, w);
                    requestBuilder.load(thumbUrl)
                            .apply(requestOptions)
                            .into(viewTarget);
                    plasticNameView.setText(plastic);
                }
                plasticButton.setOnClickListener(new BindCardClickListener(this));
            } else {
                plasticBlock.setVisibility(View.GONE);
            }
        } else {
            plasticBlock.setVisibility(View.GONE);
        }

        // The level block is shown only to owners and only when the master row has a non-empty
        // level.
        View levelBlock = rootView.findViewById(R.id.fragment_info_level_block);
        if (isOwner) {
            Cursor cursor = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"level"}, "_id like ? ", new String[]{cardId}, null);
            String level = null;
            if (cursor != null && cursor.moveToFirst()) {
                level = cursor.getString(0);
                cursor.close();
            }

            if (level == null || level.isEmpty()) {
                levelBlock.setVisibility(View.GONE);
            } else {
                levelBlock.setVisibility(View.VISIBLE);
                TextView levelLabel = rootView.findViewById(R.id.fragment_info_level);
                Cursor card = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"level"}, "_id like ? ", new String[]{cardId}, null);
                String level2 = null;
                if (card != null && card.moveToFirst()) {
                    level2 = card.getString(0);
                    card.close();
                }
                levelLabel.setText(level2);
            }
        } else {
            levelBlock.setVisibility(View.GONE);
        }

        View branchBlock = rootView.findViewById(R.id.fragment_info_branch_block);
        // The branch comes from the master row, with a fallback to the owned row when it is null
        // or empty. Only owners see the block.
        Cursor card = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"branch"}, "_id like ? ", new String[]{cardId}, null);
        String branch = null;
        if (card != null && card.moveToFirst()) {
            branch = card.getString(0);
            card.close();
        }
        if (branch == null || branch.isEmpty()) {
            Cursor ownerBranchQuery = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"branch"}, "card_id like ? ", new String[]{cardId}, null);
            if (ownerBranchQuery != null && ownerBranchQuery.moveToFirst()) {
                branch = ownerBranchQuery.getString(0);
                ownerBranchQuery.close();
            }
        }
        if (!isOwner || branch == null || branch.isEmpty()) {

            branchBlock.setVisibility(View.GONE);
        } else {
            branchBlock.setVisibility(View.VISIBLE);
            TextView branchLabel = rootView.findViewById(R.id.fragment_info_branc_name);
            branchLabel.setText(branch);
        }
    }

    /**
     * Shows or hides the all-branches button. When shown, it is tinted with the accent colour and
     * routes taps to onClick.
     */
    private void updateBranchesButton(boolean show) {
        Button branches = rootView.findViewById(R.id.fragment_info_branches);

        if (show) {
            // mutate() gives this button its own drawable state before tinting, so other users of
            // the same drawable resource are not recoloured.
            Drawable icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_allbrances, null).mutate();
            icon = DrawableCompat.wrap(icon);
            DrawableCompat.setTint(icon, ResourcesCompat.getColor(getResources(), R.color.accent, null));
            branches.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            branches.setVisibility(View.VISIBLE);
            branches.setOnClickListener(this);
            branches.setTextColor(ResourcesCompat.getColor(getResources(), R.color.accent, null));
        } else {
            branches.setVisibility(View.GONE);
        }
    }

    /**
     * Every task callback delivers a Bundle. Any other result type would fail this cast.
     */
    @Override
    public void onResult(Object result) {
        Bundle data = (Bundle) result;
        handleTaskResult(data);
    }

    /**
     * Stores the user's notification choice as an override in mnoti without touching noti. 0 means
     * "same as server", 1 means off and 2 means on. For example, with server noti = 1 and the user
     * switching off: value is false, so (true == false) is false and mnoti becomes 1. Switching
     * back on gives (true == true), which stores 0. Nothing is written when there is no owned row.
     */
    public void updateNoti(boolean value) {
        Cursor cursor = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"noti"}, "card_id like ? ", new String[]{cardId}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return;
        }
        int db = cursor.getInt(0); // database
        cursor.close();
        int st = value ? 2 : 1; // status
        int mod = (db == 1) == value ? 0 : st; // mod
        ContentValues channelInfo = new ContentValues();
        channelInfo.put("mnoti", mod);

        int no = getActivity().getContentResolver().update(CardProvider.OWNED_CARDS_URI, channelInfo, "card_id like ? ", new String[]{cardId});
        StringUtils.appendNumber("no:", no);
    }

    /**
     * Does nothing before the view exists, so the refreshing flag cannot change until onCreateView
     * has created swipeLayout.
     */
    public void setRefreshing(boolean value) {
        if (this.swipeLayout == null)
            return;
        this.refreshing = value;
        this.swipeLayout.setRefreshing(value);
    }

    /**
     * Flips the full weekly hours text between visible and gone. handleTaskResult fills that text.
     */
    static void toggleOpeningHours(InformationFragment fragment) {
        TextView timeInfo = fragment.rootView.findViewById(R.id.fragment_info_hidetime);
        if (timeInfo.getVisibility() == View.GONE) {
            timeInfo.setVisibility(View.VISIBLE);
        } else {
            timeInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the values. Nothing is reloaded until refreshView or onRefresh runs.
     */
    public void setCardId(String id, boolean isOwner) {
        this.cardId = id;
        this.isOwner = isOwner;
    }

    /**
     * Sets pendingAction first so the shared Yes handler submits a referrer. It detaches the
     * reused input view from any earlier dialog, because a view cannot be added to a second parent
     * while still attached to the first. It also clears the last typed code.
     */
    static void showReferrerDialog(InformationFragment fragment) {
        fragment.pendingAction = 1;
        if (fragment.refererView.getParent() != null) {
            ((ViewGroup) fragment.refererView.getParent()).removeView(fragment.refererView);
        }
        fragment.refererInput.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity()).setTitle("Add Referrer");
        builder.setView(fragment.refererView);
        builder.setPositiveButton(fragment.getActivity().getResources().getString(R.string.yes), fragment)
                .setNegativeButton(fragment.getActivity().getResources().getString(R.string.no), null)
                .show();
    }

    /**
     * Opens the card home screen on tab 1 for the card id given as code, without keeping it in the
     * back stack. It then returns RESULT_OK with that id to whoever started the current activity
     * and closes that activity.
     */
    @Override
    public void onFailure(String code) {

        Intent intent = new Intent(getContext(), CardHomeActivity.class);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("card_id", code);
        intent.putExtra("tab_id", 1);
        startActivity(intent);


        Bundle resultData = new Bundle();
        resultData.putString("cardid", code);
        Intent unapprovedIntent = new Intent();
        unapprovedIntent.putExtras(resultData);
        getActivity().setResult(Activity.RESULT_OK, unapprovedIntent);
        getActivity().finish();
    }

    /**
     * Warnings and messages from tasks both just repaint from local data, which also stops the
     * refresh spinner.
     */
    @Override
    public void onMessage(String errorCode) {
        refreshView();
    }

    @Override
    public void onTaskStarted() {
    }

    @Override
    public void onReattached() {
    }

    @Override
    public void onDone() {
    }

    @Override
    public void onWarning(String errorCode) {
        refreshView();
    }

    @Override
    public void onWaiting() {

    }

    /**
     * Dispatches on the "task" key of a task result and ignores results that arrive after the
     * fragment has detached. SearchOOI only reloads the map. SearchOOIbyOOI also fills the phone
     * line and opening hours. bindreferer updates the referrer button. bindplastic repaints and
     * refreshes on success.
     */
    public void handleTaskResult(Bundle data) {
        if (getContext() == null)
            return;
        if (data.getString("task").contentEquals("SearchOOI")) {
            boolean success = data.getBoolean("status");
            if (success) {
                loadMap(data.getString("ooi"));
            }
        } else if (data.getString("task").contentEquals("SearchOOIbyOOI")) {
            boolean success = data.getBoolean("status");
            if (success) {
                loadMap(data.getString("ooi"));
                TextView contact = rootView.findViewById(R.id.fragment_info_contact);
                TextView officialHours = rootView.findViewById(R.id.fragment_info_date);
                String infoText = "";
                String tel = data.getString("tel");
                if (!tel.isEmpty()) {
                    infoText = StringUtils.concat(infoText, "📞", tel);
                }
                Calendar calendar = Calendar.getInstance();
                Locale locale = getResources().getConfiguration().locale;
                // Converts Calendar's DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to a
                // Monday-first index. Monday gives (2 + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 =
                // 6.
                int pos = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                String infoHours = "Closed";
                // Without the working flag, the contact line is hidden, and both the hours label
                // and its "Closed" default stay untouched.
                if (data.containsKey("working") && data.getBoolean("working")) {
                    String str = "";
                    // Builds seven lines, one per day index 0 to 6. Each line is a padded day
                    // name, a tab and "start - end", or "Closed" when either key is absent.
                    // Newlines go between lines but not after the last one.
                    for (int i = 0; i < 7; i++) {
                        String startKey = StringUtils.indexedKey("start", i);
                        String endKey = StringUtils.indexedKey("end", i);
                        if (data.containsKey(startKey) && data.containsKey(endKey)) {
                            str = StringUtils.newBuilder(str).append(getDayName(i, locale)).append("\t").append(data.getString(startKey)).append(" - ").append(data.getString(endKey)).toString();
                        } else {
                            str = StringUtils.newBuilder(str).append(getDayName(i, locale)).append("\tClosed").toString();
                        }
                        if (i < 6) {
                            str = StringUtils.appendLine(str, "\n");
                        }
                    }
                    TextView timeInfo = rootView.findViewById(R.id.fragment_info_hidetime);
                    timeInfo.setText(str);
                    // Today's hours are looked up with the Monday-first index. When no start key
                    // exists for today, the summary stays "Closed".
                    if (data.containsKey("start" + pos)) {
                        String startTime = data.getString("start" + pos);
                        String endTime = data.getString("end" + pos);
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        try {
                            Date start = format.parse(startTime);
                            Date end = format.parse(endTime);
                            Calendar calendarStart = Calendar.getInstance();
                            calendarStart.setTime(start);
                            int hourStart = calendarStart.get(Calendar.HOUR_OF_DAY);
                            int minuteStart = calendarStart.get(Calendar.MINUTE);
                            Calendar calendarEnd = Calendar.getInstance();
                            calendarEnd.setTime(end);
                            int hourEnd = calendarEnd.get(Calendar.HOUR_OF_DAY);
                            int minuteEnd = calendarEnd.get(Calendar.MINUTE);
                            Calendar calendarNow = Calendar.getInstance();
                            int hourNow = calendarNow.get(Calendar.HOUR_OF_DAY);
                            int minuteNow = calendarNow.get(Calendar.MINUTE);
                            // Compares times as minutes since midnight, with both ends inclusive.
                            // For example, 09:00 to 17:30 with now at 10:15 gives 540 ≤ 615 ≤
                            // 1050, so the label reads "Open today". At 18:00 (1080) it reads
                            // "Open at". A range that crosses midnight is never counted as open.
                            long now = hourNow * 60 + minuteNow;
                            String logStr = hourStart + ":" + minuteStart + ";" + hourNow + ":" + minuteNow + ";" + hourEnd + ";" + minuteEnd;
                            if (hourStart * 60 + minuteStart <= now && hourEnd * 60 + minuteEnd >= now) {
                                infoHours = "Open today " + startTime + " - " + endTime;
                            } else {
                                infoHours = "Open at " + startTime + " - " + endTime;
                            }
                        } catch (ParseException exception) {
                        }
                    }
                    officialHours.setText("📅 " + infoHours + " ▴");
                    officialHours.setOnClickListener(new HoursClickListener(this));
                    contact.setVisibility(View.VISIBLE);
                    officialHours.setVisibility(View.VISIBLE);
                } else {
                    contact.setVisibility(View.GONE);
                }

                contact.setText(infoText);
            }
        } else if (data.getString("task").contentEquals("bindreferer")) {
            // On success the referrer is shown as fixed, disabled text. On failure the server
            // message is shown and the button goes back to its add label so it can be tried again.
            Button referrerButton = rootView.findViewById(R.id.fragment_info_referer_add);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (data.getBoolean("status")) {
                referrerButton.setText(data.getString("referer"));
                referrerButton.setEnabled(false);
            } else {
                CardUtils.showMessageDialog(data.getString("msg"), getActivity());
                referrerButton.setText(getString(R.string.add_referrer));
            }
        } else if (data.getString("task").contentEquals("bindplastic")) {
            if (data.getBoolean("status")) {
                refreshView();
                onRefresh();
            } else {
                String message = data.getString("msg");
                CardUtils.showMessageDialog(message, getContext());
            }
        }
    }

    // Lightens the color by the given percentage in HSL space and returns it as a color again
    private int LightenColor(int color, int factor) {
        // Converts HSV to HSL, adds factor / 100 to the lightness, and converts back. For example,
        // pure red (s = 1, v = 1) has L = 0.5. With factor 37, L becomes 0.87, delta = 1 × (1 −
        // 0.87) = 0.13, the new value is 1.0 and the saturation is 0.26, which gives a pale red.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float hue = hsv[0];
        float saturation = hsv[1];
        float value = hsv[2];
        // HSV to HSL
        float doubleLightness = (2.0f - saturation) * value;
        float hslSaturation = saturation * value / (doubleLightness < 1.0f ? doubleLightness : 2.0f - doubleLightness);
        float[] hsl = {hue, hslSaturation > 1.0f ? 1.0f : hslSaturation, doubleLightness / 2.0f};
        hsl[2] = factor / 100.0f + hsl[2];
        // Lightness above 1 is set to 0.9, not 1, so the result never turns fully white.
        if (hsl[2] > 1.0f) {
            hsl[2] = 0.9f;
        }
        // HSL back to HSV
        float lightness = hsl[2];
        float delta = hsl[1] * (lightness < 0.5 ? lightness : 1.0f - lightness);
        float[] result = new float[3];
        result[0] = hsl[0];
        float newValue = lightness + delta;
        result[1] = 2.0f * delta / newValue;
        result[2] = newValue;
        return Color.HSVToColor(result);
    }

    /**
     * The "isbind" flag is always false here. The request carries the card id and the current
     * plastic code, and runs through the inherited execute with a CardBindTask that reports back
     * to this fragment.
     */
    private void submitProfileBind(Boolean mode) {
        Bundle params = new Bundle();
        params.putString("card_id", cardId);
        params.putString("plastic", getPlasticCode());

        params.putBoolean("isbind", false);

        params.putBoolean("profile", mode);

        execute(params, new CardBindTask(getContext(), this));
    }


    /**
     * Stores the hide choice as an override in mhide, using the same 0/1/2 encoding as updateNoti
     * and comparing against the server hide value. Nothing is written when there is no owned row.
     */
    public void setHidden(boolean value) {
        Cursor cursor = getActivity().getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"hide"}, "card_id like ? ", new String[]{cardId}, null);
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null)
                cursor.close();
            return;
        }
        int db = cursor.getInt(0); // database
        cursor.close();
        int st = value ? 2 : 1; // status
        int mod = (db == 1) == value ? 0 : st; // mod
        ContentValues channelInfo = new ContentValues();
        channelInfo.put("mhide", mod);
        getActivity().getContentResolver().update(CardProvider.OWNED_CARDS_URI, channelInfo, "card_id like ? ", new String[]{cardId});
    }

    /**
     * Shared Yes handler for the remove and referrer dialogs. pendingAction, set just before each
     * dialog opens, decides which request runs. With any other value the tap does nothing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        if (pendingAction == 2) {
            new DeleteCardTask(getContext(), cardId).execute(0);
        } else if (pendingAction == 1) {
            Bundle params = new Bundle();
            params.putString("card_id", cardId);
            params.putString("referer", refererInput.getText().toString());
            // The progress dialog is stored in the static field so that handleTaskResult or
            // onTaskCancelled can dismiss it when the referrer task ends.
            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.MSG_WAITING));
            new CardReferrerTask(getActivity(), this).execute(new Bundle[]{params});
        }
    }

    /**
     * Fills in the ooi, the width and height in density-independent pixels, and the pin URL. The
     * current time in milliseconds is appended as the refresh value, so every call produces a
     * different URL.
     */
    private String buildMapUrl(String ooi, int width, int height, String pin) {
        String url = "https://mmmap15.synera.com/mmmap/snippet/?HD=1&locale=th&zoom=15&ooi=%s&width=%d&height=%d&pinmark=icon:%s;offsetX:center;offsetY:bottom;&refresh=";
        return String.format(StringUtils.newBuilder(url).append(System.currentTimeMillis()).toString(), ooi, width, height, pin);
    }

    /**
     * Re-enables the button, then checks in order: an unpublished card or one without
     * self_subscribe shows the disabled at-store label. Otherwise a price of "0" shows buy or
     * renew, and any other price shows the formatted THB amount or renew. Renewal cases also
     * reveal the hint text.
     */
    private void updateBuyButton(Button button, boolean isRenewing) {
        TextView description = rootView.findViewById(R.id.fragment_info_renew);
        button.setEnabled(true);
        description.setText(getResources().getString(R.string.card_info_button_buy));
        Cursor cursor = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"publish"}, "_id like ? ", new String[]{cardId}, null);
        boolean isUnpublished = false;
        if (cursor != null && cursor.moveToFirst()) {
            isUnpublished = !cursor.getString(0).contentEquals("Y");
            cursor.close();
        }
        if (isUnpublished) {
            button.setText(R.string.card_info_button_atstore);
            button.setEnabled(false);
            return;
        }
        Cursor cursor2 = getActivity().getContentResolver().query(CardProvider.CARDS_URI, new String[]{"self_subscribe"}, "_id like ? ", new String[]{cardId}, null);
        boolean selfSubscribe = false;
        if (cursor2 != null && cursor2.moveToFirst()) {
            selfSubscribe = cursor2.getInt(0) != 0;
            cursor2.close();
        }
        if (!selfSubscribe) {
            button.setText(R.string.card_info_button_atstore);
            button.setEnabled(false);
            return;
        }
        String price = "0";
        Cursor master = contentResolver.query(CardProvider.CARDS_URI, new String[]{"price"}, "_id like ?", new String[]{this.cardId}, null);
        if (master != null && master.getCount() > 0) {
            master.moveToFirst();
            price = master.getString(0);
        }
        if (master != null)
            master.close();
        // The price is stored in cardInfo before the label is chosen, so PaymentProcess sees the
        // same amount that the button shows.
        cardInfo.price = Integer.valueOf(price);
        if (price.contentEquals("0")) {
            if (isRenewing) {
                button.setText(getResources().getString(R.string.card_info_renew));
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.INVISIBLE);
                button.setText(getResources().getString(R.string.card_info_button_buy));
            }
        } else {
            if (isRenewing) {
                button.setText(getResources().getString(R.string.card_info_renew));
                description.setVisibility(View.VISIBLE);
            } else {
                description.setVisibility(View.INVISIBLE);
                button.setText(CardUtils.formatPrice(getActivity(), cardInfo.price, "THB"));
            }
        }
    }

    /**
     * Hidden blocks use GONE rather than INVISIBLE, so they take no layout space.
     */
    private void setBlockVisible(int id, boolean show) {
        View block = rootView.findViewById(id);
        if (show) {
            block.setVisibility(View.VISIBLE);
        } else {
            block.setVisibility(View.GONE);
        }
    }


    @Override
    public void onProgress(Bundle data) {

    }

    /**
     * Returns the short weekday name in the given locale, left-aligned and padded to five
     * characters; for example, "Mon" becomes "Mon  ", so the tab-separated hours line up. A fixed
     * base day plus i walks through seven consecutive days, so each index from 0 to 6 gives a
     * different weekday.
     */
    public String getDayName(int i, Locale locale) {
        String dayName;
        Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(2018, 1, i + 5);
        String name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
        String log = i + ";" + name;
        dayName = String.format("%1$-5s", name);
        return dayName;
    }
}
