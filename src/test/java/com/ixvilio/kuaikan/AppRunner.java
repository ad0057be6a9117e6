package com.ixvilio.kuaikan;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

/**
 * The run command's launcher (not a test): starts the app from WelcomeActivity with the book server
 * stand-in, performs the steps given as arguments and after each prints the screen and saves a
 * screenshot under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	private static final String STEPS = "kuaikan.run.steps";

	public static void main(String[] args) {
		// JUnitCore passes no arguments to the test, so the steps go through a system property,
		// one step per line.
		System.setProperty(STEPS, String.join("\n", args));
		Result result = JUnitCore.runClasses(AppRunner.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit code is 1 if the start or any step failed, so a caller can tell from the status
		// alone.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The device has a mounted SD card with 1 GB free
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's StatFs blocks are 4096 bytes: 262144 free blocks make 1 GB, and 524288 in
		// all make 2 GB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 524288, 262144, 262144);
		AppHost host = new AppHost().launch();
		show(host, 0, "start");
		String steps = System.getProperty(STEPS, "");
		int n = 0;
		for (String step : steps.split("\n")) {
			// An empty property splits into one empty string, so with no arguments only the start
			// screen is shown.
			if (!step.isEmpty()) {
				host.step(step);
				show(host, ++n, step);
			}
		}
		LocalServerApp.server.stop();
	}

	private static int standInLines = 0;

	private static void show(AppHost host, int n, String step) throws Exception {
		File png = new File("target/run/step-" + n + ".png");
		host.screenshot(png);
		System.out.println("== step " + n + ": " + step + "\n" + host.describe());
		// What the share and feedback stand-ins were asked to show
		List<ShadowLog.LogItem> lines = ShadowLog.getLogsForTag("UmengStandIn");
		for (; standInLines < lines.size(); standInLines++) {
			System.out.println("stand-in: " + lines.get(standInLines).msg);
		}
		System.out.println("screenshot: " + png.getPath() + "\n");
	}
}
