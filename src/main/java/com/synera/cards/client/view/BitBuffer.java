/*
 * Keeps an ordered sequence of bits and packs it into bytes, filling the high bit of each byte
 * first. appendBits and appendSegment both write at position bitLength and advance it. toByteArray
 * reads positions 0 to bitLength - 1. clone gives a copy with its own BitSet.
 */
package com.synera.cards.client.view;

import androidx.annotation.NonNull;

import java.util.BitSet;

public final class BitBuffer implements Cloneable {

    private BitSet bits = new BitSet();
    private int bitLength = 0;
    public int getBitLength() {
        return bitLength;
    }

    public byte[] toByteArray() {
        // Rounds up to whole bytes, so 13 bits give (13 + 7) / 8 = 2 bytes, and the unused low
        // bits of the last byte stay zero.
        byte[] result = new byte[(bitLength + 7) / 8];
        for (int i = 0; i < bitLength; i++){
            // Bit i lands in byte i / 8 under mask 1 << (7 - i % 8), so bit 9 sets 0x40 in byte 1.
            result[i >>> 3] |= bits.get(i) ? (1 << (7 - (i & 7))) : 0;
        }

        return result;
    }
    /*
     * Appends the specified number of bits of the specified value to this buffer.
     */
    public void appendBits(int val, int len) {
        // The shift rejects values that need more than len bits, so val 5 with len 2 throws
        // because 5 >>> 2 is 1.
        if(len < 0 || len > 31 || val >>> len != 0)
            throw new IllegalArgumentException("Value out of range");
        for(int i = len - 1; i >= 0; i--, bitLength++)
            bits.set(bitLength, ((val >>> i) & 1) != 0);
    }

    @Override
    public BitBuffer clone() {
        try {
            BitBuffer copy = (BitBuffer) super.clone();
            // Copies the BitSet so that appends to the copy leave the original unchanged.
            copy.bits = (BitSet) copy.bits.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void appendSegment(@NonNull SegmentData s) {
        BitBuffer sb = s.data;
        for (int i = 0; i < sb.bitLength; i++, bitLength++) {
            bits.set(bitLength, sb.bits.get(i));
        }
    }
}
