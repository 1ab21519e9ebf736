package me.obvavex.Broadcast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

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

    /** Stops the host and keeps what it printed in the working folder, as the test's name.log. */
    @AfterEach
    void stopHost(TestInfo test) throws IOException {
        if (host != null) {
            host.shutdown();
        }
        Files.write(new File(test.getTestClass().get().getSimpleName() + "." + test.getTestMethod().get().getName() + ".log").toPath(),
                printed.toByteArray());
    }

    Host start() {
        host = new Host(new PrintStream(printed, true, StandardCharsets.UTF_8));
        host.start(Collections.singletonList(new File(System.getProperty("pluginJar"))));
        return host;
    }

    /** Calls the BcAPI method of the enabled plug-in, as another plug-in does. */
    Object api(String name, Object... args) throws Exception {
        Class<?> api = host.getPlugin("broad-cast").getClass().getClassLoader().loadClass("me.obvavex.Broadcast.BcAPI");
        for (Method method : api.getMethods()) {
            Class<?> last = method.getParameterTypes()[method.getParameterCount() - 1];
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (last.isPrimitive() || last.isInstance(args[args.length - 1]))) {
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Writes the lines to the file under plugins/broad-cast. */
    static void write(String path, String... lines) throws IOException {
        File file = new File(DATA, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Writes the jar's config.yml, each given "key: value" line in place of the key's own. */
    static void config(String... settings) throws IOException {
        List<String> lines = new ArrayList<String>();
        try (JarFile jar = new JarFile(System.getProperty("pluginJar"))) {
            String bundled = new String(jar.getInputStream(jar.getEntry("config.yml")).readAllBytes(), StandardCharsets.UTF_8);
            lines.addAll(Arrays.asList(bundled.split("\n")));
        }
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf(':') + 1);
            lines.replaceAll(line -> line.startsWith(key) ? setting : line);
        }
        write("config.yml", lines.toArray(new String[0]));
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, path).toPath()), StandardCharsets.UTF_8);
    }

    List<String> console() {
        return host.getConsole().getMessages();
    }

    /** The messages without their colour codes and outer spaces. */
    static List<String> plain(List<String> messages) {
        List<String> plain = new ArrayList<String>();
        for (String message : messages) {
            plain.add(message.replaceAll("\u00A7[0-9a-fk-or]", "").trim());
        }
        return plain;
    }

    /** The plain messages that start with the text. */
    static List<String> startingWith(String start, List<String> messages) {
        List<String> found = new ArrayList<String>();
        for (String message : plain(messages)) {
            if (message.startsWith(start)) {
                found.add(message);
            }
        }
        return found;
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
