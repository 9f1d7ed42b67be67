/*
 * Tests AppActivity's static device queries and system-screen launchers against a fresh app that
 * AppHost starts before each test. Results are read back from Robolectric's shadows: secure
 * settings, the connectivity manager's active network, battery broadcasts, the activity's queue of
 * started intents, the content resolver's insert statements and the application's broadcasts.
 * Calls that post their work are followed by idling the main looper before their effects are
 * checked.
 */
package destination.clarify.erosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.superi.superinstall.SuperInstall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/** Device facts and the system screens that Lua asks for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndSystemTest {
    /**
     * The activity from the latest startApp, used by each test to reach its shadow, resolver and
     * files directory.
     */
    private AppActivity game;

    @Before
    public void startApp() {
        game = AppHost.startApp();
    }

    @Test
    public void deviceInfoIsWhatTheDeviceHolds() throws Exception {
        // A known ID is written first, so getDeviceUUID can be required to return exactly that
        // value.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        assertEquals("destination.clarify.erosion", AppActivity.getClientPackageName());
        assertEquals(Build.VERSION.RELEASE, AppActivity.getOSVersion());
        assertEquals("a1b2c3d4", AppActivity.getDeviceUUID());
        assertEquals(game.getExternalFilesDir(null).getAbsolutePath(), AppActivity.getSDCardDocPath());

        // The host address depends on the machine's real interfaces, so an empty result passes.
        // Otherwise it must parse as a non-loopback IPv4 address that some local interface owns.
        String host = AppActivity.getHostAdress();
        if (!host.isEmpty()) {
            InetAddress address = InetAddress.getByName(host);
            assertTrue(address instanceof Inet4Address && !address.isLoopbackAddress());
            assertNotNull(NetworkInterface.getByInetAddress(address));
        }

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network that is available must give true, and clearing the active
        // network to null must give false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppActivity.isNetworkAvailable());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(AppActivity.isNetworkAvailable());
    }

    @Test
    public void batteryLevelIsTheLastBroadcastsPercentage() {
        // Each broadcast uses scale 50, so level 30 reads as 60 and level 45 as 90. The second
        // reading shows that the latest broadcast replaces the first.
        sendBattery(30);
        assertEquals(60, AppActivity.getBatteryLevel());
        sendBattery(45);
        assertEquals(90, AppActivity.getBatteryLevel());
    }

    @Test
    public void checkApplicationFindsOnlyInstalledPackages() {
        // The app's own package is installed under Robolectric; an unknown, null or empty name
        // must give false without throwing.
        assertTrue(game.checkApplication("destination.clarify.erosion"));
        assertFalse(game.checkApplication("com.example.absent"));
        assertFalse(game.checkApplication(null));
        assertFalse(game.checkApplication(""));
    }

    @Test
    public void dialBrowserAndSettingsOpenTheirScreens() {
        // A blank number and an empty URL must start nothing. This is checked after idling,
        // because the calls post their work.
        AppActivity.systemCall("  ");
        AppActivity.openBrowser("");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(game).getNextStartedActivity());

        // The queue yields the view, then the dial, then settings, although systemCall ran first.
        // The spaces around the number are trimmed, giving tel:5551234.
        AppActivity.systemCall(" 5551234 ");
        AppActivity.openBrowser("https://example.com/page");
        AppActivity.goToSetting();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/page", view.getDataString());
        Intent dial = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
    }

    @Test
    public void launchLinkIsReadOnceAndALaterLinkReplacesIt() {
        // Launching with a view URI exposes its query through getLaunchData exactly once; the
        // second read is empty, so reading consumes it.
        ActivityController<AppActivity> linked = Robolectric.buildActivity(AppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("erosion://open?a=1"))).setup();
        assertEquals("a=1", AppActivity.getLaunchData());
        assertEquals("", AppActivity.getLaunchData());

        // The activity is paused and resumed after the new intent, and only then is b=2 expected
        // to replace the consumed value.
        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("erosion://open?b=2")));
        linked.pause().resume();
        assertEquals("b=2", AppActivity.getLaunchData());
    }

    @Test
    public void installClientViewsOnlyAnExistingApk() throws Exception {
        // Empty and nonexistent paths start nothing. A real file is offered as a content URI with
        // read permission granted and the package-archive type.
        AppActivity.installClient("");
        AppActivity.installClient(new File(game.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(game).getNextStartedActivity());

        File apk = new File(game.getFilesDir(), "update.apk");
        assertTrue(apk.createNewFile());
        AppActivity.installClient(apk.getPath());
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installDataIsEmptyUntilSuperInstallAnswers() {
        // With empty channel and data, the joined result is just the "_" separator.
        assertEquals("_", AppActivity.getSuperInstallURLData());
        // The answer is set before a second startApp, so the new activity's lookup gets it and
        // joins it as "c1_room=42".
        SuperInstall.setInstall("c1", "room=42");
        try {
            AppHost.startApp();
            assertEquals("c1_room=42", AppActivity.getSuperInstallURLData());
        } finally {
            // SuperInstall keeps its answer in static fields, so it is reset in finally to keep it
            // out of later tests in the same JVM.
            SuperInstall.setInstall("", "");
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingToTheGalleryInsertsTheImageAndAsksForAScan() throws Exception {
        // Saving a path that does not exist must return false.
        assertFalse(AppActivity.saveImgToSystemGallery(new File(game.getFilesDir(), "none.png").getPath(), "t"));

        File image = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A saved image is inserted into the external images collection with the title as its
        // display name. A media-scan broadcast is also sent for the file's own path as a file URI.
        assertTrue(AppActivity.saveImgToSystemGallery(image.getPath(), "My shot"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(game.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("My shot",
                shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        Intent scan = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + image.getPath(), scan.getDataString());
    }

    private void sendBattery(int level) {
        // With scale 50, the percentage is twice the level; idling lets the receiver run before
        // the test reads the value.
        game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 50));
        ShadowLooper.idleMainLooper();
    }
}
