package com.synera.cards.client.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

/**
 * A QR Code symbol of a text, with its modules drawn into a Bitmap. The encoding is done by
 * ZXing's Encoder.
 */
public final class QrCodeImage {
    /**
     * Width and height of the symbol in modules.
     */
    public final int size;
    private final ByteMatrix modules;

    private QrCodeImage(ByteMatrix modules) {
        this.modules = modules;
        this.size = modules.getWidth();
    }

    /**
     * Throws IllegalArgumentException when the text does not fit in a QR Code at this level.
     */
    public static QrCodeImage encode(String text, Ecc ecl) {
        try {
            // formatBits are the format-information codes, which ZXing maps the same way.
            return new QrCodeImage(Encoder.encode(text, ErrorCorrectionLevel.forBits(ecl.formatBits)).getMatrix());
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Dark modules are black and light ones white; each module is scale by scale pixels, and a
     * light border of border modules surrounds the symbol.
     */
    public Bitmap toBitmap(int scale, int border) {
        int width = (size + border * 2) * scale;
        int[] pixels = new int[width * width];
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x / scale - border;
                int my = y / scale - border;
                boolean dark = mx >= 0 && mx < size && my >= 0 && my < size && modules.get(mx, my) == 1;
                pixels[y * width + x] = dark ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, width, Bitmap.Config.ARGB_8888);
    }

    /**
     * The error correction level in a QR Code symbol.
     */
    public enum Ecc {
        LOW(1),
        MEDIUM(0),
        QUARTILE(3),
        HIGH(2);

        /**
         * The two-bit level code in the format information. It does not follow declaration order.
         */
        final int formatBits;

        private Ecc(int fb) {
            formatBits = fb;
        }
    }
}
