/*
 * Drives the ZGeneral plugin through console lines, one test per command or feature, and checks
 * what the server printed, the saved config.yml and each player's state. PluginTest gives every
 * test a fresh server with Ann joined as an operator and Bob as a plain player, so no state
 * carries over between tests. play returns only the lines printed by its own console lines, so
 * output has to be captured from the play call that produced it. Money checks rest on each player
 * starting with 1000, and health checks on a maximum of 20.
 */
package lantaria.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

/** One test for each job in ../shared/JOBS.md, played on the stand-in server's console. */
class JobsTest extends PluginTest {

	@Test
	void loadsAndUnloads() throws Exception {
		// The enable broadcast was printed during setup, before any play call, so it is searched
		// for in the whole log.
		assertSays(String.join("\n", standIn.server.log), "[broadcast] " + G + "Enabled!");
		// Enabling writes the currency name and the economy switch, turned on, into config.yml.
		assertSays(config(), "MoneyName: Currency", "Economy: true");
		// stop is not a play call, so the disable broadcast is also searched for in the whole log.
		standIn.stop();
		assertSays(String.join("\n", standIn.server.log), "[broadcast] " + R + "Disabled!");
	}

	@Test
	void joinsAndLeaves() throws Exception {
		assertSays(play("join Cy"), "[broadcast] " + G + "Cy has joined the server.");
		// Joining records Cy as a list entry in config.yml, and both zop values appear because the
		// players so far include an operator and non-operators.
		assertSays(config(), "- Cy", "zop: true", "zop: false");
		// Player.login clears flight and the display name, so after Cy rejoins both can only come
		// from what the plugin saved.
		play("Ann /zfly Cy", "Cy /zsetname self Cyd");
		assertSays(play("quit Cy"), "[broadcast] " + G + "Cy has left the server.");
		play("join Cy");
		assertTrue(player("Cy").getAllowFlight());
		// The plugin wraps display names in a prefix and a trailing reset, so Cyd comes back as
		// §4~§rCyd§r.
		assertEquals("§4~§rCyd§r", player("Cy").getDisplayName());
	}

	@Test
	void commandsNeedTheirNodes() {
		// Bob is not an operator and has no attachment, so the permission check fails before the
		// command runs.
		assertSays(play("Bob /zadd Bob 5"), "[to Bob] I'm sorry, but you do not have permission");
		// Granting the node adds an attachment, which hasPermission consults before it falls back
		// to operator status.
		play("Ann /zsetpermission Bob ZGeneral.zadd true");
		assertSays(play("Bob /zadd Bob 5"), "[to Bob] " + G + "5 has been added to Bob's account.");
		// Setting the node to false has to deny again rather than leave the earlier grant in
		// place.
		play("Ann /zsetpermission Bob ZGeneral.zadd false");
		assertSays(play("Bob /zadd Bob 5"), "do not have permission");
		// After /zop, Bob passes through his operator status, and the teleport proves that the
		// command ran.
		assertSays(play("Ann /zop Bob", "Bob /ztp 3 64 3"), "[to Bob] " + G + "You have been Opped.");
		assertEquals("3.0 64.0 3.0", where("Bob"));
	}

	@Test
	void adminsManageMoney() {
		// Bob starts with 1000, so adding 50 leaves 1050, and the new balance is told to Bob
		// rather than to Ann.
		assertSays(play("Ann /zadd Bob 50"), "[to Bob] " + G + "You currently have 1050 Currency in your account.");
		assertSays(play("Ann /zcheck Bob"), "[to Ann] " + G + "That player has 1050 Currency in their account.");
		// A non-integer amount is refused and the balance stays at 1050, which the next take of 50
		// confirms by leaving 1000.
		assertSays(play("Ann /ztake Bob x"), "[to Ann] " + R + "The second value must be an integer");
		assertSays(play("Ann /ztake Bob 50"), "[to Bob] " + G + "You currently have 1000 Currency");
		// /zset replaces the balance outright, so 1000 becomes 7 rather than 1007.
		assertSays(play("Ann /zset Bob 7", "Ann /zcheck Bob"), "That player has 7 Currency");
	}

