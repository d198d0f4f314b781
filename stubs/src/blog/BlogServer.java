package blog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Stand-in for the wallpaper blog that the app reads, which can't be had here. It serves the
 * folder stubs/blog, one subfolder per category, each picture with its "-150x150" thumbnail
 * beside it:
 * - POST /blog/fetch.php with req=3255: the categories as a JSON array (name, term_id, slug, url
 *   of the first picture's thumbnail);
 * - GET /blog/category/SLUG/feed: the category's RSS 2.0 feed, one item a picture (guid, enclosure);
 * - GET /wp-content/uploads/SLUG/FILE: the picture files.
 * It listens on port 80 of 127.0.0.1, where stubs/hosts points the app's hosts. The test run
 * starts it as a JUnit listener (see pom.xml).
 */
public class BlogServer extends RunListener implements HttpHandler {

	private static final File ROOT = new File("stubs/blog");
	private static final String THUMB = "-150x150.";
	private static final Pattern FEED = Pattern.compile("/blog/category/([^/]+)/feed/?");
	private static final String UPLOADS = "/wp-content/uploads/";

	@Override
	public void testRunStarted(Description description) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		Matcher feed = FEED.matcher(path);
		File upload = path.startsWith(UPLOADS) ? new File(ROOT, path.substring(UPLOADS.length())) : null;
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		if (path.equals("/blog/fetch.php") && Arrays.asList(body.split("&")).contains("req=3255")) {
			send(exchange, 200, "application/json", categories(host).getBytes(StandardCharsets.UTF_8));
		} else if (feed.matches() && new File(ROOT, feed.group(1)).isDirectory()) {
			send(exchange, 200, "application/rss+xml", feed(host, feed.group(1)).getBytes(StandardCharsets.UTF_8));
		} else if (upload != null && upload.isFile()) {
			send(exchange, 200, "image/jpeg", Files.readAllBytes(upload.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String categories(String host) {
		StringBuilder json = new StringBuilder("[");
		File[] slugs = sorted(ROOT.listFiles(File::isDirectory));
		for (int i = 0; i < slugs.length; i++) {
			String slug = slugs[i].getName();
			List<File> pictures = pictures(slug);
			json.append(i == 0 ? "" : ",").append(String.format(
					"{\"name\":\"%s\",\"term_id\":%d,\"slug\":\"%s\",\"url\":\"%s\"}", name(slug), i + 1,
					slug, pictures.isEmpty() ? "" : thumbUrl(host, slug, pictures.get(0))));
		}
		return json.append("]").toString();
	}

	private static String feed(String host, String slug) {
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		rss.append("<title>").append(name(slug)).append("</title>");
		rss.append("<link>").append(host).append("/blog/category/").append(slug).append("</link>\n");
		for (File picture : pictures(slug)) {
			rss.append(String.format("<item><title>%s</title><guid isPermaLink=\"false\">%s/%s</guid>"
					+ "<enclosure url=\"%s\" type=\"image/jpeg\"/></item>\n", picture.getName(), slug,
					picture.getName(), thumbUrl(host, slug, picture)));
		}
		return rss.append("</channel></rss>\n").toString();
	}

	/** The category's pictures, thumbnails left out, by file name. */
	private static List<File> pictures(String slug) {
		List<File> pictures = new ArrayList<>();
		for (File file : sorted(new File(ROOT, slug).listFiles(File::isFile))) {
			if (!file.getName().contains(THUMB)) {
				pictures.add(file);
			}
		}
		return pictures;
	}

	/** "a.jpg" has its thumbnail "a-150x150.jpg" beside it. */
	private static String thumbUrl(String host, String slug, File picture) {
		String name = picture.getName();
		int dot = name.lastIndexOf('.');
		return host + UPLOADS + slug + "/" + name.substring(0, dot) + THUMB + name.substring(dot + 1);
	}

	/** "kim-kardashian" is named "Kim Kardashian". */
	private static String name(String slug) {
		StringBuilder name = new StringBuilder();
		for (String word : slug.split("-")) {
			name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
		}
		return name.toString();
	}

	private static File[] sorted(File[] files) {
		Arrays.sort(files);
		return files;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
