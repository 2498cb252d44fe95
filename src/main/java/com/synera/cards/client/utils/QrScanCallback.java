package com.synera.cards.client.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.barcode.Barcode;
import com.synera.cards.client.QrScannerActivity;

public class QrScanCallback {

    QrScannerActivity activity;

    public QrScanCallback(@NonNull QrScannerActivity activity) {
        this.activity = activity;
    }

    public void onStart(com.google.android.gms.vision.a_2 detector) {}

    /**
     * Finishes the scanner with this barcode. position is ignored, and item must be a Barcode or
     * the cast throws.
     */
    public void onBarcodeScanned(int position, Object item) {
        Barcode result = (Barcode) item;
        activity.finishWithResult(result.c);
    }

    public void onBarcodeUpdated(com.google.android.gms.vision.a_2 detector, Object item) {
        Barcode result = (Barcode) item;
    }

    public void onDone() {}

}
