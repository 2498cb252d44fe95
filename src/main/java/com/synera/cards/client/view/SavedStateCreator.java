/*
 * A Parcel creator, declared with the raw Creator type, that builds CirclePageIndicator.SavedState
 * objects through their Parcel constructor and allocates typed arrays of a given size.
 */
package com.synera.cards.client.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CirclePageIndicator.SavedState objects and their arrays when unparcelling.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override public CirclePageIndicator.SavedState createFromParcel(Parcel source) {
        return new CirclePageIndicator.SavedState(source);
    }

    @Override public CirclePageIndicator.SavedState[] newArray(int size) {
        return new CirclePageIndicator.SavedState[size];
    }
}
