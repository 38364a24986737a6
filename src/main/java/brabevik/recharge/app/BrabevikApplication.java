/*
 * Holds process-wide state on the Application object: a static self-reference assigned in
 * onCreate, a Volley queue built lazily and fed by both addToRequestQueue overloads, and a
 * current-activity reference that other code sets and reads.
 */
package brabevik.recharge.app;

import android.app.Activity;
import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one Volley request queue that WebService sends through, and the
 * activity that AppCompatParent registers while it is resumed.
 */
public class BrabevikApplication extends Application {
    /**
     * Null until onCreate has run, so getInstance returns null to any caller that runs earlier.
     */
    private static BrabevikApplication instance;
    private RequestQueue requestQueue;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized BrabevikApplication getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // Created on first use, so an app that never calls the server starts no network threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * The tag is what Volley's RequestQueue.cancelAll(tag) matches, so requests added here can be
     * cancelled as a group; the overload below leaves the request's tag as it was.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
