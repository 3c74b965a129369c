/*
 * Static helpers that add four ints, join strings, and append an XML pull parser's position
 * description to a builder.
 */
package app.text;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    /**
     * Plain int addition, so overflow wraps: sum(Integer.MAX_VALUE, 1, 0, 0) returns
     * Integer.MIN_VALUE.
     */
    public static int sum(int a, int b, int c, int d) {
        return a + b + c + d;
    }
    public static String concat(String a, String b) {
        return a + b;
    }
    public static String buildPositionString(XmlPullParser parser, StringBuilder builder, String text) {
        // Appends to the caller's builder rather than a new one, so text from earlier calls stays
        // in the returned string.
        builder.append(parser.getPositionDescription());
        builder.append(text);
        return builder.toString();
    }
    public static StringBuilder newBuilder(String msg) {
        return new StringBuilder().append(msg);
    }

    public static void concatObject(String s, Object obj) {
        String newString = s + obj;
    }

    public static void returnConcatedString4obj(String s, Object obj, String s1, String s2) {
        String newString = s + obj + s1 + s2;
    }
}
