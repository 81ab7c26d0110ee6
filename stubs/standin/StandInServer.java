// Stand-in for the live backend and the ad server: one JDK HttpServer bound to 127.0.0.1 only,
// "/live/" answered by LiveBackend and "/ad/" by AdBackend, each with its own in-memory state.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;

public final class StandInServer {
    private final HttpServer server;
    private final AdBackend adBackend;

    private StandInServer(HttpServer server, AdBackend adBackend) {
        this.server = server;
        this.adBackend = adBackend;
    }

    /** Serves on the port (0 = a free one) until stop(). */
    public static StandInServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/live/", new LiveBackend());
            AdBackend adBackend = new AdBackend();
            server.createContext("/ad/", adBackend);
            server.start();
            return new StandInServer(server, adBackend);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The ad server's state, e.g. the reports it accepted. */
    public AdBackend getAdBackend() {
        return adBackend;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] a) {
        System.out.println("stand-in server on " + start(18080).getUrl());
    }
}
