/*
 * Runs a TCP server on a fixed port that accepts clients on a background thread and can send one
 * text message to every connected client. start submits the accept loop to a cached thread pool;
 * each accepted socket gets a ClientSession and a ClientReader, both run on that pool, and the
 * session is stored so broadcast can reach it. stop broadcasts server_exit, which ends the accept
 * loop and the pool and, half a second later on the handler, closes every session and the server
 * socket.
 */
package fendevia.server;

import android.os.Handler;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class SocketServer implements Broadcaster
{
    /**
     * volatile because it is assigned on the accept thread and closed from the handler's thread.
     */
    private volatile ServerSocket serverSocket;
    private int port;
    /**
     * The accept loop runs while this is false; shutDown sets it to true.
     */
    private volatile boolean running;
    private ConcurrentHashMap<String, ClientSession> sessions = new ConcurrentHashMap<String, ClientSession>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler handler;

    public SocketServer(int port)
    {
        this.port = port;

        // Handler() binds to the Looper of the constructing thread, so the server must be created
        // on a thread with a Looper, and the delayed close runs there.
        handler = new Handler();
    }

    public void stop()
    {
        broadcast("server_exit");
    }

    @Override
    public void broadcast(String msg)
    {
        for (ClientSession session : sessions.values())
        {
            session.sendMessage(msg);
        }

        if ("server_exit".equals(msg))
        {
            // shutDown only stops new work: the loop ends once its current accept returns, and
            // tasks already running on the pool keep going until their sessions are closed.
            shutDown();
            // close the sessions and the socket a little later so the exit message can go out
            handler.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    try
                    {
                        for (ClientSession session : sessions.values())
                        {
                            session.close();
                        }
                        sessions.clear();
                        // Closing the socket makes a blocked accept throw, which the loop's catch
                        // prints, ending the accept thread.
                        serverSocket.close();
                        executor.shutdown();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 500);
        }
    }

    public void start()
    {
        executor.submit(new AcceptLoop());
    }

    @Override public void shutDown()
    {
        running = true;

        // After this, submits in the accept loop are rejected and handled by its catch.
        executor.shutdown();
    }

    private class AcceptLoop implements Runnable
    {
        @Override public void run()
        {
            try
            {
                // The socket is opened on the pool thread, so a bind failure is only printed and
                // start still returns normally.
                serverSocket = new ServerSocket(port);
                Socket client;
                ClientSession sess;
                while (!running)
                {
                    client = serverSocket.accept();
                    sess = new ClientSession(client);

                    ClientReader reader = new ClientReader(client, sess, SocketServer.this);
                    try
                    {
                        executor.submit(reader);
                        executor.submit(sess);
                    }
                    catch (RejectedExecutionException e)
                    {
                        sess.close();
                        client.close();
                        throw e;
                    }
                    // Sessions are keyed by client address and port, so each connection from the
                    // same address gets its own entry and receives broadcasts.
                    sessions.put(client.getRemoteSocketAddress().toString(), sess);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
