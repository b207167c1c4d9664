// Stand-in for the game's web servers (scores.example and www.newsletter.example), which can't be had here.
// A small HTTP server on 127.0.0.1 port 80 that answers the three paths the app asks, from the data it holds:
// /update gives the latest version code, /getRank/<mode>/<points>/ the rank among the scores held for that mode,
// and /newsletter/subscribe_iconic.php?email=<address> keeps the address. stubs/hosts points the app's hosts here.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
	private final HttpServer server;
	private final List<int[]> scores = new CopyOnWriteArrayList<int[]>();
	private final List<String> subscribers = new CopyOnWriteArrayList<String>();

	public GameServer(final int latestVersion) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/update", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, String.valueOf(latestVersion));
			}
		});
		server.createContext("/getRank/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String[] parts = exchange.getRequestURI().getPath().split("/");
				int mode = Integer.parseInt(parts[2]);
				int points = Integer.parseInt(parts[3]);
				int rank = 1;
				for(int[] score : scores) {
					if(score[0] == mode && score[1] > points) rank++;
				}
				answer(exchange, String.valueOf(rank));
			}
		});
		server.createContext("/newsletter/subscribe_iconic.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				subscribers.add(URLDecoder.decode(query.substring(query.indexOf("email=") + 6), "UTF-8"));
				answer(exchange, "OK");
			}
		});
		server.start();
	}

	public void addScore(int mode, int points) {
		scores.add(new int[] { mode, points });
	}

	public List<String> getSubscribers() {
		return subscribers;
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
