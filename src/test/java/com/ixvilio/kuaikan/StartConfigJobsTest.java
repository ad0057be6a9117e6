/*
 * Checks what happens at app start: reply caching, the database, the update service, the single
 * home-screen shortcut, and the welcome screen's wait for a root URL. It then follows remote
 * config revisions, the channel blacklist, migration of an older shelf index, and the merging of
 * an older cache folder. Online parameters are handed to the app through
 * MobclickAgent.setOnlineParams, each call carrying a higher revision from the shared counter. A
 * change to the server's config only takes effect after a revision the app refetches on. Nested
 * Application subclasses prepare files or package meta-data before the app's own onCreate runs,
 * and tests select them through @Config.
 */
package com.ixvilio.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;

import com.ixvilio.kuaikan.config.BlacklistManager;
import com.ixvilio.kuaikan.config.RemoteConfig;
import com.ixvilio.kuaikan.config.VersionedUrl;
import com.ixvilio.kuaikan.data.BookListTable;
import com.ixvilio.kuaikan.data.BookShelfTable;
import com.ixvilio.kuaikan.download.BookUpdateService;
import com.ixvilio.kuaikan.framework.MainActivity;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.libs.util.DirectoryUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Jobs 1-5: start-up, remote config, channel blacklist, old-version migration, folder merge. */
@RunWith(RobolectricTestRunner.class)
public class StartConfigJobsTest {
	/**
	 * Raised by one in each onlineParams call before use, so every call hands over a higher
	 * revision than the last.
	 */
	private static int revision = 0;

	@Test
	public void startCachesRepliesOpensDatabaseStartsUpdatesAndSendsShortcutOnce() {
		AppHost host = new AppHost().launch();

		assertEquals("MainActivity", host.top().getClass().getSimpleName());
		RemoteConfig config = RemoteConfig.getInstance();
		// The config, classify and blacklist replies are each cached under their own URL.
		assertNotNull(BookListTable.getInstance().getCachedData(config.getConfigUrl()));
		assertNotNull(BookListTable.getInstance().getCachedData(config.getClassifyUrl()));
		assertNotNull(BookListTable.getInstance().getCachedData(config.getBlacklistUrl()));
		assertEquals(LocalServerApp.server.url(), BlacklistManager.getInstance().getRootUrl());
		assertTrue(host.app().getDatabasePath("book.db").exists());
		assertNotNull(host.service(BookUpdateService.class));
		// One shortcut broadcast is sent, and the preference records that it was sent.
		assertEquals(1, shortcuts(host));
		assertEquals(1, AppPreferences.getInstance().getInt("install_shortcut"));

		AppHost again = new AppHost().launch();
		assertEquals("MainActivity", again.top().getClass().getSimpleName());
		// A second launch sends no further shortcut broadcast, so the count stays 1.
		assertEquals(1, shortcuts(again));
	}

