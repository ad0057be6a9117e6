package com.ixvilio.kuaikan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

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
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String entry = "[\"" + server.url() + "\",220,0]";
		getSharedPreferences("umeng_param_config", 0).edit().putString("config", entry)
				.putString("classify", entry).putString("blacklist", entry).commit();
		super.onCreate();
	}
}
