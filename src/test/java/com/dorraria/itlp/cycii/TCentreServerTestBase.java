package com.dorraria.itlp.cycii;

import com.dorraria.itlp.cycii.business.server.TCyCenterSever;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import centreserver.CentreServer;

/**
 * Starts the centre-server stand-in on a free 127.0.0.1 port, with the test class's data file,
 * and points the app's setting at it before Robolectric creates TApplication.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TCentreServerTestBase {
	protected static CentreServer FServer;

	protected static void startServer(String aData) throws Exception {
		File mFile = File.createTempFile("centre", ".json");
		mFile.deleteOnExit();
		Files.write(mFile.toPath(), aData.getBytes(StandardCharsets.UTF_8));
		FServer = CentreServer.start("127.0.0.1", 0, mFile);
		System.setProperty(TCyCenterSever.cServerUrlProperty, FServer.url());
	}

	/** An empty data file; a class that needs its own hides this with a method of the same name. */
	@BeforeClass
	public static void startDefaultServer() throws Exception {
		startServer("{}");
	}

	@AfterClass
	public static void stopServer() {
		FServer.stop();
		System.clearProperty(TCyCenterSever.cServerUrlProperty);
	}

	/**
	 * Lets the screens' background work that is still running come back while this test's
	 * application is up, rather than in the next test's.
	 */
	@After
	public void drainBackgroundWork() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until the screens' background work has come back to it. */
	protected static void waitFor(BooleanSupplier aDone) throws InterruptedException {
		long mEnd = System.currentTimeMillis() + 20000;
		while (!aDone.getAsBoolean()) {
			if (System.currentTimeMillis() > mEnd)
				throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}
}
