/*
 * Stand-in for the visualizer, the separate program that draws what the plug-in sends. It listens
 * on 127.0.0.1 port 2000, accepts the plug-in's connection (and the next one after a close), prints
 * each message that the plug-in sends (they end with <ENDLINE>) and sends each line typed on its
 * standard input as one line. It answers nothing by itself.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Visualizer {

    // Put in the queue of received messages when the plug-in closes the connection.
    public static final String CLOSED = "(connection closed)";

    private final ServerSocket _server;
    private final BlockingQueue<String> _received = new LinkedBlockingQueue<>();
    private volatile Writer _writer;

    public Visualizer(int port) throws IOException {
        _server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread listener = new Thread(this::listen);
        listener.setDaemon(true);
        listener.start();
    }

    private void listen() {
        while (true) {
            try (Socket socket = _server.accept()) {
                _writer = new OutputStreamWriter(socket.getOutputStream());
                Reader input = new InputStreamReader(socket.getInputStream());
                StringBuilder message = new StringBuilder();
                for (int c = input.read(); c != -1; c = input.read()) {
                    message.append((char) c);
                    if (message.toString().endsWith("<ENDLINE>")) {
                        _received.add(message.toString());
                        message.setLength(0);
                    }
                }
                if (message.length() > 0)
                    _received.add(message.toString());
            } catch (IOException e) {
                if (_server.isClosed())
                    return;
            }
            _received.add(CLOSED);
        }
    }

    /** The next message from the plug-in, or null when none comes within the time. */
    public String receive(long millis) throws InterruptedException {
        return _received.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void send(String line) throws IOException {
        _writer.write(line + "\n");
        _writer.flush();
    }

    public static void main(String[] args) throws Exception {
        Visualizer visualizer = new Visualizer(2000);
        System.out.println("Listening on 127.0.0.1 port 2000; each line typed here is sent to the plug-in.");
        Thread printer = new Thread(() -> {
            try {
                while (true)
                    System.out.println("FROM PLUG-IN: " + visualizer._received.take());
            } catch (InterruptedException e) {
            }
        });
        printer.setDaemon(true);
        printer.start();
        BufferedReader typed = new BufferedReader(new InputStreamReader(System.in));
        for (String line = typed.readLine(); line != null; line = typed.readLine())
            visualizer.send(line);
    }
}
