/*
 * Decodes a photo from a Uri at a reduced size, turns it upright using the media store orientation
 * or, failing that, the EXIF tag, and writes it as a JPEG in the app's external cache directory.
 * loadBitmap and saveScaledPhoto run decodeBitmapFromUri; calculateInSampleSize picks a
 * power-of-two downsampling factor for it and for decodeFileScaled. The first save fixes a
 * timestamp file name in savedPath, so later saves from the same instance overwrite that file.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoDecoder {
    Context context;
    /**
     * Null until the first saveScaledPhoto; after that, every save writes to this name.
     */
    String savedPath = null;
    Uri uri;

    public PhotoDecoder(Context paramContext, Uri paramUri) {
        this.uri = paramUri;
        this.context = paramContext;
    }

    public PhotoDecoder(Context paramContext, String path) {
        this.uri = Uri.parse(path);
        this.context = paramContext;
    }

    public static String createTimestampFileName(Context paramContext) {
        // The name is the current time in milliseconds followed by .jpg; the context is not
        // consulted.
        return System.currentTimeMillis() + ".jpg";
    }

    /**
     * Doubles the factor while both halved sides stay above the request. For 5000 by 3000 with
     * 2048 by 2048: 3000 / 2 = 1500 is not above 2048, so it returns 2, which decodes 2500 by
     * 1500, leaving one side still over the limit. An image that fits, or one whose bounds could
     * not be read, gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int outHeight = options.outHeight;
        int outWidth  = options.outWidth;
        int i = 1;
        if(outHeight > reqHeight || outWidth > reqWidth)
            while(outHeight / i > reqHeight && outWidth / i > reqWidth)
                i *= 2;
        return i; 
    }

    public static Bitmap decodeBitmapFromUri(Context paramContext, Uri imageUri) throws IOException {
        Uri uri = imageUri;
        // The first pass reads only the bounds and consumes the stream, so the real decode opens a
        // second one.
        InputStream boundsStream = paramContext.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(boundsStream, null, options);
        boundsStream.close();
        // The media store orientation is used only when the query returns exactly one row;
        // otherwise the EXIF tag is read.
        Cursor cursor = paramContext.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        int rotation;
        if(cursor != null && cursor.getCount() == 1){
            cursor.moveToFirst();
            if(cursor.getColumnCount() > 0)
                rotation = cursor.getInt(0);
            else
                rotation = 0;
        } else {
            try {
                // ExifInterface is given the Uri's path as a file path, so it finds tags only when
                // that path names a readable file; otherwise the IOException gives a rotation of
                // 0.
                ExifInterface exifInterface = new ExifInterface(uri.getPath());
                int orientationInt = exifInterface.getAttributeInt("Orientation", 1);
                int i = 0;
                // EXIF values 6, 3 and 8 map to 90, 180 and 270 degrees; every other value,
                // mirrored ones included, gives 0.
                if(orientationInt == 6)
                    i = 90;
                else if(orientationInt == 3)
                    i = 180;
                else if(orientationInt == 8)
                    i = 270;
                rotation = i;
            } catch(IOException e) {
                e.printStackTrace();
                rotation = 0;
            }
        }
        if (cursor != null)
            cursor.close();
        int width;
        int height;
        if(rotation != 90 && rotation != 270){
            width = options.outWidth;
            height = options.outHeight;
        } else {
            width = options.outHeight;
            height = options.outWidth;
        }
        InputStream bitmapStream = paramContext.getContentResolver().openInputStream(uri);
        String str1 = height + ";" + width;
        // Both limits are 2048, so computing the factor from the unrotated bounds gives the same
        // result as from the rotated ones.
        options.inSampleSize = calculateInSampleSize(options, 2048, 2048);
        String str2 = options.inSampleSize + ";";
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
        str2 = options.inSampleSize + ";";
        bitmapStream.close();
        // Rotation happens after the downsampled decode, so the matrix works on the smaller
        // bitmap; the unrotated bitmap is recycled, and a failed decode returns null.
        if (rotation > 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = bitmap2;
        }
        return bitmap;
    }

    /**
     * Uses the same two passes as decodeBitmapFromUri without any rotation; returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeFileScaled(Context paramContext, String filePath, int maxDimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, maxDimension, maxDimension);
        options.inJustDecodeBounds = false;
        return android.graphics.BitmapFactory.decodeFile(filePath, options);
    }

    public String getSavedPath() {
        return this.savedPath;
    }

    /**
     * An IOException gives null; other exceptions, such as a SecurityException from the resolver,
     * reach the caller.
     */
    public Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            Context context2 = com.synera.cards.client.utils.PhotoDecoder.this.context;
            bitmap = decodeBitmapFromUri(context2, uri);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public String saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        File file = new File(this.context.getExternalCacheDir(), fileName);
        // An existing file is kept by createNewFile and then truncated by FileOutputStream, so a
        // repeated save overwrites it.
        file.createNewFile();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Quality 100 JPEG, fully compressed into memory before anything is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            fileOutputStream.write(bytes);
        } finally {
            fileOutputStream.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the absolute path of the written file, or null when decoding or writing fails; the
     * bitmap is recycled in both cases.
     */
    public String saveScaledPhoto() {
        String savedPath = null;
        Bitmap bitmap = loadBitmap();
        if (bitmap != null) {
            try {
                String str2 = this.savedPath;
                if (str2 == null) {
                  Context context2 = this.context;
                  this.savedPath = com.synera.cards.client.utils.PhotoDecoder.createTimestampFileName(context2);
                }
                savedPath = saveBitmap(bitmap, this.savedPath);
            } catch (IOException iOException) {

            }
            bitmap.recycle();
        }
        return savedPath;
    }

    @Override
    public String toString() {
        return this.uri.toString();
    }
}
