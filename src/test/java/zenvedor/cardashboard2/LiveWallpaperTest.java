/*
 * Exercises the live wallpaper service under Robolectric and the Car_mechanics model it drives.
 * Each test starts from TestSupport.reset and TestSupport.gdx, so libGDX globals such as Gdx.files
 * and Gdx.audio exist before a service or car is built. Service tests bring engines up through
 * start and read or replace private LwLauncher fields by reflection. Car tests step the model with
 * frame and driveUntil: the sound or silent step, then marsh, then a short sleep, so the car's
 * time-based state moves on between frames.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The wallpaper service as the picker starts it, its CPU reading and the car it drives. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.gdx();
    }

    /**
     * Looks up a private LwLauncher field and opens it to reflection; the tests use it to read
     * isPreview and to plant their own car in the service.
     */
    private static Field field(String name) throws Exception {
        Field field = LwLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Brings an engine up in lifecycle order: create it from the service, attach it through
     * TestSupport as a preview or as the real wallpaper, call onCreate with the service's surface
     * holder, then onResume.
     */
    private static AndroidLiveWallpaperService.AndroidWallpaperEngine start(LwLauncher service, boolean preview) throws Exception {
        AndroidLiveWallpaperService.AndroidWallpaperEngine engine =
                (AndroidLiveWallpaperService.AndroidWallpaperEngine) service.onCreateEngine();
        TestSupport.attachEngine(engine, preview);
        engine.onCreate(service.getSurfaceHolder());
        engine.onResume();
        return engine;
    }

    @Test
    public void serviceStartsAsPreviewAndAsWallpaperAndPauseStopsTheCar() throws Exception {
        LwLauncher service = Robolectric.buildService(LwLauncher.class).create().get();
        AndroidLiveWallpaperService.AndroidWallpaperEngine preview = start(service, true);
        // The same service reports preview for the first engine and not for the second, so
        // isPreview follows whichever engine was started last.
        assertTrue((Boolean) field("isPreview").get(service));
        preview.onPause();
        preview.onDestroy();

        AndroidLiveWallpaperService.AndroidWallpaperEngine wallpaper = start(service, false);
        assertFalse((Boolean) field("isPreview").get(service));
        // A running car planted in the service lets the test check that pausing the wallpaper
        // engine shuts the car down and switches its machine off.
        Car_mechanics car = new Car_mechanics();
        car.setMachineOn(true);
        field("carMechanics").set(service, car);
        wallpaper.onPause();
        assertTrue(car.isShutDown());
        assertFalse(car.getMachineOn());
    }

    @Test
    public void cpuReadingCountsUserTime() throws Exception {
        LwLauncher service = Robolectric.buildService(LwLauncher.class).create().get();
        Method readUsage = LwLauncher.class.getDeclaredMethod("readUsage");
        readUsage.setAccessible(true);
        // Busy loops in user space on every core while the reading is taken.
        long end = System.currentTimeMillis() + 1500;
        // One spinner per available processor keeps every core busy while readUsage samples, not
        // just one.
        Thread[] spinners = new Thread[Runtime.getRuntime().availableProcessors()];
        for (int i = 0; i < spinners.length; i++) {
            spinners[i] = new Thread(() -> {
                long n = 0;
                while (System.currentTimeMillis() < end) n++;
            });
            spinners[i].start();
        }
        // Waits 200 ms so the load is under way before the reading; the spinners run 1.5 s in all,
        // which covers the sample.
        Thread.sleep(200);
        float busy = (Float) readUsage.invoke(service);
        // Joining before the assertion keeps spinner threads from running into later tests.
        for (Thread spinner : spinners) spinner.join();
        // A reading above 0.6 shows that the spinners' user-space time was counted as busy.
        assertTrue("CPU busy with user work read as " + busy, busy > 0.6f);
    }

    @Test
    public void everyDashboardAssetAndRegionIsThere() {
        // The dashboard itself needs GL; what it loads must all be in the app.
        TextureAtlas.TextureAtlasData atlas = new TextureAtlas.TextureAtlasData(
                Gdx.files.internal("cruscot/data.pack"), Gdx.files.internal("cruscot"), false);
        // Region names come from the pack file alone, which parses without a GL context.
        java.util.Set<String> regions = new java.util.HashSet<>();
        for (TextureAtlas.TextureAtlasData.Region region : atlas.getRegions()) regions.add(region.name);
        assertTrue(regions.containsAll(java.util.Arrays.asList("cruscot", "cruscot_light", "fuel", "karikim",
                "battery_back", "wifi", "wifiback", "antenna", "a2g", "a3g", "a4g", "up", "down", "ma", "io", "pedal", "indicator")));
        // The atlas's first page image must also be present beside the pack file.
        assertTrue(atlas.getPages().first().textureFile.exists());
        for (String font : new String[]{"font_ora", "font_numrat", "font_shkrimet"}) {
            // Each font's descriptor must parse and contain the glyph '8', and its page image must
            // sit beside it under fonts/.
            assertTrue(new BitmapFont.BitmapFontData(Gdx.files.internal("fonts/" + font + ".fnt"), false).hasGlyph('8'));
            assertTrue(Gdx.files.internal("fonts/" + font + ".png").exists());
        }
        // Sixteen backgrounds, numbered 0 to 15, each needed in a landscape and a portrait copy.
        for (int i = 0; i < 16; i++) {
            assertTrue(Gdx.files.internal("land/" + i + ".jpg").exists() && Gdx.files.internal("port/" + i + ".jpg").exists());
        }
        for (int i = 0; i < 6; i++) {
            // Six wheel images, numbered 0 to 5, each with a companion whose name ends in l.
            assertTrue(Gdx.files.internal("gommat/" + i + ".png").exists() && Gdx.files.internal("gommat/" + i + "l.png").exists());
        }
        for (String sound : new String[]{"start.wav", "engine.wav", "throttle1.ogg", "throttle2.ogg", "throttle3.ogg"}) {
            assertTrue(sound, Gdx.files.internal(sound).exists());
        }
    }

    /**
     * One frame: the sound step with the throttle state or the silent step, then marsh with the
     * same throttle, then a 5 ms pause so time passes between frames.
     */
    private static void frame(Car_mechanics car, boolean sound, boolean gas) throws InterruptedException {
        if (sound) car.runCarSound(gas);
        else car.runCarNoSound();
        car.marsh(gas);
        Thread.sleep(5);
    }

    /** Frames until the condition holds; fails after 10 s. */
    private static void driveUntil(Car_mechanics car, boolean sound, boolean gas, java.util.function.BooleanSupplier until)
            throws InterruptedException {
        // The condition is checked before each frame, so one that already holds runs no frame at
        // all.
        long end = System.currentTimeMillis() + 10000;
        while (!until.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frame(car, sound, gas);
        }
    }

    private static void drive(boolean sound) throws InterruptedException {
        // Runs the whole drive cycle with or without sound: start-up, idle, automatic shifting up
        // and down, a manual gear, a slow shutdown and a fast one.
        Car_mechanics car = new Car_mechanics();
        car.setSounNr(2);
        car.setMachineOn(true);
        assertFalse(car.isShutDown());
        // State 2 is awaited first; 40 idle frames then let rpm settle to 0.13 within 0.01, still
        // in gear 0.
        driveUntil(car, sound, false, () -> car.getState() == 2);
        for (int i = 0; i < 40; i++) frame(car, sound, false);
        assertEquals("idle", 0.13f, car.getRpm(), 0.01f);
        assertEquals(0, car.getMarsh());

        // Holding gas in automatic mode climbs to at least third gear with rpm above idle and
        // speed above 0.3; releasing it lets the car shift back down to first.
        driveUntil(car, sound, true, () -> car.getMarsh() >= 3);
        assertTrue(car.getRpm() > 0.13f);
        assertTrue(car.getVel() > 0.3f);
        driveUntil(car, sound, false, () -> car.getMarsh() == 1);

        // With automatic off, 100 frames at full gas leave the gear at 1, while setMarsh(2) takes
        // effect within one frame and the car keeps a speed above 0.2.
        car.setAut(false);
        for (int i = 0; i < 100; i++) frame(car, sound, true);
        assertEquals("manual gears stay put", 1, car.getMarsh());
        car.setMarsh(2);
        frame(car, sound, true);
        assertEquals(2, car.getMarsh());
        assertTrue(car.getVel() > 0.2f);

        // Switching the machine off does not stop the car at once: a frame later it is still
        // running, and it coasts until isShutDown, ending with rpm, speed and gear all at zero.
        car.setMachineOn(false);
        frame(car, sound, false);
        assertFalse("slows down first", car.isShutDown());
        driveUntil(car, sound, false, car::isShutDown);
        assertEquals(0f, car.getRpm(), 0.001f);
        assertEquals(0f, car.getVel(), 0.001f);
        assertEquals(0, car.getMarsh());

        car.setAut(true);
        car.setMachineOn(true);
        driveUntil(car, sound, true, () -> car.getMarsh() >= 2);
        // fastshutdown skips the coasting: straight after it the car is shut down, off, at zero
        // rpm and in gear 0, even from second gear under gas.
        car.fastshutdown();
        assertTrue(car.isShutDown());
        assertFalse(car.getMachineOn());
        assertEquals(0f, car.getRpm(), 0f);
        assertEquals(0, car.getMarsh());
    }

    @Test
    public void carDrivesWithSound() throws Exception {
        drive(true);
    }

    @Test
    public void carDrivesWithoutSound() throws Exception {
        drive(false);
    }

    @Test
    public void throttleLoopIsSilentAfterAFastShutdown() throws Exception {
        // A dashboard rebuild: fastshutdown, then the chosen throttle sound's new loop.
        Car_mechanics car = new Car_mechanics();
        car.setSounNr(1);
        car.setMachineOn(true);
        driveUntil(car, true, true, () -> car.getState() == 2);
        frame(car, true, true); // full throttle
        car.fastshutdown();
        car.setSounNr(2);
        // Robolectric's ShadowSoundPool records each playback; the SoundPool inside Gdx.audio is
        // reached by reflection, and its last entry is the loop started by setSounNr(2).
        SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
        ShadowSoundPool.Playback loop = played.get(played.size() - 1);
        // -1 marks a loop that repeats until stopped, and a left volume of 0 means that loop
        // starts silent after the fast shutdown.
        assertEquals(-1, loop.loop);
        assertEquals(0f, loop.leftVolume, 0f);
    }

    @Test
    public void startReplacesTheThrottleLoopAndAStopOnGasLeavesTheNextOneSilent() throws Exception {
        // libGDX's audio with sounds that keep their playing loops and the volume of the last one.
        Map<String, Set<Long>> loops = new HashMap<>();
        Map<String, Float> loopVolume = new HashMap<>();
        // Shared counter for loop ids; it starts at 1, so the first loop gets id 2.
        long[] ids = {1};
        // Every call on this Audio proxy is answered as a sound load from the FileHandle in its
        // first argument, and each load gives that file name a fresh, empty set of live loop ids.
        Gdx.audio = (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class}, (audio, newSound, file) -> {
            String name = ((FileHandle) file[0]).name();
            loops.put(name, new HashSet<>());
            // Sound proxy: loop records its volume and adds a new id, stop without arguments
            // clears all of that sound's loops, stop with an id removes only that one, and methods
            // returning long get the latest id, so loop returns the id it just added.
            return Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class}, (sound, method, args) -> {
                if (method.getName().equals("loop")) {
                    loopVolume.put(name, (Float) args[0]);
                    loops.get(name).add(++ids[0]);
                }
                if (method.getName().equals("stop")) {
                    if (args == null) loops.get(name).clear();
                    else loops.get(name).remove(args[0]);
                }
                return method.getReturnType() == long.class ? ids[0] : null;
            });
        });
        Car_mechanics car = new Car_mechanics();
        car.setSounNr(1);
        car.setMachineOn(true);
        driveUntil(car, true, true, () -> car.getState() == 2);
        // Exactly one live throttle1 loop after start-up shows that starting replaced the earlier
        // throttle loop instead of adding a second.
        assertEquals("throttle loops after the first start", 1, loops.get("throttle1.ogg").size());

        frame(car, true, true); // full throttle
        // The machine is switched off while gas is still held and driven to shutdown under gas;
        // the throttle2 loop started by the next sound choice must then have volume 0.
        car.setMachineOn(false);
        driveUntil(car, true, true, car::isShutDown);
        car.setSounNr(2);
        assertEquals(0f, loopVolume.get("throttle2.ogg"), 0f);
    }
}
