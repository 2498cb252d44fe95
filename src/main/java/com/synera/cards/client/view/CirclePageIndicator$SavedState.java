package com.synera.cards.client.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a CirclePageIndicator: the page it showed. SavedStateCreator rebuilds it.
 */
class CirclePageIndicator$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();

    int currentPage;

    CirclePageIndicator$SavedState(Parcelable superState) {
        super(superState);
    }

    CirclePageIndicator$SavedState(Parcel in) {
        super(in);
        currentPage = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(currentPage);
    }
}
