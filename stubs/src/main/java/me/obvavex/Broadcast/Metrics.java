// Stand-in for the client of the outside statistics service (mcstats), which can't be reached
// here: start() writes each graph's plotter names and values to the server log instead of
// sending them.
package me.obvavex.Broadcast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {

    private final Plugin plugin;
    private final List<Graph> graphs = new ArrayList<Graph>();

    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public Graph createGraph(String name) {
        Graph graph = new Graph(name);
        graphs.add(graph);
        return graph;
    }

    /** Logs a line a graph: its name, then each plotter's name and value. */
    public boolean start() {
        for (Graph graph : graphs) {
            StringBuilder line = new StringBuilder("[Metrics] " + plugin.getDescription().getName() + " " + graph.name + ":");
            for (Plotter plotter : graph.plotters) {
                line.append(' ').append(plotter.name).append('=').append(plotter.getValue());
            }
            Bukkit.getLogger().info(line.toString());
        }
        return true;
    }

    public static class Graph {

        private final String name;
        private final List<Plotter> plotters = new ArrayList<Plotter>();

        private Graph(String name) {
            this.name = name;
        }

        public void addPlotter(Plotter plotter) {
            plotters.add(plotter);
        }
    }

    public abstract static class Plotter {

        private final String name;

        public Plotter(String name) {
            this.name = name;
        }

        public abstract int getValue();
    }
}
