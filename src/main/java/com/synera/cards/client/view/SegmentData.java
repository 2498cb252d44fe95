package com.synera.cards.client.view;

/**
 * A segment of a QR Code's data: its bits, which BitBuffer.appendSegment appends.
 */
public final class SegmentData {
    public final BitBuffer data = new BitBuffer();
}
