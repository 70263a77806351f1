/*
 * Checks the refusals and edge cases behind the commands: wrong payments, a balance that stops at
 * zero, loopkills that run on a timer, operators who are spared punishment, region corners given
 * in either order, and bans that last until they are lifted.
 */
package lantaria.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on, with their refusals. */
class RulesTest extends PluginTest {

	@Test
	void moneyIsNeitherPaidWronglyNorTakenBelowZero() {
		assertSays(play("Bob /zpay Bob 1"), "[to Bob] " + R + "You can not pay yourself!");
		// Bob has 1000, so sending 1001 is refused, and the message names both amounts.
		assertSays(play("Bob /zpay Ann 1001"),
				R + "You do not have enough money to send! You are trying to send 1001 when you have 1000.");
		assertSays(play("Bob /zpay Ann 0"), R + "Please enter a positive number!");
		// Taking 1001 from Bob's 1000 leaves 0 rather than a negative balance.
		assertSays(play("Ann /ztake Bob 1001"), "[to Bob] " + G + "You currently have 0 Currency in your account.");
	}

	@Test
	void loopKillByTimeEndsWithTheCountdown() {
		// A loopkill of 0 0 3 lasts 3 seconds, so a move after 1 second kills Bob with 2 seconds
		// left.
		play("Ann /zloopkill Bob 0 0 3", "wait 1");
		assertSays(play("move Bob 1 64 1"), R + "You have been killed. You have 2 seconds time left.", "Bob died");
		// Once the time is up, a move prints nothing at all and Bob reaches his target.
		assertEquals("", play("wait 2", "move Bob 1 64 1"));
		assertEquals("1.0 64.0 1.0", where("Bob"));
	}

	@Test
	void operatorsAreSpared() {
		// Each punishment comes from the console and is aimed at the operator Ann; every one is
		// refused, so she stays online, moves, chats and keeps full health.
		String out = play("/zkick Ann", "/zmute Ann", "/zfreeze Ann", "/zkill Ann", "/zloopkill Ann 2", "move Ann 3 64 3",
				"chat Ann hi");
		assertSays(out, "That player can not be kicked because they are an operator.",
				"Ann can not be muted because they are an operator.",
				"That player can not be frozen because they are an operator.",
				"You can not kill that player because they are an operator!",
				"That player can not be loopkilled because they are an operator.", "§7 hi");
		assertNotNull(player("Ann"));
		assertEquals("3.0 64.0 3.0", where("Ann"));
		assertEquals(20, player("Ann").getHealth());
	}

	@Test
	void regionCornersMayComeInEitherOrder() {
		// Corners given as 10 10 then 0 0 must bound the same area as the other order, edges
		// included.
		play("Ann /zsetregion 10 10 0 0 1 spawn");
		assertSays(play("break Bob 0 64 10", "break Bob 10 64 0"), "break at 0 64 10 cancelled",
				"break at 10 64 0 cancelled");
		assertSays(play("break Bob 11 64 5", "break Bob 5 64 -1"), "break at 11 64 5 done", "break at 5 64 -1 done");
	}

	@Test
	void aBanKicksAtJoinWithItsReasonUntilLifted() {
		assertSays(play("/zban Cy"), R + "That player has never been on the server before!.");
		play("Ann /zban Bob spam");
		assertSays(play("join Bob"), "[kick Bob] Ann has banned you with the reason of: spam ");
		// A ban given without a time needs /zunban; only after it does the join go through.
		assertSays(play("wait 5", "Ann /zunban Bob", "join Bob"), "Bob has joined the server.");
	}
}
