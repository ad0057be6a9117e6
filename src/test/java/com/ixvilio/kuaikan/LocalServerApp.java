package com.ixvilio.kuaikan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import bookserver.BookServer;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application of every test and run: starts the book server stand-in on a free loopback port
 * and points the three config URLs at it before MainApplication reads them. Each start gets a fresh
 * copy of the shipped data file, which a test may edit through {@link #data()}.
 */
public class LocalServerApp extends MainApplication {
	public static BookServer server = null;
	public static File data = null;

	@Override
	public void onCreate() {
		try {
			// Dropped before super.onCreate, so the app builds its singletons anew for this start.
			dropSingletons();
			// The temp file is made once per JVM and reused, so a server restarted on it keeps
			// reading the same path.
			if (data == null) {
				data = File.createTempFile("books", ".json");
				data.deleteOnExit();
			}
			// Each start restores the shipped data, undoing what an earlier test edited.
			Files.copy(Paths.get("stubs/bookserver/books.json"), data.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			if (server == null) {
				// Port 0 takes any free port; the server then lives on across tests.
				server = BookServer.start(0, data);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Written before super.onCreate, since MainApplication reads these entries there.
		String entry = "[\"" + configUrl() + "\",220,0]";
		getSharedPreferences("umeng_param_config", 0).edit().putString("config", entry)
				.putString("classify", entry).putString("blacklist", entry).commit();
		super.onCreate();
	}

	/** The base URL of the three config entries. */
	String configUrl() {
		return server.url();
	}

	/**
	 * Each test is a fresh start of the app, but the tests share one JVM: the app's singletons
	 * (static fields of their own class) and the online parameters an earlier test handed in go.
	 */
	private static void dropSingletons() throws IOException {
		MobclickAgent.setOnlineParams(null);
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = root.relativize(file).toString();
				// Only the app's own classes; others keep their state.
				if (!name.startsWith("com/ixvilio/") || !name.endsWith(".class")) {
					continue;
				}
				try {
					// Loaded without initializing, so no static initializer runs just for this.
					Class<?> cls = Class.forName(name.replace(".class", "").replace('/', '.'), false,
							LocalServerApp.class.getClassLoader());
					for (Field field : cls.getDeclaredFields()) {
						int mod = field.getModifiers();
						// Final fields cannot be set; only fields of the class's own type are
						// treated as singletons.
						if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
							field.setAccessible(true);
							field.set(null, null);
						}
					}
				} catch (ReflectiveOperationException | LinkageError e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The server's data, as its next reply reads it. */
	static JSONObject data() throws IOException, JSONException {
		// Read anew on each call: an edit takes effect only after it is written back with
		// data(json).
		return new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
	}

	static void data(JSONObject json) throws IOException {
		Files.write(data.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Sets a book's chapter count on the server. */
	static void chapters(int id, int count) throws IOException, JSONException {
		JSONObject json = data();
		JSONArray books = json.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			// Every book with that id is changed; an unknown id leaves the data as it was.
			if (books.getJSONObject(i).getInt("resourceid") == id) {
				books.getJSONObject(i).put("serialnum", count);
			}
		}
		data(json);
	}
}
