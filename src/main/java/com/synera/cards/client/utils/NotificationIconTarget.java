/*
 * Glide target that takes a card icon bitmap and re-posts the notification with it as the large
 * icon.
 */
package com.synera.cards.client.utils;

import android.app.NotificationManager;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

final class NotificationIconTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

    final NotificationCompat.Builder notificationBuilder;
    final NotificationManager notificationManager;
    final int notificationId;

    NotificationIconTarget(NotificationCompat.Builder notificationBuilder,
                           NotificationManager notificationManager, int notificationId)
    {
        // SIZE_ORIGINAL is only this target's own size request; the loader sets override(size,
        // size) on the request.
        super(SIZE_ORIGINAL, SIZE_ORIGINAL);
        this.notificationBuilder = notificationBuilder;
        this.notificationManager = notificationManager;
        this.notificationId = notificationId;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        notificationBuilder.setLargeIcon(resource);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }
}
