// Stub of the Shoutcast stream (http://stream.example:7662/stream/1/), which can't be reached here.
// It answers /stream/1/ with an HTTP status line and then the audio bytes the run gives it, over and
// over, at about 16 KB a second. When the request carries "Icy-MetaData: 1" it adds an icy-metaint
// header and, after every metaInt audio bytes, a metadata block: a length byte L, then L * 16
// bytes holding StreamTitle='...';StreamUrl='...'; padded with zeros, or L = 0 when the title the
// run set has not changed since the last block this listener got. With metaInt 0 it never sends
// metadata, like a server without that feature.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ShoutcastServer {

    private final ServerSocket serverSocket;
    private final byte[] audio;
    private final int metaInt;
    private volatile String metadata = "";

    public ShoutcastServer(int port, byte[] audio, int metaInt) throws IOException {
        this.audio = audio;
        this.metaInt = metaInt;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        Thread acceptor = new Thread(this::accept, "ShoutcastServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Sets the title (and URL) that the next metadata block of each listener carries. */
    public void setTitle(String streamTitle, String streamUrl) {
        metadata = "StreamTitle='" + streamTitle + "';StreamUrl='" + streamUrl + "';";
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread listener = new Thread(() -> stream(socket), "ShoutcastListener");
                listener.setDaemon(true);
                listener.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void stream(Socket socket) {
        try (Socket s = socket; OutputStream out = s.getOutputStream()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            boolean wantsMetadata = false;
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                wantsMetadata |= metaInt > 0 && header.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            int chunk = metaInt > 0 ? metaInt : 8192;
            if (requestLine == null || !requestLine.startsWith("GET /stream/1/ ")) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Radio\r\n"
                    + (wantsMetadata ? "icy-metaint: " + metaInt + "\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            String sent = "";
            int position = 0;
            while (!serverSocket.isClosed()) {
                for (int left = chunk; left > 0; ) {
                    int n = Math.min(left, audio.length - position);
                    out.write(audio, position, n);
                    left -= n;
                    position = (position + n) % audio.length;
                }
                if (wantsMetadata) {
                    String now = metadata;
                    out.write(metadataBlock(now.equals(sent) ? "" : now));
                    sent = now;
                }
                out.flush();
                Thread.sleep(chunk * 1000L / 16384);
            }
        } catch (IOException | InterruptedException listenerGone) {
            // the listener hung up or the server stopped
        }
    }

    static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int length = (bytes.length + 15) / 16;
        byte[] block = Arrays.copyOf(new byte[] {(byte) length}, 1 + length * 16);
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }
}
