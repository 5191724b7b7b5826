package fendevia.proxy;

import java.io.OutputStream;

/**
 * Answers the local proxy's GET requests: writes the whole answer (header and body) to out.
 * first/last are the asked byte range, -1 when none was asked.
 */
public interface ProxyRequestListener {
    boolean supportsRange();

    void handleRequest(OutputStream out, String uri, int first, int last) throws Exception;
}
