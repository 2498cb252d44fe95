/*
 * Runs a form loader for a reward card. When the result's status is true, it loads the card image
 * as a rounded bitmap through Glide into this same object, then hands the bitmap and the result to
 * the reward screen. As the loader callbacks it builds the loader and branches on the result
 * bundle, and as the Glide target it turns the delivered bitmap into the redeem result.
 */
package com.synera.cards.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.synera.cards.client.view.RoundedTransformation;

class RewardImageTarget extends SimpleTarget implements LoaderManager.LoaderCallbacks {
    /**
     * Optional extra loader arguments, used with cardNumber. onCreateLoader passes them only when
     * both are non-empty, and onLoadFinished resets both to null after every load.
     */
    String cardIdValue;
    String cardNumber;
    int imageSize;
    String cardIdText;
    Context context;
    String cardNo;
    Drawable placeholder;
    String creditText;
    String unitText;

    final RewardActivity activity;
    /**
     * Result bundle of the last successful load. onResourceReady reads its "status" and "id", so
     * it must be set before Glide can deliver a bitmap.
     */
    Bundle extras;
    public RewardImageTarget(RewardActivity activity, int imageSize, String cardIdText, String cardNo, Context context, String creditText, String unitText, Drawable placeholder) {
        // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the bitmap is requested at its original
        // size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.activity = activity;
        this.cardIdText = cardIdText;
        this.cardNo = cardNo;
        this.imageSize = imageSize;
        this.context = context;
        this.creditText = creditText;
        this.unitText = unitText;
        this.placeholder = placeholder;
    }
    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        Bitmap resource2 = (Bitmap) resource;
        activity.bitmap = resource2;
        activity.hideWaiting();
        activity.showRedeemResult(imageSize, extras.getBoolean("status"), extras.getString("id"), placeholder, creditText, unitText);
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle args) {
        // Example: a cardIdValue of "" or a null cardNumber falls to the second branch, which
        // passes null for both extra arguments.
        if (cardIdValue!=null && !cardIdValue.isEmpty() && cardNumber != null && !cardNumber.isEmpty())
            return new FormLoader(context, cardIdText, cardNo, cardIdValue, cardNumber);
        else
            return new FormLoader(context, cardIdText, cardNo, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Bundle result = (Bundle) data;
        // Destroying loader 3 means a later initLoader with id 3 creates a new loader instead of
        // reusing this finished one.
        activity.getSupportLoaderManager().destroyLoader(3);
        activity.hideWaiting();
        // Cleared so the next load runs without the extra arguments unless they are set again.
        cardIdValue = null;
        cardNumber = null;

        if(result != null && result.getBoolean("status")){
            // Set before the load: an image already in memory arrives inside into().
            extras = result;

            RewardActivity.cardImageUrl(activity);

            // The remote config "image_version" becomes part of the cache signature, so raising it
            // makes Glide miss its cache and fetch the image again.
            Long signatureKey = FirebaseRemoteConfig.getInstance().getLong("image_version");
            MediaStoreSignature key2 = new MediaStoreSignature("image", signatureKey, 0);
            RequestOptions requestOptions = new RequestOptions().signature(key2).transform(new RoundedTransformation(context));

            Glide
                    .with(context)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(RewardActivity.cardImageUrl(activity))
                    .into(this);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            extras = result;
        }
        else if(result != null && result.getBoolean("addin")) {
            activity.showCodeDialog();
        }
        else if(result != null){
            CardUtils.showMessageDialog(result.getString("msg"), context);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
    }
}
