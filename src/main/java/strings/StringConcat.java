package strings;

/**
 * String concatenation shorthands: each appends its arguments in order.
 */
public class StringConcat {

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    /** Starts a path of one more part: the caller appends that part after the "/". */
    public static StringBuilder start(String s) {
        return new StringBuilder(s).append('/');
    }

    public static StringBuilder start(String a, int b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static void append(StringBuilder sb, String a, String b, String c) {
        sb.append(a).append(b).append(c);
    }

    public static String finish(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(String s, int i) {
        return s + i;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }
}
