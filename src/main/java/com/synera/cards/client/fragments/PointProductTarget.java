/*
 * Loads one point product's image and runs its redemption request, and shows a status only once
 * both have arrived. The constructor loads the card image into a FeedImageTarget first and then
 * the product image into this target. As loader callbacks it builds a FormLoader, with the pending
 * values when both are set. onLoadFinished then shows an error, opens the add-in dialog that
 * collects those values, or records success. Whichever of image and result arrives second calls
 * showStatus and reloadHistory, and loaded, succeeded and messageId hold the result until the
 * image is there.
 */
package com.synera.cards.client.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.synera.cards.client.loaders.FormLoader;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.view.RoundedTransformation;

class PointProductTarget extends SimpleTarget implements LoaderManager.LoaderCallbacks {

    Context context;
    String itemDetail;
    String itemCode;
    String itemTitle;
    String itemPoint;
    int itemIndex;
    boolean loaded = false;
    /**
     * succeeded and messageId hold a finished result only while pointImage is still null;
     * onResourceReady reads them.
     */
    boolean succeeded = true;
    String messageId = "";
    AlertDialog dialog = null;
    /**
     * CardInputClickListener sets pendingUrl and pendingToken from the add-in dialog, and a
     * successful result clears them.
     */
    String pendingUrl;
    String pendingToken;
    final CardPointFragment rewardFragment;
    Drawable pointImage;

    public PointProductTarget(CardPointFragment rewardFragment, int p, String code, String point, Context context1, String title, String detail) {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap is delivered at its own size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.rewardFragment = rewardFragment;

        this.itemCode = code;
        this.itemPoint = point;
        this.itemIndex = p;
        this.context = context1;
        this.itemTitle = title;
        this.itemDetail = detail;

        StringBuilder sb = new StringBuilder();
        sb.append(ServerUrls.BASE_URL).append("client/getappimg/").append(point).append("/pointproduct/");
        // Example: point 500 and code A1 give BASE_URL + client/getappimg/500/pointproduct/A1/.
        String image_url = sb.append(code).append("/").toString();

        // image_version from Firebase Remote Config goes into the card image request's
        // MediaStoreSignature, so a new value makes Glide miss its cached copy.
        Long imageVersion = FirebaseRemoteConfig.getInstance().getLong("image_version");

        RequestOptions options = new RequestOptions()
                .signature(new MediaStoreSignature("image", imageVersion, 0))
                .transform(new RoundedTransformation(rewardFragment.context));

        //Show default pointproduct image first
        Glide.with(rewardFragment.context).asBitmap().apply(options).load(rewardFragment.getCardImageUrl()).into(new FeedImageTarget(rewardFragment));

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //then load actual image
        Glide.with(rewardFragment.context).asBitmap().load(image_url).into(this);
    }

    @Override
    public void onResourceReady(Object o, Transition transition) {
        Bitmap bm = (Bitmap) o;
        // The bitmap is always kept; the status is shown here only if the request result came
        // first.
        pointImage = new BitmapDrawable(rewardFragment.getResources(), bm);
        if (loaded) {
            rewardFragment.showStatus(itemIndex, succeeded, messageId, pointImage, itemTitle, itemDetail);
            rewardFragment.reloadHistory();
        }
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Both pending values must be non-null and non-empty; otherwise the FormLoader gets null
        // for both.
        if (pendingUrl != null && !pendingUrl.isEmpty() && pendingToken != null && !pendingToken.isEmpty())
            return new FormLoader(context, itemCode, itemPoint, pendingUrl, pendingToken);
        else
            return new FormLoader(context, itemCode, itemPoint, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Bundle result = (Bundle) data;
        // Loader 3 is destroyed on every result so the next initLoader(3, ...) builds a fresh
        // FormLoader instead of delivering this result again.
        rewardFragment.getLoaderManager().destroyLoader(3);

        // A null bundle or a false status counts as failure. addin true opens the input dialog;
        // otherwise the msg string is shown, or "Request failed" when the bundle is null.
        if (result == null || !result.getBoolean("status")) {
            if (result != null && result.getBoolean("addin")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(rewardFragment.getContext());
                // dialogView is reused across dialogs, so it is removed from any earlier parent
                // before setView; a view that already has a parent cannot be added again.
                ViewGroup parent = (ViewGroup) rewardFragment.dialogView.getParent();
                if (parent != null)
                    parent.removeView(rewardFragment.dialogView);
                builder.setView(rewardFragment.dialogView);

                dialog = builder.setPositiveButton("OK", new NoOpDialogClickListener(this))
                        .setNegativeButton("Cancel", null).show();

                // Replacing the positive button's listener after show() keeps the dialog open on
                // OK, so CardInputClickListener can reject bad input and dismiss the dialog
                // itself.
                Button addinButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                addinButton.setOnClickListener(new CardInputClickListener(this));
            } else {
                CardUtils.showMessageDialog(result != null ? result.getString("msg") : "Request failed", rewardFragment.getActivity());
            }
        } else {
            // loaded is set and the pending values are cleared before choosing whether this
            // callback or onResourceReady shows the result.
            loaded = true;
            pendingUrl = null;
            pendingToken = null;
            if (pointImage != null) {
                rewardFragment.showStatus(itemIndex, result.getBoolean("status"), result.getString("id"), pointImage, itemTitle, itemDetail);
                rewardFragment.reloadHistory();
            } else {
                messageId = result.getString("id");
                succeeded = result.getBoolean("status");
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }
}
