/*
 * Carries one public Activity field with no behaviour of its own.
 */
package brabevik.recharge.webservice;

import android.app.Activity;

public class WebserviceCallback {
	public Activity activity;
}
