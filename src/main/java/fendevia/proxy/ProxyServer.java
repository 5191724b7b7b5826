package fendevia.proxy;

public class ProxyServer {

    private static ProxyServer m_instance = null;
    private ThreadGroup m_threadGroup = null;
    private ProxyWorker m_worker;
    private int m_port;
    private final static int defaultPort = 0;

    private ProxyServer(){
        m_threadGroup = new ThreadGroup(ProxyServer.class.getName());
    }

    private ProxyServer(ProxyRequestListener pa,int port) {
        m_port = port;
        m_threadGroup = new ThreadGroup(ProxyServer.class.getName());
    }

    public static ProxyServer getInstance(){
        if (m_instance==null)
            m_instance = new ProxyServer();
        return m_instance;
    }

    public String getBaseUrl(){
        return "http://127.0.0.1:" + m_port;
    }

    public boolean isRunning() {
        return (m_worker != null);
    }

    public boolean start(ProxyRequestListener pa,int port)
    {
        if (port == 0)
            port = defaultPort;

        m_port = port;
        try {
            if (null != m_worker) {
                if (m_worker.isListening()) {
                    m_port = m_worker.getPort();
                    m_worker.setListener(pa);
                    return true;
                } else {
                    m_worker.shutdown();
                }
            }
            m_worker = new ProxyWorker(pa, m_threadGroup, port);
            m_port = m_worker.getPort();
            m_worker.start();
        } catch (Exception e) {
            m_worker = null;
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void stop() {
        if (null != m_worker) {
            m_worker.shutdown();
            m_worker = null;
        }
    }

    protected void finalize() throws Throwable {
        stop();
    }

}
