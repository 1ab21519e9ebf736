// Stand-in for the host API (Bukkit of the 1.7 era), written from the calls the plug-in makes.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plug-in's plugin.yml says of it. */
public class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors = new ArrayList<String>();
    private final List<String> depend = new ArrayList<String>();
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream pluginYml) {
        Map<String, Object> yml = new Yaml().load(pluginYml);
        // A missing name, main or version becomes the text "null" here, where Bukkit throws
        // InvalidDescriptionException.
        name = String.valueOf(yml.get("name"));
        main = String.valueOf(yml.get("main"));
        version = String.valueOf(yml.get("version"));
        if (yml.get("author") != null) {
            authors.add(String.valueOf(yml.get("author")));
        }
        if (yml.get("authors") instanceof List) {
            for (Object author : (List<Object>) yml.get("authors")) {
                authors.add(String.valueOf(author));
            }
        }
        if (yml.get("depend") instanceof List) {
            for (Object plugin : (List<Object>) yml.get("depend")) {
                depend.add(String.valueOf(plugin));
            }
        }
        commands = section(yml.get("commands"));
        permissions = section(yml.get("permissions"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> section(Object node) {
        Map<String, Map<String, Object>> entries = new LinkedHashMap<String, Map<String, Object>>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                entries.put(entry.getKey(), entry.getValue() instanceof Map
                        ? (Map<String, Object>) entry.getValue() : Collections.<String, Object>emptyMap());
            }
        }
        return entries;
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }

    /** The names of the plug-ins this one needs, enabled before it. */
    public List<String> getDepend() {
        return depend;
    }

    /** Each command's name with its settings (aliases, permission, usage). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    /** Each permission's name with its settings (default). */
    public Map<String, Map<String, Object>> getPermissions() {
        // Bukkit's getPermissions gives a List of Permission objects, while this stub gives the
        // raw plugin.yml maps.
        return permissions;
    }
}
