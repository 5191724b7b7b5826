package fendevia.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One connected client's sending side: messages queued by sendMessage are written to the socket,
 * one line each, until close.
 */
public class ClientSession implements Runnable
{
    private static final String CLOSE = "\u0000close";

    private final Socket socket;
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    public ClientSession(Socket socket)
    {
        this.socket = socket;
    }

    public void sendMessage(String msg)
    {
        queue.offer(msg);
    }

    public void close()
    {
        queue.offer(CLOSE);
    }

    @Override public void run()
    {
        try
        {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            while (true)
            {
                String msg = queue.take();
                if (CLOSE.equals(msg))
                {
                    break;
                }
                out.write(msg);
                out.write('\n');
                out.flush();
            }
        }
        catch (IOException | InterruptedException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
