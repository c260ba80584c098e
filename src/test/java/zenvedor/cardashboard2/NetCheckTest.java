/*
 * Tests NetCheck against a local HttpServer that serves a command text and a PNG, then checks what
 * NetCheck stores and how the RateNew screen shows the result. setUp builds a 30×20 red PNG and
 * starts the server on a free loopback port, and tearDown stops it. fetch sets the command body,
 * starts NetCheck on the command URL, then waits for the server's answer and for TestSupport to
 * settle pending work, so the assertions see the parsed result.
 */
package zenvedor.cardashboard2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** NetCheck against a command server on this machine, and the rate prompt's picture variant. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NetCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The assertions read storeName, adCommand and ignore back from these preferences after
     * NetCheck runs.
     */
    private final SharedPreferences stored = app.getSharedPreferences((String) null, 0);
    private HttpServer server;
    /**
     * Counts answered command requests so fetch can tell when a new one was served; the handler
     * bumps it only after the body has been written.
     */
    private final AtomicInteger served = new AtomicInteger();
    private String command;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Bitmap picture = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, and url reads it back from the server's
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/command", exchange -> {
            byte[] body = command.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            served.incrementAndGet();
        });
        server.createContext("/ad.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Fetches the command text and waits until NetCheck has acted on it. */
    private void fetch(NetCheck netCheck, String text) throws Exception {
        command = text;
        int before = served.get();
        netCheck.execute(url("/command"));
        // Waits for the count to rise above its earlier value, then sleeps 300 ms and settles so
        // the work done after the response has time to finish.
        TestSupport.idleUntil(() -> served.get() > before);
        Thread.sleep(300);
        TestSupport.settle();
    }

    @Test
    public void commandTextSetsStoreAdCommandStatoAndLoadsThePicture() throws Exception {
        NetCheck netCheck = NetCheck.getInstance(app);
        // This app's own records (commandId1, commandId2) come after the shared ones and win.
        fetch(netCheck, "UNIF 7 " + url("/other.png") + " com.example.other 10 10 Others fine allapps 0 "
                + "cardashboard2 1 " + url("/ad.png") + " com.example.ad 300 200 Zen&amp;Co Apps fine cardashboard2apps 3");
        // The stored name has the &amp; entity turned into & and keeps a trailing space; adCommand
        // takes 3, the last number of this app's second record, and stato takes 1, the number
        // after cardashboard2.
        assertEquals("Zen&Co Apps ", stored.getString("storeName", null));
        assertEquals(3, stored.getInt("adCommand", -1));
        assertEquals(1, netCheck.getStato());
        assertEquals("com.example.ad", netCheck.getAdPackage());
        // The picture is fetched from /ad.png on its own, so RateNew is opened only once
        // isPicReady holds.
        TestSupport.idleUntil(netCheck::isPicReady);

        RateNew rate = Robolectric.buildActivity(RateNew.class).setup().get();
        assertEquals("Have a look at our last effort", ((TextView) rate.findViewById(R.id.textRate)).getText().toString());
        boolean pictureShown = false;
        for (android.view.View view : TestSupport.views(rate.findViewById(R.id.ratenew_layout))) {
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) pictureShown = true;
        }
        assertTrue(pictureShown);
        // Clicking Check it! opens the market page for the advertised package, sets result code 20
        // and moves stato to 3.
        TestSupport.clickText(rate, "Check it!");
        assertEquals("market://details?id=com.example.ad", shadowOf(rate).getNextStartedActivity().getDataString());
        assertEquals(20, shadowOf(rate).getResultCode());
        assertEquals(3, netCheck.getStato());

        // The answer holds while the control number stays; a new one clears it.
        fetch(netCheck, "cardashboard2 1 " + url("/ad.png") + " com.example.ad 300 200 Zen fine");
        // Sending control number 1 again leaves stato at the 3 set by the click; with 4 stato
        // becomes 4 and the stored ignore flag reads false.
        assertEquals(3, netCheck.getStato());
        fetch(netCheck, "cardashboard2 4 " + url("/ad.png") + " com.example.ad 300 200 Zen fine");
        assertEquals(4, netCheck.getStato());
        assertFalse(stored.getBoolean("ignore", true));
    }

    @Test
    public void anAddressThatDoesNotAnswerChangesNothing() throws Exception {
        int closedPort;
        // Opening and closing a socket yields a loopback port with nothing listening on it, so the
        // request fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        NetCheck netCheck = NetCheck.getInstance(app);
        netCheck.execute("http://127.0.0.1:" + closedPort + "/command");
        Thread.sleep(500);
        TestSupport.settle();
        // After the failed request stato keeps its starting value of 10, and nothing is stored or
        // loaded.
        assertEquals(10, netCheck.getStato());
        assertFalse(stored.contains("storeName"));
        assertFalse(stored.contains("adCommand"));
        assertFalse(netCheck.isPicReady());
    }
}
