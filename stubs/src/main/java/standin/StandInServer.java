// Stand-in server: the host that loads the plugin jar and lets a person use it from standard input.
//   java -jar stubs/target/standin-server.jar [--spigot] [--dir run] <plugin jar>
// Lines: "console <command>", "op <name>", "<name> /<command>", "<name> click <n> [key=value ...]",
// "<name> quit".
// After each line the scheduler runs what was queued (the next tick); at the end the plugin is
// disabled. With --spigot the server runs in a class loader that cannot see io.papermc.*, so the
// server has no Paper dialog API.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {
    private static final String PAPER = "io.papermc.";
    private static final Pattern VALUE = Pattern.compile("([\\w-]+)=(\"[^\"]*\"|\\S*)");

    private final Server server;
    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Makes the server folder, turns bStats off in it, and enables PlaceholderAPI's stand-in. */
    public StandInServer(File folder, PrintStream out) throws IOException {
        pluginsFolder = new File(folder, "plugins");
        File bStats = new File(pluginsFolder, "bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\n");
        server = new Server(out);
        Bukkit.setServer(server);
        JavaPlugin placeholderApi = new JavaPlugin() {};
        placeholderApi.init(server, new PluginDescriptionFile("PlaceholderAPI", "stand-in", null), new File(pluginsFolder, "PlaceholderAPI"), null);
        server.getPluginManager().enablePlugin(placeholderApi);
    }

    public Server server() { return server; }

    public JavaPlugin load(File pluginFile) throws Exception {
        JavaPlugin plugin = server.getPluginManager().loadPlugin(pluginFile, pluginsFolder);
        plugins.add(plugin);
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** The online player with that name; he joins on first use. */
    public StandInPlayer player(String name) {
        if (server.getPlayer(name) instanceof StandInPlayer p) return p;
        StandInPlayer p = new StandInPlayer(name, server.out());
        server.join(p);
        return p;
    }

    public void line(String text) {
        String[] words = text.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                return;
            } else if (words[0].equals("console")) {
                server.dispatchCommand(server.getConsoleSender(), rest.startsWith("/") ? rest.substring(1) : rest);
            } else if (words[0].equals("op")) {
                player(rest).setOp(true);
                server.getLogger().info("Made " + rest + " a server operator");
            } else if (rest.startsWith("/")) {
                server.dispatchCommand(player(words[0]), rest.substring(1));
            } else if (rest.equals("quit")) {
                server.quit(player(words[0]));
            } else if (rest.startsWith("click ")) {
                String[] click = rest.split("\\s+", 3);
                Map<String, String> typed = new LinkedHashMap<>();
                Matcher m = VALUE.matcher(click.length > 2 ? click[2] : "");
                while (m.find()) typed.put(m.group(1), m.group(2).replaceAll("^\"|\"$", ""));
                player(words[0]).click(Integer.parseInt(click[1]), typed);
            } else {
                server.getLogger().warning("Cannot read: " + text);
            }
        } catch (RuntimeException ex) {
            server.getLogger().log(Level.SEVERE, "Failed: " + text, ex);
        } finally {
            // Time moves only here, one tick per input line, and the finally block makes it happen
            // even for blank, comment, unreadable or failed lines, unlike a real server, which
            // ticks on its own clock about twenty times a second.
            server.tick();
        }
    }

    public void stop() {
        plugins.forEach(server.getPluginManager()::disablePlugin);
        server.getLogger().info("Stopped");
    }

    public static void main(String[] args) throws Exception {
        run(args, new InputStreamReader(System.in), System.out);
    }

    public static void run(String[] args, Reader in, PrintStream out) throws Exception {
        List<String> list = List.of(args);
        if (list.contains("--spigot") && StandInServer.class.getClassLoader().getResource("io/papermc/paper/dialog/Dialog.class") != null) {
            ClassLoader spigot = new URLClassLoader(classPath(), ClassLoader.getPlatformClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    if (name.startsWith(PAPER)) throw new ClassNotFoundException(name);
                    return super.loadClass(name, resolve);
                }

                @Override
                public URL getResource(String name) {
                    return name.startsWith(PAPER.replace('.', '/')) ? null : super.getResource(name);
                }
            };
            spigot.loadClass(StandInServer.class.getName())
                    .getMethod("run", String[].class, Reader.class, PrintStream.class).invoke(null, args, in, out);
            return;
        }
        int dir = list.indexOf("--dir");
        StandInServer host = new StandInServer(new File(dir >= 0 ? list.get(dir + 1) : "run"), out);
        host.load(new File(list.get(list.size() - 1)));
        BufferedReader reader = new BufferedReader(in);
        for (String line; (line = reader.readLine()) != null; ) host.line(line);
        host.stop();
    }

    private static URL[] classPath() throws MalformedURLException {
        String[] parts = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[parts.length];
        for (int i = 0; i < parts.length; i++) urls[i] = new File(parts[i]).toURI().toURL();
        return urls;
    }
}
