/*
 * Sends HTTP requests through the app's shared Volley queue and turns each reply into one of two
 * RequestListener calls, onSuccessResponse or onErrorResponse, keyed by the caller's Tag. The
 * public methods only choose a builder: GET and POST go to two JSON builders whose headers come
 * from the instance field header, multipart uploads go to one of two multipart builders, and
 * doObjectRequest uses Volley's JsonObjectRequest directly. Each builder can first show a spinner
 * dialog held in one static field shared by every instance, and every reply or failure hides it.
 * Every request is queued under its Tag with caching off.
 */
package brabevik.recharge.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.BrabevikApplication;

/**
 * Implements WebserviceConstants only to inherit its constants unqualified, since that interface
 * declares no methods.
 */
public class WebService implements WebserviceConstants {
    private static final String TAG = WebService.class.getSimpleName();
    /**
     * Static, so one dialog exists across all instances and requests: showpDialog replaces
     * whatever is showing, and the first callback to arrive from any request hides it.
     */
    private static ProgressDialog pDialog;
    /**
     * Read by getHeaders when Volley sends a JSON request, not when the request is built, so
     * changing it before a queued request goes out changes what that request sends. It keeps its
     * last value on this instance, and the multipart builders and doObjectRequest never read it.
     */
    private Map<String, String> header;


    /**
     * Returns a new instance on every call.
     */

    public static synchronized WebService getInstance(Context context) {
        return new WebService(context);
    }

    /**
     * Stores nothing from context, so a new instance has header null and sends the default
     * form-encoded Content-Type until a map is set.
     */
    private WebService(Context context) {

    }

    /**
     * Leaves header unchanged, so the request carries whatever map this instance last stored, or
     * the default when none was stored.
     */
    public void doRequestwithGET(final Context context, final String Tag, final String URL, JSONObject object, final RequestListener listener, final boolean showProgressDialog) {
        volleyJsonRequest(context, Tag, Request.Method.GET, URL, object, listener, showProgressDialog);
    }

    /**
     * The map becomes the request's whole header set and replaces the default Content-Type rather
     * than adding to it; passing null restores the default.
     */
    public void doRequestwithGET(final Context context, final String Tag, final String URL, Map<String, String> object, final RequestListener listener, final boolean showProgressDialog) {
        header = object;
        volleyJsonRequest(context, Tag, Request.Method.GET, URL, null, listener, showProgressDialog);
    }


    /**
     * The parameter shadows the field, hence this.header; a null map selects the default
     * form-encoded Content-Type.
     */
    public void doRequestwithPOST(final Context context, final String Tag, final String URL, JSONObject object, Map<String, String> header, final RequestListener listener, final boolean showProgressDialog) {
        this.header = header;
        volleyJsonRequestPost(context, Tag, Request.Method.POST, URL, object, listener, showProgressDialog);
    }

    public void doMultipartObjectRequestWithPOST(final Context context, final String Tag, final String URL,
                                                 HashMap<String, String> obj, final RequestListener listener, final boolean showProgressDialog) {
        // An ArrayList<String> is not a String, so overload resolution picks the List<String>
        // builder, which treats a blank 200 body as an error.
        volleyMultipartEntityRequest(context, Tag, URL, obj, new ArrayList<String>(), null, listener, showProgressDialog);
    }

    public void doMultipartObjectRequestWithPOST(final Context context, final String Tag, final String URL,
                                                 String filePartName, List<File> selectedFiles, HashMap<String, String> obj, final RequestListener listener, final boolean showProgressDialog) {
        // A single part name selects the String builder, which, unlike the list builder, passes a
        // 200 reply with a blank body to onSuccessResponse.
        volleyMultipartEntityRequest(context, Tag, URL, obj, filePartName, selectedFiles, listener, showProgressDialog);
    }

