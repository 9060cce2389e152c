// Stand-in for the game instance's control-channel server (a game's server, not here): a TLS
// WebSocket server on 127.0.0.1 with the key made by the build (system property instance.keystore).
// The app reaches it through the hosts file and trust store that the build gives the JVM.
package example.gamestream;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class ControlServer extends WebSocketServer {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private final CountDownLatch listening = new CountDownLatch(1);

    public ControlServer(int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("instance.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        setReuseAddr(true);
    }

    /** Starts the server and waits until it listens. */
    public void startListening() throws InterruptedException {
        start();
        listening.await(10, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        System.out.println("control server: listening on " + getAddress());
        listening.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("control server: app connected");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("control server: app gone " + code);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("control server: got " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("control server: error " + ex);
    }
}
