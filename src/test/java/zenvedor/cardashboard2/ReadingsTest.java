/*
 * Checks Connectivity's traffic rate, wifi level and mobile generation, and SoundMeter's decibel
 * reading, through Robolectric shadows for the traffic counters, the clock, the connectivity
 * manager and the wifi manager. For the whole class MediaRecorder is shadowed by
 * LoudMediaRecorder, so the microphone reports whatever amplitude a test sets.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

/** The network and noise readings that feed the dials and icons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadingsTest.LoudMediaRecorder.class)
public class ReadingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A microphone whose loudest sample is set by the test. */
    @Implements(MediaRecorder.class)
    public static class LoudMediaRecorder extends ShadowMediaRecorder {
        /**
         * Static, so it is shared by every recorder instance; each test sets it before it reads.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    @Test
    public void trafficRateIsMegabytesPerSecondSinceTheLastReading() {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(1000);
        Connectivity connectivity = new Connectivity(app);
        // This first reading sets the byte totals and the time that the next rate is measured
        // from.
        connectivity.execute();
        ShadowTrafficStats.setTotalRxBytes(1000 + 3 * 1048576);
        ShadowTrafficStats.setTotalTxBytes(1000 + 1048576);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Received bytes grew by 3 MiB and sent bytes by 1 MiB, so 4 MiB over 2 s gives 2; one
        // second later with no new bytes the rate is 0, so each reading restarts the interval.
        assertEquals(2f, connectivity.networkTraffic(), 0.001f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertEquals(0f, connectivity.networkTraffic(), 0.001f);
    }

    @Test
    public void wifiLevelAndMobileGenerationComeFromTheActiveNetworks() {
        // Robolectric's calculateSignalLevel answers from this share of the levels.
        ShadowWifiManager.setSignalLevelInPercent(1f);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Connectivity connectivity = new Connectivity(app);

        int[] subtypes = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_LTE};
        // EDGE, HSPA and LTE must read as generations 0, 1 and 2, in that order.
        for (int generation = 0; generation < subtypes.length; generation++) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtypes[generation], true, NetworkInfo.State.CONNECTED));
            connectivity.refresh();
            assertEquals(generation, connectivity.mobileType());
        }
        // A signal share of 1 gives level 4, and 0.5 gives 2 below, which fits a scale from 0 to
        // 4.
        assertEquals(4, connectivity.wifiLevel());

        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivity.refresh();
        // With Wi-Fi as the active network there is no mobile generation, which reads as -1.
        assertEquals(-1, connectivity.mobileType());
        assertEquals(2, connectivity.wifiLevel());
    }

    @Test
    public void soundMeterGivesDecibelsOfTheLoudestSampleAndZeroWhenSilent() {
        SoundMeter meter = new SoundMeter();
        LoudMediaRecorder.amplitude = 1000;
        // Before startRecorder the meter reads 0 whatever the amplitude; once recording, 1000
        // reads 60, which is 20·log10(1000), and an amplitude of 0 reads 0.
        assertEquals("not recording", 0f, meter.soundDb(), 0f);
        meter.startRecorder();
        assertEquals(60f, meter.soundDb(), 0.001f);
        LoudMediaRecorder.amplitude = 0;
        assertEquals(0f, meter.soundDb(), 0f);
        // After stopRecorder it reads 0 again, even with a loud sample.
        meter.stopRecorder();
        LoudMediaRecorder.amplitude = 1000;
        assertEquals(0f, meter.soundDb(), 0f);
    }
}
