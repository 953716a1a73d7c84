/*
 * Stand-in for the PC tool's TCP push peer (not part of this project): on 127.0.0.1 and the given
 * port it accepts one connection, sends the file list it was given as one frame (length, JSON, line
 * end) and keeps the length-prefixed reply.
 */
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

public class PushPeer {

    public final ServerSocket serverSocket;
    public final CompletableFuture<String> reply = new CompletableFuture<>();

    /**
     * port 0 takes a free port.
     */
    public PushPeer(final String fileListJson, int port) throws IOException {
        serverSocket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(10_000);
                byte[] bytes = fileListJson.getBytes(StandardCharsets.UTF_8);
                DataOutputStream os = new DataOutputStream(socket.getOutputStream());
                os.writeInt(bytes.length);
                os.write(bytes);
                os.write('\n');
                os.flush();
                DataInputStream is = new DataInputStream(socket.getInputStream());
                byte[] answer = new byte[is.readInt()];
                is.readFully(answer);
                reply.complete(new String(answer, StandardCharsets.UTF_8));
            } catch (IOException e) {
                reply.completeExceptionally(e);
            }
        }, "PushPeer");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }
}
