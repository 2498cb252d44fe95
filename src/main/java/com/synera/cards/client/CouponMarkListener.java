/*
 * On a dialog click, shows a used coupon as used and can optionally refresh the activity's status
 * views.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

class CouponMarkListener implements DialogInterface.OnClickListener {

    final CouponActivity activity;
    final boolean reload;

    CouponMarkListener(CouponActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For a used coupon, the status icon changes to the used marker and the feed image's
        // drawable is passed through grayscale conversion.
        if (activity.used) {
            activity.statusImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker_used_coupon));

            ImageView marker = activity.feedImage;
            Drawable icon = activity.feedImage.getDrawable();
            // The drawable taken from the feed image is passed to toGrayscale and then set back on
            // the same view.
            CardUtils.toGrayscale(icon);
            marker.setImageDrawable(icon);
        }

        if (reload) {
            // Runs whether the coupon is used or not, and passes the used flag through as the
            // second argument.
            activity.updateStatusViews(false, activity.used, false, false, false);
        }
    }
}
