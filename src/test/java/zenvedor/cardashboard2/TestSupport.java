/*
 * Test helpers that give each Robolectric test a clean starting state and let it drive the main
 * looper by hand. reset drops the static references of PrefClass, NetCheck, Picasso and Settings
 * and registers Picasso's provider again, so it belongs before a test builds any activity.
 * idleUntil and settle move the paused looper forward in 20 ms steps, with short real sleeps
 * between them, so work the app's own threads post has time to arrive. The other helpers find
 * views by text or by walking the view tree, set the wallpaper engine's preview flag, and fill
 * libGDX's static Gdx fields for code that reads them.
 */
package zenvedor.cardashboard2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

/**
 * Helpers for the Robolectric tests: fresh singletons for each test, and waiting on the main
 * looper for what the app's own threads post to it.
 */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Drops the singletons that a Robolectric sandbox keeps from earlier tests; returns the app's
     * fresh PrefClass.
     */
    static PrefClass reset() throws Exception {
        // Each field name must match a declared static of that class exactly, or getDeclaredField
        // throws NoSuchFieldException, which reset passes on to the test.
        setStatic(PrefClass.class, "instance", null);
        setStatic(NetCheck.class, "instance", null);
        setStatic(Picasso.class, "singleton", null);
        // A static flag is not cleared between tests either, so it is put back to false by hand.
        Settings.newSettings = false;
        // Frames run as the clock moves, not at once: Refresh asks for a new layout on every
        // layout, which would keep an unpaused Choreographer busy forever.
        ShadowChoreographer.setPaused(true);
        // Picasso.get builds its singleton from the context this provider keeps, so the provider
        // is set up again after the singleton was cleared above; the authority is the app package
        // followed by the provider's class name.
        Robolectric.setupContentProvider(PicassoProvider.class, "zenvedor.cardashboard2.com.squareup.picasso");
        return PrefClass.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Works on private fields too; the null target passed to set is accepted only because the
     * field is static.
     */
    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper in small steps until the condition holds; fails after 10 s. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is counted in wall-clock time, not in looper time, because the app's own
        // threads run in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor moves the paused looper's clock by 20 ms and runs what falls due in that
            // time; the sleep after it gives other threads real time to post more work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Lets queued work (such as Picasso loads) finish. */
    static void settle() throws InterruptedException {
        // Always 20 rounds, with no condition to stop early: about 400 ms of looper time and at
        // least 200 ms of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Joins an engine to a stand-in of the system's engine wrapper, as the wallpaper picker's
     * attach does, for Engine.isPreview. The wrapper's constructor needs WallpaperManager, which
     * Robolectric 4.18.1 cannot load on SDK 35, so it is allocated without one.
     */
    static void attachEngine(WallpaperService.Engine engine, boolean preview) throws Exception {
        Class<?> wrapperClass = Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper");
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        // allocateInstance creates the object without running any constructor, so every field
        // except the one set below keeps its default of null, false or zero.
        Object wrapper = ((Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
        Field previewField = wrapperClass.getDeclaredField("mIsPreview");
        previewField.setAccessible(true);
        previewField.setBoolean(wrapper, preview);
        Field engineField = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
        engineField.setAccessible(true);
        engineField.set(engine, wrapper);
    }

    /** The first view of the activity's window that shows this text. */
    static View withText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText compares without case and on contained text, so "Save" also finds a
        // view showing "Save all"; the first match in tree order wins.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty()) throw new AssertionError("no view shows " + text);
        return found.get(0);
    }

    static void clickText(Activity activity, String text) {
        // performClick runs the view's click listener at once on the calling thread; when no view
        // shows the text, withText's AssertionError reaches the test instead.
        withText(activity, text).performClick();
    }

    /** A view and all views below it. */
    static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // The list serves as a queue: its size is read again on every pass, so the children
        // appended here are visited too, in breadth-first order with the root first.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int k = 0; k < group.getChildCount(); k++) all.add(group.getChildAt(k));
            }
        }
        return all;
    }

    /**
     * What libGDX's Android backend gives Car_mechanics on a device: the app's assets, its audio,
     * and frames of 50 ms (the graphics need EGL, so only the frame time is stood in for).
     */
    static void gdx() {
        // Set first, so that nothing created below tries to load libGDX's native libraries.
        GdxNativesLoader.disableNativesLoading = true;
        Context context = RuntimeEnvironment.getApplication();
        // The second argument is the local storage path, here the app's files folder.
        Gdx.files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        Gdx.audio = new AndroidAudio(context, new AndroidApplicationConfiguration());
        // Every Graphics method except getDeltaTime returns null, so calling one with a primitive
        // result, such as getWidth, throws NullPointerException on unboxing; these Gdx fields are
        // static and stay set for later tests.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class},
                (proxy, method, args) -> method.getName().equals("getDeltaTime") ? 0.05f : null);
    }
}
