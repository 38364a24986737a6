/*
 * Wraps a runtime permission request in its own activity. The static startActivityForResult
 * launches it with the permissions as an extra, and onCreate requests them. The result callback
 * then turns the grant results into this activity's result code and finishes.
 */
package brabevik.recharge.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for the given permissions and finishes with RESULT_OK when all are granted, or with
 * PERMISSIONS_DENIED when one is refused.
 */
public class PermissionsActivity extends Activity {
    /**
     * Equals Activity.RESULT_FIRST_USER, so it cannot be mistaken for RESULT_OK (-1) or
     * RESULT_CANCELED (0). RESULT_CANCELED is what the caller gets if this activity ends some
     * other way.
     */
    static final int PERMISSIONS_DENIED = 1;
    private static final String EXTRA_PERMISSIONS = "brabevik.recharge.permission.PERMISSIONS";
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests only on first creation, because a recreated activity already has its request
        // outstanding and asking again would start a second one.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false for an empty result array, which Android delivers when the request is
        // interrupted, so an interruption counts as denial. Every remaining entry must also be
        // PERMISSION_GRANTED.
        boolean granted = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        setResult(granted ? RESULT_OK : PERMISSIONS_DENIED);
        finish();
    }
}
