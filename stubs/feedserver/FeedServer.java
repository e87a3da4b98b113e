/*
 * Stand-in for the USGS and GeoNet feed servers, which can't be reached here: a small HTTP server
 * that answers each request sent to it as a proxy with the file <folder>/<host>/<path>. GET gives
 * the whole file, GET with "Range: bytes=a-b" gives those bytes as 206, HEAD gives Last-Modified
 * from the file's time, and a missing file gives 404. The app reaches it through the JVM's
 * http.proxyHost and http.proxyPort settings, so the feed URLs stay as they are.
 *
 * Run: java feedserver.FeedServer <port> <folder>
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class FeedServer implements HttpHandler {
	private final File _folder;

	public FeedServer(File folder) {
		_folder = folder;
	}

	public static HttpServer Start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new FeedServer(folder));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = Start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " as a proxy on port " + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			// A proxy request names the host in its URI; a direct one only in its Host header.
			String host = uri.getHost() != null ? uri.getHost()
					: exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			File file = new File(new File(_folder, host), uri.getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}

			byte[] data = Files.readAllBytes(file.toPath());
			exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
					.format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));

			int status = 200;
			int from = 0;
			int to = data.length - 1;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] ends = range.substring("bytes=".length()).split("-");
				from = Integer.parseInt(ends[0].trim());
				if (ends.length > 1 && !ends[1].trim().isEmpty())
					to = Math.min(to, Integer.parseInt(ends[1].trim()));
				if (from > to) {
					exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
					exchange.sendResponseHeaders(416, -1);
					return;
				}
				status = 206;
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + from + "-" + to + "/" + data.length);
			}

			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(status, -1);
				return;
			}
			exchange.sendResponseHeaders(status, to - from + 1);
			OutputStream out = exchange.getResponseBody();
			out.write(data, from, to - from + 1);
			out.close();
		} finally {
			exchange.close();
		}
	}
}
