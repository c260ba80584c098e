/*
 * Robolectric tests of ChooseIndicators and PositionSize. The spinner tests show that a choice
 * needing the microphone is stored only after RECORD_AUDIO is granted; when denied, the spinner
 * falls back to 0 and a toast explains why. PositionSize is driven with raw touch events, and the
 * saved preferences are checked against the layout's defaults. Portrait sizes are checked after
 * the test undoes the screen's scaling, while landscape sizes are stored as shown.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** ChooseIndicators' three dials and PositionSize's placing and sizing. */
@RunWith(RobolectricTestRunner.class)
public class IndicatorsAndPlacementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefClass prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.reset();
    }

    /**
     * A fresh event has no offset, so its raw coordinates equal the given x and y.
     */
    private static void touch(View view, int action, float rawX, float rawY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, rawX, rawY, 0));
    }

    @Test
    public void spinnersStoreTheirDialsAndNoiseNeedsTheMicrophone() throws Exception {
        ChooseIndicators screen = Robolectric.buildActivity(ChooseIndicators.class).setup().get();
        TestSupport.settle();
        Spinner second = screen.findViewById(R.id.whats_on_second_6);
        // Index 3 needs no permission and is stored at once.
        second.setSelection(3);
        TestSupport.settle();
        assertEquals(3, prefs.getSecondIndicator());
        assertTrue(Settings.newSettings);

        Spinner first = screen.findViewById(R.id.whats_on_first_6);
        // Index 4 needs the microphone: selecting it only requests RECORD_AUDIO and leaves the
        // stored value at 0.
        first.setSelection(4);
        TestSupport.settle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, prefs.getFirstIndicator());
        // Request code 200 with a denial resets the spinner to 0 and shows the toast.
        screen.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.settle();
        assertEquals(0, first.getSelectedItemPosition());
        assertEquals(0, prefs.getFirstIndicator());
        assertEquals("This permission is required to measure acoustic noise", ShadowToast.getTextOfLatestToast());

        Spinner third = screen.findViewById(R.id.whats_on_third_6);
        third.setSelection(4);
        TestSupport.settle();
        // When permission is granted, the pending choice is stored for the spinner that asked,
        // here the third one.
        screen.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(4, prefs.getThirdIndicator());
    }

    @Test
    public void restoreDefaultsPutsCpuRamAndNetworkBack() throws Exception {
        // All three dials are set to 3, so the defaults 0, 1 and 2 are seen to come back.
        prefs.setFirstIndicator(3);
        prefs.setSecondIndicator(3);
        prefs.setThirdIndicator(3);
        ChooseIndicators screen = Robolectric.buildActivity(ChooseIndicators.class).setup().get();
        TestSupport.settle();
        // ACTION_DOWN alone triggers the restore, so the button reacts to a touch rather than a
        // click.
        touch(screen.findViewById(R.id.set_defaults_6), MotionEvent.ACTION_DOWN, 1, 1);
        TestSupport.settle();
        assertEquals(0, prefs.getFirstIndicator());
        assertEquals(1, prefs.getSecondIndicator());
        assertEquals(2, prefs.getThirdIndicator());
        assertEquals(2, ((Spinner) screen.findViewById(R.id.whats_on_third_6)).getSelectedItemPosition());
    }

    /** The dashboard's picture, its size label and its + button, in the order PositionSize adds them. */
    private static View placed(PositionSize screen, int index) {
        return ((ViewGroup) screen.findViewById(R.id.p_and_s_layout_6)).getChildAt(index);
    }

    @Test
    public void portraitSaveStoresPortraitKeysWithTheDashboardSizeUnscaled() throws Exception {
        PositionSize screen = Robolectric.buildActivity(PositionSize.class).setup().get();
        TestSupport.settle();
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        // On a 1080x1920 screen: 2 * 1080 / 1920 = 1.125, 1.125^0.4 ≈ 1.048, times 960 ≈ 1006. The
        // expected size is then 0.7 + 0.0125 * 1920 / 1006 ≈ 0.724.
        float yAnchor = 0.5f * m.heightPixels * (float) Math.pow(2 * m.widthPixels / (float) m.heightPixels, 0.4f);
        View dash = placed(screen, 1);
        touch(dash, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag of a tenth of the width moves x from 0.5 to about 0.6.
        touch(dash, MotionEvent.ACTION_MOVE, 100 + m.widthPixels / 10f, 100);
        touch(dash, MotionEvent.ACTION_UP, 100 + m.widthPixels / 10f, 100);
        touch(placed(screen, 3), MotionEvent.ACTION_DOWN, 1, 1); // the dashboard's +
        TestSupport.settle();
        TestSupport.clickText(screen, "Save");

        // One + step is (0.5 - 0.25) / 20 of the scaled size; the stored size is unscaled again.
        assertEquals(0.7f + 0.0125f * m.heightPixels / yAnchor, prefs.getSizePortDash(), 0.002f);
        assertEquals(0.6f, prefs.getXposPortdash(), 0.01f);
        assertEquals(0.34f, prefs.getYposPortdash(), 0.01f);
        // The wheel, the pedal and all landscape keys keep their defaults, because only portrait
        // keys are written in portrait.
        assertEquals(0.264f, prefs.getSizePortWheel(), 0.0001f);
        assertEquals(0.83f, prefs.getXposPortPedal(), 0.01f);
        assertEquals(0.45f, prefs.getSizeLandDash(), 0.0001f);
        assertEquals(0.5f, prefs.getXposLanddash(), 0.0001f);
        assertTrue(screen.isFinishing());
        assertTrue(Settings.newSettings);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSaveStoresLandscapeKeysAndResetRestoresDefaults() throws Exception {
        PositionSize screen = Robolectric.buildActivity(PositionSize.class).setup().get();
        TestSupport.settle();
        touch(placed(screen, 3), MotionEvent.ACTION_DOWN, 1, 1);
        TestSupport.settle();
        TestSupport.clickText(screen, "Save");
        // Landscape sizes are stored as they are: 0.45 plus one step of (0.8 - 0.35) / 20.
        assertEquals(0.45f + 0.0225f, prefs.getSizeLandDash(), 0.0001f);
        assertEquals(0.5f, prefs.getXposLanddash(), 0.01f);
        // A landscape save leaves the portrait size at its default.
        assertEquals(0.7f, prefs.getSizePortDash(), 0.0001f);

        PositionSize again = Robolectric.buildActivity(PositionSize.class).setup().get();
        // Reset restores the landscape default and closes the screen.
        TestSupport.clickText(again, "Reset");
        assertEquals(0.45f, prefs.getSizeLandDash(), 0.0001f);
        assertTrue(again.isFinishing());
    }
}