	/**
	 * Counts the install-shortcut broadcasts the app has sent, and checks that each carries the
	 * app's display name.
	 */
	private static int shortcuts(AppHost host) {
		int n = 0;
		for (Intent sent : shadowOf(host.app()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				assertEquals("快看免费小说", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
				n++;
			}
		}
		return n;
	}

	/** A start whose config server does not answer: the root URL stays unknown. */
	public static class NoConfigApp extends LocalServerApp {
		@Override
		String configUrl() {
			// Points config at loopback port 1, where the test runs no server, so the root URL
			// never arrives.
			return "http://127.0.0.1:1";
		}
	}

	@Test
	@Config(application = NoConfigApp.class)
	public void welcomeWaitsForTheRootUrlWithoutHoldingTheMainThread() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		long start = System.nanoTime();
		// 300 ms of looper time must pass in under 1.5 s of wall time (1500000000 ns), which shows
		// the wait does not block the main thread.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(300));
		assertTrue(System.nanoTime() - start < 1500000000L);

		Intent next = null;
		// Up to 100 rounds of 100 ms looper time plus 50 ms of real sleep let background threads
		// move on until MainActivity is started.
		for (int i = 0; i < 100 && next == null; i++) {
			ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void onlineConfigOfHigherRevisionStoresUrlsAndRefetches() throws Exception {
		AppHost host = new AppHost().launch();
		String url = LocalServerApp.server.url();
		SharedPreferences prefs = host.app().getSharedPreferences("umeng_param_config", 0);

		// The first revision over the stored 0 is only stored
		onlineParams(host, 221);
		// The first revision above the stored 0 is only saved, and nothing is fetched for version
		// 221.
		assertEquals(221, new VersionedUrl(new JSONArray(prefs.getString("config", null))).version);
		assertNull(BookListTable.getInstance().getCachedData(url + "/get_config_api.php?version=221"));

		onlineParams(host, 222);
		assertEquals(222, new VersionedUrl(new JSONArray(prefs.getString("classify", null))).version);
		assertEquals(revision, new VersionedUrl(new JSONArray(prefs.getString("blacklist", null))).revision);
		// Revision 222 refetches config and classify with the version in their URLs, while the
		// blacklist is left alone for this channel.
		assertNotNull(BookListTable.getInstance().getCachedData(url + "/get_config_api.php?version=222"));
		assertNotNull(BookListTable.getInstance().getCachedData(url + "/get_classify_api.php?version=222"));
		// The blacklist is refetched only for a blacklisted channel
		assertNull(BookListTable.getInstance().getCachedData(url + "/get_blacklist_api.php?version=222"));

		// A classify reply that does not parse is not stored
		JSONObject data = LocalServerApp.data();
		// An array of numbers under channels makes the classify reply fail to parse, so only the
		// config reply is cached for 223.
		data.put("channels", new JSONObject().put("boychannel", new JSONArray().put(1)));
		LocalServerApp.data(data);
		onlineParams(host, 223);
		assertNotNull(BookListTable.getInstance().getCachedData(url + "/get_config_api.php?version=223"));
		assertNull(BookListTable.getInstance().getCachedData(url + "/get_classify_api.php?version=223"));
	}

	/** Hands the app online parameters of the next revision that point at the book server. */
	static void onlineParams(AppHost host, int version) throws Exception {
		// Each entry is [server URL, version, revision], and the same entry is used for config,
		// classify and blacklist.
		JSONArray entry = new JSONArray().put(LocalServerApp.server.url()).put(version).put(++revision);
		JSONObject param = new JSONObject().put("config", entry).put("classify", entry)
				.put("blacklist", entry);
		MobclickAgent.setOnlineParams(new JSONObject().put("ONLINE_PARAM_URL", param.toString()));
		host.settle();
	}

	/** Changes the server's config and lets the app refetch it through two online-config revisions. */
	static void serverConfig(AppHost host, String key, Object value) throws Exception {
		JSONObject data = LocalServerApp.data();
		data.getJSONObject("config").put(key, value);
		LocalServerApp.data(data);
		// Two calls are needed: going by the revision test above, the first only stores, and the
		// second triggers the refetch of the changed config.
		onlineParams(host, 220);
		onlineParams(host, 220);
	}

	@Test
	public void blacklistEnabledForThisChannelHidesBlacklistedBooks() throws Exception {
		AppHost host = new AppHost().launch();
		host.click("书城").click("分类").click("言情");
		assertTrue(host.describe().contains("月下听风"));
		host.key(KeyEvent.KEYCODE_BACK);

		serverConfig(host, "BLACK_LIST_CHANNEL_ID", new JSONArray().put("kuaikan"));
		// Listing this channel is not enough on its own; the blacklist only applies once
		// ENABLE_BLACK_LIST is also set.
		assertFalse(BlacklistManager.getInstance().isBlacklisted());
		serverConfig(host, "ENABLE_BLACK_LIST", 1);
		assertTrue(BlacklistManager.getInstance().isBlacklisted());
		host.click("言情");
		// Finding another book of the category confirms that the list has loaded before the hidden
		// book is checked for.
		host.find("微光里的你");
		assertFalse(host.describe().contains("月下听风"));
	}

	/** An earlier version of the app left its shelf index in the files folder, its last line unended. */
	public static class OldVersionApp extends LocalServerApp {
		@Override
		public void onCreate() {
			// The index is written before super.onCreate so the app's start-up finds it; its two
			// JSON lines end without a final newline.
			File dir = new File(getFilesDir(), ".ixvilioBook");
			dir.mkdirs();
			try {
				Files.write(new File(dir, "book.index").toPath(), ("{\"mId\":\"8\",\"mName\":\"星海归途\","
						+ "\"mAuthor\":\"佚名\"}\n{\"mId\":\"7\",\"mName\":\"青云志异\",\"mAuthor\":\"林听雨\"}")
						.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	@Test
	@Config(application = OldVersionApp.class)
	public void oldShelfIndexBecomesShelfBooksAndGoes() {
		AppHost host = new AppHost().launch();
		host.click("书架");

		host.find("青云志异");
		// The test expects 青云志异 to appear as shelf book 1001, no shelf book 1003, and the old
		// index file to be deleted after migration.
		assertNotNull(BookShelfTable.getInstance().getBook("1001"));
		assertNull(BookShelfTable.getInstance().getBook("1003"));
		assertFalse(new File(host.app().getFilesDir(), ".ixvilioBook/book.index").exists());
	}

	/** A 360助手 build that finds the older cache folder next to the current one. */
	public static class Channel360App extends LocalServerApp {
		@Override
		public void onCreate() {
			// The channel meta-data and the two sibling folders on external storage are set up
			// before super.onCreate, so start-up sees both.
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
					.applicationInfo.metaData.putString("UMENG_CHANNEL", "360助手");
			File sd = Environment.getExternalStorageDirectory();
			for (String path : new String[] { "快看小说/book/1001/1", "快看小说/images/a", "kuaikan/book/1003/1",
					"kuaikan/images/b" }) {
				File file = new File(sd, path);
				file.getParentFile().mkdirs();
				try {
					Files.write(file.toPath(), path.getBytes(StandardCharsets.UTF_8));
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			super.onCreate();
		}
	}

	@Test
	@Config(application = Channel360App.class)
	public void channel360MergesTheOldCacheFolderIntoTheCurrentOne() {
		new AppHost().launch();

		File root = DirectoryUtil.getInstance().getCurrentRootDir();
		// The merged result lives under kuaikan and holds the files of both folders, and the 快看小说
		// folder is removed.
		assertEquals("kuaikan", root.getName());
		for (String path : new String[] { "book/1001/1", "images/a", "book/1003/1", "images/b" }) {
			assertTrue(path, new File(root, path).exists());
		}
		assertFalse(new File(root.getParentFile(), "快看小说").exists());
	}
}
