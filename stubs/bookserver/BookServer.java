/*
 * Stand-in for the app's book server: a small HTTP server on 127.0.0.1 that answers the requests the
 * app sends (config, classify, blacklist and the /ajax calls: lists, search, hot words, book detail,
 * chapter text, catalog, sources, covers). Every reply is computed from the data file (books.json)
 * and the request's parameters; the file is read again on every request.
 */
package bookserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BookServer {

	/** Books per list page (the app's page size) */
	private static final int LIST_PAGE = 20;
	/** Chapters per catalog page */
	private static final int CATALOG_PAGE = 10;

	private final HttpServer server;
	private final File dataFile;

	private BookServer(HttpServer server, File dataFile) {
		this.server = server;
		this.dataFile = dataFile;
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port) */
	public static BookServer start(int port, File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final BookServer bookServer = new BookServer(server, dataFile);
		server.createContext("/", bookServer::handle);
		server.start();
		return bookServer;
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** args: port, data file; runs until killed */
	public static void main(String[] args) throws IOException {
		BookServer bookServer = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("[bookserver] listening on " + bookServer.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String type = "application/json; charset=utf-8";
		byte[] body;
		int status = 200;
		try {
			Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
			JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			if (path.endsWith(".png") || path.endsWith("/pic")) {
				type = "image/png";
				// /cover/<id>.png and /pic?picurl=.../cover/<id>.png give the book's cover, any other png the QR image
				String name = path.endsWith("/pic") ? q.get("picurl") : path;
				int slash = name == null ? -1 : name.lastIndexOf("/cover/");
				body = slash < 0 ? png(84, 84, -1) : png(90, 120, Integer.parseInt(name.substring(slash + 7, name.length() - 4)));
			} else {
				body = reply(data, path, q).toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}

		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = accept != null && accept.contains("gzip");
		if (gzip) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream out = new GZIPOutputStream(zipped);
			out.write(body);
			out.close();
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		System.out.println("[bookserver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ " -> " + status + ", " + body.length + " bytes" + (gzip ? " gzip" : ""));
	}

	/** The JSON reply of a config, classify, blacklist or /ajax request */
	private JSONObject reply(JSONObject data, String path, Map<String, String> q) throws JSONException {
		String root = url();
		if (path.endsWith("/get_config_api.php")) {
			// Paths in the file's config become URLs on this server
			JSONObject config = data.getJSONObject("config");
			JSONObject reply = new JSONObject();
			for (Iterator<String> keys = config.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = config.get(key);
				reply.put(key, value instanceof String && ((String) value).startsWith("/") ? root + value : value);
			}
			return reply.put("HTTP_URL_ROOT", root);
		}
		if (path.endsWith("/get_classify_api.php")) {
			return data.getJSONObject("channels");
		}
		if (path.endsWith("/get_blacklist_api.php")) {
			JSONArray ids = data.getJSONArray("blacklist");
			JSONArray list = new JSONArray();
			for (int i = 0; i < ids.length(); i++) {
				list.put(ids.getString(i));
			}
			return new JSONObject().put("book_list", list);
		}

		String m = path.endsWith("/ajax") ? q.get("m") : null;
		JSONObject book = q.containsKey("resourceid") ? findBook(data, q.get("resourceid")) : null;
		JSONArray rows = new JSONArray();
		if ("list_book".equals(m)) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray books = data.getJSONArray("books");
			String keyword = q.get("resourcename");
			if (keyword != null) {
				// Search: name or author contains the keyword, ignoring case
				keyword = keyword.toLowerCase();
				for (int i = 0; i < books.length() && keyword.length() > 0; i++) {
					JSONObject b = books.getJSONObject(i);
					if (b.getString("resourcename").toLowerCase().contains(keyword)
							|| b.getString("author").toLowerCase().contains(keyword)) {
						found.add(b);
					}
				}
			} else {
				JSONArray ids = data.getJSONObject("groups").optJSONArray(String.valueOf(q.get("groupid")));
				for (int i = 0; ids != null && i < ids.length(); i++) {
					JSONObject b = findBook(data, ids.getString(i));
					if (b != null) found.add(b);
				}
			}
			int first = (page(q) - 1) * LIST_PAGE;
			for (int i = first; i < found.size() && i < first + LIST_PAGE; i++) {
				rows.put(bookRow(data, found.get(i)));
			}
			return new JSONObject().put("datanum", found.size()).put("rows", rows);
		}
		if ("list_hotword".equals(m)) {
			JSONArray words = data.getJSONArray("hotwords");
			for (int i = 0; i < words.length(); i++) {
				rows.put(new JSONObject().put("name", words.getString(i)));
			}
			return new JSONObject().put("datanum", words.length()).put("rows", rows);
		}
		if ("show_bookcatalog".equals(m)) {
			// Book detail in rows[0][0]
			if (book != null) rows.put(new JSONArray().put(bookRow(data, book)));
			return new JSONObject().put("rows", rows);
		}
		if ("show_bookdetail".equals(m)) {
			// Chapter text from the source named in serialurl, else the book's first source
			int serialId = Integer.parseInt(q.get("serialid"));
			if (book != null && serialId >= 1 && serialId <= book.getInt("serialnum")) {
				String source = sourceKey(book, q.get("serialurl"));
				JSONObject chapter = new JSONObject()
						.put("serialid", serialId)
						.put("serialname", chapterName(data, book, serialId))
						.put("serialcontent", chapterText(data, book, serialId, source))
						.put("serialurl", serialUrl(source, book, serialId))
						.put("sitename", data.getJSONObject("sources").getString(source));
				rows.put(new JSONArray().put(chapter));
			}
			return new JSONObject().put("resourceid", q.get("resourceid")).put("rows", rows);
		}
		if ("list_charpter".equals(m)) {
			int count = book == null ? 0 : book.getInt("serialnum");
			int page = page(q);
			boolean desc = "desc".equals(q.get("sort"));
			for (int i = (page - 1) * CATALOG_PAGE; i < count && i < page * CATALOG_PAGE; i++) {
				int serialId = desc ? count - i : i + 1;
				rows.put(new JSONObject().put("serialid", serialId).put("serialname", chapterName(data, book, serialId)));
			}
			return new JSONObject().put("page_No", String.valueOf(page))
					.put("page_count", (count + CATALOG_PAGE - 1) / CATALOG_PAGE).put("rows", rows);
		}
		if ("list_detail_source".equals(m)) {
			int serialId = Integer.parseInt(q.get("serialid"));
			JSONArray sources = book == null ? new JSONArray() : book.getJSONArray("sources");
			for (int i = 0; i < sources.length(); i++) {
				rows.put(new JSONObject()
						.put("sitename", data.getJSONObject("sources").getString(sources.getString(i)))
						.put("serialurl", serialUrl(sources.getString(i), book, serialId)));
			}
			return new JSONObject().put("resourceid", q.get("resourceid")).put("serialid", serialId).put("rows", rows);
		}
		return new JSONObject().put("datanum", 0).put("rows", rows);
	}

	/** A list row, which also carries every key of the book detail */
	private JSONObject bookRow(JSONObject data, JSONObject book) throws JSONException {
		String root = url();
		String id = book.getString("resourceid");
		int count = book.getInt("serialnum");
		String source = book.getJSONArray("sources").getString(0);
		return new JSONObject()
				.put("resourceid", id)
				.put("resourcename", book.getString("resourcename"))
				.put("author", book.getString("author"))
				.put("isfinish", book.getInt("isfinish"))
				.put("picurl", root + "/pic?picurl=" + root + "/cover/" + id + ".png")
				.put("serialid", 1)
				.put("serialname", chapterName(data, book, 1))
				.put("serialurl", serialUrl(source, book, 1))
				.put("lastserialid", count)
				.put("lastserialname", chapterName(data, book, count))
				.put("lastupdatetime", book.getString("lastupdatetime"))
				.put("serialnum", count)
				.put("catalogurl", root + "/src/" + source + "/" + id + "/")
				.put("from", data.getJSONObject("sources").getString(source))
				.put("subscript", book.getInt("isfinish") == 1 ? "完本" : "连载")
				.put("subject", book.getString("subject"))
				.put("summary", book.getString("summary"));
	}

	private static JSONObject findBook(JSONObject data, String id) throws JSONException {
		JSONArray books = data.getJSONArray("books");
		for (int i = 0; i < books.length(); i++) {
			if (books.getJSONObject(i).getString("resourceid").equals(id)) return books.getJSONObject(i);
		}
		return null;
	}

	/** Chapter n is named from the file's title list, shifted by the book id */
	private static String chapterName(JSONObject data, JSONObject book, int n) throws JSONException {
		JSONArray titles = data.getJSONArray("titles");
		return "第" + n + "章 " + titles.getString((book.getInt("resourceid") + n - 1) % titles.length());
	}

	/** A marker line naming the source, then the book's number of paragraphs taken from the file's list */
	private static String chapterText(JSONObject data, JSONObject book, int n, String source) throws JSONException {
		JSONArray paragraphs = data.getJSONArray("paragraphs");
		StringBuilder text = new StringBuilder("【" + data.getJSONObject("sources").getString(source) + "】"
				+ book.getString("resourcename") + " " + chapterName(data, book, n));
		int count = book.optInt("paras", 4);
		for (int i = 0; i < count; i++) {
			text.append("<br><br>　　").append(paragraphs.getString((book.getInt("resourceid") + n * 3 + i) % paragraphs.length()));
		}
		return text.toString();
	}

	private String serialUrl(String source, JSONObject book, int n) throws JSONException {
		return url() + "/src/" + source + "/" + book.getString("resourceid") + "/" + n;
	}

	/** The source key in a serialurl (".../src/<key>/<id>/<n>") when the book has it, else its first source */
	private static String sourceKey(JSONObject book, String serialUrl) throws JSONException {
		JSONArray sources = book.getJSONArray("sources");
		int index = serialUrl == null ? -1 : serialUrl.indexOf("/src/");
		if (index >= 0) {
			String key = serialUrl.substring(index + 5, serialUrl.indexOf('/', index + 5));
			for (int i = 0; i < sources.length(); i++) {
				if (sources.getString(i).equals(key)) return key;
			}
		}
		return sources.getString(0);
	}

	/** The 1-based start parameter */
	private static int page(Map<String, String> q) {
		return q.containsKey("start") ? Math.max(1, Integer.parseInt(q.get("start"))) : 1;
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (query == null) return q;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** A PNG in one colour per book id, or a black and white pattern for id -1 (the QR image) */
	private static byte[] png(int width, int height, int id) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0);
			for (int x = 0; x < width; x++) {
				if (id < 0) {
					int v = ((x / 4) * 7 + (y / 4) * 13) % 5 < 2 ? 0 : 255;
					raw.write(v);
					raw.write(v);
					raw.write(v);
				} else {
					raw.write(40 + id * 37 % 180);
					raw.write(40 + id * 71 % 180);
					raw.write(40 + id * 113 % 180);
				}
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		raw.writeTo(deflater);
		deflater.close();

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream headerOut = new DataOutputStream(header);
		headerOut.writeInt(width);
		headerOut.writeInt(height);
		headerOut.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

}
