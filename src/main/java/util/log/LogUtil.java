/*
 * Static string helpers for log messages: most join their arguments with + and return the result,
 * while the builder helpers append to a StringBuilder the caller passes in.
 */
package util.log;

import android.content.Context;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class LogUtil {
    /**
     * Appends to the caller's builder, which keeps the class name afterwards, and returns its
     * whole content, including anything appended earlier.
     */
    public static String appendClassName(Class cls, StringBuilder builder) {
        builder.append(cls.getName());
        return builder.toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    /**
     * String concatenation writes a null value as the text "null" instead of failing.
     */
    public static String concatObject(String prefix, Object value) {
        return prefix + value;
    }

    public static String concatWithSuffix(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String appendParserDescription(XmlPullParser parser,
            StringBuilder builder, String suffix) {
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    public static StringBuilder startBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /**
     * Writes to both targets: the buffer receives the builder's entire content, including text
     * appended before this call.
     */
    public static void appendResourceString(Context context, int resId, StringBuilder builder,
            StringBuffer buffer) {
        builder.append(context.getResources().getString(resId));
        buffer.append(builder.toString());
    }

    /**
     * The tag comes last here, while Log.v takes it first.
     */
    public static void logVerbose(String message, Object value, String tag) {
        Log.v(tag, message + value);
    }

}
