package fendevia.server;

/**
 * Sends a message to every connected client.
 */
public interface Broadcaster
{
    void broadcast(String msg);

    void shutDown();
}