	@Test
	void playersPayEachOther() {
		// A payment tells both sides: Bob goes from 1000 to 970 and Ann from 1000 to 1030.
		assertSays(play("Bob /zpay Ann 30"), "[to Bob] " + G + "You have payed Ann 30 Currency.",
				"[to Ann] " + G + "You currently have 1030 Currency in your account.");
		assertSays(play("Bob /zaccount"), "[to Bob] " + G + "You have 970 Currency.");
	}

	@Test
	void economyIsRenamedAndToggled() throws Exception {
		// The new name shows in the very next message and is also written to config.yml.
		assertSays(play("Ann /zsetcurrencyname Gold", "Bob /zaccount"), "[to Bob] " + G + "You have 1000 Gold.");
		assertSays(config(), "MoneyName: Gold");
		// Toggling flips Economy from its starting true, and money commands refuse until a second
		// toggle turns it back on.
		assertSays(play("Ann /ztoggleeconomy"), "The Economy has been toggled to false");
		assertSays(play("Bob /zaccount"), "[to Bob] " + R + "The economy is toggled off!");
		assertSays(play("Ann /ztoggleeconomy", "Bob /zaccount"), "You have 1000 Gold.");
	}

	@Test
	void tellsItsVersion() {
		assertSays(play("Bob /zversion"), "[to Bob] " + G + "The current version of the plugin is 1.2.1.");
	}

	@Test
	void teleports() {
		// Positions print as doubles, so a teleport to 10 70 -5 reads back as 10.0 70.0 -5.0.
		play("Ann /ztp 10 70 -5");
		assertEquals("10.0 70.0 -5.0", where("Ann"));
		// /zback returns to where the last teleport started, here the spawn at 0 64 0.
		play("Ann /zback");
		assertEquals("0.0 64.0 0.0", where("Ann"));
		// Ann first sends Bob to 3 64 3 and then teleports herself to him.
		play("Ann /ztp Bob 3 64 3", "Ann /ztp Bob");
		assertEquals("3.0 64.0 3.0", where("Ann"));
		// /zgather pulls Bob to Ann's position at 8 64 8, and his /zback then returns him to 3 64
		// 3.
		play("Ann /ztp 8 64 8", "Ann /zgather");
		assertEquals("8.0 64.0 8.0", where("Bob"));
		play("Bob /zback");
		assertEquals("3.0 64.0 3.0", where("Bob"));
	}

	@Test
	void hurtsHealsAndKills() {
		// Starting from 20, hurting by 5 leaves 15 and healing by 2 gives 17.
		play("Ann /zhurt Bob 5");
		assertEquals(15, player("Bob").getHealth());
		play("Ann /zheal Bob 2");
		assertEquals(17, player("Bob").getHealth());
		// Without an amount, /zheal restores full health, so 15 goes back up to 20.
		play("Ann /zhurt Bob 5", "Ann /zheal Bob");
		assertEquals(20, player("Bob").getHealth());
		// Damage respawns Bob at once, so the kill leaves him alive at full health.
		assertSays(play("Ann /zkill Bob"), "[world] Bob died", "[to Ann] " + R + "You have killed Bob");
		// The console may use /zhurt too; after the respawn set health back to 20, it drops to 15
		// again.
		assertSays(play("/zhurt Bob 5"), "[console] " + G + "Bob damaged by 5.0.");
		assertEquals(15, player("Bob").getHealth());
	}

	@Test
	void loopKillsByCount() {
		// A loopkill with a count kills Bob at once, then again on each move until the count runs
		// out.
		assertSays(play("Ann /zloopkill Bob 2"), "[world] Bob died");
		// With a count of 2, the first move leaves 1 death and the second leaves 0, and the third
		// only announces the end, so Bob reaches 1 64 1.
		assertSays(play("move Bob 1 64 1"), R + "You have been killed. You have 1 deaths left.", "Bob died");
		assertSays(play("move Bob 1 64 1"), "You have 0 deaths left.");
		assertSays(play("move Bob 1 64 1"), "[to Bob] " + G + "Your loopkill punishment has ended.");
		assertEquals("1.0 64.0 1.0", where("Bob"));
	}

