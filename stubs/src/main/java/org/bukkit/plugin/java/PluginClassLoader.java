// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Loads one plug-in jar. Its own classes come from the jar before the server's class path, so a
 * new loader gives the plug-in fresh static fields, as a reload on the host does. A class the jar
 * lacks comes from the plug-ins it depends on, then from the server's class path.
 */
public class PluginClassLoader extends URLClassLoader {

    final Server server;
    final PluginDescriptionFile description;
    final File dataFolder;
    private List<PluginClassLoader> dependencies = Collections.emptyList();

    public PluginClassLoader(File jar, Server server) throws IOException {
        super(new URL[] { jar.toURI().toURL() }, PluginClassLoader.class.getClassLoader());
        this.server = server;
        URL pluginYml = findResource("plugin.yml");
        if (pluginYml == null) {
            throw new IOException(jar + " holds no plugin.yml");
        }
        try (InputStream in = pluginYml.openStream()) {
            this.description = new PluginDescriptionFile(in);
        }
        this.dataFolder = new File("plugins", description.getName());
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    /** Creates the plug-in's main class, named in plugin.yml, with the loaders of the plug-ins it depends on. */
    public JavaPlugin createPlugin(List<PluginClassLoader> dependencies) throws ReflectiveOperationException {
        this.dependencies = dependencies;
        return (JavaPlugin) loadClass(description.getMain()).getDeclaredConstructor().newInstance();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            String path = name.replace('.', '/') + ".class";
            if (loaded == null && findResource(path) != null) {
                loaded = findClass(name);
            }
            for (PluginClassLoader dependency : dependencies) {
                if (loaded == null && dependency.findResource(path) != null) {
                    loaded = dependency.loadClass(name);
                }
            }
            if (loaded == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
