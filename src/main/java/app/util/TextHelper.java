/*
 * Static helpers that build strings from mixed parts, attach new lists to maps, and pass values on
 * to Android logging, Firebase Analytics, a Function1 and a RestAdapterModule. The methods share
 * no state and can be called in any order. Those that take a caller's StringBuilder append to it
 * and return its whole contents, so any text already in it stays in the result.
 */
package app.util;

import android.util.Log;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.sdk.module.RestAdapterModule;
import com.jaldalix.stylist.service.PreferencesService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.urbanairship.json.JsonMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Static shortcuts for strings, collections and logging. Where a method takes a leading capacity
 * and builds a StringBuilder from it, that int only sets the initial capacity and is never
 * appended. A negative value throws NegativeArraySizeException.
 */
public class TextHelper {
    /**
     * Appends str, i2, str2 and i3 in that order, so (16, "a", 1, "b", 2) gives "a1b2" and the 16
     * does not appear.
     */
    public static String joinFiveParts(int capacity, String str, int i2, String str2, int i3) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(str);
        sb.append(i2);
        sb.append(str2);
        sb.append(i3);
        return sb.toString();
    }

    public static String joinThreeParts(int capacity, String str, String str2) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static String joinFourParts(int capacity, String str, String str2, String str3) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    public static String getTrimmedText(EditText editText) {
        // String.trim drops leading and trailing characters up to and including the space
        // character, so "  ab \n" becomes "ab", and a blank field gives an empty string.
        return editText.getText().toString().trim();
    }

    /**
     * Subtracts origin, scales by scale, then adds base. For example, (5, 2, 3, 1) gives
     * (5 - 2) * 3 + 1 = 10.
     */
    public static float scaleAndOffset(float value, float origin, float scale, float base) {
        return ((value - origin) * scale) + base;
    }

    public static int addLengthToOffset(String str, int offset) {
        // String.valueOf turns a null str into "null", which counts as 4 characters; for example
        // ("abc", 2) gives 3 + 2 = 5.
        return String.valueOf(str).length() + offset;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // Writes into the caller's builder, so one holding "Error" yields "Error <view>,
        // adapter:..., layout:..., context:..." with each part from its toString; a missing
        // adapter or layout manager is appended as "null".
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter()).append(", layout:").append(recyclerView.getLayoutManager()).append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    public static String appendJsonValue(JsonMap jsonMap, String key, StringBuilder sb) {
        // The value JsonMap.opt returns for key is appended through its toString, after whatever
        // text the builder already holds.
        sb.append(jsonMap.opt(key));
        return sb.toString();
    }

    public static String concatWithInt(String str, int i) {
        // Java string concatenation writes null as "null", so ("n", 5) gives "n5" and (null, 5)
        // gives "null5"; the same holds for the concat methods below.
        return str + i;
    }

    public static String concatIntBetween(String str, int i, String str2) {
        return str + i + str2;
    }

    public static String concatWithLong(String str, long j) {
        return str + j;
    }

    public static String concatWithFragment(String str, Fragment fragment, String str2) {
        return str + fragment + str2;
    }

    public static String concatWithClass(String str, Class cls) {
        return str + cls;
    }

    public static String concatWithObject(String str, Object obj) {
        return str + obj;
    }

    public static String concatTwo(String str, String str2) {
        return str + str2;
    }

    public static String concatThree(String str, String str2, String str3) {
        return str + str2 + str3;
    }

    public static long getCurrentTimeMillis() {
        // Wall-clock milliseconds since the Unix epoch, the same value System.currentTimeMillis
        // returns, so it shifts if the device clock is changed.
        return new Date().getTime();
    }

    public static String appendIntAndString(StringBuilder sb, int i, String str) {
        // Changes the passed builder: one holding "x" with (3, "y") returns "x3y" and keeps that
        // text for later appends.
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwoStrings(StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuilder buildFourParts(int capacity, String str, String str2, String str3, String str4) {
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        sb.append(str4);
        // Returns the builder rather than a String, so callers can keep appending before they call
        // toString.
        return sb;
    }

    public static StringBuilder newBuilderWith(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }

    public static StringBuilder newBuilderWithIntAndSuffix(String str, int i, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(i);
        sb.append(str2);
        return sb;
    }

    public static StringBuilder newBuilderTwo(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        sb.append(str2);
        return sb;
    }

    public static ArrayList createListInLinkedMap(LinkedHashMap linkedHashMap, Object obj) {
        ArrayList arrayList = new ArrayList();
        // put replaces any list already stored under obj, so a second call with the same key drops
        // the first list; the new empty list is returned for the caller to fill.
        linkedHashMap.put(obj, arrayList);
        return arrayList;
    }

    public static ArrayList createListInMap(Map map, Object obj) {
        ArrayList arrayList = new ArrayList();
        map.put(obj, arrayList);
        return arrayList;
    }

    /**
     * The value is the country held in PreferencesService.
     */
    public static void setCountryUserProperty(FirebaseAnalytics firebaseAnalytics, String propertyName) {
        // Reads the selected country at each call, so the property keeps its old value after the
        // country changes until this runs again.
        firebaseAnalytics.setUserProperty(propertyName, PreferencesService.getInstance().getSelectedCountry());
    }

    /**
     * message + fragment is what is logged.
     */
    public static void logFragment(String message, Fragment fragment, String tag) {
        Log.v(tag, message + fragment);
    }

    /**
     * index must be within charSequence or charAt throws. The char is boxed before being passed
     * on.
     */
    public static Object applyCharFunction(CharSequence charSequence, int index, Function1 function1) {
        return function1.invoke(charSequence.charAt(index));
    }

    public static Object getRestAdapterBuilder(Class cls) {
        // Each call makes a new RestAdapterModule and returns its builder for cls typed as Object,
        // so callers cast it to the type they expect.
        return new RestAdapterModule().getBuilder(cls);
    }

    public static String concatIntStringInt(int capacity, String str, int i2) {
        // Appends only str and then i2, so (10, "id", 7) gives "id7".
        StringBuilder sb = new StringBuilder(capacity);
        sb.append(str);
        sb.append(i2);
        return sb.toString();
    }
}
