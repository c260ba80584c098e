/*
 * Samples network state for the dashboard. execute sets a baseline of total bytes and elapsed
 * time. Each networkTraffic call measures the combined received-and-sent byte delta against that
 * baseline and then moves the baseline forward, so execute must run first or the first rate is
 * measured from zero. refresh stores the Wi-Fi level and a generation index for the active mobile
 * network. wifiLevel and mobileType only return what the last refresh stored, so every reading
 * belongs to one Connectivity instance.
 */
package zenvedor.cardashboard2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

/**
 * Network readings for the dashboard: the traffic rate for the network dial, the Wi-Fi signal
 * level for the Wi-Fi arc and the mobile network generation for the 2G/3G/4G icon.
 */
class Connectivity {

    private final Context context;
    /**
     * Baseline for the next rate; both are 0 until execute runs.
     */
    private long lastBytes, lastTime;
    private int wifiLevel;
    /**
     * Starts at -1, so before the first refresh no mobile icon is shown.
     */
    private int mobileType = -1;

    Connectivity(Context context) {
        this.context = context;
    }

    /**
     * Takes the baseline that the first networkTraffic call measures from.
     */
    void execute() {
        lastBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        lastTime = SystemClock.elapsedRealtime();
    }

    /**
     * MB/s received and sent since the previous call (or execute), which becomes the new baseline.
     */
    float networkTraffic() {
        long bytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        long time = SystemClock.elapsedRealtime();
        // The time guard keeps two calls in the same millisecond from dividing by zero, and such a
        // call gives 0. For example, 2,097,152 bytes over 2000 ms is 2 MB in 2 s, which gives 1
        // MB/s.
        float rate = time > lastTime ? (bytes - lastBytes) / 1048576f / ((time - lastTime) / 1000f) : 0f;
        // The baseline moves even when the rate is 0, so the next call never measures across two
        // intervals.
        lastBytes = bytes;
        lastTime = time;
        return rate;
    }

    /**
     * Reads the Wi-Fi signal and the type of the active mobile network.
     */
    void refresh() {
        // A missing Wi-Fi service leaves the level at 0, which draws an empty arc.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Five levels, 0 to 4: at 4 the arc just fills the Wi-Fi icon.
        wifiLevel = wifi == null ? 0 : WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Reset on every refresh so that a switch to Wi-Fi or to no network clears the icon.
        // Subtypes that no case lists also leave -1.
        mobileType = -1;
        // Only a mobile active network is classified; Wi-Fi or Ethernet keeps -1.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    mobileType = 0;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    mobileType = 1;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_NR:
                    mobileType = 2;
                    break;
            }
        }
    }

    /**
     * 0 to 4 after a refresh, and 0 before it.
     */
    int wifiLevel() {
        return wifiLevel;
    }

    /**
     * 0 for 2G, 1 for 3G, 2 for 4G and newer; -1 without a mobile network, which shows no icon.
     */
    int mobileType() {
        return mobileType;
    }
}
