package destination.clarify.erosion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.internal.FacebookInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The host's part of a start, as Android does it at process start: the manifest's install-time
 * permissions granted and FacebookInitProvider created. The app's own classes create the rest.
 */
public class AppHost {

    public static void startProcess() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, "com.google.android.gms.permission.AD_ID");
        Robolectric.setupContentProvider(FacebookInitProvider.class,
                "destination.clarify.erosion.FacebookInitProvider");
    }

    /**
     * Launches MainActivity, answers its notification prompt as the system's permission screen
     * does, and waits delayMillis. Returns the launcher, whose next started activity is the game's.
     */
    public static MainActivity launch(boolean grantNotifications) {
        startProcess();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).getNextStartedActivity();
        if (grantNotifications) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        }
        main.get().onRequestPermissionsResult(123, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{grantNotifications ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper(main.get().delayMillis, TimeUnit.MILLISECONDS);
        return main.get();
    }

    /** The whole start: MainActivity, the prompt granted, then AppActivity created and resumed. */
    public static AppActivity startApp() {
        return Robolectric.buildActivity(AppActivity.class,
                shadowOf(launch(true)).getNextStartedActivity()).setup().get();
    }

    /** What the engine's Lua bridge stand-in was sent, in order, once the main looper is idle. */
    public static List<String> luaCalls() {
        ShadowLooper.idleMainLooper();
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
                .map(log -> log.msg).collect(Collectors.toList());
    }

    /** Idles the main looper while the SDKs work on their own threads, for at most twenty seconds. */
    public static void awaitSdk(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
    }
}
