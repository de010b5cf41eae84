package com.dralenia.peig_core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dralenia.env.WebGuiBase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Two users meet in a meeting room of the AIM stand-in: this instance of the program creates it by
 * a story, a second one in its own JVM (main below) enters it, first by a wrong story, then by the
 * same one. The dialog stand-in picks the story on the AIM's icons and notes the confirmation icon.
 */
class MeetingRoomTest {

	@TempDir
	static Path tmp;
	/** Icon indexes the user picks in the next story dialog. */
	static volatile int[] story;
	/** The confirmation icon shown (creator) or confirmed (partner). */
	static volatile byte[] icon;

	static final class Dialogs extends WebGuiBase {
		@Override
		public List<byte[]> getReplicaStory(int count, int rows, byte[][] icons) {
			List<byte[]> chosen = new ArrayList<>();
			for (int i : story) {
				chosen.add(icons[i]);
			}
			return chosen;
		}

		@Override
		public int displayIconConfirmationNonBlocking(String message, byte[] shown) {
			icon = shown;
			return 0;
		}

		@Override
		public int verifyIcon(String dialogText, byte[] shown) {
			icon = shown;
			return 1;
		}
	}

	static String aimBase;

	static String run(String query) throws Exception {
		return AimTransactionsTest.run(aimBase, query);
	}

	static String room(String method, String more, int... picks) throws Exception {
		story = picks;
		return run("op=exuse&type=EOP_TYPE_0_PEIG_MGMT&method=" + method
				+ "&PO_PAR_WAITING_MESSAGE=WAIT_MESSAGE_XW&PO_PAR_WAITING_DELAY=100" + more);
	}

	static String user(String page) {
		Matcher m = Pattern.compile("user: (\\w+)").matcher(page);
		return m.find() ? m.group(1) : "none";
	}

	/**
	 * The partner: args aim base, data directory.
	 */
	public static void main(String[] args) throws Exception {
		aimBase = args[0];
		AimTransactionsTest.startProgram(Path.of(args[1]), new Dialogs());
		run("op=init");
		System.out.println("PAGE1 " + room("POM_ENTER_MEETING_ROOM_BY_STORY", "", 4, 5, 6));
		System.out.println("PAGE2 " + room("POM_ENTER_MEETING_ROOM_BY_STORY", "", 1, 2, 3));
		System.out.println("ICON " + Hex.toHexString(icon));
		System.exit(0);
	}

	@Test
	void twoUsersMeet() throws Exception {
		aim.AimStandIn standIn = aim.AimStandIn.start(0, "room-aim", tmp.resolve("aim").toFile());
		aimBase = "http://localhost:" + standIn.getPort();
		AimTransactionsTest.startProgram(tmp.resolve("a"), new Dialogs());
		run("op=init");
		CompletableFuture<String> created = CompletableFuture.supplyAsync(() -> {
			try {
				return room("POM_CREATE_MEETING_ROOM_BY_STORY", "&waitRounds=400", 1, 2, 3);
			} catch (Exception e) {
				return e.toString();
			}
		});
		Process partner = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + tmp.resolve("home-b"),
				"-cp", System.getProperty("java.class.path"), MeetingRoomTest.class.getName(), aimBase, tmp.resolve("b").toString())
				.redirectOutput(tmp.resolve("b.log").toFile()).redirectErrorStream(true).start();
		try {
			assertTrue(partner.waitFor(90, TimeUnit.SECONDS));
			String log = Files.readString(tmp.resolve("b.log"));
			String page = created.get(30, TimeUnit.SECONDS);
			// the wrong story names no room; the same story pairs the two, each page names the other
			assertTrue(log.contains("outcome: refused: unknown meeting room"), log);
			String partnerPage = log.substring(log.indexOf("PAGE2"));
			assertTrue(page.contains("outcome: met user " + user(partnerPage)), page);
			assertTrue(partnerPage.contains("outcome: met user " + user(page)), partnerPage);
			// both saw the same confirmation icon
			assertTrue(log.contains("ICON " + Hex.toHexString(icon)));
			// nobody enters: the creator's wait times out
			assertTrue(room("POM_CREATE_MEETING_ROOM_BY_STORY", "&waitRounds=3", 7, 8).contains("refused: nobody entered"));
		} finally {
			partner.destroy();
			standIn.stop();
		}
	}
}
