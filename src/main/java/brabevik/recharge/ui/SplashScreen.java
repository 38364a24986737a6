/*
 * Shows the splash layout, then after the inherited SPLASH_LENGTH delay routes to MPin or to the
 * login screen by the stored isFirstTime flag. The delayed runnable is removed on back and on
 * destroy, so no screen opens after the user has left.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;

public class SplashScreen extends AppCompatParent {
    Handler splashHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        splashHandler = new Handler();
        splashHandler.postDelayed(splashRunnable, SPLASH_LENGTH);
    }

    Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            // A true flag opens MPin with from set to "setpin" in lower case, unlike the "setPin"
            // the login screen sends. REORDER_TO_FRONT brings an existing MPin in this task
            // forward instead of stacking a new one.
            if (RechargePreferences.getBooleanValue(SplashScreen.this, "isFirstTime")) {
                Intent intent = new Intent(SplashScreen.this, MPin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", "setpin");
                startActivity(intent);
                finish();
            }
            else {
                Helper.showActivity(SplashScreen.this, RechargeSettings.class);
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (splashHandler != null)
            splashHandler.removeCallbacks(splashRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        splashHandler.removeCallbacks(splashRunnable);
    }
}
