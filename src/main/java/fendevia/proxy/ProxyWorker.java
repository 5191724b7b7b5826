package fendevia.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts the local proxy's connections on the loopback address (port 0: a free one) and hands
 * each to a ProxyRequestHandler thread.
 */
public class ProxyWorker extends Thread {
    private final ServerSocket serverSocket;
    private volatile ProxyRequestListener listener;

    public ProxyWorker(ProxyRequestListener listener, ThreadGroup group, int port) throws IOException {
        super(group, "ProxyWorker");
        this.listener = listener;
        serverSocket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public boolean isListening() {
        return !serverSocket.isClosed();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setListener(ProxyRequestListener listener) {
        this.listener = listener;
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        while (isListening()) {
            try {
                Socket socket = serverSocket.accept();
                ProxyRequestHandler handler = new ProxyRequestHandler(listener, socket);
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed by shutdown
            }
        }
    }
}
