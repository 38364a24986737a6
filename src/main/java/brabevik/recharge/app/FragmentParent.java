/*
 * Base fragment with the same helpers as the base activity: keyboard hiding, null-safe JSON
 * reading, empty-field checks and an alert dialog with only an OK button. It swaps screens by
 * replacing the fragment in R.id.frame through the enclosing fragment manager, either with a
 * back-stack entry or without one. setupToolbar casts the host activity to HomeRecharge to set the
 * title, so fragments that call it must live in that activity. The response callbacks are empty
 * for subclasses to override.
 */
package brabevik.recharge.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.webservice.RequestListener;
import brabevik.recharge.webservice.WebserviceConstants;

public class FragmentParent extends Fragment implements RequestListener, WebserviceConstants, ConstantsRecharge {

  public static void hideKeyBoard(Activity view) {
    if (view != null) {
      try {
        InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getCurrentFocus().getWindowToken(), 0);
      } catch (NullPointerException e) {
        // ignored
      }
    }
  }

  /**
   * This overload uses the token of the given view instead of the focused one, so it also works
   * when nothing holds focus; the activity is only used to reach the input method service.
   */
  public static void hideKeyBoard(View v,Activity view) {
    if (v != null) {
      try {
        InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
      } catch (NullPointerException e) {
        // ignored
      }
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onSuccessResponse(String tag, int statusCode, String message) {

  }

  @Override
  public void onErrorResponse(String tag, int statusCode, String message) {

  }

  /**
   * Applies the same fallbacks as the activity version: a missing key, a JSON null, the literal
   * text "null" or empty text all give "".
   */
  public String getJsonValueFromString(JSONObject jData, String key) {
    String val = "";
    if (jData.has(key)) {
      try {
        val = jData.getString(key);
        if (val.equals("null") || TextUtils.isEmpty(val)) {
          val = "";
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return val;
  }

  public void setFragment(Fragment frag, Bundle bundle) {
    // This manager holds this fragment, so the new fragment takes its place in the host's
    // R.id.frame, and the back-stack entry lets Back return here.
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (bundle != null) {
      frag.setArguments(bundle);
    }
    ft.replace(R.id.frame, frag, frag.getClass().getName());
    ft.addToBackStack(null);
    ft.commit();
  }

  /**
   * Same as setFragment but with no back-stack entry, so Back does not return to the fragment
   * being replaced.
   */
  public void setFragmentClearStack(Fragment frag, Bundle bundle) {
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    if (bundle != null) {
      frag.setArguments(bundle);
    }
    ft.replace(R.id.frame, frag, frag.getClass().getName());
    ft.commit();
  }

  /**
   * Sets the navigation menu icon as the home indicator and passes the title to HomeRecharge; a
   * missing action bar raises a NullPointerException, which is printed and skips the remaining
   * steps, while a host of another type throws ClassCastException, which this catch does not
   * handle.
   */
  protected void setupToolbar(AppCompatActivity actionBar, String title) {
    try {
      Drawable myDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_nav_menu);
      actionBar.getSupportActionBar().setHomeAsUpIndicator(myDrawable);
      actionBar.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      ((HomeRecharge) getActivity()).setActionBarTitle(title);
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  public AppCompatActivity getAppCompatActivity() {
    return ((AppCompatActivity) getActivity());
  }

  public void showAlert(String title, String msg) {
    final AlertDialog.Builder alert = new AlertDialog.Builder(getAppCompatActivity());
    // The title is optional: null or "" shows the message alone.
    if (title != null && title.length() > 0) {
      alert.setTitle(title);
    }
    alert.setMessage(msg);
    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
      }
    });
    // Being cancelable lets Back close the dialog as well as the OK button.
    alert.setCancelable(true);
    alert.create().show();
  }

  /**
   * Blank text after trimming shows the alert, takes focus and returns false; otherwise the result
   * is true and any earlier error stays on the layout.
   */
  public boolean validateFieldsEmpty(EditText txtFields, TextInputLayout inputLayout, String alert) {
    boolean val = true;
    if (txtFields.getText().toString().trim().isEmpty()) {
      inputLayout.setError(alert);
      txtFields.requestFocus();
      val = false;
    }
    return val;
  }
}
