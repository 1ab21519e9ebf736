package me.obvavex.Broadcast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * Starts the stand-in host in the test's working folder, with plugins/ emptied first, and loads
 * the built plug-in jar as the host does.
 */
abstract class HostTest {

    static final File DATA = new File("plugins/broad-cast");
    static final File MESSAGES = new File(DATA, "messages");

    Host host;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void emptyPluginsFolder() throws IOException {
        delete(new File("plugins"));
        // The update check goes to a loopback port where nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterEach
    void stopHost() {
        if (host != null) {
            host.shutdown();
        }
    }

    Host start() {
        host = new Host(new PrintStream(printed, true, StandardCharsets.UTF_8));
        host.start(Collections.singletonList(new File(System.getProperty("pluginJar"))));
        return host;
    }

    /** Writes the lines to the file under plugins/broad-cast. */
    static void write(String path, String... lines) throws IOException {
        File file = new File(DATA, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
    }

    List<String> console() {
        return host.getConsole().getMessages();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
