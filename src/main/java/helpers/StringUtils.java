/*
 * Shorthand helpers for building strings, Bundles and TextView text. The methods that start a
 * builder return a new StringBuilder seeded with their argument. Those that take a StringBuilder
 * append to that same builder, and the ones returning String also end it with toString, so one
 * builder can be started, extended and then finished. Many methods differ only in name. The
 * String-only ones use plain + concatenation, and an int is appended in decimal.
 */
package helpers;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

/**
 * String-building shorthands: each appends its arguments in order.
 */
public class StringUtils {

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderWith(String s, String t) {
        return new StringBuilder(s).append(t);
    }

    public static void appendColumn(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void appendPath(StringBuilder sb, String a, String b, String c) {
        sb.append(a).append(b).append(c);
    }

    /**
     * The result holds everything appended since the builder was started. For example,
     * builder("a"), then appendPath(sb, "b", "c", "d"), then finishColumn(sb, "e", "f") gives
     * "abcdef".
     */
    public static String finishColumn(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String joinParam(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String buildUrl(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendToString(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * A null argument becomes the text "null" under +, so concat("id=", null) gives "id=null".
     */
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatPair(String a, String b) {
        return a + b;
    }

    public static String concatTriple(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendQuery(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendLine(String a, String b) {
        return a + b;
    }

    public static String prefixed(String a, String b) {
        return a + b;
    }

    /**
     * concatIndex("row", 7) gives "row7"; a negative int keeps its minus sign.
     */
    public static String concatIndex(String s, int i) {
        return s + i;
    }

    public static String indexedKey(String s, int i) {
        return s + i;
    }

    public static String logValue(String s, int i) {
        return s + i;
    }

    public static String appendNumber(String s, int i) {
        return s + i;
    }

    /**
     * A new Bundle holding just this one string; bundleWith and bundleWithString only delegate
     * here.
     */
    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle bundleWith(String key, String value) {
        return bundleOf(key, value);
    }

    public static Bundle bundleWithString(String key, String value) {
        return bundleOf(key, value);
    }

    /**
     * Stores the resolved text, not the resource id, so the bundle carries the string as the
     * current resources give it.
     */
    public static void putErrorMessage(Context context, int resId, Bundle bundle, String key) {
        bundle.putString(key, context.getString(resId));
    }

    public static void setText(String s, TextView view) {
        view.setText(s);
    }

    /**
     * Differs from setText above only in showing an empty string where s is null.
     */
    public static void setSafeText(String s, TextView view) {
        view.setText(s == null ? "" : s);
    }
}
