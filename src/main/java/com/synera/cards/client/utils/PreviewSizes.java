/*
 * Holds up to two sizes converted from Camera.Size into the vision library's Size type. The first
 * size is required, and the second may be absent.
 */
package com.synera.cards.client.utils;

import android.hardware.Camera;

class PreviewSizes {

    private com.google.android.gms.common.images.Size firstSize;
    private com.google.android.gms.common.images.Size secondSize;

    public PreviewSizes(Camera.Size size1, Camera.Size size2) {
        firstSize = new com.google.android.gms.common.images.Size(size1.width, size1.height);
        // size1's width and height are read unconditionally, so it must not be null; when size2 is
        // null, getSecondSize returns null.
        if(size2 != null)  {
            secondSize = new com.google.android.gms.common.images.Size(size2.width, size2.height);
        }
    }

    public com.google.android.gms.common.images.Size getSecondSize() {
        return secondSize;
    }

    public com.google.android.gms.common.images.Size getFirstSize() {
        return firstSize;
    }
}
