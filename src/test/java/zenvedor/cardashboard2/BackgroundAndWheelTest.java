/*
 * Robolectric tests of WheelDesign and ChooseBack that reach views by their index in the layout.
 * swipe sends real down, move and up events, so OnSwipeTouchListener's thresholds are exercised.
 * Browsing tests trace an index through wrap-around before Set stores it. The own-photo test
 * covers the storage permission request, the picker, the crop, Set moving the temp file, and Back
 * discarding a later crop.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** WheelDesign and ChooseBack: browsing by arrows and swipes, Set, and the own photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundAndWheelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PrefClass prefs;

    @Before
    public void setUp() throws Exception {
        // Every test starts from reset preferences, so the stored indexes begin at 0.
        prefs = TestSupport.reset();
    }

    /** The picture, the left and right arrows and Set follow the layout's panel in this order. */
    private static View child(Activity activity, int layoutId, int index) {
        // Breaks if the layout gains a view earlier in the order, because the indexes shift.
        return ((ViewGroup) activity.findViewById(layoutId)).getChildAt(index);
    }

    /** A horizontal fling across the view, rightwards or leftwards. */
    private static void swipe(View view, boolean right) {
        long t = SystemClock.uptimeMillis();
        // A horizontal move of 300 pixels in 20 ms, well over the 100-pixel distance and 100 px/s
        // velocity minimums, with dy 0.
        float from = right ? 20 : 320, to = right ? 320 : 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 50, 0));
    }

    @Test
    public void wheelDesignWrapsBothWaysAndSetStoresTheWheel() throws Exception {
        WheelDesign wheels = Robolectric.buildActivity(WheelDesign.class).setup().get();
        // The swipes go to the picture, index 1.
        View scene = child(wheels, R.id.wheelDesignLayout, 1);
        child(wheels, R.id.wheelDesignLayout, 2).performClick(); // back from 0: the last wheel, 5
        swipe(scene, true);                                     // past 5: 0
        swipe(scene, true);                                     // 1
        // Index 4 is Set.
        child(wheels, R.id.wheelDesignLayout, 4).performClick();
        assertEquals(1, prefs.getWheelInd());
        // Set also closes the screen.
        assertTrue(wheels.isFinishing());
        assertTrue(Settings.newSettings);
    }

    @Test
    public void backgroundWrapsBothWaysAndSetStoresIt() throws Exception {
        // Set to true first, so the later assertFalse shows that Set cleared it.
        prefs.setnewColor(true);
        ChooseBack backs = Robolectric.buildActivity(ChooseBack.class).setup().get();
        View scene = child(backs, R.id.background_layout, 1);
        child(backs, R.id.background_layout, 3).performClick(); // 1
        child(backs, R.id.background_layout, 2).performClick(); // 0
        swipe(scene, false);                                    // before 0: the last, 15
        swipe(scene, false);                                    // 14
        // After the trace 0, 1, 0, 15, 14, Set stores 14.
        child(backs, R.id.background_layout, 4).performClick();
        assertEquals(14, prefs.getBackInd());
        assertFalse("a new background brings its own light colour back", prefs.getnewColor());
        assertTrue(backs.isFinishing());
    }

    @Test
    public void ownPhotoIsCroppedToTheScreenShapeThenSetOrDiscarded() throws Exception {
        // The expected paths are formed by plain concatenation, so they match only if ChooseBack
        // joins folder and file name the same way.
        String folder = Environment.getExternalStorageDirectory().getPath() + app.getString(R.string.FOLDER_NAME);
        File picture = new File(app.getCacheDir(), "picked.png");
        // A 400x300 landscape picture: cropping to a narrower screen shape keeps the full height
        // of 300.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        prefs.setnewColor(true);
        ChooseBack backs = Robolectric.buildActivity(ChooseBack.class).setup().get();
        TestSupport.clickText(backs, "My gallery");
        // Without storage permission the button only asks for it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(backs).getNextStartedActivityForResult().intent.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the callback directly with request code 1, as if the permission dialog had
        // answered.
        backs.onRequestPermissionsResult(1, backs.PERMISSIONS_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        crop(backs, picture);
        File temp = new File(folder + "forback_temp.jpg");
        Bitmap cropped = BitmapFactory.decodeFile(temp.getPath());
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        assertEquals(300, cropped.getHeight());
        // On a 1080x1920 screen, 300 * 1080 / 1920 = 168.75, which rounds to 169 pixels.
        assertEquals(Math.round(300f * screen.widthPixels / screen.heightPixels), cropped.getWidth());
        // The crop only writes the temp file and its path; the background index is still 0.
        assertEquals("stored only by Set", 0, prefs.getBackInd());
        assertEquals(temp.getPath(), prefs.getTempPhotoPath());

        TestSupport.clickText(backs, "Set");
        // 16 is one past the last built-in background, 15, and selects the own photo.
        assertEquals(16, prefs.getBackInd());
        assertFalse("the photo brings its own light colour back", prefs.getnewColor());
        File kept = new File(folder + "forback.jpg");
        assertTrue(kept.isFile());
        // Set moves the temp file to forback.jpg rather than copying it.
        assertFalse(temp.exists());
        assertEquals(kept.getPath(), prefs.getPhotoPath());
        assertEquals(kept.getPath(), prefs.getTempPhotoPath());

        // A second crop left unsaved is thrown away by Back, and the background set before stays.
        prefs.setBackIndx(4);
        ChooseBack again = Robolectric.buildActivity(ChooseBack.class).setup().get();
        again.onRequestPermissionsResult(1, again.PERMISSIONS_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        crop(again, picture);
        assertTrue(temp.isFile());
        again.onBackPressed();
        assertFalse(temp.exists());
        // Discarding the crop points the temp path back at the kept photo.
        assertEquals(kept.getPath(), prefs.getTempPhotoPath());
        assertEquals(4, prefs.getBackInd());
    }

    /** Answers the picker with the picture and runs the crop that ChooseBack then asks for. */
    private static void crop(ChooseBack backs, File picture) throws InterruptedException {
        ShadowActivity.IntentForResult picker = shadowOf(backs).getNextStartedActivityForResult();
        // The test pins request code 200 for the picker and 203 for the crop.
        assertEquals(200, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(backs).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropRequest = shadowOf(backs).getNextStartedActivityForResult();
        assertEquals(203, cropRequest.requestCode);
        // Only create() runs, so the cropper must already have set RESULT_OK by then.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(backs).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // Lets the work after the crop result finish before the test reads the file.
        TestSupport.settle();
    }
}
