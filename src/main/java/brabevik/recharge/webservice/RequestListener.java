/*
 * Callbacks for a request's outcome, each given the request's tag, a code and the response text.
 */
package brabevik.recharge.webservice;

/**
 * The Request for getting the values from the WebService Class
 */

public interface RequestListener {
    void onSuccessResponse(String tag, int code, String response);
    void onErrorResponse(String tag, int code, String response);


}
