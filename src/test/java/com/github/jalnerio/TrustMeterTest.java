package com.github.jalnerio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

// Drives the stand-in server as its start does, in a temporary working folder.
class TrustMeterTest {
	/**
	 * The admin player's join line: admin logs in holding every trust node, so most tests type it
	 * first and then act through admin.
	 */
	private static final String ADMIN = "join admin trust.self trust.help trust.other trust.pos trust.neg trust.reload";

	@TempDir
	File folder;
	/**
	 * Collects everything the stub senders print; type resets it before each batch, so a call
	 * returns only what its own lines printed.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream out;
	private Server server;

	@BeforeEach
	void start() throws Exception {
		// Keep the real stream so restore can put it back; otherwise later tests would keep
		// printing into this test's buffer.
		out = System.out;
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		// Enabling the plug-in here writes config.yml and players.yml under plugins/TrustMeter in
		// the temporary folder.
		server = new Server(folder);
	}

	@AfterEach
	void restore() {
		System.setOut(out);
	}

	private String type(String... lines) {
		printed.reset();
		for (String line : lines) {
			server.type(line);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	private Path file(String name) {
		return folder.toPath().resolve("plugins/TrustMeter/" + name);
	}

	/**
	 * Reads the file as written, not the plug-in's memory; trust is stored as a string, such as
	 * '5', under the lower-cased name.
	 */
	private Object trust(String name) throws IOException {
		Map<String, Map<String, Object>> players = new Yaml().load(Files.readString(file("players.yml")));
		return players.get(name).get("trust");
	}

	/**
	 * Asks through the plug-in's own static permission handle, with no world, so it sees the
	 * groups the plug-in gave.
	 */
	private boolean inGroup(String name, String group) {
		return TrustMeter.permission.playerInGroup(null, Bukkit.getOfflinePlayer(name), group);
	}

	@Test
	void enableWritesTheFilesAndStopDisables() throws IOException {
		// Compared as parsed YAML, so only the values must match the bundled defaults, not the
		// layout.
		Object defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
		assertEquals(defaults, new Yaml().load(Files.readString(file("config.yml"))));
		assertEquals("{}\n", Files.readString(file("players.yml")));
		List<String> logged = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The disable message is expected on the Minecraft logger; the handler comes off again so
		// it gathers no other test's records.
		Logger.getLogger("Minecraft").addHandler(handler);
		server.stop();
		Logger.getLogger("Minecraft").removeHandler(handler);
		assertEquals(List.of("TrustMeter has Disabled!"), logged);
	}

	@Test
	void joinAddsNewPlayersAndKeepsKnownOnes() throws Exception {
		type(ADMIN, "join Bob");
		assertEquals("0", trust("bob"));
		type("admin /trust bob pos 5");
		// A restart over the same folder: bob rejoins with 5 from players.yml instead of being
		// reset to 0.
		server = new Server(folder);
		type("join bob");
		assertEquals("5", trust("bob"));
	}

	@Test
	void ownTrust() {
		type(ADMIN, "join bob trust.self", "join eve");
		assertEquals("[bob] §aYour Trust level is 0\n", type("bob /trust"));
		type("admin /trust bob neg 5");
		assertEquals("[bob] §cYour Trust level is -5\n", type("bob /trust"));
		// The console holds every node in the stub, so this message comes from the player-only
		// check.
		assertEquals("This command can only be run as a player!\n", type("/trust"));
		assertEquals("[eve] §cYou dont have permission for this!\n", type("eve /trust"));
	}

	@Test
	void help() {
		String help = type(ADMIN, "admin /trust help");
		assertTrue(help.startsWith("[admin] §6TrustMeter Help:\n"));
		// The heading plus six more lines.
		assertEquals(7, help.lines().count());
		// The console gets the same lines without the [admin] prefix, since console messages print
		// plain.
		assertEquals(help.replace("[admin] ", ""), type("/trust help"));
	}

	@Test
	void trustOfAnotherPlayer() {
		type(ADMIN, "join bob");
		assertEquals("[admin] §aThe Trust of §6bob §ais 0\n", type("admin /trust bob"));
		// The name is echoed as typed, Bob, not as stored.
		assertEquals("§aThe Trust of §6Bob §ais 0\n", type("/trust Bob"));
		assertEquals("[admin] §cThat Player does not exist!\n", type("admin /trust nobody"));
	}

	@Test
	void posAddsTrustAndGroups() throws IOException {
		type(ADMIN, "join bob");
		String said = type("admin /trust Bob pos 20");
		assertTrue(said.contains("[admin] §aGave 20 Trust, Bob now has a total of 20 Trust\n"));
		assertTrue(said.contains("[bob] §aYou have received 20 trust!\n"));
		assertEquals("20", trust("bob"));
		assertTrue(inGroup("bob", "member"));
		assertFalse(inGroup("bob", "trusted"));
	}

