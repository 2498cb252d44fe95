/*
 * Static helpers shared across the app: preferences in the default file and in a separate
 * debugconfig file, broadcasts tagged with the account-authority category, a network check, the
 * payment-wait alarm, notifications, saving images to the shared media store, and number, price
 * and date formatting mostly by the configuration locale. Debug-shop mode, read from debugconfig
 * and on unless set off, changes notifications: a card name is found only for the card id saved by
 * setCardId, and no parent back stack is added. Card names for notification and media titles come
 * from CardProvider's card table, then its online-card table. Both image-saving methods end by
 * showing a notification that opens the saved image.
 */
package com.synera.cards.client.utils;

import helpers.StringUtils;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.receiver.PaymentReceiver;
import com.synera.cards.megold.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CardUtils {

    /**
     * Primary locale of the current resource configuration: the first entry of the locale list
     * from N on, the single configuration locale before. getCurrentLocale returns the same.
     */
    public static Locale getLocale(Context context) {
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * Preferences have no double type, so the latitude is kept as the double's 64 bits in a long
     * and decoded here; when nothing was saved the default bits decode back to 999, outside any
     * real latitude.
     */
    public static double getLatitude(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Double.longBitsToDouble(preferences.getLong("lat", Double.doubleToLongBits(999)));
    }

    /**
     * Same encoding as getLatitude under the key "lon"; 999 when nothing was saved.
     */
    public static double getLongitude(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return Double.longBitsToDouble(preferences.getLong("lon", Double.doubleToLongBits(999)));
    }

    /**
     * Both coordinates are written in one commit, which writes synchronously on the calling
     * thread, so the pair is stored together and read back bit for bit.
     */
    public static void saveLocation(Context context, double lat, double lon) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lat", Double.doubleToRawLongBits(lat));
        editor.putLong("lon", Double.doubleToRawLongBits(lon));
        editor.commit();
    }

    /**
     * True until something stores "profileComplete" as false, so a fresh install counts as
     * complete.
     */
    public static Boolean isProfileComplete(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("profileComplete", true);
    }

    /**
     * Returns the values stored for this tag, or an empty array when none; the stored set is
     * unordered, so the entries need not come back in the order they were added.
     */
    public static String[] getSearchHistory(Context context, String tag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> array = preferences.getStringSet("search_history_" + tag, null);
        if (array == null) return new String[]{};
        return array.toArray(new String[array.size()]);
    }

    /**
     * Adds the value to this tag's set unless it is already there; a duplicate leaves the
     * preferences untouched.
     */
    public static void addSearchHistory(Context context, String tag, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> hs = preferences.getStringSet("search_history_" + tag, null);
        // The set from getStringSet must not be modified in place, so a copy is edited and written
        // back; a missing set starts empty.
        hs = hs == null ? new HashSet<String>() : new HashSet<>(hs);
        if (!hs.contains(value)) {

            hs.add(value);

            SharedPreferences.Editor edit = preferences.edit();
            edit.putStringSet("search_history_" + tag, hs);
            edit.commit();
        }
    }

    public static void setNewSync(Context context, boolean isNew) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("newsync", isNew);
        editor.commit();
    }

    /**
     * True when the flag was never written.
     */
    public static boolean isNewSync(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean("newsync", true);
    }

    /**
     * Card name for notification and media store titles. In debug-shop mode it is "" for every
     * card except the one saved by setCardId. Otherwise the card table is searched by card_id and,
     * when that yields no name or an empty one, the online-card table by _id. The result can be ""
     * or, when a found row holds no name and the fallback finds nothing, null.
     */
    private static String findCardName(Context context, String cardId) {
        String bestCardId = getCardId(context);
        String bestCardKey = bestCardId + ";";
        String name = "";
        if (isDebugShop(context)) {
            // A null stored id, or one that differs from cardId, ends the lookup before any query.
            if (bestCardId == null || (!bestCardId.contentEquals(cardId))) {
                return "";
            }
        }
        Cursor cursor = context.getContentResolver().query(CardProvider.cardsUri, new String[]{"name"}, "card_id like ? ", new String[]{cardId}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) name = cursor.getString(0);
            cursor.close();
        }
        if (name == null || name.isEmpty()) {
            cursor = context.getContentResolver().query(CardProvider.cardsOnlineUri, new String[]{"name"}, "_id like ? ", new String[]{cardId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) name = cursor.getString(0);
                cursor.close();
            }
        }
        return name;
    }

    /**
     * Stored id that findCardName compares against in debug-shop mode.
     */
    public static void setCardId(Context context, String cardId) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("cardid", cardId);
        editor.commit();
    }

    public static void setToken(Context context, String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static String getCardId(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("cardid", null);
    }

    /**
     * Null until setToken has stored a value.
     */
    public static String getToken(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("token", null);
    }

    public static void setRegisterSuccess(Context context, boolean value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("successregister", value);
        editor.commit();
    }

    /**
     * URL-decodes the name before storing, so "first+last%21" is stored as "first last!"; if
     * decoding throws the encoding exception, the raw text is kept.
     */
    public static void setUsername(Context context, String value) {
        // decode username
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("username", value);
        editor.commit();
    }

    /**
     * Stored username; when none is stored, the name of the first account of the app's account
     * type, or "" when there is no such account either.
     */
    public static String getUsername(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(context.getResources().getString(R.string.account_type));
        String defaultValue = "";
        if (accounts != null && accounts.length > 0) {
            defaultValue = accounts[0].name;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString("username", defaultValue);
    }

    /**
     * Reads the separate "debugconfig" file, not the default preferences; true when the flag was
     * never written.
     */
    public static boolean isDebugShop(Context context) {
        SharedPreferences debugConfig = context.getSharedPreferences("debugconfig",
                Context.MODE_PRIVATE);
        return debugConfig.getBoolean("debugisshop", true);
    }

    /**
     * Generic long setter; CardSyncAdapterService stores "lastsync" through it.
     */
    public static void putLongPreference(Context context, String key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Broadcasts actionName with msg under "msg" and the account-authority category. An intent
     * matches only filters that list all of its categories, so receivers must declare this
     * category. PaymentReceiver sends "progress_demiss" this way with a null message.
     */
    public static void sendActionBroadcast(Context context, String actionName, String msg) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.putExtra("msg", msg);
        intent.addCategory(context.getString(R.string.account_authority));
        String name = actionName + ";" + context.getString(R.string.account_authority);
        context.sendBroadcast(intent);
    }

    /**
     * Same as sendActionBroadcast without the "msg" extra; CardSyncAdapterService sends its sync
     * start, finish and error actions this way.
     */
    public static void sendBroadcast(Context context, String actionName) {
        Intent intent = new Intent();
        intent.setAction(actionName);
        intent.addCategory(context.getString(R.string.account_authority));
        context.sendBroadcast(intent);
    }


    /**
     * Returns -1 with no connection, 2 for a connected mobile network and 1 for connected Wi-Fi.
     * Wi-Fi is checked second, so with both connected the result is 1. An exception keeps whatever
     * value was reached before it. CardSyncAdapterService skips a sync on -1.
     */
    public static int getNetworkType(Context context) {
        int networkStatus = -1;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ntwInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (ntwInfo != null && ntwInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkStatus = 2;
            }
            ntwInfo = mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ntwInfo != null && ntwInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkStatus = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkStatus;
    }

    /**
     * App id from debugconfig, falling back to the default_app_id string resource.
     */
    public static String getDebugAppId(Context context) {
        SharedPreferences debugConfig = context.getSharedPreferences("debugconfig",
                Context.MODE_PRIVATE);
        return debugConfig.getString("debugappid", context.getString(R.string.default_app_id));
    }

    /**
     * Base URL from debugconfig, or the caller's default when none was set.
     */
    public static String getBaseUrl(Context context, String defaultValue) {

        SharedPreferences debugConfig = context.getSharedPreferences("debugconfig",
                Context.MODE_PRIVATE);
        return debugConfig.getString("baseurl", defaultValue);
    }

    /**
     * versionName of the installed package, or "" when the package manager cannot find this
     * package.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Schedules PaymentReceiver with "cancel" true 30 s (1000 * 30 ms) from now on the wall clock,
     * waking the device if asleep. The PendingIntent has request code 0 and the same intent on
     * every call, so a later call replaces the pending alarm rather than adding a second one, and
     * cancelling an equal PendingIntent stops the timeout.
     */
    public static void cancelPaymentAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, PaymentReceiver.class);
        i.putExtra("cancel", true);
        PendingIntent p = PendingIntent.getBroadcast(context, 0, i, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 30), p);
    }

    /**
     * Fills the single format argument of the string resource resId with value.
     */
    public static String getFormattedString(Context context, int resId, Object value) {
        return context.getResources().getString(resId, value);
    }

    /**
     * Default notification: the white launcher icon as large icon and a big-text style.
     */
    public static void showNotification(Context context, String cardId, String message, Intent intent, Class cls) {
        showNotificationWithStyle(context, cardId, message, intent, cls, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_white), null);
    }

    /**
     * Builds and shows a notification titled with the card's name. The tap intent is wrapped in a
     * back stack: cls's declared parent activities first, except in debug-shop mode, then intent
     * itself. A non-null style replaces the default big-text style.
     */
    public static void showNotificationWithStyle(Context context, String cardId, String message, Intent intent, Class cls, Bitmap icon, NotificationCompat.Style style) {
        String cardName = "";
        if (cardId != null && (!cardId.isEmpty())) cardName = findCardName(context, cardId);
        // The id is the clock's last four digits, 0 to 9999: a time ending in 12345 ms gives 2345.
        // It is also the PendingIntent request code, so notifications with different ids keep
        // separate tap intents.
        int notificationID = (int) (System.currentTimeMillis() % 10000L);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        if (!isDebugShop(context)) {
            stackBuilder.addParentStack(cls);
        }
        stackBuilder.addNextIntent(intent);
        // From Android O every notification needs a channel; creating one that already exists only
        // updates its name and description, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a notificiation channel
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("my_channel_01", "Cards Notification", importance);
            channel.setDescription("Cards Notification");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);

        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing equal pending intent with this
        // one's.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        // From O the channel's sound, vibration and light settings apply; before O the builder has
        // no channel and its own vibrate and light settings are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = new NotificationCompat.Builder(context, "my_channel_01").setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            notificationBuilder = new NotificationCompat.Builder(context, null);
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_launcher_white)
                .setTicker(cardName)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(cardName)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(context.getResources().getColor(R.color.accent))
                .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                .setLights(Color.RED, 1000, 500)
                .setContentText(message).setContentIntent(pendingIntent);

        if (cardName != null) notificationBuilder.setContentTitle(cardName);
        if (style != null) notificationBuilder.setStyle(style);

        // Without a card id the notification is posted here; with one, NotificationIconLoader runs
        // on the main thread with the id, manager and builder, and this method does not call
        // notify itself.
        if (cardId == null || cardId.isEmpty()) {
            notificationManager.notify(notificationID, notificationBuilder.build());
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new NotificationIconLoader(context, cardId, notificationID, notificationManager, notificationBuilder));
        }
    }

    /**
     * Renders view offscreen to a JPEG, adds it to the shared media store titled with the card's
     * name and shows a notification that opens it. I/O failures are printed and end the method
     * without a notification.
     */
    public static void saveViewAsImage(Context context, View vDrawingRoot, View view, String password, String cardId, String message) {

        // Without measuring, the view will have a dimension of 0,0 and the bitmap will be null
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(view.getMeasuredHeight());
        stringBuilder.append(";");
        stringBuilder.append(view.getMeasuredWidth());

        // Lays the view out at its measured size so getWidth and getHeight below return the
        // measurement.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // ARGB_8888 takes 4 bytes per pixel: a 400 x 600 view needs 960,000 bytes before
        // compression.
        Bitmap bm = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bigcanvas = new Canvas(bm);
        view.draw(bigcanvas);

        File baseFolder;

        Uri uri = null;
        //check SD card availability
        File externalDir = Environment.getExternalStorageDirectory();
        if (externalDir != null) {
            baseFolder = new File(externalDir, "MeGold");

            //if folder doesn't exits create it
            if (!baseFolder.exists())
                baseFolder.mkdirs();
        }

        try {
            // Before Q the file goes in MeGold on the shared storage root; from Q in MeGold under
            // the app's external cache.
            File dir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : context.getExternalCacheDir();
            File dir1 = new File(dir, "MeGold");
            if (!dir1.exists())
                dir1.mkdir();
            // createTempFile picks a new name of the form LDC<digits>.jpg, so saves never
            // overwrite each other.
            File file = File.createTempFile("LDC", ".jpg", dir1);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; the bytes are kept to write both the file
            // and, from Q, the media store copy.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(byteArray);
                fos.flush();
            } finally {
                fos.close();
            }
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Files.FileColumns.TITLE, findCardName(context, cardId));
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
            // Before Q the media store reads the image from the file path in DATA; from Q the
            // bytes are written through the content URI below instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.Files.FileColumns.SIZE, byteArray.length);
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            // insert returns null when the media store refuses the row; no notification follows
            // then.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    out.write(byteArray);
                }
            }

            if (uri != null) {
                showImageNotification(context, cardId, message, uri);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * An int has no fraction, so the two-digit limit never applies; the locale sets the grouping,
     * e.g. 12345 gives "12,345" in English.
     */
    public static String formatNumber(Context context, int value) {
        NumberFormat nf2 = NumberFormat.getNumberInstance(getLocale(context));
        nf2.setMaximumFractionDigits(2);
        return nf2.format(value);
    }

    /**
     * Publishes the file images/image.jpg in the app's cache dir to the shared media store and
     * notifies about it. The cached file must exist: otherwise opening it throws, the error is
     * printed and null is returned. Returns the media store URI, or null when insert failed.
     */
    public static Uri saveCachedImage(Context context, String cardId, String password, String message) {
        Uri uri = null;
        try {
            // Since Q the shared storage root is not writable: the copy is staged in the app's cache.
            File dir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? Environment.getExternalStorageDirectory() : context.getExternalCacheDir();
            File dir1 = new File(dir, "MeGold");
            if (!dir1.exists())
                dir1.mkdir();
            File file = File.createTempFile("LDC", ".jpg", dir1);
            File cacheDir = new File(context.getCacheDir(), "images");
            File cacheFile = new File(cacheDir + "/image.jpg");
            // copy the cached image into the new file
            try (InputStream in = new FileInputStream(cacheFile);
                 OutputStream out = new FileOutputStream(file)) {
                // Copies in 1 KB chunks until read returns -1 at the end of the file.
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
            //save metadata in media store database
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Files.FileColumns.TITLE, findCardName(context, cardId));
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "image/jpeg");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
            // The cached file's length equals the bytes copied into the new file.
            values.put(MediaStore.Files.FileColumns.SIZE, cacheFile.length());
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

            // Insert it into the database
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // Since Q the media store refuses _data and takes the image through its own stream.
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[1024];
                    for (int read; (read = in.read(buffer)) > 0; )
                        out.write(buffer, 0, read);
                }
            }
            if (uri != null) {
                showImageNotification(context, cardId, message, uri);
            }

        } catch (IOException e) {
            e.getLocalizedMessage();
            e.printStackTrace();
        }
        return uri;
    }

    private static void showImageNotification(Context context, String cardId, String message, Uri uri) {
        Bitmap b = null;
        try {
            b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        showNotificationWithStyle(context, cardId, message, intent, CardHomeActivity.class, b, new NotificationCompat.BigPictureStyle().bigPicture(b));
    }

    /**
     * At most two fraction digits: 1234.567 gives "1,234.57" in English.
     */
    public static String formatDecimal(Context context, Double value) {
        NumberFormat nf2 = NumberFormat.getNumberInstance(getLocale(context));
        nf2.setMaximumFractionDigits(2);
        return nf2.format(value);
    }

    /**
     * formatPrice that never throws: an unknown or null currency code, or any other exception,
     * gives "0", as does a price of 0.00001 or less.
     */
    public static String formatPriceSafe(Context context, float price, String currencyCode) {
        if (price > .00001) {
            try {
                int intPrice = Math.round(price);
                Currency currency = Currency.getInstance(currencyCode);
                NumberFormat nf3 = NumberFormat.getCurrencyInstance(getLocale(context));
                if (Math.abs(intPrice - price) > 0.00001) {
                    nf3.setMinimumFractionDigits(2);
                } else {
                    nf3.setMinimumFractionDigits(0);
                }
                nf3.setCurrency(currency);
                String result = nf3.format(price);
                String currencySign = nf3.getCurrency().getSymbol(getLocale(context));
                boolean suffix = result.contains(" " + currencySign) || result.contains(currencySign + " ");
                if (!suffix) {
                    result = result.replace(currencySign, " " + currencySign + " ").trim();
                }
                return result;
            } catch (Exception e) {
                return "0";
            }
        } else {
            return "0";
        }

    }

    /**
     * Currency text with the symbol set apart by spaces. Prices of 0.00001 or less, negatives
     * included, give the Free_Currency string. An unknown currency code makes Currency.getInstance
     * throw IllegalArgumentException, which reaches the caller.
     */
    public static String formatPrice(Context context, float price, String currencyCode) {
        if (price > .00001) {
            int intPrice = Math.round(price);
            Currency currency = Currency.getInstance(currencyCode);
            NumberFormat nf3 = NumberFormat.getCurrencyInstance(getLocale(context));
            // Fraction digits only for prices that are not whole: 12.5 rounds to 13, off by 0.5,
            // so two digits; 12.0 gives none.
            if (Math.abs(intPrice - price) > 0.00001) {
                nf3.setMinimumFractionDigits(2);
            } else {
                nf3.setMinimumFractionDigits(0);
            }
            nf3.setCurrency(currency);
            String result = nf3.format(price);
            String currencySign = nf3.getCurrency().getSymbol(getLocale(context));
            // When no space touches the symbol, one is put on each side and the ends trimmed: in
            // en_US with USD, 12.5 formats as "$12.50" and becomes "$ 12.50".
            boolean suffix = result.contains(" " + currencySign) || result.contains(currencySign + " ");
            if (!suffix) {
                result = result.replace(currencySign, " " + currencySign + " ").trim();
            }
            return result;
        } else {
            return context.getString(R.string.Free_Currency);
        }

    }

    /**
     * Language code of the primary locale, such as "en".
     */
    public static String getLanguage2(Context context) {
        String l = "en";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            l = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            l = context.getResources().getConfiguration().locale.getLanguage();
        }
        return l;
    }

    /**
     * Same result as getLocale.
     */
    public static Locale getCurrentLocale(Context context) {
        Locale locale2;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale2 = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale2 = context.getResources().getConfiguration().locale;
        }
        return locale2;
    }

    /**
     * unixTime is in seconds and is widened to long before multiplying by 1000, since the int
     * product overflows for any value above 2,147,483 seconds. Formatting uses the device's
     * default time zone: day, short month name, year, two spaces, 24-hour time.
     */
    public static String formatDateTime(int unixTime, Locale locale2) {
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy  HH:mm", locale2);
        Date netDate = new Date(((long) unixTime) * 1000);
        return formatter.format(netDate);
    }

    /**
     * Same conversion as formatDateTime, without the time.
     */
    public static String formatDateDayMonthYear(int unixTime, Locale locale2) {
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", locale2);
        Date netDate = new Date(((long) unixTime) * 1000);
        return formatter.format(netDate);
    }

    /**
     * Each element but the last is passed to StringUtils.appendToString together with str; the
     * last is appended alone. An empty array gives "".
     */
    public static String join(String str, String[] strings) {
        String result = "";
        for (int i = 0; i < strings.length; i++) {
            result = StringUtils.startBuilder(result).append(i == strings.length - 1 ? strings[i] : StringUtils.appendToString(new StringBuilder(), strings[i], str)).toString();
        }
        return result;
    }

    /**
     * Zero-padded day and month: day 5 of month 3 shows as 05/03/ followed by the year.
     */
    public static String formatDateSlash(int unixTime, Locale locale2) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", locale2);
        Date netDate = new Date(((long) unixTime) * 1000);
        return formatter.format(netDate);
    }

    /**
     * Returns DateUtils' phrase for the time relative to now, with minimum resolution 0 so seconds
     * count: 90 s ago gives one minute ago, and the year is left out.
     */
    public static String formatRelativeTime(int unixTime, Locale locale2) {
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", locale2);
        SimpleDateFormat formatter2 = new SimpleDateFormat("d MMM HH:mm", locale2);
        SimpleDateFormat formatter3 = new SimpleDateFormat("HH:mm", locale2);
        long unixsecond = ((long) unixTime) * 1000;
        Date netDate = new Date(unixsecond);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unixsecond);
        Calendar todaycalendar = Calendar.getInstance();
        todaycalendar.set(Calendar.HOUR, 0);
        todaycalendar.set(Calendar.MINUTE, 0);
        todaycalendar.set(Calendar.SECOND, 0);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.add(Calendar.DAY_OF_YEAR, -1);
        CharSequence formattedDate = DateUtils.getRelativeTimeSpanString(unixsecond, System.currentTimeMillis(), 0, DateUtils.FORMAT_NO_YEAR);
        return formattedDate.toString();
    }


    /**
     * Untitled OK-only dialog; dialogClickListener receives the OK click. mContext must be able to
     * host a window, such as an activity.
     */
    public static void showDialogWithListener(String message, Context mContext, DialogInterface.OnClickListener dialogClickListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                mContext).create();

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), dialogClickListener);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Titled OK-only dialog whose OK click goes to DialogDismissListener.
     */
    public static void showTitledDialog(String title, String message, Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                mContext).create();

        // Setting Dialog Message
        alertDialog.setMessage(message);
        alertDialog.setTitle(title);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogDismissListener());

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Untitled OK-only dialog whose OK click goes to DialogCancelListener.
     */
    public static void showMessageDialog(String message, Context mContext) {
        AlertDialog alertDialog = new AlertDialog.Builder(
                mContext).create();
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), new DialogCancelListener());

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Long toast showing message in the dialog_custom layout's dialog_msg view instead of the
     * default toast look.
     */
    public static void showToast(String message, Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View toastRoot = inflater.inflate(R.layout.dialog_custom, null);
        ((TextView) toastRoot.findViewById(R.id.dialog_msg)).setText(message);
        Toast toast = new Toast(mContext);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Deletes the file at path if it exists; a null path or missing file does nothing, and a
     * failed delete is not reported.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Snackbar that stays until dismissed or its action is tapped; it is returned so the caller
     * can dismiss it.
     */
    public static Snackbar showSnackbar(View view, String message, String action, Context context, View.OnClickListener listener) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, listener);

        snackbar.show();
        return snackbar;
    }

    /**
     * Long snackbar whose "SETTING" action runs OpenSettingsListener with context.
     */
    public static void showSettingsSnackbar(View view, String message, Context context) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("SETTING", new OpenSettingsListener(context));
        snackbar.show();
    }

    /**
     * Two fraction digits when the price is not a whole number, none otherwise, as formatPrice.
     */
    public static String getPriceString(Double price) {
        // getNumberInstance() uses the default locale, not the configuration locale the other
        // formatters read. Example: 3.004 rounds to 3, off by 0.004, so two digits show and it
        // gives "3.00"; 3.0 gives "3".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumFractionDigits(Math.abs(Math.round(price) - price) > 0.00001 ? 2 : 0);
        nf.setMaximumFractionDigits(2);
        return nf.format(price);
    }

    /**
     * Saturation 0 turns every color to its gray; the filter is set on the drawable passed in,
     * which is also returned, and replaces any filter it had.
     */
    public static Drawable toGrayscale(Drawable mDrawable) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        mDrawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return mDrawable;
    }
}
