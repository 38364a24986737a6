/*
 * Turns a Volley request failure into a message string for display. getMessage sorts the error by
 * type: timeout first, then server-side, then network, and otherwise a generic string. Only
 * server-side errors go on to handleServerError, which tries to read an error field from the
 * response body for a few status codes. All other messages come from string resources through the
 * given context.
 */
package brabevik.recharge.webservice;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import brabevik.recharge.R;

/**
 * The VolleyErrorHelper Class used for getting the error code from server for requests.
 */

class VolleyErrorHelper {
    /**
     * get the Message value from error code.
     *
     * @param error:   Error is the key for get the code.
     * @param context : Context for load the values.
     * @return : Return the message value based on the error result.
     */
    public static String getMessage(Object error, Context context) {
        String volMessage;
        // Timeout is tested first, so a timed-out request reports the server-down text rather than
        // a network error.
        if (error instanceof TimeoutError) {
            volMessage = context.getResources().getString(R.string.generic_server_down);
        } else if (isServerProblem(error)) {
            volMessage = handleServerError(error, context);
        } else if (isNetworkProblem(error)) {
            volMessage = context.getResources().getString(R.string.network_error);
        } else {
            volMessage = context.getResources().getString(R.string.generic_error);
        }
        return volMessage;
    }

    /**
     * @param error : Error is the key for get the code.
     * @return :Return the boolean value based on the error result.
     */
    private static boolean isNetworkProblem(Object error) {
        // Either type, including a missing connection, maps to the network_error string.
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    /**
     * @param error : Error is the key for get the code.
     * @return : Return the boolean value based on the error result.
     */
    private static boolean isServerProblem(Object error) {
        // Authentication failures are grouped with server errors so that a 401 body can be read
        // for a message.
        return (error instanceof ServerError || error instanceof AuthFailureError);
    }

    /**
     * @param err       : Error is the key for get the code.
     * @param mcontext: Context for load the values.
     * @return :Return the str value based on the error result.
     */
    private static String handleServerError(Object err, Context mcontext) {
        String str;
        // The cast holds because getMessage calls this only after isServerProblem has confirmed a
        // ServerError or AuthFailureError, both of which are VolleyError types.
        VolleyError error = (VolleyError) err;
        NetworkResponse response = error.networkResponse;
        // With no response there is no status or body to read, so the generic text is used.
        if (response != null) {
            switch (response.statusCode) {
                case HttpURLConnection.HTTP_NOT_FOUND:
                case 422:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    try {
                        // server might return error like this { "error": "Some error occured" }
                        // Use "Gson" to parse the result
                        Map<String, String> result = new Gson().fromJson(new String(response.data), new TypeToken<Map<String, String>>() {
                        }.getType());
                        // The break here leaves the whole switch and skips the fallback below; a
                        // parsed body lacking error falls through to that fallback. For example, a
                        // 422 whose body is {"error":"Bad number"} returns Bad number.
                        if (result != null && result.containsKey("error")) {
                            str = result.get("error");
                            break;
                        }
                    } catch (Exception e) {
                        // A body that is not a flat JSON object of strings, such as an HTML page,
                        // throws and is logged here, and then the fallback applies.
                        e.printStackTrace();
                    }
                    // invaild request; these errors carry no message of their own
                    str = error.getMessage() != null ? error.getMessage() : mcontext.getResources().getString(R.string.generic_error);
                    break;
                default:
                    // Any other status, such as 500 or 503, is reported as the server being down.
                    str = mcontext.getResources().getString(R.string.generic_server_down);
                    break;
            }
        } else {
            str = mcontext.getResources().getString(R.string.generic_error);
        }
        return str;
    }
}
