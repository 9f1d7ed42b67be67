/*
 * Hosts the Cocos2d-x game activity and gives the Lua side static methods for reaching Android
 * features. Many of these methods wrap their argument in a Message with a numeric code and post it
 * to m_hHandler. That handler's handleMessage switches on the code on the main looper and does the
 * UI, clipboard, intent, analytics or sharing work. Results go back to Lua through toLuaFunC,
 * which calls a stored Lua function handle on the GL thread and then releases it, or through
 * toLuaGlobalFunC for the toast function. onCreate sets the static instance and runs initHandler,
 * and every posting method depends on both.
 */
package destination.clarify.erosion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.superi.superinstall.SuperInstall;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Created by initHandler during onCreate; sendMessageWith and sendMessageWithObj dereference
     * it, so nothing can be posted before that.
     */
    private Handler m_hHandler = null;
    /**
     * Lua handle waiting for clipboard text; -1 means none is pending. Case 66 resets it after
     * delivery because toLuaFunC has released the handle.
     */
    private int m_nGetCopyDataFunC = -1;
    private String m_szDeviceToken = "";
    /**
     * Query string of the VIEW intent that opened or resumed the activity. getURLData fills it and
     * getLaunchData clears it, so each link is read once. It becomes null when the URI has no
     * query.
     */
    private String m_szLaunchData = "";
    /**
     * Lua handle stored by setDragButtonAndCallBack; case 104 calls it with "back".
     */
    private int m_nDragButtonFunC = -1;
    /**
     * Back-button dialog settings, parsed from the same JSON that configures the drag button;
     * while this is null, backButtonClick does nothing.
     */
    private JSONObject m_alertJson = null;
    /**
     * Percentage written by the battery receiver registered in onCreate; it reads 100 until the
     * first broadcast arrives.
     */
    private static int m_nBatteryLevel = 100;
    /**
     * Lua handle for the Facebook share outcome; each outcome path answers it once and sets it
     * back to -1.
     */
    private int m_nShareFunC = -1;
    /**
     * Filled with superinstallBindData by the SuperInstall.getInstall callback; both stay empty
     * until that callback runs.
     */
    private String superinstallChannelID = "";
    private String superinstallBindData = "";

    /**
     * Advertising id set asynchronously by getDataUserAdid; it is null until the callback fires.
     */
    public static String userAdid;
    /**
     * One share request, carried as the object of message code 22. Target 1 sends plain text to a
     * fixed package, target 0 opens the Facebook share dialog, and any other target does nothing.
     */
    public static class ShareData {
        public String subject = "";
        public String text = "";
        public String imagePath = "";
        public int    target = 0;
        public boolean hasImage = false;
    }
    
    /**
     * Assigned in onCreate; handler cases 3001 to 3004 log through it.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Name of the Lua global function that receives toast text through message code 77.
     */
    static final String g_LuaToastFun = "g_NativeToast";
    private AppEventsLogger logger;
    public CallbackManager callbackManager;

    /**
     * Set in onCreate. The static bridge methods use it without a null check, so they require the
     * activity to have been created.
     */
    static AppActivity instance = null;


    //-----------------静态方法---------------------------------begin----
   public static native void nativeLogData(String data);

    /**
     * Posts code 3006. The handler passes the string as the app token of a production AdjustConfig
     * and starts Adjust with it; a null string is skipped.
     */
    public static void adjustID(final String adjustID) {
        Message msg = Message.obtain();
        msg.what = 3006;
        msg.obj = adjustID;
        instance.sendMessageWith(msg);
    }

    /**
     * Posts code 3007, and the handler tracks an Adjust event under this token.
     */
    public static void adjustEvent(final String eventName) {
        Message msg = Message.obtain();
        msg.what = 3007;
        msg.obj = eventName;
        instance.sendMessageWith(msg);
    }

    /**
     * Returns true as soon as the copy is queued, before it has happened. The handler sets the
     * clipboard and shows a toast 500 ms later unless the text is empty.
     */
    public static boolean copyToClipboard(final String pUrl) {
        Message msg = Message.obtain();
        msg.what = 55;
        msg.obj = pUrl;
        instance.sendMessageWith(msg);
        return true;
    }

    /**
     * Returns the package name, or "" if the lookup throws; the do-while(false) exists only to
     * give the catch a break target.
     */
    public static String getClientPackageName() {
        String szResult = "";

        do {
            try {
                szResult = instance.getPackageName();
            } catch (Exception e) {
                break;
            }

        } while (false);

        return szResult;
    }

    /**
     * Returns the cached value kept by the battery receiver rather than querying the battery.
     */
    public static int getBatteryLevel() {
        return m_nBatteryLevel;
    }

    public static String getHostAdress() {
        return DeviceHelper.getHostAddress(instance);
    }

    public static String getDeviceUUID() {
        return DeviceHelper.getDeviceId(instance);
    }

    /**
     * Calls DeviceHelper twice, once to log the path under the tag "tag" and once to produce the
     * result.
     */
    public static String getSDCardDocPath() {
        Log.i("tag", DeviceHelper.getSDCardDocPath(instance));
        return DeviceHelper.getSDCardDocPath(instance);
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceToken() {
        return instance.m_szDeviceToken;
    }

    /**
     * Posts code 88. The handler trims the number and opens the dialer with a tel: URI, and does
     * nothing for null or blank input. ACTION_DIAL only fills in the dialer; it does not place the
     * call.
     */
    public static void systemCall(String pszTel) {
        Message msg = Message.obtain();
        msg.what = 88;
        msg.obj = pszTel;
        instance.sendMessageWith(msg);

    }

    /**
     * Posts code 44; the handler opens the URL with ACTION_VIEW and skips the empty string.
     */
    public static void openBrowser(String pszURL) {
        Message msg = Message.obtain();
        msg.what = 44;
        msg.obj = pszURL;
        instance.sendMessageWith(msg);
    }

    /**
     * Stores the Lua handle before posting code 66 so the handler can deliver the clipboard text
     * to it. A second call made before the handler runs overwrites the first handle.
     */
    public static void getCopyBoardData(int nFunc) {
        instance.m_nGetCopyDataFunC = nFunc;
        Message msg = Message.obtain();
        msg.what = 66;
        instance.sendMessageWith(msg);
    }

    /**
     * Hands over the pending launch query and clears it. A second call returns "" until getURLData
     * sees a new VIEW intent.
     */
    public static String getLaunchData() {
        String szResult = instance.m_szLaunchData;
        instance.m_szLaunchData = "";
        return szResult;
    }
    
    /**
     * alertMsg is a single JSON object used in two ways. The code 105 handler reads filepath,
     * cloudMove and width from it to show the drag button. The same object is kept in m_alertJson
     * for backButtonClick's dialog keys. If parsing fails, m_alertJson keeps its previous value.
     */
    public static void setDragButtonAndCallBack(String alertMsg,int nFunc)
    {
        instance.m_nDragButtonFunC = nFunc;
        Message msg = Message.obtain();
        msg.what = 105;
        msg.obj = alertMsg;
        instance.sendMessageWith(msg);

        try {
            instance.m_alertJson = new JSONObject(alertMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts code 3001, which the handler logs as a Firebase sign_up and a Facebook registration
     * event.
     */
    public static void onRegistration() {
        Message msg = Message.obtain();
        msg.what = 3001;
        instance.sendMessageWith(msg);
    }

    /**
     * Posts code 3002. The handler parses the string as an integer, so "250" logs a Firebase
     * purchase with score 250 and a Facebook purchase of 250 INR. A non-integer string throws
     * NumberFormatException inside the handler.
     */
    public static void onRevenue(String pszRevenue) {
        Message msg = Message.obtain();
        msg.what = 3002;
        msg.obj = pszRevenue;
        instance.sendMessageWith(msg);
    }

    public static String getUserAdid()
    {
        return userAdid;
    }


    /**
     * Posts code 3003. The handler parses the id as an int before logging, so "07" is logged as
     * level "7".
     */
    public static void onGetLevel(String levelId) {
        Message msg = Message.obtain();
        msg.what = 3003;
        msg.obj = levelId;
        instance.sendMessageWith(msg);
    }

    /**
     * Posts code 3004, which is logged as a tutorial completion with the game id unchanged.
     */
    public static void onPlayGame(String gameId) {
        Message msg = Message.obtain();
        msg.what = 3004;
        msg.obj = gameId;
        instance.sendMessageWith(msg);
    }

    /**
     * Runs on the caller's thread rather than through the handler. Empty paths and files that do
     * not exist are ignored without any report.
     */
    public static void installClient(String pszFilePath) {
        if (!"".equals(pszFilePath)) {
            File apkfile = new File(pszFilePath);
            if (apkfile.exists()) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(FileProvider.getUriForFile(instance, instance.getPackageName() + ".fileprovider", apkfile), "application/vnd.android.package-archive");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                instance.startActivity(i);
            }
        }
    }

    /**
     * Joins the two install values with "_"; for example "ch1" and "{}" give "ch1_{}". Before the
     * SuperInstall callback the result is just "_".
     */
    public static String getSuperInstallURLData() {
        return instance.superinstallChannelID + "_" + instance.superinstallBindData;
    }

    public static void goToSetting() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        instance.startActivity(intent);
    }

    /**
     * Posts code 9999. The handler accepts "1" for landscape, "2" for portrait and "3" to follow
     * the user setting, and ignores other numbers. A non-numeric string throws when parsed.
     */
    public static void setScreenOrientation(String pszInfo)
    {
        Message msg = Message.obtain();
        msg.what = 9999;
        msg.obj = pszInfo;
        instance.sendMessageWith(msg);
    }

    /**
     * Only the exact string "true" sets hasImage. nFunc is kept in m_nShareFunC so the Facebook
     * share outcome can be reported, and the request is posted as code 22.
     */
    public static void shareToTarget(int nTarget,String content, String subject, String text, String imagePath,String hasImage,int nFunc )
    {
        ShareData shareData = new ShareData();
        shareData.subject = subject;
        shareData.text = text;
        shareData.target = nTarget;
        shareData.imagePath = imagePath;
        instance.m_nShareFunC = nFunc;

        if(hasImage.equals("true"))
            shareData.hasImage = true;

        instance.sendMessageWithObj(22, shareData);
    }

    /**
     * Strips any "assets/" prefix because AssetManager paths are relative to the assets root;
     * "assets/img/a.png" opens "img/a.png". Returns null when the asset cannot be opened or
     * decoded.
     */
    private static Bitmap getImageFromAssetsFile(Activity activity, String fileName)
    {
        Bitmap image = null;
        AssetManager am = activity.getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName.replace("assets/", ""));
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;
    }
    
    
    /**
     * Inserts the file into the MediaStore images with the given title, then broadcasts a
     * media-scan request for the same path. Returns false only when insertImage throws
     * FileNotFoundException.
     */
    public static boolean saveImgToSystemGallery(final String filePath, final String shareTitle)
    {
        boolean isSaved = false;
        try {
            MediaStore.Images.Media.insertImage(instance.getContentResolver(), filePath, shareTitle, null);
            instance.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
            isSaved = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return isSaved;
    }
    

    //-----------------静态方法---------------------------------end-----

    private void initHandler() {
        // Bound to the main looper, so every case runs on the UI thread whichever thread posted
        // the message. Each case matches the code set by one bridge method.
        m_hHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 3006:
                    {
                        String adjustID = (String)msg.obj;
                        if(adjustID != null)
                        {
                            // Production environment with the fourth argument true, and verbose
                            // logging; events are also sent while the app is in the background.
                            AdjustConfig config = new AdjustConfig(AppActivity.instance, adjustID, AdjustConfig.ENVIRONMENT_PRODUCTION, true);
                            config.setLogLevel(LogLevel.VERBOSE);
                            config.setSendInBackground(true);
                            Adjust.onCreate(config);
                        }
                        break;
                    }
                    case 3007:
                    {
                        String eventName = (String)msg.obj;
                        if(eventName != null)
                        {
                            AdjustEvent adjustEvent = new AdjustEvent(eventName);
                            Adjust.trackEvent(adjustEvent);
                        }
                        break;
                    }
                    case 3001:
                    {
                        Bundle registrationBundle = new Bundle();
                        registrationBundle.putString("item_name", "Phone");
                        mFirebaseAnalytics.logEvent("sign_up", registrationBundle);
                        logger.logEvent("fb_mobile_complete_registration",registrationBundle);
                        break;
                    }
                    case 3002:
                    {
                        String pszRevenue = (String)msg.obj;
                        if (pszRevenue != null) {
                            // Integer.parseInt accepts whole numbers only, so a value such as
                            // "9.5" throws here.
                            int nRevenue = Integer.parseInt(pszRevenue);

                            Bundle bundle = new Bundle();
                            bundle.putString("score", "" + nRevenue);
                            bundle.putString("CURRENCY","INR");
                            bundle.putString("quantity","1");
                            bundle.putString("price","001");
                            bundle.putString("order_id","237489");
                            bundle.putString("transaction_id","758633");
                            mFirebaseAnalytics.logEvent("purchase", bundle);
                            // Built from the parsed int, so the Facebook purchase amount is always
                            // a whole number.
                            BigDecimal purchaseAmount = new BigDecimal(nRevenue);
                            logger.logPurchase(purchaseAmount,
                                     Currency.getInstance("INR"), bundle);
                        }
                        break;
                    }
                    case 3003:
                    {
                        String levelId = (String)msg.obj;
                        if (levelId != null) {
                            // Parsing normalises the id before logging: "007" becomes "7", and a
                            // non-numeric id throws.
                            int levelValue = Integer.parseInt(levelId);

                            Bundle bundle = new Bundle();
                            bundle.putString("level", "" + levelValue);
                            mFirebaseAnalytics.logEvent("level_up", bundle);

                            logger.logEvent("fb_mobile_level_achieved", bundle);
                        }
                        break;
                    }
                    case 3004:
                    {
                        String gameId = (String)msg.obj;
                        if (gameId != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("success", "true");
                            bundle.putString("game_id", gameId);
                            bundle.putString("content", "Game Started");
                            mFirebaseAnalytics.logEvent("tutorial_complete", bundle);

                            logger.logEvent("fb_mobile_tutorial_completion", bundle);
                        }
                        break;
                    }
                    // Back-button result: sends the text to the Lua handle stored by
                    // setDragButtonAndCallBack.
                    case 104: {
                        String pszText = (String) msg.obj;
                        if (pszText != null) {
                            toLuaFunC(m_nDragButtonFunC, pszText);
                        }
                        break;
                    }
                    case 105:
                    {
                        String pszText = (String) msg.obj;

                        String dragButtonPath = "";
                        int nPhotoWidth = 50;
                        int isCloudMove = 0;

                        // getString and getInt throw at the first missing key, so later fields
                        // keep their defaults. For example, JSON that lacks only width still sets
                        // the path and cloudMove but leaves the width at 50.
                        try {
                            JSONObject jsonObject = new JSONObject(pszText);
                            dragButtonPath = jsonObject.getString("filepath");
                            isCloudMove = jsonObject.getInt("cloudMove");
                            nPhotoWidth = jsonObject.getInt("width");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // decodeFile returns null for an empty or unreadable path, and that null
                        // is passed on to setDrabuttonAndShow.
                        Bitmap oBitmap = BitmapFactory.decodeFile(dragButtonPath);
                        setDrabuttonAndShow(oBitmap,isCloudMove,nPhotoWidth);
                        break;
                    }
                    case 77: {
                        String pszText = (String) msg.obj;
                        if (pszText != null) {
                            // Runs the Lua toast function on the GL thread with the text that
                            // toLuaToast queued.
                            toLuaGlobalFunC(g_LuaToastFun, pszText);
                        }
                        break;
                    }
                    case 88:
                    {
                        String pszTel = (String) msg.obj;
                        // Leaves handleMessage directly rather than breaking; the effect is the
                        // same because nothing follows the switch.
                        if (pszTel == null || pszTel.trim().length() == 0) return;

                        Intent intent = new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:" + pszTel.trim())
                        );

                        startActivity(intent);

                        break;
                    }
                    case 9999:
                    {
                        // Any code other than 1, 2 or 3 leaves the current orientation unchanged.
                        int requestedOrientation = Integer.parseInt((String)msg.obj);
                        if(requestedOrientation == 1) {

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                            
                        }else if(requestedOrientation == 2){

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            
                            
                        }else if(requestedOrientation == 3){

                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            
                            
                        }
                        
                        break;
                    }
                    case 44: {

                        String szUrl = (String) msg.obj;
                        // Only the empty string is skipped here.
                        if ("".equals(szUrl)) break;

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(szUrl);
                        intent.setData(content_url);
                        startActivity(intent);

                        break;
                    }
                    // Reads only the first clip item and only its text, so an empty clipboard or a
                    // non-text item delivers "".
                    case 66: {
                        String pszText = "";
                        ClipboardManager oCBM = (ClipboardManager) instance.getSystemService(CLIPBOARD_SERVICE);
                        if (oCBM.hasPrimaryClip()) {
                            ClipData oCData = oCBM.getPrimaryClip();
                            if (oCData != null) {
                                ClipData.Item item = oCData.getItemAt(0);
                                if (item.getText() != null) {
                                    pszText = item.getText().toString();
                                }
                            }
                        }

                        toLuaFunC(m_nGetCopyDataFunC, pszText);
                        // toLuaFunC has already released this handle, so it is cleared so that a
                        // stale handle is never reused.
                        m_nGetCopyDataFunC = -1;

                        break;
                    }
                    case 55: {
                        String pszText = (String) msg.obj;

                        ClipboardManager oCBM = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                        // The clipboard is always set, even to ""; only a non-empty text triggers
                        // the toast.
                        oCBM.setPrimaryClip(ClipData.newPlainText("txt copy", pszText));
                        if (!pszText.equals("")) {
                            toLuaToast("Copy successfully!");
                        }
                        break;
                    }

                    case 22:  //share
                    {
                        final ShareData shareData = (ShareData) msg.obj;

                        // Only the text is sent to the fixed package, with no image. No Lua
                        // callback is made for this target, whether or not the package is
                        // installed.
                        if (shareData.target == 1) {  //Whatsapp

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.setPackage("com.whatsapp");

                            share.putExtra(Intent.EXTRA_TEXT, shareData.text);
                            try {
                                startActivity(share);
                            } catch (android.content.ActivityNotFoundException ex) {
                                // WhatsApp is not installed
                            }
                        } else if (shareData.target == 0) { //FB
                            facebookShare(shareData);
                        }

                        break;
                    }

                }

            }

        };

    }

    /**
     * Calls the named Lua global function with one string argument on the GL thread, which is
     * where Lua code runs. Unlike toLuaFunC, there is no handle to release.
     */
    public void toLuaGlobalFunC(String pcsFunc, final String pcsParam) {
        instance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(pcsFunc, pcsParam);
            }
        });
    }

    /**
     * Returns early for the -1 "no callback" value or a null instance. Otherwise it calls the Lua
     * function by handle on the GL thread and then releases it, so each handle can be answered
     * only once.
     */
    public void toLuaFunC(final int nToFn, final String pcsRet) {
        if (-1 == nToFn) return;

        if (instance == null) return;

        instance.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nToFn, pcsRet);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(nToFn);
            }
        });
    }

    /**
     * Posts with no delay. m_hHandler must already exist, which only holds after initHandler has
     * run in onCreate.
     */
    public void sendMessageWith(Message message) {
        m_hHandler.sendMessage(message);
    }

    public void sendMessageWithObj(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        m_hHandler.sendMessage(msg);
    }

    /**
     * Delays code 77 by 500 ms, so the toast appears half a second after the clipboard change.
     */
    private void toLuaToast(String pszText) {
        Message msg = Message.obtain();
        msg.what = 77;
        msg.obj = pszText;

        m_hHandler.sendMessageDelayed(msg, 500);
    }

    /**
     * Returns true when the package manager knows the name, including entries matched through
     * GET_UNINSTALLED_PACKAGES. Null, empty or unknown names give false.
     */
    public boolean checkApplication(String pName) {
        if (pName != null && !"".equals(pName)) {
            try {
                getPackageManager()
                        .getApplicationInfo(pName,
                                PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        return DeviceHelper.isNetworkAvailable(instance);
    }

    private boolean isNetworkConnected() {
        return DeviceHelper.isNetworkConnected(this);
    }

    /**
     * Stores the query of an ACTION_VIEW intent; a URI ending in ?code=42 stores "code=42". Other
     * actions and a null intent leave the stored value as it was.
     */
    private void getURLData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    //短链数据
                    String query = uri.getQuery();
                    m_szLaunchData = query;
                }
            }

        }
    }

    /**
     * Listens only for battery changes; this is the sticky broadcast that feeds m_nBatteryLevel.
     */
    private IntentFilter getFilter() {
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return ifilter;
    }

    /**
     * Both branches share the layout and hide flags and differ only in the last flag: sticky
     * immersive mode on API 19 and above, and low-profile mode below that.
     */
    private void hideNavigationBar()
    {
        int uiOption = 0;
        if (Build.VERSION.SDK_INT >= 19)
        {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        else
        {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * Does nothing until setDragButtonAndCallBack has stored an alert JSON. When isShowAlert is 1,
     * a dialog asks first, and its confirm button does what the else branch does: it posts "back"
     * as code 104 and hides the drag button.
     */
    @Override
    public void backButtonClick()
    {
        if(instance.m_alertJson == null) {
            return;
        }

        int  isShowAlert = 0;
        String titleString = "";
        String contentString = "";
        String sureString = "";
        String cancelString = "";

        // Reading stops at the first missing key. If isShowAlert itself is absent it stays 0, and
        // the dialog is skipped.
        try {
            isShowAlert = instance.m_alertJson.getInt("isShowAlert");
            titleString = instance.m_alertJson.getString("titleString");
            contentString = instance.m_alertJson.getString("contentString");
            sureString = instance.m_alertJson.getString("sureString");
            // The JSON must use the key cancleString exactly as spelled here.
            cancelString = m_alertJson.getString("cancleString");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(isShowAlert == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleString);
            builder.setMessage(contentString);
            builder.setPositiveButton(sureString,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Message msg = Message.obtain();
                    msg.what = 104;
                    msg.obj = "back";
                    instance.sendMessageWith(msg);
                    instance.disShowDragbutton();
                }
            });
            // Cancel only dismisses the dialog; Lua is not told.
            builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }else
        {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.obj = "back";
            instance.sendMessageWith(msg);
            instance.disShowDragbutton();
        }
    }
    
    @Override
    public void disShowDragbutton()
    {
        super.disShowDragbutton();
    }

    /**
     * Fetches the Google advertising id asynchronously through Adjust and stores it in userAdid
     * when the callback fires.
     */
    public void getDataUserAdid() {
        Adjust.getGoogleAdId(this, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String adid) {
                userAdid =  adid;
            }
        });
    }


    /**
     * Forwards results to the Facebook CallbackManager so that share callbacks registered on it
     * can fire.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each callback outcome answers m_nShareFunC with "share cancel", "share Error" or "share
     * Success" and then clears the handle. Image shares use the asset at imagePath; otherwise the
     * text is used as the link URL.
     */
    public void facebookShare(ShareData share) {
        final FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                toLuaFunC(m_nShareFunC, "share cancel");
                m_nShareFunC = -1;
            }

            @Override
            public void onError(FacebookException e) {
                toLuaFunC(m_nShareFunC, "share Error");
                m_nShareFunC = -1;
            }

            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                toLuaFunC(m_nShareFunC, "share Success");
                m_nShareFunC = -1;
            }
        };
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, callback);

        ShareContent content = null;

        // 分享带图片的
        if( share.hasImage) {
            // getImageFromAssetsFile returns null on failure, and that null bitmap is put into the
            // photo.
            Bitmap image = getImageFromAssetsFile(this, share.imagePath);
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image)
                    .build();
            content = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        } else {
            if (share.text != null) {
                content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(share.text)).build();
            }else {
                // Reported as an error immediately because there is no link to share.
                toLuaFunC(m_nShareFunC, "share Error");
                m_nShareFunC = -1;
                return;
            }
        }
        ShareDialog.show(this, content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Starts in sensor landscape; setScreenOrientation can change this later through code
        // 9999.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        hideNavigationBar();
        // The system shows the bars again after user interaction, so every visibility change
        // re-applies the hidden state.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideNavigationBar();
                    }
                }
        );

        logger = AppEventsLogger.newLogger(this);
        callbackManager = CallbackManager.Factory.create();

        // Must be set before initHandler and before any static bridge call, because those reach
        // the activity only through instance.
        instance = this;

        initHandler();

        getURLData();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        getDataUserAdid();

        initInstallBySuperInstall();

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Converts level and scale to a percentage: level 45 of scale 50 gives 90. Integer
                // division truncates, and missing extras default to 0 and 100.
                m_nBatteryLevel = intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100);
            }
        }, getFilter());
    }

   public void initInstallBySuperInstall() {
        // Callback from SuperInstall; bindData is stored as its toString form.
        SuperInstall.getInstall((channelId, bindData) -> {
            superinstallChannelID = channelId;
            superinstallBindData = bindData.toString();
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Reads the launch link, then clears the intent so the next resume does not read the same
        // link again.
        getURLData();
        setIntent(null);
        getPackageManager();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Left empty, so the default back handling, which would finish the activity, never runs.
     */
    @Override
    public void onBackPressed() {
         
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void setDrabuttonAndShow(final Bitmap oBitmap,final int isCloudMove,final int nPhoneWidth)
    {
        super.setDrabuttonAndShow(oBitmap,isCloudMove,nPhoneWidth);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getURLData in the following onResume reads its link.
        this.setIntent(intent);

    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after a dialog closes, re-applies the hidden navigation
        // bar.
        if(hasFocus)
        {
            hideNavigationBar();
        }
    }
}
