/*
 * Base activity for the app's screens: on resume it records itself as the application's current
 * activity. On pause or destroy it clears that record, but only while the record still points to
 * this instance. It also gives subclasses helpers they call directly: empty-field checks,
 * replacing the fragment in R.id.frame with a back-stack entry, null-safe reading of JSON strings
 * and hiding the keyboard. The web service callbacks are empty, so a subclass that sends requests
 * must override them to see any result.
 */
package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.webservice.RequestListener;
import brabevik.recharge.webservice.WebserviceConstants;

public class AppCompatParent extends AppCompatActivity implements RequestListener, WebserviceConstants, ConstantsRecharge {
  private BrabevikApplication application;
  private Toolbar toolbar;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast only works when the manifest's application class is BrabevikApplication; it must
    // happen here because onResume and clearReferences use this field.
    application = (BrabevikApplication) getApplicationContext();
  }

  @Override
  public void onSuccessResponse(String tag, int statusCode, String message) {

  }

  @Override
  public void onErrorResponse(String tag, int statusCode, String message) {

  }

  /**
   * Text that is blank after trimming, such as "   ", sets the alert on the layout, moves focus to
   * the field and returns false; a non-empty field returns true and leaves any earlier error on
   * the layout as it was.
   */
  public  boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayout, String alert) {
    boolean val = true;
    if (txtFields.getText().toString().trim().isEmpty()) {
      inputLayout.setError(alert);
      txtFields.requestFocus();
      val = false;
    }
    return val;
  }

  public void setFragment(Fragment frag, Bundle bundle) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (bundle != null) {
      frag.setArguments(bundle);
    }
    // Replace removes whatever fragment fills R.id.frame, and tagging it with its class name lets
    // it be found again by that name.
    ft.replace(R.id.frame, frag, frag.getClass().getName());
    // The back-stack entry lets Back bring the replaced fragment back.
    ft.addToBackStack(null);
    ft.commit();
  }

  protected void clearReferences() {
    Activity currActivity = application.getCurrentActivity();
    // Clearing only when this activity is the stored one matters because the next activity's
    // onResume runs before this one's onDestroy, and clearing unconditionally would erase the
    // newer reference.
    if (this.equals(currActivity))
      application.setCurrentActivity(null);
  }

  protected void setupToolbar() {
    try {
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    application.setCurrentActivity(this);
    Log.e("Activity IS_ALIVE", "true");
  }

  @Override
  protected void onPause() {
    super.onPause();
    clearReferences();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clearReferences();
  }

  /**
   * Returns "" when the key is absent, when getString throws, or when the value is empty or reads
   * as the text "null", which is what getString yields for a JSON null; for example {"a":null}
   * gives "".
   */
  public String getJsonObjectValueForString(JSONObject jsObj, String params) {
    String val = "";
    if (jsObj.has(params)) {
      try {
        val = jsObj.getString(params);
        if (val.equals("null") || TextUtils.isEmpty(val)) {
          val = "";
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return val;
  }

  public static void hideKeyBoard(Activity view) {
    if (view != null) {
      try {
        InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus; the resulting NullPointerException
        // is caught, so the call then does nothing.
        imm.hideSoftInputFromWindow(view.getCurrentFocus().getWindowToken(), 0);
      } catch (NullPointerException e) {
        // ignored
      }
    }
  }
}
