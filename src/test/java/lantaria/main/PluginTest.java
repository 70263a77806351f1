package lantaria.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server in a fresh folder with the project's own plugin.yml and classes, as its console
 * does; Ann joins as an operator and Bob as a player.
 */
abstract class PluginTest {
	/**
	 * The tests use G, which ends in green §a, for done and R, which ends in red §c, for refused.
	 */
	static final String G = "§6[ZGeneral] §a";
	static final String R = "§6[ZGeneral] §c";

	@TempDir
	File folder;
	StandInServer standIn;

	@BeforeEach
	void start() throws Exception {
		// This loads the built classes, so the project must be compiled first.
		standIn = new StandInServer(folder, new File("target/classes"));
		play("join Ann op", "join Bob");
	}

	// plays console lines and returns what they printed, a line each
	String play(String... lines) {
		// Only the log lines added by these console lines are returned.
		int from = standIn.server.log.size();
		for (String line : lines)
			standIn.console(line);
		return String.join("\n", standIn.server.log.subList(from, standIn.server.log.size()));
	}

	/**
	 * Each part need only occur somewhere in the output; order is not checked.
	 */
	static void assertSays(String out, String... parts) {
		for (String part : parts)
			assertTrue(out.contains(part), "no «" + part + "» in:\n" + out);
	}

	Player player(String name) {
		return standIn.server.getPlayer(name);
	}

	String where(String name) {
		return player(name).getLocation().toString();
	}

	String config() throws IOException {
		return Files.readString(new File(folder, "plugins/ZGeneral/config.yml").toPath());
	}
}
