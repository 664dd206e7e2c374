/*
 * Drives the Friends plug-in end to end through the console host, with players, wolves and arrows
 * typed as script lines. Each test builds a host on a temporary folder with start(), plays lines
 * with type(), and compares the captured console text with expected lines built by said().
 * Players, the console and the logger all print into one shared stream, which start() and type()
 * reset, so each call returns only what it caused. Config and saved data live under
 * plugins/Friends in that folder and outlast a host. A test can therefore stop, rewrite a file and
 * start again to see the effect.
 */
package vellera.plugins.friends;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the plug-in, typed at the console host in stubs/ as a user would.
 */
public class FriendsTest {
	/**
	 * A fresh folder per test keeps config and data files from one test out of the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Single sink for everything the host prints; being a field, start() and type() read the same
	 * stream the host was given.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Replaced on each start(), so later type() calls reach the newest host; an earlier host is
	 * only stopped if a test types stop.
	 */
	private Server server;

	private File file(String name) {
		// file("") gives the data folder itself, which some tests create before the first start so
		// they can seed files.
		return new File(folder.getRoot(), "plugins/Friends/" + name);
	}

	/** Starts the host on the test's folder and returns what it printed. */
	private String start() throws Exception {
		out.reset();
		// Autoflush makes each println land at once; the constructor enables the plug-in, so its
		// startup log lines are what this returns.
		server = new Server(folder.getRoot(), new PrintStream(out, true));
		return out.toString();
	}

	/** Types the lines at the running host ("stop" stops it) and returns what they printed. */
	private String type(String... lines) throws Exception {
		out.reset();
		for (String line : lines) {
			// stop must go to Server.stop, since line() would report it as an unknown line.
			if (line.equals("stop"))
				server.stop();
			else
				server.line(line);
		}
		return out.toString();
	}

	private static String said(String... lines) {
		// said("a", "b") gives "a\nb\n", one entry per expected printed line.
		return String.join("\n", lines) + "\n";
	}

	private void friends() throws Exception {
		start();
		// The second /friend accepts the first one's pending request, leaving alice and bob as
		// mutual friends.
		type("join alice", "join bob", "alice /friend bob", "bob /friend alice");
	}

	@Test
	public void startWritesConfigAndStopSaves() throws Exception {
		assertEquals(said("[INFO] Friends 1.1 enabled"), start());
		assertTrue(Files.readString(file("friends.config").toPath()).contains("BefriendedMessage: %name% is now your friend.\n"));
		// Data is written only on stop, so no file exists right after start.
		assertFalse(file("friendData.dat").exists());
		type("stop");
		assertTrue(file("friendData.dat").exists());
	}

	@Test
	public void friendSendsAndAcceptsRequests() throws Exception {
		start();
		// The request to "bo" is expected to reach bob, so a name prefix picks the online player.
		assertEquals(said("[bob] alice would like to be friends, to accept, type /friend alice", "[alice] Request sent to bob."),
				type("join alice", "join bob", "alice /friend bo"));
		assertEquals(said("[alice] bob is now your friend.", "[bob] alice is now your friend."), type("bob /friend alice"));
	}

	@Test
	public void friendRefusals() throws Exception {
		start();
		// The bare and two-argument forms both print the usage line; a line starting with / is
		// sent by the console, which cannot hold friends.
		assertEquals(said("[alice] You can't befriend yourself.", "[alice] Request sent to bob.",
				"[alice] You already sent a request to bob.", "[alice] /friend <Player>", "[alice] /friend <Player>",
				"[console] Only players can have friends. :("),
				type("join alice", "alice /friend alice", "alice /friend bob", "alice /friend bob", "alice /friend",
						"alice /friend bob carol", "/friend bob"));
		// Once bob accepts, a repeat request from bob reports the existing friendship instead of
		// sending another.
		type("join bob", "bob /friend alice");
		assertEquals(said("[bob] You are already friends with alice."), type("bob /friend alice"));
	}

	@Test
	public void unfriendCancelsOrBreaksUp() throws Exception {
		friends();
		// carol never joined yet still gets a request; unfriending a pending request cancels it,
		// unfriending a friend notifies both, and a second unfriend finds no friendship.
		assertEquals(said("[alice] Request sent to carol.", "[alice] Request to carol cancelled.", "[bob] alice is no longer friends with you.",
				"[alice] bob is no longer friends with you.", "[alice] You aren't friends with bob."),
				type("alice /friend carol", "alice /unfriend carol", "alice /unfriend bob", "alice /unfriend bob"));
	}

	@Test
	public void friendsListsAndPermission() throws Exception {
		friends();
		type("join carol", "carol /friend alice", "alice /friend carol", "alice /friend dave", "alice /friend erin");
		String lists = said("Friends of alice:", "bob, carol", "Requested of alice:", "dave, erin");
		// (?m)^ matches every line start, prefixing each expected line with the sender tag because
		// the list arrives as four messages.
		assertEquals(lists.replaceAll("(?m)^", "[alice] "), type("alice /friends"));
		assertEquals(said("[bob] You don't have permission to see other people's friends."), type("bob /friends alice"));
		// op lets bob pass the check on the permission whose default is OP.
		assertEquals(lists.replaceAll("(?m)^", "[bob] "), type("op bob", "bob /friends alice"));
		assertEquals(lists.replaceAll("(?m)^", "[console] "), type("/friends alice"));
		assertEquals(said("[console] Only players can have friends. :("), type("/friends"));
	}

	@Test
	public void friendhelpShowsOthersLineToOperators() throws Exception {
		start();
		String help = type("join alice", "alice /friendhelp");
		assertTrue(help.startsWith("[alice] Friends commands:\n[alice] /friend <Player> - "));
		assertFalse(help.contains("/friends <Player>"));
		assertTrue(type("op alice", "alice /friendhelp").contains("[alice] /friends <Player> - "));
	}

