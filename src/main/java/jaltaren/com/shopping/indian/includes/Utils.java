/*
 * Provides small static helpers: string reads and writes against the app's default
 * SharedPreferences, clearers that overwrite chosen keys with an empty string, and loaders that
 * build Typefaces from the font files named in ConstantData.
 */
package jaltaren.com.shopping.indian.includes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

public class Utils {


    @SuppressLint("CommitPrefEdits")
    public static void savePreferenceData(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously before it returns, so the next getPreferenceData call sees
        // the value. Its success result is ignored.
        editor.commit();
    }



    /**
     * Returns "" both for a missing key and for a null context, so callers cannot tell a cleared
     * key from one that was never set.
     */
    public static String getPreferenceData(Context context, String key) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        } else {
            return "";
        }
    }

    public static void clearCustomerId(Context context) {
        savePreferenceData(context, "CustId", "");
    }
    public static void clearCouponCode(Context context){ savePreferenceData(context, "CouponCode", ""); }
    /**
     * Resets the coupon code, the saved date and the category, but leaves CustId untouched.
     */
    public static void clearCache(Context context){
        savePreferenceData(context, "CouponCode", "");
        savePreferenceData(context, "currentDate", "");
        savePreferenceData(context, "Category", "");
    }

    /**
     * Each call loads the font file again and returns a new Typeface; createFromAsset throws if
     * the asset is missing.
     */
    public static Typeface getLatoBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), ConstantData.Lato_Bold);
    }

    public static Typeface getLatoRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), ConstantData.Lato_Regular);
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), ConstantData.Roboto_Regular);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), ConstantData.Roboto_Bold);
    }
}
