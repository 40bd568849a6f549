/*
 * Stand-in for the CDN's cache refresh service, which cannot be had here. It answers a
 * form-encoded refresh request (e.g. dirs=http://www.fashion-store.example/) with the folders and
 * files it was asked to refresh. CDNUtil sends to the address in system.properties
 * (cdn_refresh_url), which points here.
 * Start: ./run.sh cdn.CdnRefreshServer [port] (default 8099, on 127.0.0.1).
 */
package cdn;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class CdnRefreshServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			StringBuilder reply = new StringBuilder();
			int status = 200;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq > 0 ? pair.substring(0, eq) : pair;
				if ("dirs".equals(key) || "urls".equals(key)) {
					for (String item : URLDecoder.decode(pair.substring(eq + 1), "UTF-8").split("[\\r\\n,]+"))
						if (item.length() > 0)
							reply.append("refresh ").append(key).append(": ").append(item).append('\n');
				}
			}
			if (!"POST".equals(exchange.getRequestMethod()) || reply.length() == 0) {
				status = 400;
				reply.append("nothing to refresh\n");
			}
			byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
		start(port);
		System.out.println("CDN refresh stand-in on 127.0.0.1:" + port);
	}
}