	@Test
	public void friendsCannotHurtEachOther() throws Exception {
		friends();
		// rex is alice's wolf and fido is bob's; carol has no friends.
		type("join carol", "wolf rex alice", "wolf fido bob");
		// Hits by alice or her wolf on bob or bob's wolf are cancelled with a notice to alice; rex
		// drops bob as target but keeps fido, while hits involving carol go through.
		assertEquals(said("[alice] bob is your friend.", "damage cancelled", "[alice] bob is your friend.", "damage cancelled",
				"[alice] bob is your friend.", "damage cancelled", "rex no longer targets bob",
				"[alice] bob is your friend.", "damage cancelled", "[alice] bob is your friend.", "damage cancelled",
				"rex still targets fido", "damage dealt", "damage dealt", "damage dealt", "rex still targets carol"),
				type("hit alice bob", "shoot alice bob", "hit rex bob", "hit alice fido", "hit rex fido",
						"hit carol bob", "shoot bob carol", "hit rex carol"));
	}

	@Test
	public void breakupCooldownStopsHitsForAWhile() throws Exception {
		friends();
		// The replaceAll drops everything up to the unfriend notices, leaving only the hit's
		// result.
		assertEquals(said("[alice] You cannot hurt bob for 15 seconds after breaking up.", "damage cancelled"),
				type("alice /unfriend bob", "hit alice bob").replaceAll("(?s).*with you\\.\n", ""));
		// Rewriting the config and calling friends() starts a new host that reads it; 0 turns the
		// cooldown off.
		Files.writeString(file("friends.config").toPath(), "UnfriendCooldown: 0\n");
		friends();
		assertTrue(type("alice /unfriend bob", "hit alice bob").endsWith("damage dealt\n"));
		Files.writeString(file("friends.config").toPath(), "UnfriendCooldown: 1\n");
		friends();
		assertTrue(type("alice /unfriend bob", "hit bob alice").endsWith("for 1 seconds after breaking up.\ndamage cancelled\n"));
		// 1100 ms outlasts the one-second cooldown, so the next hit lands.
		Thread.sleep(1100);
		assertEquals(said("damage dealt"), type("hit bob alice"));
	}

	@Test
	public void noticesReachPlayersWhenTheyJoin() throws Exception {
		start();
		type("join alice", "alice /friend bob", "quit alice");
		// bob was offline when asked, so the request waits and is shown when he joins.
		assertEquals(said("[bob] alice would like to be friends, to accept, type /friend alice"), type("join bob"));
		type("bob /friend alice", "quit bob");
		assertEquals(said("[alice] bob is now your friend."), type("join alice"));
		type("alice /unfriend bob");
		assertEquals(said("[bob] alice is no longer friends with you."), type("join bob"));
		// Each notice is delivered once, so rejoining prints nothing.
		assertEquals("", type("quit bob", "join bob", "stop"));
		assertEquals(4, file("friendData.dat").length());
	}

	@Test
	public void friendshipsSurviveARestart() throws Exception {
		friends();
		type("alice /friend carol", "stop");
		start();
		// The console tag is stripped to compare bare lines; bob is a friend and carol a pending
		// request from before the restart.
		assertEquals(said("Friends of alice:", "bob", "Requested of alice:", "carol"), type("/friends alice").replace("[console] ", ""));
	}

	@Test
	public void configSetsMessagesAndCooldown() throws Exception {
		file("").mkdirs();
		// Empty message values and a non-number cooldown: empty messages are expected to be silent
		// and the cooldown to fall back to 15 with a warning.
		Files.writeString(file("friends.config").toPath(), "RequestSentMessage: Sent to %name%!\nRequestMessage:\nFriendselfMessage:\nUnfriendCooldown: soon\n");
		assertEquals(said("[WARNING] UnfriendCooldown MUST be a number, will use 15 instead", "[INFO] Friends 1.1 enabled"), start());
		// Only the customised sent message prints; the emptied request and self-befriend messages
		// print nothing.
		assertEquals(said("[alice] Sent to bob!"), type("join alice", "join bob", "alice /friend bob", "alice /friend alice"));
		type("bob /friend alice");
		assertTrue(type("alice /unfriend bob", "hit alice bob").contains("for 15 seconds"));
	}

	@Test
	public void unreadableDataBreaksCommandsAndIsKept() throws Exception {
		file("").mkdirs();
		Files.writeString(file("friendData.dat").toPath(), "junk\n");
		// Unreadable data gives a SEVERE line at start, after which commands answer only with the
		// broken message.
		assertTrue(start().startsWith("[SEVERE] "));
		// The replace removes the help header the console still gets before its broken message.
		assertEquals(said("[alice] Friends is broken for some reason. Sorry.", "[console] Friends is broken for some reason. Sorry."),
				type("join alice", "alice /friend bob", "/friendhelp", "stop").replace("[console] Friends commands:\n", ""));
		// Stopping after a failed load leaves the file untouched.
		assertEquals("junk\n", Files.readString(file("friendData.dat").toPath()));
		byte[] badStatus = {0, 0, 0, 2, 0, 1, 'a', 0, 1, 'b', 2, 0, 0, 0, 1, 'c', 0, 1, 'd', 9, 0, 0};
		Files.write(file("friendData.dat").toPath(), badStatus);
		assertTrue(start().startsWith("[SEVERE] "));
		type("stop");
		// A second unreadable file, given as raw bytes, must also survive a start and stop byte
		// for byte.
		assertArrayEquals(badStatus, Files.readAllBytes(file("friendData.dat").toPath()));
	}
}
