package com.synera.cards.client.view;

/**
 * The error correction level in a QR Code symbol.
 */
public enum QrCode$Ecc {
    LOW(1),
    MEDIUM(0),
    QUARTILE(3),
    HIGH(2);

    /**
     * The two-bit level code in the format information. It does not follow declaration order.
     */
    final int formatBits;

    private QrCode$Ecc(int fb) {
        formatBits = fb;
    }
}
