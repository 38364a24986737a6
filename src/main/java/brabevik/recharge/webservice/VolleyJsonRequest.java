/*
 * Extends Volley's Request. parseNetworkResponse runs off the main thread and wraps the status and
 * body into a VolleyCustomResponse JSON string. deliverResponse then hands that string to the
 * listener. getBody serializes the optional JSONObject.
 */
package brabevik.recharge.webservice;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A request whose reply is delivered as a VolleyCustomResponse string, so that the listener gets
 * the HTTP status code together with the body. With a JSONObject the object is sent as the body.
 */
public class VolleyJsonRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final JSONObject body;

    public VolleyJsonRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener) {
        this(method, url, errorListener, listener, null);
    }

    public VolleyJsonRequest(int method, String url, Response.ErrorListener errorListener, Response.Listener<String> listener, JSONObject body) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // With no JSONObject the body is null, so no body is sent even though the content type
        // still names JSON.
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches this method is wrapped as success; replies Volley treats as
        // errors go to the error listener and never get here.
        String delivered = new VolleyCustomResponse(response.statusCode, response.data).toJson();
        // parseCacheHeaders lets Volley's cache keep the reply according to its HTTP headers.
        return Response.success(delivered, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the reply is dropped without notice.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
