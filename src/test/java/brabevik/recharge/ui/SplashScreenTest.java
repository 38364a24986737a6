/*
 * Checks where the splash screen goes after its delay: to login for a new install, and to MPin in
 * unlock mode once "isFirstTime" is set, which a completed PIN setup does.
 */
package brabevik.recharge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import brabevik.recharge.helper.RechargePreferences;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * Idles four seconds and checks that nothing has started, then idles one more, so the delay is
     * pinned between four and five seconds.
     */
    private Intent startedAfterDelay() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void newUserGoesToLoginAfterTheDelay() {
        Intent next = startedAfterDelay();
        assertEquals(RechargeSettings.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToThePinScreen() {
        RechargePreferences.setBooleanValue(RuntimeEnvironment.getApplication(), "isFirstTime", true);
        Intent next = startedAfterDelay();
        assertEquals(MPin.class.getName(), next.getComponent().getClassName());
        // Lowercase "setpin" selects the unlock mode, not first-time setup.
        assertEquals("setpin", next.getStringExtra("from"));
    }
}
