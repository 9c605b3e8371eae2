package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the pack download server that PackUtils names (http://downloads.example/sphere/):
 * plain JDK HTTP on 127.0.0.1 (port 0) serving the files of a folder under /sphere/<name>, with
 * "Range: bytes=N-" (206, Content-Range, Content-Length of the rest) and 404 for unknown names.
 * shared() fills the folder from the pictures in stubs/packs/<F>/: sphere-F-1.hbp and
 * sphere-F-thumb180-1.zip (zips of those pictures; they are smaller than 180 px already), each
 * with its ".md5" file. Its base URL is the app's PACK_SERVER_URL setting. hold(true) makes the
 * server send the headers of a file and wait before its body, as a slow network does.
 */
public final class PackServer {

    private static PackServer shared;

    private final File root;
    private final Object gate = new Object();
    private boolean held;
    private HttpServer server;

    public PackServer(File root) {
        this.root = root;
    }

    /** One server per process on the packs of stubs/packs, started on first use. */
    public static synchronized PackServer shared() throws IOException {
        if (shared == null) {
            File root = Files.createTempDirectory("packserver").toFile();
            for (File pack : new File("stubs/packs").listFiles()) {
                zip(pack, new File(root, "sphere-" + pack.getName() + "-1.hbp"));
                zip(pack, new File(root, "sphere-" + pack.getName() + "-thumb180-1.zip"));
            }
            shared = new PackServer(root);
            shared.start();
        }
        return shared;
    }

    /** Writes the pictures of dir, by name, into the zip out and its md5 into out.md5. */
    private static void zip(File dir, File out) throws IOException {
        File[] pictures = dir.listFiles();
        Arrays.sort(pictures);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (File picture : pictures) {
                zip.putNextEntry(new ZipEntry(picture.getName()));
                zip.write(Files.readAllBytes(picture.toPath()));
            }
        }
        Files.write(new File(out.getPath() + ".md5").toPath(),
                (md5(Files.readAllBytes(out.toPath())) + "  " + out.getName() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "packserver");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/sphere/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The folder the files are served from. */
    public File getRoot() {
        return root;
    }

    /** The base URL PackUtils appends the file names to. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sphere/";
    }

    /** While on, file bodies (not .md5 files) wait after their headers. */
    public void hold(boolean on) {
        synchronized (gate) {
            held = on;
            gate.notifyAll();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/sphere/".length());
        File file = new File(root, name);
        if (name.contains("/") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.matches("bytes=\\d+-");
        if (partial) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(partial ? 206 : 200, data.length - from);
        OutputStream out = ex.getResponseBody();
        out.flush();
        synchronized (gate) {
            while (held && !name.endsWith(".md5")) {
                try {
                    gate.wait();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        out.write(data, from, data.length - from);
        out.close();
    }
}
