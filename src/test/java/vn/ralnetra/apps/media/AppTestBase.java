package vn.ralnetra.apps.media;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServiceStandIn;

/**
 * Runs the app on Robolectric with its requests answered by the service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startService() {
        // nineoldandroids keeps running animators in a static list: those of an earlier test stall it.
        ValueAnimator.clearAllAnimations();
        // Runs before every test, so a test that called serviceDown() is answered again only after
        // it calls startService() itself.
        ServiceStandIn.start();
    }

    /**
     * Runs the main looper, step by step of the given app time, until done holds; fails after twenty
     * seconds of real time.
     */
    static void waitFor(Duration step, BooleanSupplier done) {
        // Bounded by real time because done may wait on network threads that run outside the
        // looper.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives background threads, such as those reading HTTP answers, time to post their
                // results to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // With a zero step only tasks already due run; a positive step also moves the clock so
            // delayed tasks fire.
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    static void waitFor(BooleanSupplier done) {
        waitFor(Duration.ZERO, done);
    }

    /**
     * Points the app's requests at a closed port, so that none is answered until startService().
     */
    static void serviceDown() {
        // Port 0 picks a free port. The socket closes at the end of the try, leaving that port
        // with nothing listening, so the requests are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
