/*
 * Drives the app through Robolectric the way the platform would and prints what it shows rather
 * than asserting. It resolves the launcher activity from the manifest and waits until Begin shows
 * either its menu or a consent request. If consent is requested, it answers on PrivacyPolicy and
 * passes the result back. Each screen is described as a tree of visible views and saved as a PNG
 * under target/start. Last, it creates LwLauncher and one engine, runs onCreate and onResume, and
 * prints the engine's preview flag and two private fields.
 */
package zenvedor.cardashboard2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * The start (README): what Android starts, under Robolectric. Begin through the manifest's
 * launcher intent, shown once its splash is over, and the wallpaper service LwLauncher as the
 * wallpaper picker starts it for a preview. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Starts from the same reset state that the other tests use.
        TestSupport.reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first activity matching the launcher intent; get(0) throws if the manifest
        // declares none.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The cast requires the launcher activity to be Begin.
        Begin begin = (Begin) Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity shadowBegin = shadowOf(begin);
        RelativeLayout total = begin.findViewById(R.id.totalLayout);
        // A ScrollView as the first child means the splash has given way to the menu. A pending
        // request for a result means that consent is being asked first.
        TestSupport.idleUntil(() -> total.getChildAt(0) instanceof ScrollView
                || shadowBegin.peekNextStartedActivityForResult() != null);

        if (shadowBegin.peekNextStartedActivityForResult() != null) {
            // A first open has no stored consent answer, so Begin asks for one.
            ShadowActivity.IntentForResult asked = shadowBegin.getNextStartedActivityForResult();
            PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, asked.intent).setup().get();
            TestSupport.settle();
            show(privacy, "privacy");
            System.out.println("Answering NO, THANK YOU (non-personalized ads)");
            TestSupport.clickText(privacy, "NO, THANK YOU");
            // Hands PrivacyPolicy's result code back to Begin, as a finished activity would.
            shadowBegin.receiveResult(asked.intent, shadowOf(privacy).getResultCode(), null);
            TestSupport.idleUntil(() -> total.getChildAt(0) instanceof ScrollView);
        }
        TestSupport.settle();
        show(begin, "begin");

        // The wallpaper picker's preview: the service, one engine, its onCreate and onResume.
        GdxNativesLoader.disableNativesLoading = true;
        ServiceController<LwLauncher> service = Robolectric.buildService(LwLauncher.class).create();
        AndroidLiveWallpaperService.AndroidWallpaperEngine engine =
                (AndroidLiveWallpaperService.AndroidWallpaperEngine) service.get().onCreateEngine();
        TestSupport.attachEngine(engine, true);
        engine.onCreate(service.get().getSurfaceHolder());
        engine.onResume();
        System.out.println("\n== LwLauncher (live wallpaper service)");
        System.out.println("service created; engine " + engine.getClass().getName() + " created from onCreateEngine,"
                + " onCreate and onResume run; preview: " + engine.isPreview()
                + "; LwLauncher.isPreview: " + field(service.get(), LwLauncher.class, "isPreview")
                + "; libGDX application: " + field(service.get(), AndroidLiveWallpaperService.class, "app"));
        System.out.println("libGDX builds its application and the dashboard only on a GL surface, which Robolectric lacks: the start stops here.");
    }

    /**
     * getDeclaredField does not search superclasses, so callers pass the class that declares the
     * field; "app" is read through AndroidLiveWallpaperService.
     */
    private static Object field(Object owner, Class<?> declaring, String name) throws Exception {
        Field field = declaring.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("\n== " + activity.getClass().getSimpleName());
        describe(root);
        // Needs a window that has been laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/" + name + ".png");
        // target/start is resolved against the working directory and created on first use.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void describe(View view) {
        // Invisible or zero-width views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight();
        // A TextView with text prints as a button when it has a click listener and as text
        // otherwise; newlines are flattened so each view takes one output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view.hasOnClickListeners() ? "button \"" : "text \"")
                    + ((TextView) view).getText().toString().replace('\n', ' ') + "\"" + where);
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println("image button" + where);
        } else if (view.getClass().getName().startsWith("com.google.android.gms.ads")) {
            System.out.println("ad" + where);
        }
        if (view instanceof ViewGroup) {
            // Depth first, so the output follows the view order in the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i));
        }
    }
}
