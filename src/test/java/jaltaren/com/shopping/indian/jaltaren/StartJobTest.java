/*
 * Checks the launch path. The splash shows its title, starts HomePage and finishes, with the
 * AppLoad preference reading 0 at that point and 1 once HomePage is built. HomePage then shows a
 * non-cancelable alert, the refused version check. A second test backs out of the splash early and
 * checks that no next screen is started once the delay has passed.
 */
package jaltaren.com.shopping.indian.jaltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.ShopTestSupport;
import jaltaren.com.shopping.indian.includes.Utils;

/** The launch, from the launcher to the home screen, with the version check still in force. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void splashOpensHomePageWhoseVersionCheckIsRefused() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("Made In India", ((TextView) splash.findViewById(R.id.title)).getText().toString());

        ShopTestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePage.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // AppLoad is still 0 here and reads 1 once HomePage has been built.
        assertEquals("0", Utils.getPreferenceData(splash, "AppLoad"));

        HomePage home = Robolectric.buildActivity(HomePage.class, next).setup().get();
        assertEquals("1", Utils.getPreferenceData(home, "AppLoad"));
        ShopTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refusal.isShowing());
        // Not cancelable, so back or an outside tap cannot dismiss the refusal.
        assertFalse(shadowOf(refusal).isCancelable());
    }

    @Test
    public void backOnTheSplashLeavesWithoutOpeningHomePage() {
        ActivityController<SplashScreen> launch = Robolectric.buildActivity(SplashScreen.class).setup();
        // Lets the splash come up briefly before back is pressed, well inside its 2 s delay.
        ShopTestSupport.settle(200);
        launch.get().onBackPressed();
        launch.pause().stop().destroy();
        // Three seconds of looper time goes past the delay, so a still-pending start would already
        // have been recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
    }
}
