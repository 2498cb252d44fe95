/*
 * Mobile Vision tracker that ends the scanner activity with the text of a newly detected barcode;
 * its other callbacks do nothing.
 */
package com.synera.cards.client.utils;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.barcode.Barcode;
import com.synera.cards.client.QrScannerActivity;

public class QrScanCallback extends com.google.android.gms.vision.Tracker<Barcode> {

    QrScannerActivity activity;

    public QrScanCallback(@NonNull QrScannerActivity activity) {
        this.activity = activity;
    }

    public void onMissing(com.google.android.gms.vision.Detector.Detections<Barcode> detector) {}

    /**
     * Called once per newly tracked barcode, with its tracking id as position. The factory makes
     * one tracker per barcode, so several codes in view can each call finishWithResult.
     */
    public void onNewItem(int position, Barcode item) {
        Barcode result = (Barcode) item;
        activity.finishWithResult(result.displayValue);
    }

    public void onUpdate(com.google.android.gms.vision.Detector.Detections<Barcode> detector, Barcode item) {
        Barcode result = (Barcode) item;
    }

    public void onDone() {}

}
