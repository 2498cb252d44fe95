/*
 * Gives a MultiProcessor one QrScanCallback for each newly detected barcode, all bound to the same
 * scanner activity.
 */
package com.synera.cards.client.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.barcode.Barcode;
import com.synera.cards.client.QrScannerActivity;

public class QrScanCallbackFactory implements com.google.android.gms.vision.MultiProcessor.Factory<Barcode> {

    private QrScannerActivity activity;

    public QrScanCallbackFactory(@NonNull QrScannerActivity activity) {
        this.activity = activity;
    }

    /**
     * The tracker does not depend on which barcode triggered it.
     */
    public QrScanCallback create(Barcode item) {
        Barcode barcode = (Barcode) item;
        return new QrScanCallback(activity);
    }

}
