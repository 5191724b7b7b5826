package fendevia.proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.StringTokenizer;

public class ProxyRequestHandler extends Thread {

    Socket socket;
    InputStream input;
    OutputStream output;
    ProxyRequestListener listener;
    final static boolean DEBUG = false;

    public ProxyRequestHandler(ProxyRequestListener pa, Socket s) throws IOException {
        socket = s;
        listener = pa;
        input = s.getInputStream();
        output = socket.getOutputStream();
    }

    static public String getMimeType(String fileName) {
        String type = fileName;
        int start = fileName.lastIndexOf(".");
        if (-1 != start)
            type = fileName.substring(start + 1);

        int end = type.lastIndexOf("#");
        if (-1 != end)
            type = type.substring(0, end);

        type = type.toLowerCase();
        if (type.equals("html") || type.equals("htm") || type.equals("text") || type.equals("txt") ||
                type.equals("xhtml") || type.equals("xht") || type.equals("mht") || type.equals("mhtml"))
            return "text/html";
        else if (type.equals("jpg") || type.equals("jpeg") || type.equals("jpe"))
            return "image/jpeg";
        else if (type.equals("png"))
            return "image/png";
        else if (type.equals("bmp"))
            return "image/bitmap";
        else if (type.equals("css"))
            return "text/css";
        else if (type.equals("gif"))
            return "image/gif";
        else if (type.equals("js"))
            return "application/x-javascript";
        else if (type.equals("mp3"))
            return "audio/mp3";
        else if (type.equals("mp4"))
            return "video/mpeg4";
        return "application/octet-stream";
    }

    private void readRequest() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
        String line;
        int first = -1, last = -1;
        String uri = null;
        while ((line = reader.readLine()) != null) {
            if (line.equals("\r\n") || line.equals("")) {
                break;
            }
            StringTokenizer st = new StringTokenizer(line);
            String token = st.nextToken();

            if (token.equals("GET")) {
                uri = st.nextToken(); //file URI from GET "/original URL path..."
                if (uri != null && uri.charAt(0) != '/')
                    uri = "/" + uri;
            } else if (listener.supportsRange() && token.equals("Range:")) {
                try {
                    String range = st.nextToken(); //bytes=<range-start>-<range-end>
                    if (range == null)
                        continue;

                    range = range.replace("bytes=", "");
                    StringTokenizer str = new StringTokenizer(range, "-");
                    if (!str.hasMoreTokens())
                        continue;
                    first = Integer.parseInt(str.nextToken());
                    if (str.hasMoreTokens())
                        last = Integer.parseInt(str.nextToken());
                    else
                        last = Integer.MAX_VALUE;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            listener.handleRequest(output, uri, first, last);
        } catch (Exception e) {
        }

        socket.close();
    }

    //HTTP status 200
    static public void sendHeader(OutputStream out, long length, String mimeType) throws IOException {
        String header = "HTTP/1.1 200 OK\r\n" +
                "Server: iReader\r\n" +
                "Content-Type: " + mimeType + "\r\n" +
                "Content-Length: " + length + "\r\n" +
                "Connection: close\r\n\r\n";
        out.write(header.getBytes());
    }

    //HTTP status 206
    static public void sendPartialHeader(OutputStream out, long length, String mimeType, int first, int last, int total) throws IOException {
        String header = "HTTP/1.1 206 Partial Content\r\n" +
                "Server: iReader\r\n" +
                "Content-Type: " + mimeType + "\r\n" +
                "Content-Length: " + length + "\r\n" +
                "Accept-Ranges: bytes\r\n" +
                "Content-Range: bytes " + first + "-" + last + "/" + total + "\r\n" +
                "Connection: close\r\n\r\n";

        out.write(header.getBytes());
    }
    static public void send404(OutputStream out, String fileName) throws IOException {
        String header = "HTTP/1.1 404 File not found\r\n" +
                "Connection: close\r\n" +
                "Content-Type: text/html; charset=iso-8859-1\r\n\r\n" +
                "<html><body><table width='100%' height='100%' border=0><tr><td " +
                "align=center valign=middle><b>404 File not found<br>" +
                "The web page: " + fileName + " is invalid!<br><br>Please select valid web page by "
                + "\"Content\" menu.</b></td></tr></table></body></html>\r\n";
        out.write(header.getBytes());
    }

    static public void send500(OutputStream out) throws IOException {
        String header = "HTTP/1.1 500 Unknown request\r\n" +
                "Connection: close\r\n" +
                "Content-Type: text/html; charset=iso-8859-1\r\n\r\n" +
                "<html><body><table width='100%' height='100%' border=0><tr><td " +
                "align=center valign=middle><b>500 Unknown thing!</b></td></tr></table></body></html>\r\n";
        out.write(header.getBytes());
    }

    static public void writeBytes(OutputStream p_output, byte[] p_bytes) {
        try {
            p_output.write(p_bytes);
            p_output.flush();
        } catch (UnsupportedEncodingException unEncodingExcp) {
            unEncodingExcp.printStackTrace();
        } catch (IOException IoExcp) {
            IoExcp.printStackTrace();
        }
    }

    public void run() {
        try {
            readRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
