/* Stand-in for the store service (http://www.store-service.example/ESticker/GetStoreLocations), which can't be had here:
   it answers the posted appClientName with that client's stores from stubs/stores.json, as a JSON array ([] for a client it does not know). */
package storeservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

public class StoreService
{
	/*-------------------------------------------------------------------------------
	start
	---------------------------------------------------------------------------------
	Serves on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it, so
	that the app's own URL reaches it.
	----------------------------------------------------------------------------------*/
	public static HttpServer start() throws IOException
	{
		HttpServer server;

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ESticker/GetStoreLocations", StoreService::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException
	{
		String client;
		JSONArray stores;
		byte[] body;

		client = null;

		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&"))
		{
			if (pair.startsWith("appClientName="))
			{
				client = URLDecoder.decode(pair.substring("appClientName=".length()), "UTF-8");
			}
		}

		try
		{
			stores = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/stores.json")), "UTF-8")).optJSONArray(client);
		}
		catch (JSONException ex)
		{
			throw new IOException(ex);
		}

		body = (stores == null ? "[]" : stores.toString()).getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
