/*
 * Drives the advanced chat tab screens through the game client with clicks, typing and keys at
 * fixed coordinates. It checks both the screen shown and the advanced-chats.json file under
 * TreeUserStorage. One test walks the whole lifecycle in order. First it creates a tab with two
 * rules. Then it adds, moves and deletes tabs while watching the selected index. Finally it fills
 * six rows and opens the last one.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInClient;

/** 480x270: the tab list panel starts at (75, 7), rows at y 65 + 28 * i; the editor panel at (60, 16). */
class AdvancedChatScreenTest {
	@TempDir
	Path dir;

	@Test
	void keyOpensTheTabsWhichAreCreatedEditedMovedDeletedAndSaved() throws Exception {
		TestGame.start(dir);
		StandInClient game = new StandInClient(new PrintStream(new ByteArrayOutputStream(), true));
		game.start();
		Minecraft client = Minecraft.getInstance();
		game.run("key 28");
		game.run("tick");
		// The screen is checked only after a tick has run following the key.
		AdvancedChatScreen tabs = assertInstanceOf(AdvancedChatScreen.class, client.gui.screen());

		click(tabs, 320, 35);
		Screen editor = client.gui.screen();
		assertInstanceOf(AdvancedChatEditorScreen.class, editor);
		click(editor, 100, 80);
		for (int i = 0; i < 6; i++) key(editor, 42);
		type(editor, "Team");
		click(editor, 100, 140);
		type(editor, "[Team]");
		click(editor, 300, 140);
		click(editor, 100, 168);
		click(editor, 350, 110);
		click(editor, 250, 110);
		// By now the editor has two rules with the second one current, which is why the next typed
		// text becomes rules[1].value below.
		assertTrue(frame(editor).shows("Rule 2/2"));
		type(editor, "ally");
		click(editor, 330, 230);
		// Saving returns to the same list screen instance, not a new one.
		assertSame(tabs, client.gui.screen());
		GameScreens.Frame list = frame(tabs);
		assertTrue(list.shows("Team") && list.shows("2 rules") && list.shows("Every message"));

		JsonObject saved = JsonParser.parseString(Files.readString(TreeUserStorage.settings("advanced-chats.json"))).getAsJsonObject();
		// Index 1, not 0: the file already holds one tab before Team is created.
		JsonObject team = saved.getAsJsonArray("tabs").get(1).getAsJsonObject();
		assertEquals("Team", team.get("name").getAsString());
		assertTrue(team.get("matchAllRules").getAsBoolean());
		JsonArray rules = team.getAsJsonArray("rules");
		assertEquals("[Team]", rules.get(0).getAsJsonObject().get("value").getAsString());
		assertEquals("STARTS_WITH", rules.get(0).getAsJsonObject().get("type").getAsString());
		assertTrue(rules.get(0).getAsJsonObject().get("caseSensitive").getAsBoolean());
		assertEquals("ally", rules.get(1).getAsJsonObject().get("value").getAsString());

		// A second tab is moved above "Team"; with "Team" selected, deleting the new tab keeps the selection on it.
		click(tabs, 320, 35);
		click(client.gui.screen(), 90, 230);
		click(tabs, 330, 138);
		// The new tab was added at index 2 behind Team and moved up once, so it now sits at index
		// 1 above Team.
		assertEquals("Chat 2", AdvancedChatManager.tabs().get(1).name);
		click(tabs, 120, 138);
		assertInstanceOf(AdvancedChatEditorScreen.class, client.gui.screen());
		key(client.gui.screen(), 41);
		// A click at y 138 falls in row i = 2 (121 to 149), which is Team, so opening and leaving
		// its editor selects index 2.
		assertEquals(2, AdvancedChatManager.selectedIndex());
		click(tabs, 385, 110);
		// The delete click at y 110 hits row 1, the new tab above the selection, so the selected
		// index shifts down by one and still names Team.
		assertEquals(2, AdvancedChatManager.tabs().size());
		assertEquals("Team", AdvancedChatManager.tabs().get(AdvancedChatManager.selectedIndex()).name);

		// With six rows listed, the sixth row's lower left opens that tab, above the Back button.
		for (int i = 0; i < 4; i++) {
			click(tabs, 320, 35);
			click(client.gui.screen(), 90, 230);
		}
		frame(tabs);
		// Rows start every 28 px from y 65, so y 226 falls after the start of row i = 5 at 205 and
		// before 233, where a seventh row would begin.
		click(tabs, 100, 226);
		assertInstanceOf(AdvancedChatEditorScreen.class, client.gui.screen());
		assertEquals(5, AdvancedChatManager.selectedIndex());
		key(client.gui.screen(), 41);
		// The first key leaves the editor for the list and the second closes the list, leaving no
		// screen open.
		key(tabs, 41);
		assertNull(client.gui.screen());
	}
}