    public void doMultipartObjectRequestWithPOST(final Context context, final String Tag, final String URL,
                                                 List<String> filepartName, List<File> selectedFiles, HashMap<String, String> obj, final RequestListener listener, final boolean showProgressDialog) {
        volleyMultipartEntityRequest(context, Tag, URL, obj, filepartName, selectedFiles, listener, showProgressDialog);
    }

    /**
     * Builds and queues an upload whose outcome is decided by the wrapped status code; context
     * serves only the spinner, so a non-Activity context means no spinner but the upload still
     * goes out.
     */
    private void volleyMultipartEntityRequest(final Context context, final String Tag, final String URL,
                                              HashMap<String, String> obj, List<String> filePartname, List<File> file, final RequestListener listener, final boolean showProgressDialog) {

        if (showProgressDialog) {
            showpDialog(context);
        }

        MultiPartEntityRequest multipartRequest = new MultiPartEntityRequest(URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is hidden before the listener runs, so a spinner the listener
                        // starts for a follow-up request is not cleared by this callback.
                        hidepDialog();
                        Log.e(TAG, "Error:" + error.networkResponse);
                        NetworkResponse volleyErrorResponse = error.networkResponse;
                        if (listener != null) {
                            // A null networkResponse, when no HTTP reply arrived, makes the
                            // statusCode read throw and the catch reports 204 with an empty body;
                            // if instead the listener itself throws, networkResponse is non-null
                            // and the listener is not called again.
                            try {
                                listener.onErrorResponse(Tag, volleyErrorResponse.statusCode, new String(volleyErrorResponse.data));
                            } catch (Exception e) {
                                if (volleyErrorResponse == null) {
                                    listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    // VolleyCustomResponse.create wraps the string Volley delivered, and its
                    // status code, not the fact that onResponse ran, decides which listener method
                    // is called.
                    VolleyCustomResponse volleyResponse = VolleyCustomResponse.create(response);
                    // Only 200 counts as success on uploads; a 201, which the JSON builders
                    // accept, reaches onErrorResponse here.
                    if (volleyResponse.getStatuscode() == HttpURLConnection.HTTP_OK) {
                        // Example: status 200 with body "  \n" trims to length 0, so the listener
                        // gets onErrorResponse(Tag, 200, "").
                        if ((new String(volleyResponse.getResponseData())).trim().length() == 0) {
                            listener.onErrorResponse(Tag, volleyResponse.getStatuscode(), "");
                        } else {
                            // Exceptions thrown by the listener are printed and dropped, so they
                            // never reach Volley and no error callback follows.
                            try {
                                listener.onSuccessResponse(Tag, volleyResponse.getStatuscode(), new String(
                                        volleyResponse.getResponseData()));
                            } catch (Exception jse) {
                                jse.printStackTrace();
                            }
                        }
                    } else {
                        // If the listener throws here, it is called a second time with 204 and the
                        // same body.
                        try {
                            listener.onErrorResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                        } catch (Exception e) {
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT,
                                    new String(volleyResponse.getResponseData()));
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, filePartname, file, obj
        );

        // With caching off Volley neither stores nor replays replies, so every call reaches the
        // server.
        multipartRequest.setShouldCache(false);
        // First timeout 60000 ms, double the JSON requests' 30000 ms; Volley's default single
        // retry with backoff multiplier 1 lets the retry wait up to 60000 + 60000 × 1 = 120000 ms.
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued under Tag, as the single-part-name variant is, so cancelling by Tag reaches it.
        BrabevikApplication.getInstance().addToRequestQueue(
                multipartRequest, Tag);
    }

    /**
     * Builds a request with the given method whose headers are resolved at send time; status 200
     * or 201 goes to onSuccessResponse, and any other status or a transport failure goes to
     * onErrorResponse.
     */
    private void volleyJsonRequest(final Context context, final String Tag, int method, final String URL, JSONObject object, final RequestListener listener, final boolean showProgressDialog) {
        if (showProgressDialog) {
            showpDialog(context);
        }
        Log.e("Webservice : TAG", Tag);
        Log.e("Webservice : URL", URL);

        VolleyJsonRequest jsonObjReq = new VolleyJsonRequest(method, URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                NetworkResponse volleyErrorResponse = error.networkResponse;
                // Volley leaves networkResponse null when no HTTP reply arrived, as on a timeout
                // or no connection. Reading it then throws, and the catch reports 204 with an
                // empty body, as on the POST and multipart paths.
                if (listener != null) {
                    try {
                        listener.onErrorResponse(Tag, volleyErrorResponse.statusCode, new String(volleyErrorResponse.data));
                        // Logging runs after the listener inside the same try. If the listener's
                        // own handler throws, the catch does not call it a second time.
                        Log.e(context.getClass().getSimpleName(), "onErrorResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyErrorResponse.statusCode + "\n" +
                                " ResponseMsg = " + new String(volleyErrorResponse.data));
                    } catch (Exception e) {
                        if (volleyErrorResponse == null) {
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                        }
                        Log.e(context.getClass().getSimpleName(), "onErrorResponse:" + "\n" + Tag + "\n" + " responseCode =" + HttpURLConnection.HTTP_NO_CONTENT + "\n" +
                                " ResponseMsg = " + "");
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyResponse = VolleyCustomResponse.create(response);
                    // Example: status 201 with a body reaches onSuccessResponse(Tag, 201, body),
                    // while status 404 reaches onErrorResponse(Tag, 404, body).
                    if (volleyResponse.getStatuscode() != HttpURLConnection.HTTP_OK && volleyResponse.getStatuscode() != HttpURLConnection.HTTP_CREATED) {
                        try {
                            listener.onErrorResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyResponse.getStatuscode() + "\n" +
                                    " ResponseMsg = " + new String(volleyResponse.getResponseData()));
                        } catch (Exception e) {
                            // On this path a throwing listener is called again with 204 and an
                            // empty body, whereas the multipart builders resend the body.
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                            e.printStackTrace();
                        }
                    } else {
                        // A listener exception on success is printed and ignored, so no error
                        // callback follows.
                        try {
                            listener.onSuccessResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyResponse.getStatuscode() + "\n" +
                                    " ResponseMsg = " + new String(volleyResponse.getResponseData()));
                        } catch (Exception jse) {
                            jse.printStackTrace();
                        }
                    }
                }
            }

        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The default applies only while no map is stored; a stored map is sent exactly as
                // given, so any Content-Type must come from that map.
                if (header == null) {
                    Map<String, String> defaultHeader = new HashMap<>();
                    defaultHeader.put("Content-Type", "application/x-www-form-urlencoded");
                    return defaultHeader;
                }
                return header;
            }


        };

        jsonObjReq.setShouldCache(false);
        // First timeout 30000 ms; Volley's default single retry with backoff multiplier 1 lets the
        // retry wait up to 30000 + 30000 × 1 = 60000 ms.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        BrabevikApplication.getInstance().addToRequestQueue(jsonObjReq, Tag);
    }

    /**
     * Follows volleyJsonRequest step for step, except that the JSONObject is handed to
     * VolleyJsonRequest after the two listeners; success likewise means status 200 or 201.
     */
    private void volleyJsonRequestPost(final Context context, final String Tag, int method, final String URL, JSONObject object, final RequestListener listener, final boolean showProgressDialog) {
        if (showProgressDialog) {
            showpDialog(context);
        }
        Log.e("Webservice : TAG", Tag);
        Log.e("Webservice : URL", URL);
        VolleyJsonRequest jsonObjReq = new VolleyJsonRequest(method, URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                NetworkResponse volleyErrorResponse = error.networkResponse;
                if (listener != null) {
                    try {
                        listener.onErrorResponse(Tag, volleyErrorResponse.statusCode, new String(volleyErrorResponse.data));
                        Log.e(context.getClass().getSimpleName(), "onErrorResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyErrorResponse.statusCode + "\n" +
                                " ResponseMsg = " + new String(volleyErrorResponse.data));
                    } catch (Exception e) {
                        // Only a missing reply triggers this fallback call; a listener that throws
                        // while a reply is present is not called again, and the 204 log line below
                        // runs either way.
                        if (volleyErrorResponse == null) {
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                        }
                        Log.e(context.getClass().getSimpleName(), "onErrorResponse:" + "\n" + Tag + "\n" + " responseCode =" + HttpURLConnection.HTTP_NO_CONTENT + "\n" +
                                " ResponseMsg = " + "");
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyResponse = VolleyCustomResponse.create(response);
                    if (volleyResponse.getStatuscode() != HttpURLConnection.HTTP_OK && volleyResponse.getStatuscode() != HttpURLConnection.HTTP_CREATED) {
                        try {
                            listener.onErrorResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyResponse.getStatuscode() + "\n" +
                                    " ResponseMsg = " + new String(volleyResponse.getResponseData()));

                        } catch (Exception e) {
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                            e.printStackTrace();
                        }
                    } else {

                        try {
                            listener.onSuccessResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                            Log.e(context.getClass().getSimpleName(), "onSuccessResponse:" + "\n" + Tag + "\n" + " responseCode =" + volleyResponse.getStatuscode() + "\n" +
                                    " ResponseMsg = " + new String(volleyResponse.getResponseData()));
                        } catch (Exception jse) {
                            jse.printStackTrace();
                        }
                    }
                }
            }
        }, object) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The field is read when Volley sends, so a later doRequestwith* call on the same
                // instance before that moment changes these headers.
                if (header == null) {
                    Map<String, String> defaultHeader = new HashMap<>();
                    defaultHeader.put("Content-Type", "application/x-www-form-urlencoded");
                    return defaultHeader;
                }
                return header;
            }

        };

        jsonObjReq.setShouldCache(false);
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        BrabevikApplication.getInstance().addToRequestQueue(jsonObjReq, Tag);
    }


    /**
     * Unlike the other paths, every callback gets 0 as the code. Volley's JsonObjectRequest sends
     * POST when jsonObject is non-null and GET when it is null, and it parses the reply as a JSON
     * object before onResponse runs. URL comes before Tag here, the reverse of the other public
     * methods.
     */
    public void doObjectRequest(final Context context, final String URL, final String Tag, final JSONObject jsonObject, final RequestListener listener, final boolean showProgressDialog) {
        try {
            if (showProgressDialog) {
                showpDialog(context);
            }

            Log.e("Webservice : TAG", Tag);
            Log.e("Webservice : URL", URL);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(URL, jsonObject,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            hidepDialog();
                            try {
                                if (listener != null) {
                                    // The body passed on is re-serialised from the parsed object,
                                    // so its spacing may differ from what the server sent.
                                    listener.onSuccessResponse(Tag, 0, response.toString());
                                }
                            } catch (JsonSyntaxException jse) {
                                try {
                                    listener.onSuccessResponse(Tag, 0, new JSONArray("[]").toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    hidepDialog();
                    NetworkResponse volleyErrorResponse = error.networkResponse;
                    if (listener != null) {
                        try {
                            // The status goes in the message, not the code: a 404 reply yields
                            // onErrorResponse(Tag, 0, "404"), and a failure with no reply falls to
                            // the catch and yields "204".
                            listener.onErrorResponse(Tag, 0, Integer
                                    .toString(volleyErrorResponse.statusCode));
                        } catch (Exception e) {
                            listener.onErrorResponse(Tag, 0, Integer
                                    .toString(HttpURLConnection.HTTP_NO_CONTENT));
                            e.printStackTrace();
                        }
                    }
                }
            });
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            BrabevikApplication.getInstance().addToRequestQueue(jsonObjectRequest, Tag);
        } catch (IllegalStateException ise) {
            // An IllegalStateException while building or queuing is only logged, so neither
            // listener method runs and a spinner shown above is not hidden.
            Log.v(TAG, ise.toString());
        }
    }


    /**
     * Same timeout, caching and error handling as the list builder, but any 200 reply goes to
     * onSuccessResponse, even with a blank body.
     */
    private void volleyMultipartEntityRequest(final Context context, final String Tag, final String URL,
                                              HashMap<String, String> obj, String filePartname, List<File> file, final RequestListener listener, final boolean showProgressDialog) {

        if (showProgressDialog) {
            showpDialog(context);
        }

        MultiPartEntityRequest multipartRequest = new MultiPartEntityRequest(URL,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hidepDialog();
                        Log.e(TAG, "Error:" + error.networkResponse);
                        NetworkResponse volleyErrorResponse = error.networkResponse;
                        if (listener != null) {
                            try {
                                listener.onErrorResponse(Tag, volleyErrorResponse.statusCode, new String(volleyErrorResponse.data));
                            } catch (Exception e) {
                                if (volleyErrorResponse == null) {
                                    listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT, "");
                                }
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                if (listener != null) {
                    VolleyCustomResponse volleyResponse = VolleyCustomResponse.create(response);
                    if (volleyResponse.getStatuscode() == HttpURLConnection.HTTP_OK) {
                        try {

                            listener.onSuccessResponse(Tag, volleyResponse.getStatuscode(), new String(
                                    volleyResponse.getResponseData()));

                        } catch (Exception jse) {
                            jse.printStackTrace();
                        }

                    } else {
                        try {
                            listener.onErrorResponse(Tag,
                                    volleyResponse.getStatuscode(),
                                    new String(volleyResponse.getResponseData()));
                        } catch (Exception e) {
                            listener.onErrorResponse(Tag, HttpURLConnection.HTTP_NO_CONTENT,
                                    new String(volleyResponse.getResponseData()));
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, filePartname, file, obj
        );

        multipartRequest.setShouldCache(false);
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        BrabevikApplication.getInstance().addToRequestQueue(
                multipartRequest, Tag);

    }

    /**
     * Replaces any showing dialog with a new one owned by context; that owner is what hidepDialog
     * checks before dismissing.
     */
    private void showpDialog(Context context) {
        try {

            // The previous dialog is dismissed first so overlapping requests never stack spinners;
            // its reference is then overwritten.
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            pDialog = new ProgressDialog(context);
            pDialog.setOwnerActivity((Activity) context);
            // requestWindowFeature must run before the dialog's content is set, which is why the
            // window is configured before show().
            pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pDialog
                    .getWindow()
                    .setBackgroundDrawable(
                            new ColorDrawable(
                                    android.graphics.Color.TRANSPARENT));
            pDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);

            // A non-Activity context throws ClassCastException above, which the catch absorbs, so
            // no dialog appears but the request still goes out. Showing a dialog on a finishing
            // Activity would fail for lack of a valid window.
            if (!((Activity) context).isFinishing()) {
                pDialog.show();
            }
            // The spinner becomes the content after show() and is tinted with colorAccent using
            // SRC_IN, so only its drawn pixels take the colour.
            ProgressBar spinner = new ProgressBar(context);
            spinner.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent),
                    android.graphics.PorterDuff.Mode.SRC_IN);
            pDialog.setContentView(spinner);
            // Neither the back key nor an outside touch closes it, so only hidepDialog, or a later
            // showpDialog replacing it, removes the spinner.
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly or when no dialog was ever shown. A dialog whose activity is already
     * destroyed has lost its window and is not dismissed; the reference is dropped either way, so
     * the static field does not keep the activity.
     */
    private void hidepDialog() {
        if (pDialog != null && pDialog.isShowing() && !pDialog.getOwnerActivity().isDestroyed()) {
            pDialog.dismiss();
        }
        pDialog = null;
    }


}
