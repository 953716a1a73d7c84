/*
 * Gathers stateless static helpers that build strings with +, StringBuilder or StringBuffer and
 * write them to Android's Log, ExoPlayer's Log or XLog. Other helpers merge protobuf messages
 * generated in HotPotData, look up descriptor entries by index, and pass errors to RxJava's plugin
 * handler. Several helpers are thin aliases that forward to another helper. Many append to the
 * builder or buffer the caller passes in, so that object keeps the added text afterwards. The
 * logging helpers take the tag as their last parameter, unlike the Log methods they call.
 */
package app.text;

import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.brisato.creator.data.HotPotData;
import com.google.protobuf.DescriptorProtos;

import java.util.HashMap;
import java.util.Map;

import rx.plugins.RxJavaPlugins;

import x.core.util.XLog;

public class StringUtil {

    /**
     * Plain int arithmetic that wraps silently on overflow; for a=2, b=3, c=4, d=5 it gives (6 +
     * 4) * 5 = 50.
     */
    public static int mulAddMultiply(int a, int b, int c, int d) {
        return ((a * b) + c) * d;
    }

    /**
     * For inputs 1, 2, 3, 4, 5 the steps are (1 + 2) * 3 = 9, then 9 + 4 = 13, then 13 * 5 = 65.
     */
    public static int sumMulAddMultiply(int a, int b, int c, int d, int e) {
        return (((a + b) * c) + d) * e;
    }

    /**
     * The builder starts from a's values and applies protobuf merge rules with b: singular fields
     * set in b override those of a, and repeated fields are concatenated. buildPartial skips the
     * required-field check.
     */
    public static HotPotData.FilePosInfo mergeFilePosInfo(HotPotData.FilePosInfo a, HotPotData.FilePosInfo b) {
        return HotPotData.FilePosInfo.newBuilder(a).mergeFrom(b).buildPartial();
    }

    public static HotPotData.Vec2 mergeVec2(HotPotData.Vec2 a, HotPotData.Vec2 b) {
        return HotPotData.Vec2.newBuilder(a).mergeFrom(b).buildPartial();
    }

    /**
     * The index follows the order in which enums are declared in the HotPotData file descriptor;
     * an index outside that list throws IndexOutOfBoundsException.
     */
    public static Object getEnumType(int idx) {
        return HotPotData.getDescriptor().getEnumTypes().get(idx);
    }

    public static String concatInt(String prefix, int value) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatLong(String key, long message) {
        return key + message;
    }

    /**
     * String concatenation turns a null uri or prefix into the text null instead of throwing.
     */
    public static String concatUri(String prefix, Uri uri) {
        return prefix + uri;
    }

    public static String concatFragment(String message, Fragment fragment, String suffix) {
        return message + fragment + suffix;
    }

    public static String concatStrings(String str, String message) {
        return new StringBuffer().append(str).append(message).toString();
    }

    /**
     * Returns the text starting offset characters past the last delimiter. For msg a/b/c,
     * delimiter / and offset 1, lastIndexOf gives 3 and substring(4) yields c. When the delimiter
     * is absent, lastIndexOf gives -1, so offset 1 returns the whole string and offset 0 throws
     * StringIndexOutOfBoundsException.
     */
    public static String substringAfterLast(String msg, String delimiter, int offset) {
        return msg.substring(msg.lastIndexOf(delimiter) + offset);
    }

