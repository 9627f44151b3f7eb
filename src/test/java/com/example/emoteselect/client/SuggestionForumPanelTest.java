/*
 * Exercises the suggestion forum panel against a WebServices backend. Its URL and public key reach
 * the network through system properties, which are set before the network initialises. The panel
 * is driven by direct calls to render, click, character, key and scroll over a fixed 400×260 area
 * at 0,0, and its drawn texts are read from a GuiGraphicsExtractor. Backend answers arrive as
 * client tasks, so every wait runs client.runTasks and the network tick until its condition holds.
 * The backend's stored rows, read through supabase.rows, confirm each write.
 */
package com.example.emoteselect.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.client.treenetwork.TreeNetworkConfig;
import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.client.treenetwork.TreeNetworkStatus;
import com.example.emoteselect.client.treenetwork.auth.TreeIdentity;
import com.example.emoteselect.client.treenetwork.backend.SupabaseBackendClient;
import com.example.emoteselect.client.treenetwork.backend.TreeAuthSession;
import com.google.gson.JsonObject;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.DrawnText;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.WebServices;

/** The forum panel drawn at 0,0 in 400 x 260, against the Supabase stand-in. */
class SuggestionForumPanelTest {
	@TempDir
	Path dir;
	WebServices supabase;
	Minecraft client;
	/**
	 * One manager instance serves the whole process, so stop shuts it down and clears the
	 * properties after each test.
	 */
	final TreeNetworkManager network = TreeNetworkManager.instance();
	final SuggestionForumPanel panel = new SuggestionForumPanel();

	@BeforeEach
	void start() throws Exception {
		supabase = WebServices.start(0);
		// Set before TestGame.start and initializeAsync, so the network configuration points at
		// this backend.
		System.setProperty("tree.supabase.url", supabase.url());
		System.setProperty("tree.supabase.public_key", supabase.publicKey());
		client = TestGame.start(dir);
		network.initializeAsync();
		// Every test needs a READY connection, and sign-in completes only while tasks and ticks
		// are being run.
		until(() -> network.status() == TreeNetworkStatus.READY);
	}

	@AfterEach
	void stop() {
		network.shutdown();
		supabase.stop();
		System.clearProperty("tree.supabase.url");
		System.clearProperty("tree.supabase.public_key");
	}

	/** Runs the client's tasks and the network's tick until done. */
	private void until(BooleanSupplier done) {
		// Each poll runs queued client tasks first and then the network tick; on failure the
		// message lists the texts drawn at that moment.
		GameScreens.until(done, () -> {
			client.runTasks();
			network.tick(client);
		}, () -> "shown: " + texts());
	}

	private List<DrawnText> drawn() {
		// The frame is larger than the panel, so nothing the panel draws within its 400×260 area
		// is cut off.
		GuiGraphicsExtractor frame = new GuiGraphicsExtractor(480, 270);
		panel.render(frame, client.font, 0, 0, 400, 260, 0, 0, EmoteSelectPreferences.menuTheme());
		return frame.texts();
	}

	private List<String> texts() {
		return drawn().stream().map(DrawnText::text).toList();
	}

	private void click(int x, int y) {
		panel.click(x, y, client.font, 0, 0, 400, 260);
	}

	private void type(String text) {
		// Sends one CharacterEvent per code point, so a character outside the basic plane arrives
		// whole.
		text.codePoints().forEach(c -> panel.character(new CharacterEvent(c)));
	}

	private JsonObject row(String table) {
		// The first row of a table; used only where a single post or comment is expected.
		return supabase.rows(table).get(0);
	}

	@Test
	void anOwnPostIsWrittenVotedCommentedAndDeleted() {
		until(() -> texts().contains("No posts yet"));
		assertTrue(texts().contains("Connected"));

		// The composer slides in for 220 ms to its rest; then title, Enter, body, a category and Post.
		click(300, 15);
		// The heading reaching y 18 shows that the slide-in has ended, so the typing that follows
		// goes into the title field.
		until(() -> drawn().stream().anyMatch(text -> text.text().equals("New post") && text.y() == 18));
		type("Bigger HUD");
		// Key 40 moves from the title to the body here, and further down it sends the comment.
		panel.key(new KeyEvent(40));
		type("Let the armour HUD grow");
		// Picks a category, stored as HUD, and then presses Post.
		click(20, 170);
		click(320, 195);
		until(() -> texts().containsAll(List.of("Posted", "Bigger HUD")));
		JsonObject post = row("tree_suggestions");
		assertEquals("Tester", post.get("author_name").getAsString());
		assertEquals("HUD", post.get("category").getAsString());
		// The post is stored under the signed-in user id and the profile name Tester that TestGame
		// gives the player.
		assertEquals(network.identity().userId().toString(), post.get("user_id").getAsString());

		// The vote button on the card raises the stored score to 1, and the card then shows [+] 1.
		click(20, 150);
		until(() -> row("tree_suggestions").get("score").getAsInt() == 1);
		assertTrue(texts().contains("[+] 1"));

		// Opens the post, then the comment field at the foot of its view.
		click(200, 110);
		click(100, 240);
		type("Agreed");
		panel.key(new KeyEvent(40));
		// Waits first for the server's comment count and then for the view to show the comment,
		// since the two update separately.
		until(() -> row("tree_suggestions").get("comment_count").getAsInt() == 1);
		until(() -> texts().containsAll(List.of("Agreed", "Comments (1)")));
		assertEquals("Agreed", row("tree_suggestion_comments").get("body").getAsString());
		// The unvote is clicked again while the earlier vote may still be in flight (a click is
		// ignored then); the loop ends as soon as the server holds no vote.
		until(() -> {
			boolean unvoted = row("tree_suggestions").get("score").getAsInt() == 0 && supabase.rows("tree_suggestion_votes").isEmpty();
			if (!unvoted) click(20, 240);
			return unvoted;
		});
		// Votes again, so that the post has one vote row when it is deleted and the final check
		// can show the vote going with it.
		until(() -> {
			boolean voted = supabase.rows("tree_suggestion_votes").size() == 1;
			if (!voted) click(20, 240);
			return voted;
		});

		// The card's menu and then its delete entry open a confirmation modal; the click at (210,
		// 160) confirms.
		click(370, 40);
		click(280, 60);
		assertTrue(panel.hasModal());
		click(210, 160);
		until(() -> supabase.rows("tree_suggestions").isEmpty() && !panel.hasModal());
		assertTrue(texts().contains("Post deleted"));
		// Its vote and comment are gone with it.
		assertTrue(supabase.rows("tree_suggestion_votes").isEmpty() && supabase.rows("tree_suggestion_comments").isEmpty());
	}