	@Test
	void posOverMaxIsRefusedWithNothingElseDone() throws IOException {
		type(ADMIN, "join bob", "admin /trust bob neg 20");
		// Bob sits at -20 and is banned; 200 more would give 180, over the maximum of 100, so the
		// command is refused and both trust and ban stay as they were.
		assertEquals("[admin] §cCan't give that much trust, goes over max level!\n", type("admin /trust bob pos 200"));
		assertEquals("-20", trust("bob"));
		assertTrue(Bukkit.getOfflinePlayer("bob").isBanned());
	}

	@Test
	void negTakesTrustAndGroups() throws IOException {
		type(ADMIN, "join bob", "admin /trust bob pos 20");
		String said = type("admin /trust Bob neg 10");
		assertTrue(said.contains("[admin] §cTook away 10 Trust, Bob has now a total of 10 Trust\n"));
		assertTrue(said.contains("[bob] §cYou have lost 10 trust!\n"));
		assertEquals("10", trust("bob"));
		assertTrue(inGroup("bob", "member"));
		// From 10, one step down to 9 is where the test expects member to be taken away.
		type("admin /trust bob neg 1");
		assertFalse(inGroup("bob", "member"));
	}

	@Test
	void groupsChangeForOfflinePlayersAndNegKeepsThemWhenGroupsAreOff() throws Exception {
		// bob is known from the earlier run but never joins this one, so the groups change for a
		// player who is offline.
		type("join bob");
		server = new Server(folder);
		type(ADMIN, "admin /trust bob pos 20");
		assertTrue(inGroup("bob", "member"));
		type("admin /trust bob neg 15");
		assertFalse(inGroup("bob", "member"));
		type("admin /trust bob pos 15");
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("usegroups: true", "usegroups: false"));
		// With usegroups off after the reload, going from 20 down to 5 leaves member in place,
		// where the same step earlier removed it.
		type("admin /trust reload", "admin /trust bob neg 15");
		assertTrue(inGroup("bob", "member"));
	}

	@Test
	void negBelowBanLevelBansAndPosAtBanLevelPardons() {
		type(ADMIN, "join bob");
		// From 0, taking 11 gives -11, below the ban level, so bob is told and the ban is
		// broadcast; giving 1 back reaches -10 and pardons him.
		String said = type("admin /trust bob neg 11");
		assertTrue(said.contains("[bob] Your trust is too low, you are banned!\n"));
		// The broadcast shows the line to admin and a bracketed copy on the console.
		assertTrue(said.endsWith("[admin] Banning bob\n[admin: Banning bob]\n"));
		// The stub server turns away a banned player's join.
		assertEquals("[bob] You are banned from this server!\n", type("join bob"));
		assertTrue(type("admin /trust bob pos 1").endsWith("[admin] Pardoning bob\n[admin: Pardoning bob]\n"));
		assertEquals("", type("join bob"));
	}

	@Test
	void reloadTakesEditsOnDisk() throws IOException {
		type(ADMIN, "join bob");
		Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("max: 100", "max: 5"));
		// A hand-written players.yml with an extra key; the reload must pick up both edited files.
		Files.writeString(file("players.yml"), "bob:\n  trust: '3'\n  donttouch: '1'\n");
		assertEquals("[admin] §9Trust Reloaded\n", type("admin /trust reload"));
		assertEquals("[admin] §aThe Trust of §6bob §ais 3\n", type("admin /trust bob"));
		// With max lowered to 5, 3 + 3 = 6 goes over.
		assertTrue(type("admin /trust bob pos 3").contains("goes over max level"));
	}

	@Test
	void otherFormsShowTheUsage() {
		// Two arguments that are not a pos or neg form make onCommand return false, so the server
		// prints the usage from plugin.yml.
		assertEquals("[admin] /trust [help|reload|<player> [pos|neg <amount>]]\n", type(ADMIN, "admin /trust a b"));
	}

	@Test
	void eachCommandNeedsItsNode() {
		// Neither player holds a node; help is refused with other wording than the remaining
		// sub-commands.
		type("join eve", "join bob");
		assertEquals("[eve] §cYou dont have permission for this!\n", type("eve /trust help"));
		for (String command : List.of("bob", "bob pos 1", "bob neg 1", "reload")) {
			assertEquals("[eve] §cYou do not have permission to do this!\n", type("eve /trust " + command));
		}
	}

	@Test
	void posAndNegNeedAKnownPlayer() {
		// Only admin joins, so nobody was never seen.
		type(ADMIN);
		for (String change : List.of("pos", "neg")) {
			assertEquals("[admin] §cThat Player does not exist!\n", type("admin /trust nobody " + change + " 1"));
		}
	}

	@Test
	void failingCommandsAreReportedAndTheServerGoesOn() throws IOException {
		type(ADMIN, "join bob");
		String error = "An internal error occurred while attempting to perform this command\n";
		// An amount that isn't a number makes the command throw; the server reports the internal
		// error, trust stays 0, and later commands still work.
		assertEquals("[admin] " + error, type("admin /trust bob pos many"));
		assertEquals("0", trust("bob"));
		assertEquals("[admin] §aThe Trust of §6bob §ais 0\n", type("admin /trust bob"));
	}
}
