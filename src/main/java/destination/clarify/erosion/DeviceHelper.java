/*
 * Static helpers that read device facts from an Android Context: the first non-loopback IPv4
 * address over the network interfaces, the secure Android ID, the app's external files directory,
 * and whether the active network is available or connected. The two network checks share one
 * private lookup of the ConnectivityManager's active network, and both treat a null network as
 * false.
 */
package destination.clarify.erosion;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceHelper {

    /**
     * The first IPv4 address of the network interfaces that is not a loopback one; "" when there
     * is none.
     */
    public static String getHostAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in enumeration order and the first match
            // wins. For example, an IPv6 address listed before an IPv4 one on the same interface
            // is skipped, and the IPv4 one is returned.
            for (NetworkInterface oInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress oAddress : Collections.list(oInterface.getInetAddresses())) {
                    if (!oAddress.isLoopbackAddress() && oAddress instanceof Inet4Address) {
                        return oAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A SocketException during enumeration is printed and then falls through to the
            // empty-string result.
            e.printStackTrace();
        }
        return "";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSDCardDocPath(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo oInfo = getActiveNetworkInfo(context);
        return oInfo != null && oInfo.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo oInfo = getActiveNetworkInfo(context);
        return oInfo != null && oInfo.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager oCM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return oCM.getActiveNetworkInfo();
    }
}
