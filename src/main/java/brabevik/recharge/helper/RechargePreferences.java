/*
 * Static wrapper over one private SharedPreferences file named by KEY. Every method does nothing
 * when the context is null, and reads then fall back to "" or false. Writes use commit, which
 * blocks until the value is stored; its success flag is ignored.
 */
package brabevik.recharge.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class RechargePreferences {
  private static final String KEY = "RechargePreferences";


  public static void setStringValue(Context mCtx, String preKey, String value) {
    if (mCtx != null) {
      SharedPreferences pref = mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = pref.edit();
      edit.putString(preKey, value);
      edit.commit();
    }
  }

  public static void setBooleanValue(Context mCtx, String preKey, boolean value) {
    if (mCtx != null) {
      SharedPreferences pref = mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = pref.edit();
      edit.putBoolean(preKey, value);
      edit.commit();
    }
  }

  public static String getStringValue(Context mCtx, String preKey) {
    String val = "";
    if (mCtx != null) {
      if (mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE) != null) {
        SharedPreferences myPrefs = mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key also gives "", so callers cannot tell an unset value from an empty one.
        val = myPrefs.getString(preKey, "");
      }
    }
    return val;
  }

  public static boolean getBooleanValue(Context mCtx, String preKey) {
    boolean val = false;
    if (mCtx != null) {
      if (mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE) != null) {
        SharedPreferences myPrefs = mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        // A missing key or a null context both give false.
        val = myPrefs.getBoolean(preKey, false);
      }
    }
    return val;
  }

  public static void clearPreferences(Context mCtx) {
    if (mCtx != null) {
      SharedPreferences pref = mCtx.getSharedPreferences(KEY, Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = pref.edit();
      // Only these two entries are removed; values saved under other keys, such as
      // PreferenceKeys.password or rechargePin, remain in the file.
      edit.remove(PreferenceKeys.userName);
      edit.remove(PreferenceKeys.isFirstTime);
      edit.commit();
    }
  }
}
