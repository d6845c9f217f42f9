/*
 * Stand-in for the game's server (the host game.example), compiled for the tests and the start
 * only. It listens on 127.0.0.1 on a free port and answers each request with the file that the
 * URL's path names under the answers folder it is given (the query is ignored), or 404.
 */
package gameserver;

import android.content.Context;

import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {
    public static final String HOST = "game.example";

    private final HttpServer server;
    /** The path and query of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private AsyncHttpClient client;
    private SimpleMiddleware middleware;

    public GameServer(final File answers) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                File file = new File(answers, exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /**
     * The device-side setting that makes this machine the game's host: the app's Ion client
     * connects game.example, over http and https alike, to this server, which gets plain HTTP.
     */
    public void connect(Context context) {
        client = Ion.getDefault(context).getHttpClient();
        final int port = server.getAddress().getPort();
        middleware = new SimpleMiddleware() {
            @Override
            public Cancellable getSocket(GetSocketData data) {
                return HOST.equals(data.request.getUri().getHost())
                        ? client.getServer().connectSocket("127.0.0.1", port, data.connectCallback) : null;
            }
        };
        client.insertMiddleware(middleware);
    }

    /** Undoes connect, since Ion's client is shared, and stops the server. */
    public void stop() {
        if (client != null) {
            client.getMiddleware().remove(middleware);
        }
        server.stop(0);
    }
}
