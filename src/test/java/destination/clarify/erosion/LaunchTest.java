/*
 * Tests MainActivity's start-up flow. While the notification permission is not granted, it asks
 * and then starts nothing until an answer comes. After the answer, or at once when already
 * granted, it starts AppActivity once its delay passes and then finishes. Each test grants the
 * process permissions through AppHost first, and the last test also checks the activity held in
 * AppActivity.instance.
 */
package destination.clarify.erosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The app's start under Robolectric: MainActivity, the prompt, AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void asksForNotificationsAndWaitsForTheAnswer() {
        AppHost.startProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Any intent started during setup is discarded, so the check below sees only what the wait
        // produces.
        shadowOf(main.get()).getNextStartedActivity();
        // A full second passes without an answer: no activity starts and MainActivity stays open.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void startsTheGameScreenWithoutAskingWhenAlreadyGranted() {
        AppHost.startProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
        // Idling exactly delayMillis is enough for the game screen to be started and MainActivity
        // to finish.
        ShadowLooper.idleMainLooper(main.get().delayMillis, TimeUnit.MILLISECONDS);
        assertEquals(AppActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void startsTheGameScreenAfterAGrantOrADenial() {
        for (boolean granted : new boolean[]{true, false}) {
            // Both a grant and a denial must lead to the game screen and a finishing MainActivity.
            MainActivity main = AppHost.launch(granted);
            assertEquals(AppActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
        }
        // The activity that startApp creates must be the very object held in AppActivity.instance.
        assertSame(AppHost.startApp(), AppActivity.instance);
    }
}
