/*
 * Drives AppActivity's game screen and the static calls Lua makes into it, then checks the window,
 * the clipboard, dialogs, orientation and the lines logged by the engine bridge. Each test starts
 * a new app and clears the log, so AppHost.luaCalls sees only that test's calls. luaCalls idles
 * the main looper first, because replies to Lua are posted there. A floating back button built
 * from a JSON description is shared by the two button tests.
 */
package destination.clarify.erosion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The game screen and what Lua asks of it through the engine. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * The three flags the screen must keep set; masking the decor's visibility with them ignores
     * every other flag.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private AppActivity game;

    @Before
    public void startApp() {
        game = AppHost.startApp();
        // Clearing the log drops the bridge calls made during start-up, so the first luaCalls in a
        // test starts empty.
        ShadowLog.clear();
    }

    @Test
    public void gameScreenIsFullScreenLandscapeAndImmersiveAndIgnoresBack() {
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        View decor = game.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // Once the flags are cleared and the change is reported, the screen must restore immersive
        // mode; the same must hold when the window regains focus.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);
        decor.setSystemUiVisibility(0);
        game.onWindowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // The back key is swallowed, so the activity must not be finishing afterwards.
        pressBack();
        assertFalse(game.isFinishing());
    }

    @Test
    public void copyPutsTextOnTheClipboardAndToastsLater() {
        AppActivity.copyToClipboard("abc");
        // The clip is set at once, but the toast to Lua comes later. Nothing has arrived at 400 ms
        // and one call has arrived after 100 ms more, so the delay lies between 400 and 500 ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("abc", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(Collections.emptyList(), AppHost.luaCalls());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("global g_NativeToast Copy successfully!"), AppHost.luaCalls());

        ShadowLog.clear();
        // Copying empty text sends no toast, even after a full second.
        AppActivity.copyToClipboard("");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Collections.emptyList(), AppHost.luaCalls());
    }

    @Test
    public void pasteSendsTheClipboardTextToLuaOrEmpty() {
        clipboard().setPrimaryClip(ClipData.newPlainText("t", "xyz"));
        // A plain-text clip is passed with its text to Lua function 7, which is then released.
        AppActivity.getCopyBoardData(7);
        assertEquals(Arrays.asList("call 7 xyz", "release 7"), AppHost.luaCalls());

        // A URI-only clip and a cleared clipboard both send an empty string. The log is not
        // cleared in between, so the final list holds all six lines, and the bare luaCalls only
        // idles the looper.
        clipboard().setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://x/1")));
        AppActivity.getCopyBoardData(8);
        AppHost.luaCalls();
        clipboard().clearPrimaryClip();
        AppActivity.getCopyBoardData(9);
        assertEquals(Arrays.asList("call 7 xyz", "release 7", "call 8 ", "release 8", "call 9 ", "release 9"),
                AppHost.luaCalls());
    }

    @Test
    public void floatingButtonAsksFirstWhenAlertIsOnThenRepliesBack() throws Exception {
        // With no button set, back must show no dialog.
        pressBack();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The button takes its width from the JSON's width of 80 pixels and is made visible.
        View button = showButton(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(80, button.getLayoutParams().width);
        button.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
        assertEquals("Back to the hall", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancelling sends nothing to Lua and leaves the button shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Collections.emptyList(), AppHost.luaCalls());
        assertEquals(View.VISIBLE, button.getVisibility());

        // The back key opens the same dialog that a tap on the button does.
        pressBack();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Confirming calls Lua function 9 with "back", releases the function and hides the button.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("call 9 back", "release 9"), AppHost.luaCalls());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void floatingButtonRepliesBackAtOnceWhenAlertIsOff() throws Exception {
        // With isShowAlert set to 0, a tap replies to Lua at once and shows no dialog.
        View button = showButton(0);
        button.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("call 9 back", "release 9"), AppHost.luaCalls());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void orientationFollowsTheGivenNumber() {
        // Orientation strings map 1 to landscape and 2 to portrait; any other value, such as 3 or
        // 7, maps to user.
        int[] expected = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_USER, ActivityInfo.SCREEN_ORIENTATION_USER};
        String[] given = {"1", "2", "3", "7"};
        for (int i = 0; i < given.length; i++) {
            AppActivity.setScreenOrientation(given[i]);
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], game.getRequestedOrientation());
        }
    }

    /**
     * Writes a 16-pixel PNG, describes the button in JSON with callback 9, and returns the first
     * child of the content's first view, which is where the button is added.
     */
    private View showButton(int isShowAlert) throws Exception {
        File image = new File(game.getFilesDir(), "back.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JSONObject json = new JSONObject().put("filepath", image.getPath()).put("cloudMove", 0)
                .put("width", 80).put("isShowAlert", isShowAlert).put("titleString", "Leave?")
                .put("contentString", "Back to the hall").put("sureString", "Yes").put("cancleString", "No");
        AppActivity.setDragButtonAndCallBack(json.toString(), 9);
        ShadowLooper.idleMainLooper();
        ViewGroup gameView = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        return gameView.getChildAt(0);
    }

    private void pressBack() {
        // The down and up events go through key dispatch, and onBackPressed is then called
        // directly, so both back paths run before the looper's posted work.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        game.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
