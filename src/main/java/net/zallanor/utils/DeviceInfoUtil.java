package net.zallanor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import net.zallanor.common.zallaNorContext;

/**
 * Helpers reading SIM, carrier, network and proxy details through zallaNorContext; restricted to
 * library use.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DeviceInfoUtil {

    /**
     * The singleton instance of this class.
     */
    private static DeviceInfoUtil sInstance = null;

    /**
     * Private constructor.
     */
    private DeviceInfoUtil() {
    }

    /**
     * Should be called to get the singleton instance of this class.
     *
     * @return The singleton instance.
     */
    public static DeviceInfoUtil getInstance() {

        // Created lazily on first call; the instance holds no state and every getter is static.
        if (sInstance == null) {
            sInstance = new DeviceInfoUtil();
        }
        return sInstance;
    }



    /**
     * Returns the SIM country iso.
     *
     * @return SIM country iso.
     */
    public static String getSimCountryIso() {
        Context context = zallaNorContext.getInstance().getContext();
        // Without a context callers get the literal "Bad Context!" instead of null.
        if (context == null) {
            //Cannot proceed without a valid Context.
            return "Bad Context!";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty string when the telephony service is unavailable.
        if(tm == null)
        	return "";

        return tm.getSimCountryIso();
    }

    /**
     * Returns the network operator name.
     *
     * @return Network operator name.
     */
    public static String getCarrierName() {
        Context context = zallaNorContext.getInstance().getContext();
        if (context == null) {
            //Cannot proceed without a valid Context.
            return "Bad Context!";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm == null)
        	return "";

        return tm.getNetworkOperatorName();
    }

    /**
     * Returns network type as string
     *
     * @return Network type.
     */
    public static String getNetworkType() {
        Context context = zallaNorContext.getInstance().getContext();
        if (context == null) {
            //Cannot proceed without a valid Context.
            return "Bad Context!";
        }
        // "Unknown" remains when there is no active network.
        String networkType = "Unknown";

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    networkType = activeNetworkInfo.getTypeName();
                }
            }
        } catch (SecurityException exp) {
            // Missing network-state permission yields null, unlike the other failure paths, which
            // return strings.
            networkType = null;
        }
        return networkType;
    }

    /**
     * Returns proxy name and port.
     *
     * @return Network proxy name and port.
     */
    public static String getProxyConfiguration() {
        String proxy = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");

        // Empty only when both are empty; if just one is set, the other prints as "null", e.g.
        // "host:null".
        if (TextUtils.isEmpty(proxy) && TextUtils.isEmpty(port)) {
            return "";
        }

        return proxy + ":" + port;
    }
}
