/*
 * Exercises AppActivity's Adjust and sharing calls against the real SDKs under Robolectric. Adjust
 * is checked through the package queue file that the SDK writes in the app's files directory.
 * Facebook sharing is checked by feeding hand-built protocol results back through onActivityResult
 * and reading what reached Lua. WhatsApp sharing is checked through its send intent. The share
 * helper makes the call, idles the looper and returns the next started activity, or null when none
 * started.
 */
package destination.clarify.erosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Adjust events and Facebook sharing, through the real SDKs. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    @Test
    public void adjustStartsOnlyWithATokenAndTracksTheEvent() throws Exception {
        AppActivity game = AppHost.startApp();
        File queue = new File(game.getFilesDir(), "AdjustIoPackageQueue");
        // A null token and a null event must not start the SDK: after idling and a one-second
        // wait, no queue file exists.
        AppActivity.adjustID(null);
        AppActivity.adjustEvent(null);
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000);
        assertFalse(queue.exists());

        // With a twelve-character token, both the session and the event end up queued. The file is
        // polled because the SDK writes it from its own threads.
        AppActivity.adjustID("abcdefghijkl");
        AppActivity.adjustEvent("evt123");
        AppHost.awaitSdk(() -> queue.exists() && read(queue).contains("evt123"));
        String stored = read(queue);
        assertTrue(stored.contains("/session"));
        assertTrue(stored.contains("/event"));
        assertTrue(stored.contains("evt123"));
    }

    @Test
    public void facebookShareResultsReachTheLuaFunction() {
        AppActivity game = AppHost.startApp();
        Intent dialog = share(game, 0, "https://example.com/x", "", "false", 11);
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        assertTrue(dialog.getExtras().toString().contains("link=https://example.com/x"));
        // An OK result with an empty result bundle must reach Lua function 11 as "share Success".
        game.onActivityResult(64207, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, new Bundle(), null));

        dialog = share(game, 0, "https://example.com/x", "", "false", 12);
        // A cancellation exception must reach function 12 as "share cancel".
        game.onActivityResult(64207, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));

        dialog = share(game, 0, "", "assets/share.png", "true", 13);
        // For the image share, an exception rebuilt from the dialog's own arguments must reach
        // function 13 as "share Error".
        game.onActivityResult(64207, Activity.RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(dialog, null,
                NativeProtocol.getExceptionFromErrorData(NativeProtocol.getMethodArgumentsFromIntent(dialog))));
        assertEquals(Arrays.asList("call 11 share Success", "release 11", "call 12 share cancel", "release 12",
                "call 13 share Error", "release 13"), AppHost.luaCalls());
    }

    @Test
    public void whatsAppShareSendsPlainTextAndSurvivesWhenMissing() {
        AppActivity game = AppHost.startApp();
        Intent send = share(game, 1, "hello", "", "false", 11);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checks on, no WhatsApp activity resolves, so the share starts nothing and
        // must not throw.
        shadowOf(game.getApplication()).checkActivities(true);
        assertNull(share(game, 1, "hello", "", "false", 11));
    }

    private static String read(File file) {
        try {
            // ISO-8859-1 maps each byte to one char, so binary queue contents can be searched for
            // ASCII text without decoding errors.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Intent share(AppActivity game, int target, String text, String imagePath, String hasImage, int luaFunction) {
        // Target 0 opens the Facebook dialog and target 1 the WhatsApp send; the blank second
        // argument and the title "s" are the same for every share.
        AppActivity.shareToTarget(target, "", "s", text, imagePath, hasImage, luaFunction);
        ShadowLooper.idleMainLooper();
        return shadowOf(game).getNextStartedActivity();
    }
}