	/** Another player's client on the same backend, signed in as Alex. */
	private TreeIdentity alex(SupabaseBackendClient other) {
		// Signs in anonymously on the other client and keeps its user id and token, with a fresh
		// game UUID and the name Alex.
		TreeAuthSession session = other.authenticateAnonymously().join();
		return new TreeIdentity(session.userId(), UUID.randomUUID(), "Alex", session.accessToken(), false);
	}

	/** The client's tasks not yet run, as its thread would take them. */
	private int queued() {
		try {
			// Reads Minecraft's private tasks list by reflection while holding the client's
			// monitor; a missing field fails the test with an AssertionError.
			Field tasks = Minecraft.class.getDeclaredField("tasks");
			tasks.setAccessible(true);
			synchronized (client) {
				return ((List<?>) tasks.get(client)).size();
			}
		} catch (ReflectiveOperationException error) {
			throw new AssertionError(error);
		}
	}

	@Test
	void aPostAnsweredBeforeTheFirstPageStillLetsTheListRefresh() {
		// A second backend client posts as Alex before the panel has drawn anything, so the first
		// page already has one row.
		SupabaseBackendClient other = new SupabaseBackendClient(TreeNetworkConfig.load());
		other.createSuggestion(alex(other), "Alex idea", "Text", "HUD").join();
		// Posted from the composer before the panel's first frame; its answer is queued before
		// that frame starts loading the first page.
		click(300, 15);
		type("Bigger HUD");
		panel.key(new KeyEvent(40));
		type("Let the armour HUD grow");
		click(20, 168);
		// Tasks queued so far are run before Post, so the queued() wait below is waiting only for
		// the post's answer.
		client.runTasks();
		click(320, 195);
		// Waits without running tasks until the answer is queued, then draws once so that the
		// first page starts loading after it; both posts must still end up listed.
		GameScreens.until(() -> queued() > 0, () -> { }, () -> "the post's answer");
		drawn();
		until(() -> texts().containsAll(List.of("Posted", "Bigger HUD", "Alex idea")));
	}

	@Test
	void anotherPlayersPostsArePagedFilteredSortedAndSearched() {
		SupabaseBackendClient other = new SupabaseBackendClient(TreeNetworkConfig.load());
		TreeIdentity alex = alex(other);
		for (int i = 1; i <= 22; i++) {
			// Every seventh post (7, 14, 21) is a BUG; the rest are HUD.
			other.createSuggestion(alex, "Idea " + i, "Text " + i, i % 7 == 0 ? "BUG" : "HUD").join();
		}
		// Alex votes on the fifth stored row, which the later check shows as Idea 5 with + 1.
		String liked = supabase.rows("tree_suggestions").get(4).get("id").getAsString();
		other.setSuggestionVote(alex, liked, true).join();
		// The newest posts come first, so Idea 22 and 21 are on the first page.
		until(() -> texts().contains("Idea 22"));
		assertTrue(texts().contains("Idea 21"));
		// Cards are 82 px apart: scrolling within 70 px of the end loads the next page.
		until(() -> panel.scroll(200, 150, -1, client.font, 0, 0, 400, 260) && texts().contains("Idea 1"));

		// Filters to BUG posts: Idea 21 and 14 remain and Idea 20 goes.
		click(160, 45);
		until(() -> texts().containsAll(List.of("Idea 21", "Idea 14")) && !texts().contains("Idea 20"));
		// These three clicks in the left column change the list so that both Idea 5, with its one
		// vote, and Idea 22 are drawn.
		click(20, 45);
		click(20, 70);
		click(20, 115);
		until(() -> texts().containsAll(List.of("Idea 5", "+ 1", "Idea 22")));

		click(20, 15);
		// The search matches regardless of case, and the first post drawn for "idea 1" is Idea 19.
		type("idea 1");
		assertEquals("Idea 19", texts().stream().filter(text -> text.startsWith("Idea")).findFirst().orElseThrow());
		// Another player's post has no delete menu.
		click(200, 110);
		assertTrue(texts().contains("Idea 19"));
		assertFalse(texts().contains("..."));
	}
}
