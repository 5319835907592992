/*
 * Stand-in for the vendor's update server, for trying and testing the update check on this machine.
 *
 *     java stubs/UpdateServer.java PORT [CHANNEL=VERSION ...]
 *     e.g. java stubs/UpdateServer.java 8901 delta=0001.001
 *
 * Listens on 127.0.0.1 (PORT 0 takes a free port), prints "port N", then one line per request.
 * A path starting /notes gets the update-notes page. Any other path is the update check,
 * ?xml=true&type=CHANNEL&version=VERSION, answered <update><version>V</version></update>: V is the
 * latest version given for that channel, or, when none was given, the version asked about (so no
 * update).
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer
{
	public static void main(String[] args) throws Exception
	{
		final Map<String, String> latest = new HashMap<>();
		for (int i = 1; i < args.length; i++)
		{
			String[] pair = args[i].split("=", 2);
			latest.put(pair[0].toLowerCase(), pair[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			String type = "text/xml", body;
			if (exchange.getRequestURI().getPath().startsWith("/notes"))
			{
				type = "text/html";
				body = "<html><head><title>Update Notes</title></head><body><h1>Update Notes</h1>"
						+ "<p>The notes of the newest version, served by the stand-in update server.</p></body></html>";
			}
			else
			{
				Map<String, String> query = new HashMap<>();
				String raw = exchange.getRequestURI().getRawQuery();
				for (String pair : (raw == null ? "" : raw).split("&"))
				{
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
				String asked = query.getOrDefault("version", "0");
				body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><update><version>"
						+ latest.getOrDefault(query.getOrDefault("type", ""), asked) + "</version></update>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("port " + server.getAddress().getPort());
	}
}
