/*
 * Checks that AppActivity's four analytics calls reach Firebase as named events with their
 * parameters. It binds the measurement service inside Robolectric and reads the SDK's verbose "FA"
 * log. The test starts the app through AppHost, fires the calls, and polls until four app-origin
 * events are logged. It then checks them in call order and ends by showing that a non-numeric
 * revenue fails only when the main looper runs the queued work.
 */
package destination.clarify.erosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The analytics events, through the real Firebase Analytics. Alone in its class, so that it runs
 * in a JVM of its own (surefire doesn't reuse forks): Firebase's singleton would otherwise keep a
 * service binding that an earlier test ended before its connection came, and log nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void analyticsLogTheNamedFirebaseEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Raising the FA tag to verbose puts the SDK's event lines into ShadowLog, where appEvents
        // reads them; it must happen before any event is sent.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // Bind requests for AppMeasurementService are routed to a real service instance's binder,
        // so the SDK's binding connects and events can be delivered.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppMeasurementService.class),
                Robolectric.setupService(AppMeasurementService.class)
                        .onBind(new Intent("com.google.android.gms.measurement.START")));
        AppHost.startApp();
        AppActivity.onGetLevel("007");
        AppActivity.onRevenue("12");
        AppActivity.onRegistration();
        AppActivity.onPlayGame("g1");
        // The SDK logs from its own threads, so awaitSdk idles and sleeps until four events appear
        // or its limit passes; the exact count below then catches any extra event.
        AppHost.awaitSdk(() -> appEvents().size() >= 4);
        List<String> events = appEvents();
        assertEquals(4, events.size());
        // The level is given as "007" but expected as level=7, so the string is parsed as a number
        // before it is logged.
        assertTrue(events.get(0), events.get(0).contains("name=level_up") && events.get(0).contains("level=7"));
        // Revenue "12" must appear as score=12, with CURRENCY=INR added alongside it.
        assertTrue(events.get(1), events.get(1).contains("name=purchase") && events.get(1).contains("score=12")
                && events.get(1).contains("CURRENCY=INR"));
        assertTrue(events.get(2), events.get(2).contains("name=sign_up"));
        assertTrue(events.get(3), events.get(3).contains("name=tutorial_complete") && events.get(3).contains("game_id=g1"));

        AppActivity.onRevenue("abc");
        // Parsing "abc" fails inside work posted to the main looper, so the NumberFormatException
        // comes out of idleMainLooper and not out of onRevenue itself.
        assertThrows(NumberFormatException.class, ShadowLooper::idleMainLooper);
    }

    /**
     * Only messages starting with "Logging event: origin=app" are kept, which drops events the SDK
     * logs under any other origin.
     */
    private static List<String> appEvents() {
        return ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Logging event: origin=app")).collect(Collectors.toList());
    }
}
