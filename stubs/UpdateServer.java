/*
 * Stand-in for the program's update server, which is not part of this source tree.
 * A small HTTP server that answers from a folder of update files named <version>.update
 * (deployment packages, e.g. 2.0.1.update):
 *   GET /version/<asked>            the newest version in the folder when it is newer than <asked>, else OK
 *   GET /download/<version>.update  that update file
 *   GET /project                    a plain project page
 * Run: java stubs/UpdateServer.java <port> <folder>   (listens on this machine only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		File folder = new File(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/version/", exchange -> {
			String asked = exchange.getRequestURI().getPath().substring("/version/".length());
			String newest = asked;
			File[] files = folder.listFiles((dir, name) -> name.endsWith(".update"));
			for (File file : files == null ? new File[0] : files) {
				String version = file.getName().substring(0, file.getName().length() - ".update".length());
				if (compare(version, newest) > 0) {
					newest = version;
				}
			}
			reply(exchange, 200, (newest.equals(asked) ? "OK" : newest).getBytes());
		});
		server.createContext("/download/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, "not found".getBytes());
			}
		});
		server.createContext("/project", exchange -> reply(exchange, 200, "<html><body>ASAF</body></html>".getBytes()));
		server.start();
		System.out.println("Update server on port " + server.getAddress().getPort() + ", serving " + folder.getAbsolutePath());
	}

	/** Compares dotted version numbers part by part; an unreadable version is the oldest. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int difference = number(x, i) - number(y, i);
			if (difference != 0) {
				return difference;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
