/*
 * Packs an HTTP status code and the body bytes into a JSON string with Gson, so both fit through a
 * String listener; create unpacks them on the receiving side.
 */
package brabevik.recharge.webservice;

import com.google.gson.Gson;

/**
 * A reply as VolleyJsonRequest and MultiPartEntityRequest deliver it: the HTTP status code with
 * the raw body, carried through Volley's Listener&lt;String&gt; as one JSON string.
 */
public class VolleyCustomResponse {
    private int statuscode;
    private byte[] responseData;

    VolleyCustomResponse(int statuscode, byte[] responseData) {
        this.statuscode = statuscode;
        this.responseData = responseData;
    }

    /**
     * Gson fills the private fields by reflection; the byte array travels as a JSON array of
     * numbers.
     */
    public static VolleyCustomResponse create(String response) {
        return new Gson().fromJson(response, VolleyCustomResponse.class);
    }

    String toJson() {
        return new Gson().toJson(this);
    }

    public int getStatuscode() {
        return statuscode;
    }

    public byte[] getResponseData() {
        // Never returns null: a missing body comes back as an empty array.
        return responseData == null ? new byte[0] : responseData;
    }
}
