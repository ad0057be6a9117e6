/*
 * Checks that ImageLoader keeps the latest image when a view's URL changes while an earlier
 * download is still running. A local server sends PNGs one pixel high, and their width tells which
 * URL they came from. The /old.png reply is held on a latch until the test releases it. The test
 * runs Robolectric's main looper by hand, polling with short sleeps, until the newer image shows
 * and again until the shared pool goes idle.
 */
package com.ixvilio.libs.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvilio.libs.util.ContextUtil;
import com.ixvilio.libs.util.DirectoryUtil;
import com.ixvilio.libs.util.ThreadPoolUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ImageLoaderTest {
	/**
	 * A recycled row's view is bound to /old.png (3 px wide, held back by the server) and then to
	 * /new.png (5 px wide); the late /old.png result must not replace the newer image.
	 */
	@Test
	public void reboundViewKeepsTheNewerImage() throws Exception {
		// Keeps the /old.png handler waiting until the test counts this down, so that reply
		// arrives after the /new.png one.
		final CountDownLatch releaseOld = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				boolean old = exchange.getRequestURI().getPath().equals("/old.png");
				if (old) {
					try {
						releaseOld.await();
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(old ? 3 : 5, 1, BufferedImage.TYPE_INT_RGB), "png", png);
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
				exchange.close();
			}
		});
		// The default executor runs requests one at a time on the server's own thread, so without
		// a pool /new.png would queue behind the held /old.png reply.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			ContextUtil.setAppContext(RuntimeEnvironment.getApplication());
			DirectoryUtil.initInstance("libs-test");
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ImageView view = new ImageView(RuntimeEnvironment.getApplication());

			ImageLoader.getInstance().loadImage(base + "/old.png", view);
			ImageLoader.getInstance().loadImage(base + "/new.png", view);
			// Each pass runs pending main-looper tasks and then sleeps 10 ms, so 500 passes allow
			// about five seconds before the assertion below fails.
			for (int i = 0; i < 500 && shownWidth(view) != 5; i++) {
				idle();
			}
			assertEquals(5, shownWidth(view));

			releaseOld.countDown();
			ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolUtil.getThreadPool();
			// An active count of 0 after the release is taken to mean the /old.png load has
			// finished.
			for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
				idle();
			}
			// One more pass runs anything the finished task posted to the main looper, so the
			// check below sees its effect.
			idle();
			assertEquals(5, shownWidth(view));
		} finally {
			server.stop(0);
		}
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	private static int shownWidth(ImageView view) {
		// -1 means no bitmap is shown, and it can never equal either served width, 3 or 5.
		return view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