	@Test
	void controlsTheWeather() {
		// Storms start disabled, so every weather change is cancelled until /zenablestorm.
		assertSays(play("weather"), "weather change cancelled");
		assertSays(play("Ann /zenablestorm", "weather"), "weather change done");
		assertSays(play("Ann /zdisablestorm", "weather"), "weather change cancelled");
	}

	@Test
	void viewsAnInventory() {
		assertSays(play("Ann /zviewinv Bob"), "[world] Ann views the inventory of Bob");
	}

	@Test
	void goesHomeAndRespawnsThere() {
		// Without a home, death respawns Bob at the spawn 0 64 0 and not where he stood.
		play("move Bob 9 64 9", "Ann /zkill Bob");
		assertEquals("0.0 64.0 0.0", where("Bob"));
		// Once /zmakehome records 5 64 5, the respawn is sent there, and /zhome later teleports to
		// the same spot.
		play("move Bob 5 64 5", "Bob /zmakehome", "move Bob 9 64 9", "Ann /zkill Bob");
		assertEquals("5.0 64.0 5.0", where("Bob"));
		play("move Bob 9 64 9", "Bob /zhome");
		assertEquals("5.0 64.0 5.0", where("Bob"));
	}

	@Test
	void fliesAndKeepsFlying() {
		// The move between the two checks shows that walking does not take flight away.
		play("Ann /zfly Bob", "move Bob 2 64 2");
		assertTrue(player("Bob").getAllowFlight());
		play("Ann /zfly Bob");
		assertFalse(player("Bob").getAllowFlight());
		// With no target, /zfly applies to the player who sent it.
		play("Ann /zfly");
		assertTrue(player("Ann").getAllowFlight());
	}

	@Test
	void switchesGameMode() {
		// /zgm toggles between survival and creative: Bob is toggled once into creative, Ann twice
		// and so back to survival.
		play("Ann /zgm Bob");
		assertEquals(GameMode.CREATIVE, player("Bob").getGameMode());
		play("Ann /zgm", "Ann /zgm");
		assertEquals(GameMode.SURVIVAL, player("Ann").getGameMode());
	}

	@Test
	void setsDisplayNames() {
		// A dash marks a colour code, so -a becomes §a, and the underscore becomes a space, giving
		// Bobby B inside the usual wrapping.
		play("Bob /zsetname self -aBobby_B");
		assertEquals("§4~§r§aBobby B§r", player("Bob").getDisplayName());
		assertSays(play("Bob /zsetname other Ann Al"), "You do not have permission to change other people's names!");
		play("Ann /zsetname other Bob Bo");
		assertEquals("§4~§rBo§r", player("Bob").getDisplayName());
	}

	@Test
	void chatsInColour() {
		// Chat is rebroadcast as a bracketed name followed by the message, with -a turned into §a
		// as it is in names.
		assertEquals("[broadcast] §1[§rBob§1]§7 §ahello", play("chat Bob -ahello"));
	}

	@Test
	void mutesUntilTheCountdownEnds() {
		// A mute of 0 0 3 lasts 3 seconds, so after waiting 2 the message reports 1 second left.
		play("Ann /zmute Bob 0 0 3", "wait 2");
		assertEquals("[to Bob] " + R + "You can not speak because you are muted. The time left on your mute is 1 seconds,.",
				play("chat Bob hi"));
		assertSays(play("wait 1", "chat Bob hi"), "[broadcast] §1[§rBob§1]§7 hi");
		// Without a duration the mute has no end, so waiting 5 seconds changes nothing until
		// /zunmute.
		play("Ann /zmute Bob");
		assertEquals("[to Bob] " + R + "You can not speak because you are muted.", play("wait 5", "chat Bob hi"));
		assertSays(play("Ann /zunmute Bob", "chat Bob hi"), "§7 hi");
	}

