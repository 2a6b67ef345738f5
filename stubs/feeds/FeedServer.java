/*
 * Serves a folder over HTTP on the loopback address: /flickr and /instagram give JSON built by
 * feed from its files in name order, /images/NAME gives that file's bytes, and anything else gives
 * 404.
 */
package feeds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for the Flickr and Instagram feed servers: an HTTP server on 127.0.0.1 serving
 * a folder's files under /images/, with /flickr (items[].media.m) and /instagram
 * (data[].images.standard_resolution.url) feeds listing them, read when asked.
 * Alone: java -cp target/classes feeds.FeedServer FOLDER [PORT]
 */
public class FeedServer {
	private final File mFolder;
	private final HttpServer mServer;
	
	public FeedServer(File folder, int port) throws IOException {
		mFolder = folder;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		mServer.start();
	}
	
	/** This server's address, such as http://127.0.0.1:8080 */
	public String getAddress() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}
	
	public void stop() {
		mServer.stop(0);
	}
	
	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = null;
		String type = "application/json";
		if (path.equals("/flickr")) {
			// Unlike Flickr's public feed, each item here carries only media.m, with no title,
			// link or other fields.
			body = feed("{\"items\":[", "{\"media\":{\"m\":\"%s\"}}");
		} else if (path.equals("/instagram")) {
			body = feed("{\"data\":[", "{\"images\":{\"standard_resolution\":{\"url\":\"%s\"}}}");
		} else if (path.startsWith("/images/")) {
			File file = new File(mFolder, URLDecoder.decode(path.substring("/images/".length()), "UTF-8"));
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				type = "image/" + file.getName().substring(file.getName().lastIndexOf('.') + 1);
			}
		}
		
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}
	
	/** A feed listing each file of the folder, in name order, as one item. */
	private byte[] feed(String head, String item) throws IOException {
		File[] files = mFolder.listFiles();
		Arrays.sort(files);
		StringBuilder json = new StringBuilder(head);
		for (File file : files) {
			if (file.isFile()) {
				if (json.length() > head.length()) {
					json.append(',');
				}
				String address = getAddress() + "/images/" + URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
				json.append(String.format(item, address));
			}
		}
		return json.append("]}").toString().getBytes("UTF-8");
	}
	
	public static void main(String[] args) throws IOException {
		FeedServer server = new FeedServer(new File(args[0]).getAbsoluteFile(), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Feeds: " + server.getAddress() + "/flickr and " + server.getAddress() + "/instagram");
	}
}
