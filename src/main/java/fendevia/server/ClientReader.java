package fendevia.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One connected client's receiving side: each line it sends is broadcast to all clients; at the
 * end of its input its session is closed.
 */
public class ClientReader implements Runnable
{
    private final Socket socket;
    private final ClientSession session;
    private final Broadcaster broadcaster;

    public ClientReader(Socket socket, ClientSession session, Broadcaster broadcaster)
    {
        this.socket = socket;
        this.session = session;
        this.broadcaster = broadcaster;
    }

    @Override public void run()
    {
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null)
            {
                broadcaster.broadcast(line);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        session.close();
    }
}