    public static String concatThree(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Appends to the caller's builder, so the result includes anything sb already held.
     */
    public static String concatThree(StringBuilder sb, String value, String suffix) {
        return appendStrings(sb, value, suffix);
    }

    public static String splitPart(String msg, String delimiter, int offset) {
        return substringAfterLast(msg, delimiter, offset);
    }

    public static String appendTwo(StringBuffer buf, String a, String b) {
        buf.append(a);
        buf.append(b);
        return buf.toString();
    }

    public static String appendIntChar(StringBuilder sb, int num, char c) {
        sb.append(num);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntString(StringBuilder sb, int num, String str) {
        sb.append(num);
        sb.append(str);
        return sb.toString();
    }

    public static String appendStringChar(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    public static String appendStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuffer newStringBuffer(String str) {
        return new StringBuffer().append(str);
    }

    /**
     * Three buffers are involved: sb gains msg, other gains a copy of sb's whole content, and the
     * returned buffer is new and holds only suffix.
     */
    public static StringBuffer appendChained(StringBuffer sb, String msg, StringBuffer other, String suffix) {
        sb.append(msg);
        other.append(sb.toString());
        return new StringBuffer().append(suffix);
    }

    public static StringBuilder buildString(String msg, int id, String name) {
        return new StringBuilder().append(msg).append(id).append(name);
    }

    public static StringBuilder buildLongString(String callId, int method, String id, int code, String msg) {
        return new StringBuilder().append(callId).append(method).append(id).append(code).append(msg);
    }

    public static Throwable toNoClassDefError(ClassNotFoundException cause) {
        // initCause may be set only once per throwable; a freshly built error has no cause yet, so
        // the call succeeds and returns the same error typed as Throwable.
        return new NoClassDefFoundError().initCause(cause);
    }

    /**
     * Two maps are involved: putMap receives mapValue under oldKey, while the returned map is new
     * and holds only the single key and value pair.
     */
    public static HashMap putAndCreate(Map putMap, String oldKey, HashMap mapValue, String key, String value) {
        putMap.put(oldKey, mapValue);
        HashMap msg = new HashMap();
        msg.put(key, value);
        return msg;
    }

    public static void logRemoteError(String prefix, RemoteException e, String tag) {
        // The exception contributes its toString text after prefix.
        Log.e(tag, prefix + e);
    }

    public static void logInfoAppend(StringBuilder sb, String msg) {
        sb.append(msg);
        XLog.logInfo(sb.toString());
    }

    public static void appendAll(StringBuilder sb, String str, char c, String str2) {
        sb.append(str);
        sb.append(c);
        sb.append(str2);
    }

    public static void logBoolean(StringBuilder sb, boolean b, String tag) {
        sb.append(b);
        Log.d(tag, sb.toString());
    }

    public static void reportError(Throwable e) {
        // Hands the throwable to the error handler registered with RxJava 1's plugin registry
        // rather than throwing it.
        RxJavaPlugins.getInstance().getErrorHandler().handleError(e);
    }

    public static Object getMessageType(int idx) {
        return HotPotData.getDescriptor().getMessageTypes().get(idx);
    }

    public static String joinInt(String str, int i) {
        return str + i;
    }

    public static String joinStrings(String key, String suffix) {
        return key + suffix;
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilder(String str) {
        return newStringBuilder(str);
    }

    public static StringBuilder buildThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static void logIntMessage(String key, int i, String tag) {
        Log.d(tag, key + i);
    }

    public static void logBuilderInt(StringBuilder sb, int i, String tag) {
        sb.append(i);
        Log.d(tag, sb.toString());
    }

    public static void appendAndLog(StringBuilder sb, int i, String tag) {
        // Has the same effect as appendIntAndLog, since both forward to logBuilderInt.
        logBuilderInt(sb, i, tag);
    }

    public static void appendIntAndLog(StringBuilder sb, int i, String tag) {
        logBuilderInt(sb, i, tag);
    }

    public static void appendBooleanAndLog(StringBuilder sb, boolean b, String tag) {
        logBoolean(sb, b, tag);
    }

    public static Object getProtoMessageType(int idx) {
        // Indexes the message types of protobuf's own descriptor.proto file rather than those of
        // HotPotData.
        return DescriptorProtos.getDescriptor().getMessageTypes().get(idx);
    }

    public static StringBuilder concatToBuilder(String key, String value) {
        return new StringBuilder().append(key).append(value);
    }

    public static void warnIntMessage(String key, int i, String tag) {
        // Logs through ExoPlayer's Log wrapper rather than android.util.Log.
        com.google.android.exoplayer2.util.Log.w(tag, key + i);
    }

    public static void warnStrings(String key, String suffix, String tag) {
        com.google.android.exoplayer2.util.Log.w(tag, key + suffix);
    }

    public static String joinWithInt(String key, int i, String suffix) {
        return key + i + suffix;
    }

    public static void logInfoMessage(String key, String message) {
        XLog.logInfo(key + message);
    }
}
