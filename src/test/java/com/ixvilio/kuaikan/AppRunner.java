package com.ixvilio.kuaikan;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The run command's launcher (not a test): starts the app from WelcomeActivity with the book server
 * stand-in, performs the steps given as arguments and after each prints the screen and saves a
 * screenshot under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
	private static final String STEPS = "kuaikan.run.steps";

	public static void main(String[] args) {
		System.setProperty(STEPS, String.join("\n", args));
		Result result = JUnitCore.runClasses(AppRunner.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppHost host = new AppHost().launch();
		show(host, 0, "start");
		String steps = System.getProperty(STEPS, "");
		int n = 0;
		for (String step : steps.split("\n")) {
			if (!step.isEmpty()) {
				host.step(step);
				show(host, ++n, step);
			}
		}
		LocalServerApp.server.stop();
	}

	private static void show(AppHost host, int n, String step) throws Exception {
		File png = new File("target/run/step-" + n + ".png");
		host.screenshot(png);
		System.out.println("== step " + n + ": " + step + "\n" + host.describe() + "screenshot: "
				+ png.getPath() + "\n");
	}
}
