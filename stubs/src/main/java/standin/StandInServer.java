// Stand-in Minecraft server: loads a plug-in jar (or classes folder) through its plugin.yml, routes console
// lines to it as a host would, and prints what happens. Start: java standin.StandInServer PLUGIN.jar
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.weather.WeatherChangeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {
	public final Server server = new Server();
	private final JavaPlugin plugin;
	private final Map<String, Map<String, Object>> commands;
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			server.print("[console] " + message);
		}

		public boolean hasPermission(String node) {
			return true;
		}
	};

	// loads the plug-in and enables it, with its data folder under plugins/ in the working folder
	@SuppressWarnings("unchecked")
	public StandInServer(File workFolder, File pluginPath) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { pluginPath.toURI().toURL() },
				StandInServer.class.getClassLoader());
		Map<String, Object> description;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(server, new File(workFolder, "plugins/" + description.get("name")));
		server.print("Enabling " + description.get("name") + " v" + description.get("version"));
		plugin.onEnable();
	}

	public void stop() {
		plugin.onDisable();
		server.print("Server stopped");
	}

	// one console line, in the forms that the README lists
	public void console(String line) {
		String[] w = line.trim().split("\\s+");
		try {
			if (w[0].startsWith("/"))
				command(console, w);
			else if (w.length > 1 && w[1].startsWith("/"))
				command(player(w[0]), Arrays.copyOfRange(w, 1, w.length));
			else if (w[0].equals("join") && server.getPlayer(w[1]) == null)
				server.join(w[1], w.length > 2 && w[2].equals("op"));
			else if (w[0].equals("quit"))
				server.quit(player(w[1]));
			else if (w[0].equals("chat")) {
				Player p = player(w[1]);
				String text = line.trim().split("\\s+", 3)[2];
				// The event is fired on the console thread, not asynchronously, and the broadcast
				// keeps the typed text and a fixed format, ignoring any message or format a
				// handler set, which Bukkit would use.
				if (!call(new AsyncPlayerChatEvent(p, text)).isCancelled())
					server.broadcastMessage("<" + p.getDisplayName() + "> " + text);
			} else if (w[0].equals("move"))
				player(w[1]).move(location(w));
			else if (w[0].equals("break") || w[0].equals("place")) {
				Block block = new Block(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				Event event = w[0].equals("break") ? new BlockBreakEvent(block, player(w[1]))
						: new BlockPlaceEvent(block, player(w[1]));
				server.print("[world] " + w[0] + " at " + block.getX() + " " + block.getY() + " " + block.getZ()
						+ (call(event).isCancelled() ? " cancelled" : " done"));
			} else if (w[0].equals("hold")) {
				ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()));
				if (w.length > 3)
					item.getItemMeta().setDisplayName(w[3]);
				player(w[1]).setItemInHand(item);
			} else if (w[0].equals("shoot")) {
				Location at = location(w);
				server.print("[world] an arrow from " + w[1] + " lands at " + at);
				call(new ProjectileHitEvent(new Arrow(at, player(w[1]))));
			} else if (w[0].equals("weather"))
				server.print("[world] weather change" + (call(new WeatherChangeEvent()).isCancelled() ? " cancelled" : " done"));
			else if (w[0].equals("wait"))
				server.getScheduler().advance(Long.parseLong(w[1]) * 20);
			else if (w[0].equals("look")) {
				Player p = player(w[1]);
				server.print(p.getName() + " at " + p.getLocation() + ", health " + p.getHealth() + "/" + p.getMaxHealth()
						+ ", " + p.getGameMode() + ", allow-flight " + p.getAllowFlight() + ", op " + p.isOp()
						+ ", display name " + p.getDisplayName());
			} else
				server.print("Cannot read: " + line);
		} catch (RuntimeException e) {
			server.print("Cannot do: " + line + " (" + e + ")");
		}
	}

	private <T extends Event> T call(T event) {
		return server.getPluginManager().callEvent(event);
	}

	private Player player(String name) {
		Player p = server.getPlayer(name);
		if (p == null)
			throw new IllegalArgumentException(name + " is not online");
		return p;
	}

	private Location location(String[] w) {
		return new Location(server.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
				Double.parseDouble(w[4]));
	}

	// the host's part: unknown commands and missing permissions are refused before the plug-in sees them
	private void command(CommandSender sender, String[] w) {
		String label = w[0].substring(1).toLowerCase();
		// Only the label is looked up, so plugin.yml aliases are not honoured as Bukkit would.
		Map<String, Object> spec = commands.get(label);
		if (spec == null)
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
		else if (spec.get("permission") != null && !sender.hasPermission((String) spec.get("permission")))
			sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
		else {
			try {
				// The result is dropped, whereas Bukkit sends the usage text from plugin.yml when
				// onCommand returns false.
				plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(w, 1, w.length));
			} catch (RuntimeException e) {
				sender.sendMessage("An internal error occurred while attempting to perform this command");
				server.print(e.toString());
			}
		}
	}

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
		StandInServer standIn = new StandInServer(new File("."), new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			if (!line.isBlank())
				standIn.console(line);
		}
		standIn.stop();
	}
}
