/*
 * Static utilities for starting activities, reading JSON fields with fallbacks, checking required
 * text fields and building the home menu for a user type. getMenuItem pairs each title from a
 * string-array resource with the icon at the same index in a local drawable array, so each
 * resource array and its icon array must stay in the same order. Callers pass a Context or
 * Activity and use the return value directly.
 */
package brabevik.recharge.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.model.HomeMenuItem;

public class Helper implements ConstantsRecharge {

  /**
   * Finishing the caller removes it from the back stack; REORDER_TO_FRONT brings an existing
   * instance of the target forward instead of starting a second one.
   */
  public static void showActivity(Activity thisactivity, Class<?> to) {
    Intent intent = new Intent(thisactivity, to);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    thisactivity.startActivity(intent);
    thisactivity.finish();
  }

  /**
   * Like showActivity, but the caller stays alive, so Back returns to it.
   */
  public static void showActivityNotFinished(Activity thisActivity, Class<?> to) {
    Intent intent = new Intent(thisActivity, to);
    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    thisActivity.startActivity(intent);
  }

  /**
   * A missing key, a JSON null, the text "null" or an empty value gives ""; a JSONException is
   * swallowed and also gives "".
   */
  public static String getJsonObjectValueForString(JSONObject jsObj, String params) {
    String val = "";
    if (jsObj.has(params)) {
      try {
        val = jsObj.getString(params);
        if (val.equals("null") || TextUtils.isEmpty(val)) {
          val = "";
        }
      } catch (JSONException e) {
      }
    }
    return val;
  }

  /**
   * Returns text, not a number, and falls back to "0" instead of ""; for example {"n":5} gives "5"
   * and {"n":null} gives "0", while non-numeric text is returned unchanged.
   */
  public static String getJsonObjectValueForInteger(JSONObject jsObj, String params) {
    String val = "0";
    if (jsObj.has(params)) {
      try {
        val = jsObj.getString(params);
        if (val.equals("null") || TextUtils.isEmpty(val)) {
          val = "0";
        }
      } catch (JSONException e) {
      }
    }
    return val;
  }

  /**
   * Unlike the base-class versions, a non-empty field switches the layout's error off, so a
   * corrected field stops showing its message.
   */
  public static boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayoutFields, String alert, Window window) {
    boolean val;
    if (txtFields.getText().toString().trim().isEmpty()) {
      inputLayoutFields.setError(alert);
      txtFields.requestFocus();
      val = false;
    } else {
      inputLayoutFields.setErrorEnabled(false);
      val = true;
    }
    return val;
  }

  public static void requestFocus(View v, Window window) {
    // The soft keyboard is requested only if the view actually took focus.
    if (v.requestFocus()) {
      window.setSoftInputMode(
              WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  public static List<HomeMenuItem> getMenuItem(String user, Context mCtx) {
    HomeMenuItem homeMenuItem;
    List<HomeMenuItem> homeMenuItems = new ArrayList<>();
    // The match on "Distributor" ignores case; any other value, including Retailer and Users, gets
    // the retail menu.
    if (user.equalsIgnoreCase("Distributor")) {
      String[] menuItem = mCtx.getResources().getStringArray(R.array.distributor_menu);
      // The loop reads menuIcon[i] for each title, so distributor_menu may hold at most these 11
      // entries, in this order.
      int[] menuIcon = {R.drawable.menu_mobile_recharge, R.drawable.menu_dth, R.drawable.menu_icon_postpaid,
              R.drawable.menu_money_transfer, R.drawable.menu_electricity, R.drawable.menu_transactions,
              R.drawable.ic_report,R.drawable.menu_payment_request,
              R.drawable.menu_payment_report,  R.drawable.menu_news, R.drawable.menu_account_balance};

      for (int i = 0; i < menuItem.length; i++) {
        homeMenuItem = new HomeMenuItem();
        homeMenuItem.title = menuItem[i];
        homeMenuItem.drawableId = menuIcon[i];
        homeMenuItems.add(homeMenuItem);
      }
    } else {
      String[] menuItem = mCtx.getResources().getStringArray(R.array.retail_menu);
      // Same index pairing for retail_menu, which may hold at most these 16 icons in this order.
      int[] menuIcon = {R.drawable.menu_mobile_recharge, R.drawable.menu_dth, R.drawable.menu_icon_postpaid,
              R.drawable.menu_money_transfer, R.drawable.menu_electricity, R.drawable.menu_transactions,R.drawable.menu_check_status,
              R.drawable.menu_utility_report,R.drawable.menu_purchase_history,R.drawable.menu_book_complaint,
              R.drawable.menu_payment_request,R.drawable.menu_payment_report,R.drawable.menu_plans, R.drawable.menu_support,
              R.drawable.menu_news, R.drawable.menu_account_balance};

      for (int i = 0; i < menuItem.length; i++) {
        homeMenuItem = new HomeMenuItem();
        homeMenuItem.title = menuItem[i];
        homeMenuItem.drawableId = menuIcon[i];
        homeMenuItems.add(homeMenuItem);
      }
    }

    return homeMenuItems;
  }
}
