/*
 * Checks ImageUtils.cachePublicImageRetry against a local HTTP server that counts every request.
 * On the first fetch the file is written at the path generatePublicLocalPath gives, and a repeat
 * call reuses that file. A 404 throws NotFoundException after one request and leaves no file
 * behind. Each test gets a fresh server on a free port, a Wi-Fi network and an images folder in
 * the cache directory. The hit counter starts at zero for every test, because JUnit creates a new
 * instance of the class for each test.
 */
package sharp.jp.android.makersiteappli.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import sharp.jp.android.makersiteappli.exception.NotFoundException;
import sharp.jp.android.makersiteappli.models.ItemImage;

/** The image cache that every downloader rests on: download once, reuse, and a missing image. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    /**
     * Four arbitrary bytes; the cached file is compared with them byte for byte.
     */
    private static final byte[] IMAGE = {1, 2, 3, 4};
    /**
     * Counts every request, whether found or not; the tests read it to prove how many downloads
     * took place.
     */
    private final AtomicInteger mHits = new AtomicInteger();
    private HttpServer mServer;
    private Context mContext;
    private String mFolder;

    @Before
    public void setUp() throws Exception {
        // Port 0 picks a free port, which is read back through getAddress when the URLs are built;
        // a backlog of 0 uses the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mHits.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/img.png");
            // Only /img.png is found; any other path gets 404 and, because the length is -1, no
            // body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? IMAGE.length : -1);
            // The body stream is closed even after a 404, because closing it ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(IMAGE);
                }
            }
        });
        mServer.start();

        mContext = ApplicationProvider.getApplicationContext();
        // a phone (not FP) on Wi-Fi
        shadowOf(mContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        ConnectivityManager cm = mContext.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network Wi-Fi capabilities, so any connectivity check in the code under
        // test sees Wi-Fi.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        File folder = new File(mContext.getCacheDir(), "images");
        folder.mkdirs();
        mFolder = folder.getPath();
    }

    @After
    public void tearDown() {
        // stop(0) closes at once without waiting for open exchanges, which frees the port before
        // the next test.
        mServer.stop(0);
    }

    /**
     * Each call builds a new ItemImage with the same id and date, and only the URL path differs.
     * The path assertions therefore rely on equal content giving an equal cache path.
     */
    private ItemImage image(String path) {
        return new ItemImage("7", "2024-01-01 00:00:00",
                "http://127.0.0.1:" + mServer.getAddress().getPort() + path);
    }

    @Test
    public void downloadsOnceThenReusesTheCachedFile() throws Exception {
        // On the first call the server is hit and the file written; the path returned must equal
        // the one generatePublicLocalPath gives for the same image.
        String path = ImageUtils.cachePublicImageRetry(mContext, image("/img.png"), mFolder);
        assertEquals(ImageUtils.generatePublicLocalPath(mContext, image("/img.png"), mFolder), path);
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(path).toPath()));

        assertEquals(path, ImageUtils.cachePublicImageRetry(mContext, image("/img.png"), mFolder));
        // One hit across two calls proves that the second result came from the cached file.
        assertEquals(1, mHits.get());
    }

    @Test
    public void missingImageIsNotFoundAndNotRetried() {
        assertThrows(NotFoundException.class,
                () -> ImageUtils.cachePublicImageRetry(mContext, image("/none.png"), mFolder));
        // A single hit shows that a 404 ends the call at once instead of being tried again.
        assertEquals(1, mHits.get());
        // No partial or empty file is left at the cache path the image would have had.
        assertFalse(new File(ImageUtils.generatePublicLocalPath(mContext, image("/none.png"), mFolder)).exists());
    }
}
