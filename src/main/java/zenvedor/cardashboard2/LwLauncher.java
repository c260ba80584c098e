/*
 * Runs a libGDX live wallpaper that draws a car dashboard over a chosen background. Its three
 * needles show device readings such as CPU, RAM, network traffic, battery temperature and
 * microphone level, or a simulated car once the on button starts it. The service builds a Game
 * whose single screen, CarII, creates every sprite in setquantities and rebuilds them when the
 * surface size changes or Settings.newSettings is set. Each frame CarII samples and smooths the
 * readings, turns them into needle angles, draws the scene and paces itself, while touches drive
 * the pedal, gear, mode and on/off buttons. CPU load is sampled on a worker thread into a field of
 * the outer service, and the engine's pause stops the car and the recorder it shares with the
 * screen.
 */
package zenvedor.cardashboard2;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

@SuppressWarnings("AccessStaticViaInstance")
public class LwLauncher extends AndroidLiveWallpaperService {

    /**
     * Refreshed by the engine on create and resume; touchDown reads it to choose the flags of the
     * settings intent.
     */
    private boolean isPreview = false;
    /**
     * Created lazily by setquantities and then kept across rebuilds, so a size change or new
     * settings reuse the same object; setquantities, onPause and resume all call fastshutdown on
     * it.
     */
    private Car_mechanics carMechanics;
    /**
     * Created by setquantities only when some gauge uses source code 4; soundMeterStarted records
     * whether startRecorder has run, so stopRecorder is called once per start.
     */
    private SoundMeter soundMeter;
    private boolean soundMeterStarted;
    /**
     * Start time of the last CPU sample; readCPU starts the next one no sooner than 365 ms later.
     */
    private long cpuReadTime;
    private Context context;
    /**
     * False while a worker thread is inside readUsage and set back to true on the render thread,
     * so at most one sample runs at a time.
     */
    private boolean finishedCPUreading = true;
    /**
     * Latest busy fraction from readUsage, in 0 to 1, written by the worker thread and smoothed
     * each frame by cpu_filter_value_6.
     */
    private float cpuRead;

    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        config.useCompass = false;
        config.useWakelock = false;
        config.useAccelerometer = false;
        config.getTouchEventsForLiveWallpaper = true;
        context = this;
        initialize(new Starter(), config);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // The engine overrides only track the preview state and stop sound when the wallpaper is
        // hidden.
        return new AndroidWallpaperEngine() {
            @Override
            public void onCreate(SurfaceHolder surfaceHolder) {
                super.onCreate(surfaceHolder);
                LwLauncher.this.isPreview = isPreview();
            }

            @Override
            public void onResume() {
                super.onResume();
                LwLauncher.this.isPreview = isPreview();
            }

            @Override
            public void onPause() {
                super.onPause();

                // Hiding the wallpaper shuts the car down and stops the recorder. Clearing
                // soundMeterStarted lets run's noise state 1 start the recorder again on the next
                // visible frame.
                if (carMechanics != null) {
                    carMechanics.fastshutdown();
                }
                if (soundMeterStarted) {
                    if (soundMeter != null) {
                        soundMeter.stopRecorder();
                    }
                    soundMeterStarted = false;
                }
            }
        };
    }

    private void readCPU() {
        // Called once per drawn frame. The 365 ms gap is only slightly longer than the 360 ms
        // window readUsage sleeps through, so samples follow each other almost back to back.
        if (System.currentTimeMillis() > cpuReadTime + 365) {
            if (finishedCPUreading) {
                // readUsage blocks for about 360 ms, so it runs off the render thread to keep
                // frames flowing.
                new Thread(() -> {
                    cpuRead = readUsage();
                    // The flag is reset through postRunnable so it changes on the render thread,
                    // the only thread that reads it and starts new samples.
                    Gdx.app.postRunnable(() -> finishedCPUreading = true);
                }).start();
                cpuReadTime = System.currentTimeMillis();
                finishedCPUreading = false;
            }
        }
    }

    /**
     * Takes two samples of the aggregate first line of /proc/stat 360 ms apart, rewinding the same
     * reader with seek(0) for the second read. It returns the busy share of the ticks between
     * them. An IOException prints its trace and gives 0.
     */
    private float readUsage() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();
            String[] toks = load.split(" +");
            long idle1 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]);
            try {
                Thread.sleep(360);
            } catch (Exception e) {
            }
            reader.seek(0);
            load = reader.readLine();
            reader.close();
            toks = load.split(" +");
            long idle2 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2])
                    + Long.parseLong(toks[3])
                    + Long.parseLong(toks[6])
                    + Long.parseLong(toks[7]);
            // The first line of /proc/stat is split on runs of spaces, idle and iowait (toks[4]
            // and [5]) are taken as idle time and user, nice, system, irq and softirq (toks[1] to
            // [3], [6] and [7]) as busy time. The result is busy ticks over all
            // ticks between the two samples. For example, 30 busy and 70 idle ticks in the window
            // give 30 / 100 = 0.3.
            float result = (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
            // A value outside 0 to 1 is shown as 0. So is NaN, which arises when no ticks passed
            // between the samples and the division is 0 / 0.
            if (result < 0 || result > 1 || Double.isNaN(result)) {
                return 0.0f;
            }
            return result;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0.0f;
    }

    /**
     * libGDX calls create once the GL context exists, so the screen built here can already create
     * textures and batches.
     */
    public class Starter extends Game {
        @Override
        public void create() {
            setScreen(new CarII());
        }
    }

    /**
     * The dashboard screen, which is also its own input processor. All drawing state is built in
     * setquantities. render either sleeps briefly while the display is off or calls run, which
     * refreshes the readings, advances the car and draws a frame.
     */
    public class CarII implements Screen, InputProcessor {

        /**
         * Rebuilt by every setquantities call; a null batch means the last build returned early
         * because the surface height was 0.
         */
        private SpriteBatch batch;
        /**
         * Dashboard parts placed around pCrusc. Most are cut from the atlas; back and the two
         * wheel sprites come from standalone textures.
         */
        private Sprite cruscot_6, wifi_6, wifiback_6, battery_back_6, antenna_6, icon2g, icon3g, icon4g, back,
                karikim_6, cruscot_light_6, gomma_6, gomma_light_6, fuel_6;
        private float fontx_ora, fonty_ora;
        /**
         * Buttons by index: 0 up, 1 down, 2 ma, 3 io and 4 pedal, matching the atlas names they
         * are built from; touch handling and drawGears use the same indices.
         */
        private final Sprite[] butts = new Sprite[5];
        private BitmapFont clockFont;
        private TextureAtlas atlas;
        private Calendar cal;
        /**
         * memMin_6 is the minute of the last clock layout. wifiState is p.getConnectionStatus(): 1
         * draws the wifi icons and arc, 2 the antenna. connType 0, 1 or 2 picks the 2g, 3g or 4g
         * icon.
         */
        private int memMin_6, h, w, wifipower_6, wifiState, connType;
        /**
         * Readings kept as fractions of full scale (battery, CPU, RAM, temperature), plus the raw
         * temperature in degrees for the printed number and the dashboard size cruscW by cruscH.
         */
        private float battery_read_6, fil_cpu_read_6, ram_read_6, perzhv,
                cruscW, cruscH, real_temperature, temperature_read_6;
        private boolean clock_6, charging_6, big, sleeping, showthis,
                oneclickgas, bool_wheel_6, sound, useAnyNet, format24h, gas;
        /**
         * One flag per needle slot, set when that slot shows network traffic; net_filtered smooths
         * only those slots.
         */
        private boolean[] usenet = new boolean[3];
        /**
         * Per pointer, the last drag position and the press position, both in screen coordinates;
         * touchUp uses their difference. Pointer indices must stay below 30.
         */
        private int[][] dragged = new int[30][2];
        private int[][] firstclicked = new int[30][2];
        /**
         * Hit boxes per button as {left, right, top, bottom} in screen coordinates, with y counted
         * from the top as touch events report it. Every test is strict, so a touch exactly on an
         * edge misses.
         */
        private float[][] butts_c = new float[5][4];
        /**
         * true means released. A false entry both blocks repeat presses and tells touchUp which
         * scales to restore.
         */
        private boolean[] buttonPush = new boolean[]{true, true, true, true, true, true};
        /**
         * t_i is the time of the last tap for the double tap check. time_error is when
         * setquantities last returned early, used by run to space out retries.
         */
        private long t_i, time_error;
        private Connectivity conn;
        /**
         * Three needle sprites and, in indReference, the source code each slot shows (see
         * onIndicator). {5, 6, 7} is the set used while the car runs.
         */
        private Sprite[] indicators_6 = new Sprite[3];
        private int[] indReference = new int[3];
        /**
         * Kept as a field because every nm.execute call, including the later rescaling ones,
         * passes it again.
         */
        private float[] ma_xywh = new float[4], pCrusc;
        /**
         * Car speed and rpm copied from carMechanics each frame by getRpmVel; both are used as
         * needle fractions.
         */
        private float k_rpm = 0, k_mph = 0;
        private PrefClass p;
        private Numbers nm;
        private GlyphLayout glyphLayout = new GlyphLayout();
        private float[] indicatorAngles = new float[]{0f, 0f, 0f};
        private float noise_read;
        private boolean noOnOff, noDash, usenoise;
        /**
         * Size factor per needle: the first two are drawn at twice the base size, the third at
         * 0.75.
         */
        private float[] scale_indicator_6 = new float[]{2f, 2f, 0.75f};
        Random r = new Random();
        private PowerManager powerManager;
        /**
         * Noise start-up state used by run: 0 waits, 1 has asked for the recorder to start.
         */
        private int statoNoise = 0;
        private long time_check_net, time_check_noise;
        /**
         * Full-scale network traffic per slot; all three are doubled whenever a reading exceeds
         * any of them.
         */
        private float[] max_vel_net = new float[]{2f, 1.8f, 2f};
        private float vel;
        /**
         * Raw and smoothed noise fractions per slot.
         */
        private float[] percent_noise = new float[3];
        private float[] fil_noise_6 = new float[3];
        private long timeStatoNoise;
        /**
         * Raw and smoothed network fractions per slot.
         */
        private float[] percent_net_vel = new float[3];
        private float[] fil_net_6 = new float[3];
        /**
         * Step values per source code for the first, second and third gauge; indReference picks
         * the entry passed to nm.execute. Entry 2 is doubled by net_filtered and entry 4 grown by
         * noise_filtered, so the printed scales follow the rescaled full scales.
         */
        private float[] arrayPassiFirst = {10f, 10f, 0.2f, 10f, 10f, 30f, 1f, 2f};
        private float[] arrayPassiSecond = {11f, 11f, 0.2f, 11f, 11f, 1f, 1f, 2f};
        private float[] arrayPassiThird = {50f, 50f, 1f, 50f, 50f, 10f, 4.5f, 10f};
        /**
         * The cast binds before the multiply, giving starting noise full scales of 10*10 = 100,
         * 11*9 = 99 and 50*2 = 100.
         */
        private int[] maxdb = new int[]{(int) arrayPassiFirst[4] * 10, (int) arrayPassiSecond[4] * 9, (int) arrayPassiThird[4] * 2};
        /**
         * Animation flags for drawGears: start and fade for the car buttons, plus start and fade
         * for the up and down buttons when the automatic mode changes.
         */
        private boolean fadeanim, startAnim, fadeAutanim, startAutAnim;
        /**
         * One scale value shared by all four animations; touch handling does not start a mode
         * animation while one is still running.
         */
        private float scale_anim = 0.01f;

        /**
         * Separate shape renderers for the battery bar and the wifi arc; both are rebuilt with the
         * sprites.
         */
        private ShapeRenderer batteryshape_6, wifishape_6;

        CarII() {

            // Registered here so that touches on the wallpaper reach this screen's handlers.
            Gdx.input.setInputProcessor(this);
            setquantities();
        }

        /**
         * Builds a sprite from an atlas region with its centre at posX, posY. Regions stored
         * rotated in the pack are turned back with rotate90 before setBounds, so the width and
         * height given apply to the upright image.
         */
        private Sprite get_sprite(String name, float posX, float posY, float width,
                                  float height) {

            Sprite dummy;
            TextureAtlas.AtlasRegion ar1 = atlas.findRegion(name);
            dummy = new Sprite(ar1);
            if (ar1.rotate) {
                dummy.rotate90(true);
            }
            dummy.setBounds(posX - width * 0.5f, posY - height * 0.5f, width, height);

            return dummy;
        }

        /**
         * Loads a separate texture file on each call with linear filtering. Each sprite made here
         * owns its texture, which disposeAll frees through getTexture.
         */
        private Sprite getSpriteOld(String name, float posX, float posY, float width,
                                    float height) {
            Texture xfr;
            Sprite dummy;
            xfr = new Texture(Gdx.files.internal(name));
            xfr.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            dummy = new Sprite(xfr);
            dummy.setBounds(posX - width * 0.5f, posY - height * 0.5f, width, height);

            return dummy;
        }

        /**
         * Rebuilds every sprite, hit box, colour and data source from the current surface size and
         * the values read through p. While the surface height is still 0 it only stamps time_error
         * and returns, and run retries after 2.5 s as long as batch is null.
         */
        private void setquantities() {
            if (Gdx.graphics.getHeight() == 0) {
                time_error = System.currentTimeMillis();
                return;
            }
            // The previous build is freed first because this method runs again on every size
            // change and settings change.
            disposeAll();

            h = Gdx.graphics.getHeight();
            w = Gdx.graphics.getWidth();
            batch = new SpriteBatch();
            boolean land = w >= h;

            p = PrefClass.getInstance(context);

            // Chooses between PowerManager.isInteractive, available from API level 20, and
            // isScreenOn in render.
            big = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            statoNoise = 0;
            // The car is kept across rebuilds but always shut down here, so any rebuild leaves it
            // off.
            if (carMechanics == null) {
                carMechanics = new Car_mechanics();
            }
            carMechanics.fastshutdown();
            sound = p.getSound();
            carMechanics.setSounNr(p.getSoundNr());
            gas = false;
            conn = new Connectivity(context);
            conn.execute();
            batteryshape_6 = new ShapeRenderer();
            wifishape_6 = new ShapeRenderer();
            bool_wheel_6 = p.getwheel();
            showthis = p.getShowThis();
            oneclickgas = p.getOneClickGas();
            int indx = p.getBackInd();
            String[] port = new String[16];
            String[] land_s = new String[port.length];
            String[] gommapo = new String[6];
            String[] gommapol = new String[gommapo.length];

            // port[] holds the land/ paths and land_s[] the port/ paths, so the choices below use
            // land/ images in landscape and port/ images in portrait.
            for (int i = 0; i < port.length; i++) {
                port[i] = "land/" + i + ".jpg";
                land_s[i] = "port/" + i + ".jpg";
            }
            for (int i = 0; i < gommapo.length; i++) {
                gommapo[i] = "gommat/" + i + ".png";
                gommapol[i] = "gommat/" + i + "l.png";
            }
            // Index 16 selects the user's photo. The decoded Bitmap is uploaded with
            // GLUtils.texImage2D into the texture libGDX created, the binding is cleared, and the
            // Bitmap is recycled because only the GPU copy is drawn afterwards.
            if (p.getBackInd() == 16) {
                Bitmap bitmap = getBitmap(p.getPhotoPath());
                if (bitmap != null) {
                    Texture backTexture = new Texture(bitmap.getWidth(), bitmap.getHeight(),
                            Pixmap.Format.RGBA8888);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, backTexture.getTextureObjectHandle());
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                    bitmap.recycle();
                    backTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                    back = new Sprite(backTexture);
                    // When the photo and screen orientations differ, the sprite is sized h by w,
                    // centred and turned 90 degrees about its centre. Example: a 1080x1920
                    // portrait screen with a 4000x3000 photo gets bounds 1920x1080 at position
                    // (-420, 420), then the rotation makes it fill the screen.
                    boolean landPhoto = back.getWidth() >= back.getHeight();
                    if ((land && !landPhoto) || (!land && landPhoto)) {
                        back.setBounds(0, 0, h, w);
                        back.setPosition(w * 0.5f - back.getWidth() * 0.5f,
                                h * 0.5f - back.getHeight() * 0.5f);
                        back.setOriginCenter();
                        back.setRotation(90f);
                    } else {
                        back.setBounds(0, 0, w, h);
                    }
                } else {
                    // A photo that cannot be decoded resets the stored index to 0 and falls back
                    // to built-in background 0.
                    p.setBackIndx(0);
                    back = getSpriteOld((land ? port[p.getBackInd()] : land_s[p.getBackInd()]),
                            w * 0.5f, h * 0.5f, w, h);
                }
            } else {
                back = land ? getSpriteOld(port[indx], w * 0.5f, h * 0.5f, w, h) :
                        getSpriteOld(land_s[indx], w * 0.5f, h * 0.5f, w, h);
            }
            // Portrait height grows slowly with the width to height ratio. Example: 1080x1920
            // gives 960 * 1.125^0.4, about 960 * 1.048 = 1006 pixels before the size preference;
            // landscape starts from the full height. The width always keeps the 1.4563 aspect.
            cruscH = h * 0.5f * (float) Math.pow(2 * w / (float) h, 0.40f);
            if (land) {
                cruscH = h;
            }
            cruscH *= land ? p.getSizeLandDash() : p.getSizePortDash();
            cruscW = cruscH * 1.4563f;

            float[] pos_pedal = new float[3];
            // pos_pedal holds {width, height, centre x}; the width is 0.37 of the height, and both
            // follow the pedal size preference.
            pos_pedal[0] = land ? h * 0.37f * p.getSizeLandPedal() : h * 0.37f * p
                    .getSizePortPedal();
            pos_pedal[1] = (land ? h * p.getSizeLandPedal() : h * p.getSizePortPedal());
            pos_pedal[2] = (land ? p.getXposLandPedal() * w : p.getXposPortPedal() * w);
            // Position preferences count from the top of the screen, so they are flipped into
            // libGDX's bottom-up y here and for the dashboard and wheel.
            float pedalY = h - (land ? p.getYposLandPedal() : p.getYposPortPedal()) * h;

            if (land) {
                pCrusc = new float[]{w * p.getXposLanddash(), h - h * p.getYposLanddash()};
            } else {
                pCrusc = new float[]{w * p.getXposPortdash(), h - h * p.getYposPortdash()};
            }

            float gommaX = (land ? p.getXposLandWheel() * w : p.getXposPortwheel() * w);
            float gommaY = h - (land ? h * p.getYposLandWheel() : h * p.getYposPortWheel());
            // Base needle width and height, later multiplied by scale_indicator_6.
            float larg = cruscH * 0.2638f * 0.175f;
            float altez = cruscH * 0.175f;

            // Extra downward offset shared by the fuel icon, charging icon, battery frame and
            // battery bar.
            perzhv = cruscH * 0.035295f;

            atlas = new TextureAtlas(Gdx.files.internal("cruscot/data.pack"));
            // Every dashboard part is placed as a fraction of cruscW or cruscH away from the
            // centre pCrusc, so the whole layout scales with the dashboard size preference. The
            // light sprite is 6.5% larger so its tinted edge shows around the body.
            cruscot_6 = get_sprite("cruscot", pCrusc[0], pCrusc[1], cruscW, cruscH);
            cruscot_light_6 = get_sprite("cruscot_light", pCrusc[0], pCrusc[1],
                    cruscW * 1.065f, cruscH * 1.065f);
            fuel_6 = get_sprite("fuel", pCrusc[0] - cruscW * 0.247065f,
                    pCrusc[1] - cruscH * 0.16471f - perzhv,
                    cruscH * 0.04706f, cruscH * 0.04706f);
            karikim_6 = get_sprite("karikim", pCrusc[0] - cruscW * 0.250594f,
                    pCrusc[1] - cruscH * 0.176475f - perzhv, cruscH * 0.83f * 0.029413f,
                    cruscH * 0.029413f);
            battery_back_6 = get_sprite("battery_back", pCrusc[0] - cruscW * 0.248f,
                    pCrusc[1] - cruscH * 0.21177f - perzhv, cruscH * 0.1117694f,
                    cruscH * 0.029413f);
            wifi_6 = get_sprite("wifi", pCrusc[0], pCrusc[1] + cruscH * 0.317655f,
                    cruscH * 0.082355f, cruscH * 0.04051866f);
            wifiback_6 = get_sprite("wifiback", pCrusc[0], pCrusc[1] + cruscH * 0.314126f,
                    cruscH * 0.11412f, cruscH * 0.091296f);
            antenna_6 = get_sprite("antenna", pCrusc[0], pCrusc[1] + cruscH * 0.323538f,
                    cruscH * 0.105885f, cruscH * 0.123779565f);
            icon2g = get_sprite("a2g", pCrusc[0], pCrusc[1] + cruscH * 0.358832f,
                    cruscH * 0.041178f, cruscH * 0.024706801f);
            icon3g = get_sprite("a3g", pCrusc[0], pCrusc[1] + cruscH * 0.358832f,
                    cruscH * 0.041178f, cruscH * 0.024706801f);
            icon4g = get_sprite("a4g", pCrusc[0], pCrusc[1] + cruscH * 0.358832f,
                    cruscH * 0.041178f, cruscH * 0.024706801f);
            // Boxes as {centre x, centre y, width, height}, all proportional to cruscH.
            float[] up_xywh = new float[]{pCrusc[0] - cruscH * 0.4706f,
                    pCrusc[1] - cruscH * 0.529425f, cruscH * 0.176475f,
                    cruscH * 0.176475f};
            float[] down_xywh = new float[]{pCrusc[0] - cruscH * 0.4706f,
                    pCrusc[1] - cruscH * 0.811785f, cruscH * 0.176475f,
                    cruscH * 0.176475f};
            ma_xywh = new float[]{pCrusc[0] - cruscH * 0.270595f,
                    pCrusc[1] - cruscH * 0.676487f, cruscH * 0.176475f,
                    cruscH * 0.176475f};

            float[] io_xywh = new float[]{pCrusc[0], pCrusc[1] - cruscH * 0.58825f,
                    cruscH * 0.14118f, cruscH * 0.14118f};
            butts[0] = get_sprite("up", up_xywh[0], up_xywh[1], up_xywh[2], up_xywh[3]);
            butts[1] = get_sprite("down", down_xywh[0], down_xywh[1], down_xywh[2],
                    down_xywh[3]);
            butts[2] = get_sprite("ma", ma_xywh[0], ma_xywh[1], ma_xywh[2], ma_xywh[3]);
            butts[3] = get_sprite("io", io_xywh[0], io_xywh[1], io_xywh[2], io_xywh[3]);
            butts[4] = get_sprite("pedal", pos_pedal[2], pedalY,
                    pos_pedal[0], pos_pedal[1]);

            // Origins at the centre make setScale, used by presses and animations, shrink each
            // button in place.
            butts[0].setOrigin(up_xywh[2] * 0.5f, up_xywh[3] * 0.5f);
            butts[1].setOrigin(down_xywh[2] * 0.5f, down_xywh[3] * 0.5f);
            butts[2].setOrigin(ma_xywh[2] * 0.5f, ma_xywh[3] * 0.5f);
            butts[3].setOrigin(io_xywh[2] * 0.5f, io_xywh[3] * 0.5f);
            butts[4].setOrigin(pos_pedal[0] * 0.5f, pos_pedal[1] * 0.5f);
            // Each box turns the sprite centre and size into screen-space edges, with the y edges
            // taken as h minus the GL edges. Example: centre y 300, height 100 and h 1920 give a
            // top of 1920 - 350 = 1570 and a bottom of 1920 - 250 = 1670.
            butts_c[0] = new float[]{up_xywh[0] - up_xywh[2] * 0.5f, up_xywh[0]
                    + up_xywh[2] * 0.5f,
                    h - (up_xywh[1] + up_xywh[3] * 0.5f), h - (up_xywh[1] - up_xywh[3] * 0.5f)};
            butts_c[1] = new float[]{down_xywh[0] - down_xywh[2] * 0.5f, down_xywh[0] + down_xywh[2] * 0.5f,
                    h - (down_xywh[1] + down_xywh[3] * 0.5f),
                    h - (down_xywh[1] - down_xywh[3] * 0.5f)};
            butts_c[2] = new float[]{ma_xywh[0] - ma_xywh[2] * 0.5f, ma_xywh[0] + ma_xywh[2] * 0.5f,
                    h - (ma_xywh[1] + ma_xywh[3] * 0.5f), h - (ma_xywh[1] - ma_xywh[3] * 0.5f)};
            butts_c[3] = new float[]{io_xywh[0] - io_xywh[2] * 0.5f, io_xywh[0] + io_xywh[2] * 0.5f,
                    h - (io_xywh[1] + io_xywh[3] * 0.5f), h - (io_xywh[1] - io_xywh[3] * 0.5f)};
            butts_c[4] = new float[]{pos_pedal[2] - pos_pedal[0] * 0.5f, pos_pedal[2] + pos_pedal[0] * 0.5f,
                    h - (pedalY + pos_pedal[1] * 0.5f), h - (pedalY - pos_pedal[1] * 0.5f)};

            // 17 rows, one per background index 0 to 16, so the photo index 16 also has a colour.
            // With the single-colour preference every row holds the chosen colour.
            int[][] colori;
            if (p.getnewColor()) {
                int indIn = p.getLightColor();
                int rint = Color.red(indIn);
                int gint = Color.green(indIn);
                int bint = Color.blue(indIn);
                colori = new int[][]{{rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1},
                        {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1},
                        {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1},
                        {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1}, {rint, gint, bint, 1},
                        {rint, gint, bint, 1}, {rint, gint, bint, 1}};
            } else {
                colori = new int[][]{{0, 6, 255, 1}, {255, 108, 0, 1}, {228, 255, 0, 1},
                        {0, 24, 255, 1}, {255, 96, 0, 1}, {151, 27, 2, 1}, {171, 53, 1, 1},
                        {144, 44, 5, 1}, {145, 99, 0, 1}, {64, 3, 175, 1}, {0, 63, 70, 1},
                        {255, 122, 4, 1}, {8, 93, 128, 1}, {3, 61, 111, 1}, {136, 78, 2, 1},
                        {11, 8, 174, 1}, {0, 0, 0, 1}
                };
            }
            // 0.003921568 scales each 0 to 255 channel to the 0 to 1 range that setColor takes;
            // 255 maps to almost exactly 1.
            cruscot_light_6.setColor(colori[p.getBackInd()][0] * 0.003921568f,
                    colori[p.getBackInd()][1] * 0.003921568f,
                    colori[p.getBackInd()][2] * 0.003921568f, 1f);
            if (land) {
                gomma_6 = getSpriteOld(gommapo[p.getWheelInd()], gommaX, gommaY,
                        h * p.getSizeLandWheel(), h * p.getSizeLandWheel());
                gomma_light_6 = getSpriteOld(gommapol[p.getWheelInd()], gommaX, gommaY,
                        1.1f * h * p.getSizeLandWheel(), 1.1f * h * p.getSizeLandWheel());

            } else {
                gomma_6 = getSpriteOld(gommapo[p.getWheelInd()], gommaX, gommaY,
                        h * p.getSizePortWheel(), h * p.getSizePortWheel());
                gomma_light_6 = getSpriteOld(gommapol[p.getWheelInd()], gommaX, gommaY,
                        1.1f * h * p.getSizePortWheel(), 1.1f * h * p.getSizePortWheel());

            }
            gomma_6.setOrigin(gomma_6.getWidth() * 0.5f, gomma_6.getHeight() * 0.5f);
            gomma_light_6.setOrigin(gomma_light_6.getWidth() * 0.5f, gomma_light_6.getHeight() * 0.5f);

            gomma_light_6.setColor(colori[p.getBackInd()][0] * 0.003921568f,
                    colori[p.getBackInd()][1] * 0.003921568f,
                    colori[p.getBackInd()][2] * 0.003921568f, 1f);
            // indi_pos has four entries, and the loop uses the first three.
            float[][] indi_pos = {{pCrusc[0] - cruscW * 0.250594f, pCrusc[1] - cruscH * 0.011765f},
                    {pCrusc[0] + cruscW * 0.250594f, pCrusc[1] - cruscH * 0.011765f},
                    {pCrusc[0] + cruscW * 0.252947f, pCrusc[1] + cruscH * 0.164710f},
                    {pCrusc[0] + cruscW * 0.30942f, pCrusc[1] - cruscH * 0.064708f}};
            for (int i = 0; i < 3; i++) {
                indicators_6[i] = get_sprite("indicator", indi_pos[i][0],
                        indi_pos[i][1] + altez * scale_indicator_6[i] * 0.3f,
                        larg * scale_indicator_6[i], altez * scale_indicator_6[i]);
                indicators_6[i].setOrigin(scale_indicator_6[i] * larg * 0.5f,
                        altez * scale_indicator_6[i] * 0.2f);
            }
            indicators_6[2].setOrigin(larg * scale_indicator_6[2] * 0.5f,
                    -altez * scale_indicator_6[2] * 0.8f);
            // {5, 6, 7} is set by updateIndicators while the car runs, so a rebuild during a drive
            // keeps the car gauges instead of reloading the configured sources.
            if (this.indReference[0] != 5) {
                this.indReference = new int[]{p.getFirstIndicator(), p.getSecondIndicator(),
                        p.getThirdIndicator()};
            }
            // Any recorder from the previous build is stopped before the noise and network flags
            // are cleared and set again from the preferences.
            if (soundMeterStarted) {
                if (usenoise) {
                    soundMeter.stopRecorder();
                }
                soundMeterStarted = false;
            }
            usenoise = false;
            useAnyNet = false;
            for (int i = 0; i < usenet.length; i++) {
                usenet[i] = false;
            }
            // Source code 4 is noise. A new SoundMeter is made here, and run starts it once 350 ms
            // have passed, through statoNoise.
            if ((p.getFirstIndicator() == 4 || p.getSecondIndicator() == 4
                    || p.getThirdIndicator() == 4)) {
                time_check_noise = System.currentTimeMillis();
                timeStatoNoise = System.currentTimeMillis();
                usenoise = true;
                soundMeter = new SoundMeter();
            }
            // Source code 2 is network traffic; each slot that shows it gets its own usenet flag.
            if (p.getFirstIndicator() == 2) {
                time_check_net = System.currentTimeMillis();
                usenet[0] = true;
                useAnyNet = true;
            }
            if (p.getSecondIndicator() == 2) {
                time_check_net = System.currentTimeMillis();
                usenet[1] = true;
                useAnyNet = true;
            }
            if (p.getThirdIndicator() == 2) {
                time_check_net = System.currentTimeMillis();
                usenet[2] = true;
                useAnyNet = true;
            }
            format24h = p.getformat24h();
            clock_6 = p.getclock();
            if (clock_6) {
                cal = new GregorianCalendar();
                // The clock texture is loaded with mipmaps, so the mipmapped minification filter
                // applies when the font is scaled down.
                Texture clockTexture = new Texture(Gdx.files.internal("fonts/font_ora.png"), true);
                clockTexture.setFilter(Texture.TextureFilter.MipMapLinearNearest, Texture.TextureFilter.Linear);
                clockFont = new BitmapFont(Gdx.files.internal("fonts/font_ora.fnt"),
                        new TextureRegion(clockTexture), false);
                // So that disposeAll's clockFont.dispose() frees the texture too.
                clockFont.setOwnsTexture(true);
                // The font scale follows cruscH, so the clock keeps its size relative to the
                // dashboard.
                clockFont.getData().setScale(0.001412f * cruscH);
                glyphLayout.setText(clockFont, hour() + ":" +
                        (mezero(cal.get(Calendar.MINUTE))));
                // The text is centred horizontally on the dashboard and placed below its centre;
                // checkposition repeats this layout whenever the minute changes.
                fontx_ora = pCrusc[0] - glyphLayout.width * 0.5f;
                fonty_ora = pCrusc[1] - cruscH * 0.32942f - glyphLayout.height * 0.5f;
                memMin_6 = cal.get(Calendar.MINUTE);
            }
            nm = new Numbers();
            // nm.execute receives the layout and the step value of each slot's source, chosen
            // through indReference.
            nm.execute(pCrusc[0], pCrusc[1], cruscH, ma_xywh, h, arrayPassiFirst[indReference[0]],
                    arrayPassiSecond[indReference[1]], arrayPassiThird[indReference[2]], indReference);
            noDash = p.getNoDashCheck();
            noOnOff = p.getNoOnCheck();
            // Without the dashboard or without the on/off button the car cannot be started, so it
            // is kept shut down.
            if (noDash || noOnOff) {
                carMechanics.fastshutdown();
            }
            System.gc();
        }

        private void clock_6(SpriteBatch batch) {
            // A fresh calendar gives the current time. checkposition, called just before in run,
            // reads the calendar from the previous frame, so the layout can lag the text by one
            // frame at a minute change.
            cal = new GregorianCalendar();
            clockFont.draw(batch, "" + hour() + ":" +
                    mezero(cal.get(Calendar.MINUTE)), fontx_ora, fonty_ora);

        }

        /**
         * In 12-hour mode 12 o'clock shows as 12, where Calendar.HOUR gives 0.
         */
        private int hour() {
            int hour = cal.get(format24h ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
            return hour == 0 && !format24h ? 12 : hour;
        }

        private String mezero(int minut) {
            // Pads single-digit minutes: 7 gives "07", 42 stays "42".
            return (minut < 10 ? "0" : "") + minut;
        }

        /**
         * Advances whichever scale animations are active, then draws the buttons and wheel.
         * scale_anim moves by 0.2 per frame. Example: a start from 0.01 passes 0.21, 0.41, 0.61
         * and 0.81 to 1.01, and the next frame snaps every button to 1 and ends the animation.
         */
        private void drawGears(SpriteBatch batch) {
            if (startAnim) {
                if (scale_anim < 1) {
                    scale_anim += 0.2f;
                    butts[0].setScale(scale_anim);
                    butts[1].setScale(scale_anim);
                    butts[2].setScale(scale_anim);
                    butts[4].setScale(scale_anim);
                    if (!bool_wheel_6) {
                        gomma_6.setScale(scale_anim);
                        gomma_light_6.setScale(scale_anim);
                    }
                } else {
                    startAnim = false;
                    butts[0].setScale(1);
                    butts[1].setScale(1);
                    butts[2].setScale(1);
                    butts[4].setScale(1);
                    if (!bool_wheel_6) {
                        gomma_6.setScale(1);
                        gomma_light_6.setScale(1);
                    }
                    scale_anim = 1f;
                }
            }
            // While fading out, the scale shrinks by 0.2 per frame. Once it is no longer positive,
            // the flag clears only on a frame where isShutDown() returns false.
            if (fadeanim) {
                if (scale_anim > 0) {
                    scale_anim -= 0.2f;
                } else {
                    if (!carMechanics.isShutDown()) {
                        scale_anim = 0;
                        fadeanim = false;
                    }
                }
                butts[0].setScale(scale_anim);
                butts[1].setScale(scale_anim);
                butts[2].setScale(scale_anim);
                butts[4].setScale(scale_anim);
                if (!bool_wheel_6) {
                    gomma_6.setScale(scale_anim);
                    gomma_light_6.setScale(scale_anim);
                }
            }
            // Leaving automatic mode grows only the up and down buttons back in; entering it
            // shrinks them to 0.
            if (startAutAnim) {
                if (scale_anim < 1) {
                    scale_anim += 0.2f;
                    butts[0].setScale(scale_anim);
                    butts[1].setScale(scale_anim);
                } else {
                    butts[0].setScale(1);
                    butts[1].setScale(1);
                    scale_anim = 1;
                    startAutAnim = false;
                }
            }
            if (fadeAutanim) {
                if (scale_anim > 0) {
                    scale_anim -= 0.2f;
                    butts[0].setScale(scale_anim);
                    butts[1].setScale(scale_anim);
                } else {
                    butts[0].setScale(0);
                    butts[1].setScale(0);
                    scale_anim = 0;
                    fadeAutanim = false;

                }
            }
            // Gear, mode and pedal buttons show only while the car is not shut down. Up and down
            // are hidden in automatic mode except while their fade runs.
            if (!carMechanics.isShutDown()) {
                if (!carMechanics.getAut() || fadeAutanim) {
                    butts[0].draw(batch);
                    butts[1].draw(batch);
                }
                butts[2].draw(batch);
                butts[4].draw(batch);
                if (!bool_wheel_6) {
                    drawGomma(batch);
                }
            }
            // The io button is drawn unless the no-on/off option is set. With bool_wheel_6 the
            // wheel is drawn even when the car is off, and it skips the start and fade scaling.
            if (noOnOff == false) {
                butts[3].draw(batch);
            }
            if (bool_wheel_6) {
                drawGomma(batch);
            }
        }

        /**
         * Recomputes the clock layout only when the minute differs from memMin_6, so GlyphLayout
         * runs once a minute instead of every frame.
         */
        private void checkposition() {
            int minut;
            minut = cal.get(Calendar.MINUTE);
            if (minut != memMin_6) {
                glyphLayout.setText(clockFont, "" + hour() + ":" +
                        (mezero(cal.get(Calendar.MINUTE))));
                fontx_ora = pCrusc[0] - glyphLayout.width * 0.5f;
                fonty_ora = pCrusc[1] - cruscH * 0.32942f - glyphLayout.height * 0.5f;
                memMin_6 = minut;
            }
        }

        /**
         * Decodes the file as ARGB_8888, closing the stream through try-with-resources. Any
         * exception, such as a missing file, prints the trace and returns null, which
         * setquantities treats as no photo.
         */
        private Bitmap getBitmap(String imagePath) {
            try {
                File f = new File(imagePath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                try (FileInputStream in = new FileInputStream(f)) {
                    return BitmapFactory.decodeStream(in, null, options);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Green-to-red ramp: above half charge only red changes, at or below half only green.
         * Example: 0.75 gives red 0.5 and green 1; 0.25 gives red 1 and green 0.5.
         */
        private void setfuelcolor() {
            if (battery_read_6 > 0.5f) {
                fuel_6.setColor(1f - (battery_read_6 - 0.5f) * 2, 1, 0, 1);
            }
            if (battery_read_6 <= 0.5f) {
                fuel_6.setColor(1, (battery_read_6 * 2), 0, 1);
            }
        }

        /**
         * Both wheel sprites turn by k_mph * 100 degrees per frame, so the spin follows the speed.
         * The light is drawn first so the wheel covers its centre.
         */
        private void drawGomma(SpriteBatch batch) {
            if (k_mph > 0f) {
                gomma_6.rotate(k_mph * 100f);
                gomma_light_6.rotate(k_mph * 100f);
            }
            gomma_light_6.draw(batch);
            gomma_6.draw(batch);
        }

        /**
         * Uses the same colour ramp as setfuelcolor. The bar width is battery_read_6 * 0.110591 *
         * cruscH, so an empty battery draws a zero-width bar.
         */
        private void drawBattery() {
            batteryshape_6.begin(ShapeRenderer.ShapeType.Filled);
            if (battery_read_6 > 0.5f) {
                batteryshape_6.setColor(1f - (battery_read_6 - 0.5f) * 2, 1f, 0f, 1f);
            } else {
                batteryshape_6.setColor(1f, battery_read_6 * 2, 0f, 1f);
            }
            batteryshape_6.rect(pCrusc[0] - cruscW * 0.28589f,
                    pCrusc[1] - cruscH * 0.224359f - perzhv, battery_read_6 * 0.110591f * cruscH,
                    cruscH * 0.025648f);
            batteryshape_6.end();
        }

        /**
         * Draws a filled 89-degree fan starting at 46 degrees above the dashboard centre. Its
         * radius is wifipower_6 * 0.018471 * cruscH, so level 0 draws nothing. Blending is enabled
         * only around this shape.
         */
        private void drawwifi() {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA,
                    GL20.GL_ONE_MINUS_SRC_ALPHA);
            wifishape_6.begin(ShapeRenderer.ShapeType.Filled);
            wifishape_6.setColor(0.95f, 0.3f, 0.0549f, 1f);
            wifishape_6.arc(pCrusc[0], pCrusc[1] + cruscH * 0.276477f,
                    wifipower_6 * cruscH * 0.018471f, 46f, 89f);
            wifishape_6.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }

        private void drawIndicator(SpriteBatch batch) {
            for (int i = 0; i < 3; i++) {
                // Angles come from assign_indic_6, which run calls earlier in the same frame.
                indicators_6[i].setRotation(indicatorAngles[i]);
                indicators_6[i].draw(batch);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void render(float delta) {

            // A missing PowerManager counts as awake; big picks isInteractive from API level 20
            // and isScreenOn below it.
            sleeping = powerManager != null && (big ? !powerManager.isInteractive() :
                    !powerManager.isScreenOn());
            if (sleeping) {
                sleep();
            } else {
                run();
            }
        }

        /**
         * With the display off, each render call waits 150 ms and draws nothing, keeping the loop
         * cheap until the screen wakes.
         */
        private void sleep() {
            sleeping = true;
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Rebuilds when settings changed or the surface size moved, then draws a frame; with
         * noDash only the background is drawn. The order of steps matters: readings are refreshed
         * and needle angles set before the numbers and needles are drawn. The batch is also ended
         * around drawBattery and drawwifi, since a SpriteBatch and a ShapeRenderer must not draw
         * at the same time.
         */
        private void run() {
            sleeping = false;
            if (noDash) {
                if (Settings.newSettings) {
                    setquantities();
                    Settings.newSettings = false;
                }
                if (h != Gdx.graphics.getHeight() || w != Gdx.graphics.getWidth()) {
                    setquantities();
                }
                // The viewport is reset each frame to the size the current build used.
                Gdx.gl.glViewport(0, 0, w, h);
                Gdx.gl.glClearColor(0, 0, 0, 1f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                if (batch != null) {
                    batch.begin();
                    batch.disableBlending();
                    back.draw(batch);
                    batch.enableBlending();
                    batch.end();
                } else {
                    // After setquantities returned early, a rebuild is retried at most once per
                    // 2.5 s until a batch exists.
                    if (System.currentTimeMillis() > time_error + 2500) {
                        setquantities();
                    }
                }
            } else {
                if (Settings.newSettings) {
                    setquantities();
                    Settings.newSettings = false;
                }
                if (h != Gdx.graphics.getHeight() || w != Gdx.graphics.getWidth()) {
                    setquantities();
                }
                if (usenoise) {
                    // State 0 waits 350 ms after setquantities; state 1 starts the recorder once
                    // and sets time_check_noise so noise_filtered waits 100 ms before its first
                    // reading.
                    switch (statoNoise) {
                        case 0:
                            if (System.currentTimeMillis() > timeStatoNoise + 350) {
                                statoNoise++;
                            }
                            break;
                        case 1:
                            if (!soundMeterStarted) {
                                time_check_noise = System.currentTimeMillis();
                                soundMeter.startRecorder();
                                soundMeterStarted = true;
                            }
                            break;
                    }
                }
                Gdx.gl.glViewport(0, 0, w, h);
                Gdx.gl.glClearColor(0, 0, 0, 1f);
                Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

                if (batch != null) {
                    batch.begin();
                    // Blending is switched off only for the opaque background and back on for the
                    // dashboard parts.
                    batch.disableBlending();
                    back.draw(batch);
                    batch.enableBlending();
                    // Runs every frame, but it refreshes battery, RAM, temperature and connection
                    // data only every 2 s.
                    ram_battery_temp(System.currentTimeMillis());
                    cpu_filter_value_6();
                    cruscot_light_6.draw(batch);
                    cruscot_6.draw(batch);
                    updateIndicators();
                    assign_indic_6();
                    // When not charging at 15% or below, the fuel icon blinks: currentTimeMillis()
                    // / 850 changes between even and odd every 850 ms. While charging, the charge
                    // icon is drawn as well.
                    if (charging_6 == false) {
                        if (battery_read_6 <= 0.15f) {
                            if (System.currentTimeMillis() / 850 % 2 == 0) {
                                fuel_6.draw(batch);
                            }
                        } else {
                            fuel_6.draw(batch);
                        }
                    } else {
                        fuel_6.draw(batch);
                        karikim_6.draw(batch);
                    }
                    if (clock_6) {
                        checkposition();
                        clock_6(batch);
                    }
                    if (wifiState == 2) {
                        antenna_6.draw(batch);
                        if (connType == 0) {
                            icon2g.draw(batch);
                        }
                        if (connType == 1) {
                            icon3g.draw(batch);
                        }
                        if (connType == 2) {
                            icon4g.draw(batch);
                        }
                    }
                    drawGears(batch);
                    batch.end();
                    drawBattery();
                    if (wifiState == 1) {
                        drawwifi();
                    }
                    // The batch is started again so the battery frame and wifi icons are drawn
                    // over the shapes just rendered.
                    batch.begin();
                    battery_back_6.draw(batch);
                    if (wifiState == 1) {
                        wifiback_6.draw(batch);
                        wifi_6.draw(batch);
                    }
                    // onIndicator with true gives the printed value of each slot, alongside
                    // battery percent, gear, mode and car state.
                    nm.drawNumers(batch, onIndicator(0, indReference[0], true), onIndicator(1, indReference[1], true),
                            onIndicator(2, indReference[2], true), k_mph > 0, (int) (battery_read_6 * 100),
                            carMechanics.getMarsh(), carMechanics.getAut(), carMechanics.getMachineOn(),
                            carMechanics.isShutDown(), startAnim);
                    drawIndicator(batch);
                    batch.end();
                    if (usenoise) {
                        noise_filtered();
                    }
                    if (useAnyNet) {
                        net_filtered();
                    }
                    readCPU();
                    // While rpm is 0, frames are stretched to about 50 ms. Example: a 16 ms frame
                    // sleeps 34 ms; frames of 50 ms or more, or a zero delta, do not sleep.
                    if (k_rpm == 0) {
                        try {
                            float thre = 50f - Gdx.graphics.getDeltaTime() * 1000;
                            if (thre < 50f && thre > 0) {
                                Thread.sleep((long) thre);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (System.currentTimeMillis() > time_error + 2500) {
                        setquantities();
                    }
                }
            }
        }

        /**
         * Copies the car's rpm and speed for the needles, the wheel spin and frame pacing.
         */
        private void getRpmVel() {
            k_rpm = carMechanics.getRpm();
            k_mph = carMechanics.getVel();
        }

        /**
         * Releases the pedal and clears gas and rpm, so a resume never starts with the pedal held.
         */
        private void rregullo() {
            butts[4].setScale(1f);
            buttonPush[4] = true;
            gas = false;
            k_rpm = 0;
        }

        @Override
        public void dispose() {

            disposeAll();
        }

        /**
         * Called by dispose and at the start of each rebuild. Every null check skips objects not
         * yet created, as on the first build or after an early return.
         */
        private void disposeAll() {
            for (int i = 0; i < 3; i++) {
                if (indicators_6[i] != null) indicators_6[i].getTexture().dispose();
            }
            if (karikim_6 != null) karikim_6.getTexture().dispose();
            if (fuel_6 != null) fuel_6.getTexture().dispose();
            if (gomma_6 != null) gomma_6.getTexture().dispose();
            if (gomma_light_6 != null) gomma_light_6.getTexture().dispose();
            if (cruscot_6 != null) cruscot_6.getTexture().dispose();
            if (wifi_6 != null) wifi_6.getTexture().dispose();
            if (wifiback_6 != null) wifiback_6.getTexture().dispose();
            if (battery_back_6 != null) battery_back_6.getTexture().dispose();
            if (icon2g != null) icon2g.getTexture().dispose();
            if (icon3g != null) icon3g.getTexture().dispose();
            if (icon4g != null) icon4g.getTexture().dispose();
            if (antenna_6 != null) antenna_6.getTexture().dispose();
            if (cruscot_light_6 != null) cruscot_light_6.getTexture().dispose();
            if (butts[0] != null) butts[0].getTexture().dispose();
            if (butts[1] != null) butts[1].getTexture().dispose();
            if (butts[2] != null) butts[2].getTexture().dispose();
            if (butts[3] != null) butts[3].getTexture().dispose();
            if (butts[4] != null) butts[4].getTexture().dispose();
            if (atlas != null) atlas.dispose();
            if (back != null) back.getTexture().dispose();
            if (batch != null) batch.dispose();
            if (clockFont != null) clockFont.dispose();
            if (nm != null) nm.dispose();
            if (batteryshape_6 != null) batteryshape_6.dispose();
            if (wifishape_6 != null) wifishape_6.dispose();
            System.gc();
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
            // On resume the car is shut down and the pedal released, so the wallpaper always comes
            // back idle.
            carMechanics.fastshutdown();
            rregullo();
        }

        @Override
        public void resize(int width, int height) {
        }

        @Override
        public void show() {

        }

        @Override
        public void hide() {

        }

        @Override
        public boolean keyDown(int keycode) {

            // Returning true marks key presses as handled.
            return true;
        }

        @Override
        public boolean keyUp(int keycode) {
            return false;
        }

        @Override
        public boolean keyTyped(char character) {
            return false;
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {

            // The press position is stored as both the start and the latest drag point for this
            // pointer; touchUp relies on both.
            dragged[pointer][0] = firstclicked[pointer][0] = screenX;
            dragged[pointer][1] = firstclicked[pointer][1] = screenY;
            if (showthis) {// a second tap within 250 ms opens the settings
                if (System.currentTimeMillis() - t_i < 250) {
                    Intent intent = new Intent(context, Settings.class);
                    // NEW_TASK is set in both cases because the context is a service. Preview adds
                    // CLEAR_TOP and the normal wallpaper adds CLEAR_TASK.
                    if (isPreview) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    } else {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    context.startActivity(intent);
                    // -1 makes the next tap start a new 250 ms window instead of opening settings
                    // again.
                    t_i = -1;
                } else t_i = System.currentTimeMillis();
            }
            if (!carMechanics.isShutDown()) {
                // Without one-click gas, the pedal is held down while pressed and released in
                // touchUp. With it, each tap toggles gas, using buttonPush[4] as the current
                // state.
                if (screenX > butts_c[4][0] && screenX < butts_c[4][1]) {
                    if (screenY > butts_c[4][2] && screenY < butts_c[4][3]) {
                        if (!oneclickgas) {
                            gas = true;
                            butts[4].setScale(0.6f);
                            buttonPush[4] = false;
                        } else if (buttonPush[4] == false) {
                            gas = false;
                            butts[4].setScale(1f);
                            buttonPush[4] = true;
                        } else {
                            gas = true;
                            butts[4].setScale(0.6f);
                            buttonPush[4] = false;
                        }
                    }
                }
                for (int i = 0; i < 3; i++) {
                    // Only released buttons react, so holding a finger on one does not repeat its
                    // action.
                    if (buttonPush[i]) {

                        if (screenX > butts_c[i][0] && screenX < butts_c[i][1]) {
                            if (screenY > butts_c[i][2] && screenY < butts_c[i][3]) {
                                butts[i].setScale(0.85f);
                                buttonPush[i] = false;
                                switch (i) {
                                    case 0:
                                        // Gears move between 0 and 5, and only in manual mode.
                                        if (carMechanics.getMarsh() < 5 && !carMechanics
                                                .getAut()) {
                                            carMechanics.setMarsh(carMechanics.getMarsh()
                                                    + 1);
                                        }
                                        break;
                                    case 1:
                                        if (carMechanics.getMarsh() > 0 && !carMechanics
                                                .getAut()) {
                                            carMechanics.setMarsh(carMechanics.getMarsh()
                                                    - 1);
                                        }
                                        break;
                                    case 2:
                                        // Toggles automatic mode, ignored while a mode animation
                                        // runs. Leaving automatic grows the up and down buttons
                                        // back in; entering it fades them out.
                                        if (!startAutAnim && !fadeAutanim) {
                                            boolean beforeAut;
                                            beforeAut = carMechanics.getAut();
                                            carMechanics.setAut(!carMechanics.getAut());
                                            if (beforeAut && !carMechanics.getAut()) {
                                                startAutAnim = true;
                                            } else if (!beforeAut && carMechanics.getAut()) {
                                                fadeAutanim = true;
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // Acts only when both the on/off button and the dashboard are shown. A press while
            // shut down starts the car and the grow animation. Otherwise the car turns off only
            // when it is on, the start animation has finished and getState() is 2; the pedal is
            // then released and the fade begins.
            if ((noOnOff == false) && noDash == false && buttonPush[3]) {
                if (screenX > butts_c[3][0] && screenX < butts_c[3][1]) {
                    if (screenY > butts_c[3][2] && screenY < butts_c[3][3]) {
                        butts[3].setScale(0.8f);
                        buttonPush[3] = false;
                        if (carMechanics.isShutDown()) {
                            startAnim = true;
                            carMechanics.setMachineOn(true);
                        } else {
                            if (carMechanics.getMachineOn() &&
                                    !startAnim && carMechanics.getState() == 2) {
                                gas = false;
                                buttonPush[4] = true;
                                fadeanim = true;
                                carMechanics.setMachineOn(false);
                            }
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            // Only the latest position is kept; touchUp compares it with the press point.
            dragged[pointer][0] = screenX;
            dragged[pointer][1] = screenY;
            return false;
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {

            // Restores every pressed button 0 to 3, whichever pointer lifted.
            for (int i = 0; i < 4; i++) {
                if (!buttonPush[i]) {
                    butts[i].setScale(1f);
                    buttonPush[i] = true;
                }
            }
            if (!buttonPush[4] && !oneclickgas) {
                // The release point is shifted back by the drag distance, which gives the press
                // point when the finger lifts where it was last dragged. Example: pressed at (100,
                // 1800), dragged to (300, 1700) and lifted there gives dx 200 and dy -100, so the
                // test point is (100, 1800) and the pedal is released if the press began on it.
                float dx = dragged[pointer][0] - firstclicked[pointer][0];
                float dy = dragged[pointer][1] - firstclicked[pointer][1];
                float sx = screenX - dx;
                float sy = screenY - dy;
                if (sx > butts_c[4][0] && sx < butts_c[4][1]) {
                    if (sy > butts_c[4][2] && sy < butts_c[4][3]) {
                        butts[4].setScale(1f);
                        buttonPush[4] = true;
                        gas = false;
                    }
                }
            }
            return false;
        }


        @Override
        public boolean mouseMoved(int screenX, int screenY) {
            return false;
        }

        @Override
        public boolean scrolled(int amount) {
            return false;
        }

        private void cpu_filter_value_6() {
            // Low-pass filter taking 5% of the new sample per frame; after a step change it needs
            // about 45 frames to cover 90% of the gap, since 0.95^45 is about 0.1.
            fil_cpu_read_6 = cpuRead * 0.05f + fil_cpu_read_6 * 0.95f;
        }

        private void noise_filtered() {
            // Every 100 ms reads the level in dB. If it exceeds the full scale of any slot, all
            // three full scales and step values grow, the numbers are rebuilt and the loop stops,
            // so later slots keep their previous fraction for that round. Example: 105 against
            // {100, 99, 100} makes the full scales {120, 121, 120} and the steps {12, 13.44, 60}.
            if (System.currentTimeMillis() > time_check_noise + 100) {
                noise_read = soundMeter.soundDb();
                for (int i = 0; i < 3; i++) {

                    if (noise_read > maxdb[i]) {
                        maxdb[0] += arrayPassiFirst[4] * 2f;
                        maxdb[1] += arrayPassiSecond[4] * 2f;
                        maxdb[2] += arrayPassiThird[4] * 0.4f;
                        arrayPassiFirst[4] *= 1.2f;
                        arrayPassiSecond[4] *= 1.2222222f;
                        arrayPassiThird[4] *= 1.2f;
                        nm.execute(pCrusc[0], pCrusc[1], cruscH, ma_xywh, h,
                                arrayPassiFirst[indReference[0]], arrayPassiSecond[indReference[1]],
                                arrayPassiThird[indReference[2]], indReference);
                        break;
                    } else {
                        percent_noise[i] = noise_read / maxdb[i];
                    }
                }
                time_check_noise = System.currentTimeMillis();
            }
            for (int i = 0; i < 3; i++) {
                // The smoothing runs every frame, taking 7% of the latest fraction.
                fil_noise_6[i] = percent_noise[i] * 0.07f + fil_noise_6[i] * 0.93f;
            }
        }

        private void net_filtered() {
            // Traffic is sampled once the 500 ms interval has passed, but only if at most 700 ms
            // have passed. A later check, as after a display-off pause, still calls networkTraffic
            // but sets vel to 0 and drops the value.
            if (System.currentTimeMillis() > time_check_net + 500) {
                if (System.currentTimeMillis() <= time_check_net + 700) {
                    vel = conn.networkTraffic();
                    for (int i = 0; i < 3; i++) {
                        // Any slot's full scale being exceeded doubles all full scales and the
                        // network step values, then rebuilds the numbers. Example: vel 2.5 against
                        // {2, 1.8, 2} gives {4, 3.6, 4}.
                        if (vel > max_vel_net[i]) {
                            arrayPassiFirst[2] *= 2f;
                            arrayPassiSecond[2] *= 2f;
                            arrayPassiThird[2] *= 2f;
                            nm.execute(pCrusc[0], pCrusc[1], cruscH, ma_xywh, h,
                                    arrayPassiFirst[indReference[0]], arrayPassiSecond[indReference[1]],
                                    arrayPassiThird[indReference[2]], indReference);
                            for (int z = 0; z < 3; z++) {
                                max_vel_net[z] *= 2f;
                            }
                            break;
                        }
                    }
                    time_check_net = System.currentTimeMillis();
                } else {
                    conn.networkTraffic();
                    vel = 0f;
                    time_check_net = System.currentTimeMillis();
                }
            }
            for (int i = 0; i < 3; i++) {
                // Only slots showing network traffic are updated, as vel divided by their full
                // scale, smoothed with 7% of each new value.
                if (usenet[i] == true) {
                    percent_net_vel[i] = vel / max_vel_net[i];
                    fil_net_6[i] = percent_net_vel[i] * 0.07f + fil_net_6[i] * 0.93f;
                }
            }
        }

        /**
         * State of updateIndicators: 0 shows the configured sources, 1 the car gauges while the
         * car runs.
         */
        private int indstate = 0;

        /**
         * When the car leaves the shut-down state, the slots switch to speed, rpm and consumption
         * and the numbers are rebuilt. While running, the car sound or silent model and the gear
         * logic are advanced with the current gas, and speed and rpm are copied out. Once the car
         * reports shut down, the configured sources come back.
         */
        private void updateIndicators() {
            switch (indstate) {
                case 0:
                    if (!carMechanics.isShutDown()) {
                        indReference = new int[]{5, 6, 7};
                        nm.execute(pCrusc[0], pCrusc[1], cruscH, ma_xywh, h,
                                arrayPassiFirst[indReference[0]], arrayPassiSecond[indReference[1]],
                                arrayPassiThird[indReference[2]], indReference);
                        indstate = 1;
                    }
                    break;
                case 1:
                    if (sound) {
                        carMechanics.runCarSound(gas);
                    } else {
                        carMechanics.runCarNoSound();
                    }
                    carMechanics.marsh(gas);
                    getRpmVel();
                    if (carMechanics.isShutDown()) {
                        indReference = new int[]{p.getFirstIndicator(), p.getSecondIndicator(),
                                p.getThirdIndicator()};
                        nm.execute(pCrusc[0], pCrusc[1], cruscH, ma_xywh, h,
                                arrayPassiFirst[indReference[0]], arrayPassiSecond[indReference[1]],
                                arrayPassiThird[indReference[2]], indReference);
                        indstate = 0;
                    }
            }
        }

        private void assign_indic_6() {
            // Each needle has its own end angles, passed to perc_to_angle.
            indicatorAngles[0] = perc_to_angle(onIndicator(0, indReference[0], false), 131f, -132f);
            indicatorAngles[1] = perc_to_angle(onIndicator(1, indReference[1], false), 131f, -130.4f);
            indicatorAngles[2] = perc_to_angle(onIndicator(2, indReference[2], false), 161f, 199.5f);
        }

        // forDisplay: true gives the number to print, false the fraction for the needle
        private float onIndicator(int position, int value, boolean forDisplay) {
            // Source codes: 0 CPU, 1 RAM, 2 network, 3 battery temperature, 4 noise, 5 speed, 6
            // rpm, 7 consumption; any other code gives 0. Network and noise use the slot's own
            // smoothed value through position. Example: speed fraction 0.2 is printed as 60, while
            // rpm prints 0.
            switch (value) {
                case 0:
                    return (forDisplay ? (int) (fil_cpu_read_6 * 100) : fil_cpu_read_6);
                case 1:
                    return (forDisplay ? (int) (ram_read_6 * 100) : ram_read_6);
                case 2:
                    return (forDisplay ? vel : fil_net_6[position]);
                case 3:
                    return (forDisplay ? real_temperature : temperature_read_6);
                case 4:
                    return (forDisplay ? (int) (noise_read) : fil_noise_6[position]);
                case 5:
                    return (forDisplay ? (int) (k_mph * 300) : k_mph);
                case 6:
                    return (forDisplay ? 0 : k_rpm);
                case 7:
                    return (forDisplay ? (int) (litrat() * 20) : litrat());
            }
            return 0f;
        }

        private float litrat() {
            float consum;
            if (carMechanics.getMarsh() == 0) {
                return 0f;//se è in folle il consumo = 0
            }
            // Consumption grows linearly from 0.13 at rpm 0 to 1.0 at rpm 1. Example: k_rpm 0.5
            // gives 0.565, printed as 11 after the factor of 20.
            consum = k_rpm * 0.87f + 0.13f;
            return consum;
        }

        private void ram_battery_temp(long ora_attuale) {
            int battery_level;
            int scale;
            // time_mem_6 starts at 0, so the first frame reads at once and later frames every 2 s.
            if (ora_attuale - time_mem_6 > 2000) {
                // registerReceiver with a null receiver returns the last battery broadcast without
                // registering anything.
                Intent intent = context.registerReceiver(null, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                if (intent != null) {
                    battery_level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    charging_6 = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and the integer division
                    // drops the fraction. Example: 345 gives 34 degrees and a needle fraction of
                    // 0.34.
                    real_temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                } else {
                    // With no battery broadcast, charge and temperature read 0 and the scale 100
                    // avoids a zero divisor.
                    charging_6 = false;
                    scale = 100;
                    real_temperature = battery_level = 0;
                }

                ram_read_6 = ramUsage();
                battery_read_6 = battery_level / (float) scale;
                temperature_read_6 = real_temperature * 0.0100f;
                setfuelcolor();
                // Connection data is refreshed on the same 2 s cycle. The level or mobile type is
                // read only for the state the dashboard will draw.
                conn.refresh();
                wifiState = p.getConnectionStatus();
                if (wifiState == 1) {
                    wifipower_6 = conn.wifiLevel();
                }
                if (wifiState == 2) {
                    connType = conn.mobileType();
                }
                time_mem_6 = ora_attuale;
            }
        }

        /**
         * Time of the last refresh in ram_battery_temp.
         */
        private long time_mem_6;

        /**
         * Used share of memory as 1 minus available over total. Example: 1.5 GB free of 4 GB gives
         * 0.625; a missing ActivityManager gives 0.
         */
        private float ramUsage() {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            float ram;
            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
                ram = 1f - mi.availMem / (float) mi.totalMem;
                return ram;
            }
            return 0f;
        }

        private float perc_to_angle(float percentage, float angolo_min, float angolo_max) {
            // Linear map from fraction to angle. Example: 0.5 on the first needle gives 131 - 0.5
            // * 263 = -0.5 degrees; 0 gives the minimum angle and 1 the maximum.
            return angolo_min - percentage * (angolo_min - angolo_max);
        }

    }

}
