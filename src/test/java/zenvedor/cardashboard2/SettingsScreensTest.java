/*
 * Drives the Settings screen and its sub-screens under Robolectric with native graphics, so check
 * images can be read pixel by pixel. Each test starts from the preferences TestSupport.reset
 * returns and opens screens with open, which also settles pending work. Views are found by the
 * tags MyButton gives them: the label for a button, and the label plus _check for its check image.
 * After each change the tests read the stored preference, the drawn check and the
 * Settings.newSettings flag.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings, its sound and elements screens, the colour picker and the wallpaper's settings entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefClass prefs;

    @Before
    public void setUp() throws Exception {
        prefs = TestSupport.reset();
    }

    private static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen).setup().get();
        TestSupport.settle();
        return activity;
    }

    /** The view MyButton tagged with this label. */
    private static View tagged(Activity activity, String tag) {
        View view = activity.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull(tag, view);
        return view;
    }

    /** Whether a check image shows checkyes (green) rather than checkno (grey). */
    private static boolean checked(Activity activity, String label) throws InterruptedException {
        TestSupport.settle();
        ImageView check = (ImageView) tagged(activity, label + "_check");
        Bitmap shown = ((BitmapDrawable) check.getDrawable()).getBitmap();
        // Samples a pixel one sixth of the way across and halfway down; green exceeding red by
        // more than 40 counts as checked.
        int pixel = shown.getPixel(shown.getWidth() / 6, shown.getHeight() / 2);
        return Color.green(pixel) > Color.red(pixel) + 40;
    }

    private static void click(Activity activity, String tag) throws InterruptedException {
        tagged(activity, tag).performClick();
        TestSupport.settle();
    }

    @Test
    public void doubleTapCheckTogglesAndShowsItsState() throws Exception {
        Settings settings = open(Settings.class);
        // The double-tap option starts on; one click stores false, redraws the check and raises
        // newSettings, and a banner AdView then appears in the layout.
        assertTrue(checked(settings, " Settings on double tap"));
        click(settings, " Settings on double tap_check");
        assertFalse(prefs.getShowThis());
        assertFalse(checked(settings, " Settings on double tap"));
        assertTrue(Settings.newSettings);
        TestSupport.idleUntil(() -> TestSupport.views(settings.findViewById(R.id.prefs_layout))
                .stream().anyMatch(view -> view instanceof AdView));
    }

    @Test
    public void eachSettingsButtonOpensItsScreen() throws Exception {
        Settings settings = open(Settings.class);
        String[] labels = {"Sound", "Elements", "Background", "Indicators", "Place, size"};
        Class<?>[] screens = {SoundChoice.class, Elements.class, ChooseBack.class, ChooseIndicators.class, PositionSize.class};
        // Each button must start its own screen; labels and screens are paired by index.
        for (int i = 0; i < labels.length; i++) {
            click(settings, labels[i]);
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backlightOkStoresTheColourAndResetDropsIt() throws Exception {
        Settings settings = open(Settings.class);
        click(settings, "Backlight");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(prefs.getnewColor());
        // The picker opens on the table's colour for background 0.
        assertEquals(Color.rgb(0, 6, 255), prefs.getLightColor() | 0xff000000);

        // Cleared first so the test can see the neutral button raise it again.
        Settings.newSettings = false;
        click(settings, "Backlight");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.settle();
        assertFalse(prefs.getnewColor());
        assertTrue(Settings.newSettings);
    }

    @Test
    public void settingsShowsTheNativeAdWhenInstalledFromTheStore() throws Exception {
        // The store installer package and personalized consent 1 are set before the screen opens;
        // the native ad's AdChoicesView must then become visible.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        prefs.setPersonalizedConsent(1);
        Settings settings = open(Settings.class);
        TestSupport.idleUntil(() -> TestSupport.views(settings.findViewById(R.id.prefs_layout))
                .stream().anyMatch(view -> view instanceof AdChoicesView && view.isShown()));
    }

    @Test
    public void soundChoiceStoresOneChoiceAndChecksOnlyIt() throws Exception {
        SoundChoice sound = open(SoundChoice.class);
        // The choices start below the screen's 195-unit top spacer.
        assertTrue(tagged(sound, " Engine sound 1").getTop() >= new MyButton(sound).rel(195));
        assertTrue(checked(sound, " Engine sound 3"));
        // Choosing sound 1 stores sound number 1 with sound on and moves the only check from sound
        // 3 to sound 1.
        click(sound, " Engine sound 1_check");
        assertEquals(1, prefs.getSoundNr());
        assertTrue(prefs.getSound());
        assertTrue(checked(sound, " Engine sound 1"));
        assertFalse(checked(sound, " Engine sound 3"));

        // No sound turns sound off and takes the check away from sound 1.
        click(sound, " No sound_check");
        assertFalse(prefs.getSound());
        assertTrue(checked(sound, " No sound"));
        assertFalse(checked(sound, " Engine sound 1"));
        assertTrue(Settings.newSettings);
    }

    @Test
    public void elementsStoreEachOptionAndOneNetworkIcon() throws Exception {
        Elements elements = open(Elements.class);
        // Each click flips one option from its starting value: the assertions show clock, 24-hour
        // and light-follows-background starting on and the other four starting off.
        click(elements, " Clock_check");
        click(elements, " 24-hour clock_check");
        click(elements, " Wheel with engine off_check");
        click(elements, " No dashboard_check");
        click(elements, " No on/off button_check");
        click(elements, " One-click gas_check");
        click(elements, " Light follows background_check");
        assertFalse(prefs.getclock());
        assertFalse(prefs.getformat24h());
        assertTrue(prefs.getwheel());
        assertTrue(prefs.getNoDashCheck());
        assertTrue(prefs.getNoOnCheck());
        assertTrue(prefs.getOneClickGas());
        assertFalse(prefs.getChangeColorWithBackground());
        assertTrue(checked(elements, " One-click gas"));
        assertFalse(checked(elements, " Clock"));
        assertTrue(Settings.newSettings);

        // The network icons are a single choice starting at No network icon; Mobile network stores
        // 2 and leaves only its own check drawn.
        assertTrue(checked(elements, " No network icon"));
        click(elements, " Mobile network_check");
        assertEquals(2, prefs.getConnectionStatus());
        assertTrue(checked(elements, " Mobile network"));
        assertFalse(checked(elements, " No network icon"));
        assertFalse(checked(elements, " Wi-Fi signal"));

        click(elements, "Wheel design");
        assertEquals(WheelDesign.class.getName(), shadowOf(elements).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperSettingsEntryOpensSettings() {
        MyPreferencesActivity entry = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        // The wallpaper's settings entry starts Settings and finishes itself straight away.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
    }
}
