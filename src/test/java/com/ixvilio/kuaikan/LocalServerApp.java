package com.ixvilio.kuaikan;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import bookserver.BookServer;

/**
 * The application of every test and run: starts the book server stand-in on a free loopback port
 * and points the three config URLs at it before MainApplication reads them. Each start gets a fresh
 * copy of the shipped data file, which a test may edit through {@link #data}.
 */
public class LocalServerApp extends MainApplication {
	public static BookServer server = null;
	public static File data = null;

	@Override
	public void onCreate() {
		try {
			if (data == null) {
				data = File.createTempFile("books", ".json");
				data.deleteOnExit();
			}
			Files.copy(Paths.get("stubs/bookserver/books.json"), data.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			if (server == null) {
				server = BookServer.start(0, data);
			} else {
				dropSingletons();
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		String entry = "[\"" + server.url() + "\",220,0]";
		getSharedPreferences("umeng_param_config", 0).edit().putString("config", entry)
				.putString("classify", entry).putString("blacklist", entry).commit();
		super.onCreate();
	}

	/**
	 * Robolectric keeps static fields from one test to the next: drops the app's singletons (static
	 * fields of their own class), so that each test starts with a fresh database, cache and config.
	 */
	private static void dropSingletons() throws IOException, ReflectiveOperationException {
		Path root = Paths.get("target/classes");
		try (Stream<Path> files = Files.walk(root.resolve("com/ixvilio"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = root.relativize(file).toString();
				if (!name.endsWith(".class")) {
					continue;
				}
				Class<?> cls = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'),
						false, LocalServerApp.class.getClassLoader());
				for (Field field : cls.getDeclaredFields()) {
					if (field.getType() == cls && Modifier.isStatic(field.getModifiers())
							&& !Modifier.isFinal(field.getModifiers())) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}
}
