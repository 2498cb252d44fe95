/*
 * Callback base that RotationGestureDetector invokes for each counted move; the detector ignores
 * its boolean result.
 */
package com.synera.cards.client;

public abstract class RotationListener {
    public abstract boolean onRotate(RotationGestureDetector detector);
}