	@Test
	void kicks() {
		// A kick tells the player the reason and takes him offline, so player returns null.
		assertSays(play("Ann /zkick Bob spam"), "[kick Bob] Ann has kicked you for reason of: spam");
		assertNull(player("Bob"));
		assertSays(play("join Bob", "Ann /zkick Bob"), "[kick Bob] Ann has kicked you and has not specified why.");
		// A kick from the console is also broadcast and names CONSOLE as the kicker.
		assertSays(play("join Bob", "/zkick Bob spam"), "[broadcast] " + G + "CONSOLE has kicked Bob for reason of spam");
	}

	@Test
	void freezesAndUnfreezes() {
		// The output of the first move is discarded, and the location check below shows that
		// neither move went through.
		play("Ann /zfreeze Bob", "move Bob 3 64 3");
		assertSays(play("move Bob 4 64 4"), "[to Bob] " + R + "You can not move because you are frozen.");
		assertEquals("0.0 64.0 0.0", where("Bob"));
		// A fresh freeze succeeds only because the unfreeze cleared the earlier one.
		assertSays(play("Ann /zunfreeze Bob", "Ann /zfreeze Bob"), "[to Ann] " + G + "Bob has been frozen.");
		assertSays(play("Ann /zunfreeze Bob", "Ann /zunfreeze Bob"), R + "That player is not frozen!");
		play("move Bob 3 64 3", "move Bob 4 64 4");
		assertEquals("4.0 64.0 4.0", where("Bob"));
	}

	@Test
	void tempBansUntilTheCountdownEnds() {
		// A tempban of 0 0 3 kicks at once, and each later join is kicked with the time left: 3
		// seconds, then 1 after waiting 2.
		assertSays(play("Ann /ztempban Bob 0 0 3 grief"), "[kick Bob] You were banned for the reason of: grief");
		assertSays(play("join Bob"), "[kick Bob] Ann has banned you with the reason of: grief  TIME LEFT: 3 seconds");
		assertSays(play("wait 2", "join Bob"), "TIME LEFT: 1 second");
		// After the third second the ban has run out and the join goes through.
		assertSays(play("wait 1", "join Bob"), "Bob has joined the server.");
	}

	@Test
	void regionsStopBuilding() {
		// The corners 0 0 and 10 10 bound x and z, so 5 64 5 lies inside the region and 11 64 5
		// outside it.
		play("Ann /zsetregion 0 0 10 10 1 spawn");
		assertSays(play("break Bob 5 64 5", "place Bob 5 64 5"), "break at 5 64 5 cancelled", "place at 5 64 5 cancelled");
		// Bob may build outside the region, and Ann, as an operator, may build inside it.
		assertSays(play("place Bob 11 64 5", "break Ann 5 64 5"), "place at 11 64 5 done", "break at 5 64 5 done");
		assertSays(play("Ann /zlistregions"), "Name: spawn", "DefaultEditLevel: false");
		// Turning the region's default edit flag to true lets Bob break blocks inside it as well.
		assertSays(play("Ann /zregionedittoggle spawn", "Ann /zlistregions"), "DefaultEditLevel: true");
		assertSays(play("break Bob 5 64 5"), "break at 5 64 5 done");
		assertSays(play("Ann /zdelregion spawn", "Ann /zlistregions"), "Region spawn deleted.");
	}

	@Test
	void bowsTeleportExplodeAndStrike() {
		// The shooter is moved to where the arrow lands.
		play("hold Ann BOW TeleportBow", "shoot Ann 20 64 20");
		assertEquals("20.0 64.0 20.0", where("Ann"));
		assertSays(play("hold Ann BOW ExplosiveBow", "shoot Ann 5 64 5"), "[world] explosion at 5.0 64.0 5.0");
		String out = play("hold Ann BOW LightningBow", "shoot Ann 5 64 5");
		// Splitting on the marker gives one piece more than the number of strikes, so 9 pieces
		// mean 8 strikes.
		assertEquals(8, out.split("\\[world\\] lightning at").length - 1);
	}
}
