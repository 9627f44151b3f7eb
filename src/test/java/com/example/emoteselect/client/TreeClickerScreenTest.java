/*
 * Drives TreeClickerScreen by clicks at the coordinates listed in the class comment and reads the
 * tree count from the text after "Trees: ". Tests that need skills first write tree-clicker.json
 * with a savedAt time, the skills array indexed by Skill ordinal and any extra fields, so the
 * screen opens with that state; the others start from a fresh folder. Leaving, restarting and key
 * 8 write the same file, which the tests read back.
 */
package com.example.emoteselect.client;

import static com.example.emoteselect.client.GameScreens.click;
import static com.example.emoteselect.client.GameScreens.frame;
import static com.example.emoteselect.client.GameScreens.key;
import static com.example.emoteselect.client.GameScreens.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.emoteselect.client.TreeClickerSkills.Skill;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * 480x270: tree at (120, 130), axe and farm upgrades at (300, 80) and (300, 130), powers at y 175/200/225,
 * Restart (50, 245) with Cancel (170, 160) and Restart (300, 160), tabs Clicker (370, 25) and Skills (430, 25);
 * the skill view's master node sits at (240, 151).
 */
class TreeClickerScreenTest {
	@TempDir
	Path dir;
	Minecraft client;
	final SoloGamesScreen menu = new SoloGamesScreen(null);
	/**
	 * One level per skill, by ordinal, written out as the JSON skills array.
	 */
	final int[] skills = new int[TreeClickerSkills.COUNT];

	@BeforeEach
	void start() {
		client = TestGame.start(dir);
	}

	private TreeClickerScreen open() {
		TreeClickerScreen screen = new TreeClickerScreen(menu);
		client.gui.setScreen(screen);
		return screen;
	}

	private void write(long savedAt, String fields) throws Exception {
		Path file = TreeUserStorage.other("tree-clicker.json");
		Files.createDirectories(file.getParent());
		// fields must begin with a comma when it is not empty, since it is appended after the
		// skills array: write(t, ",\"farmLevel\":1") gives {"savedAt":t,"skills":[0, 0,
		// …],"farmLevel":1}.
		Files.writeString(file, "{\"savedAt\":" + savedAt + ",\"skills\":" + Arrays.toString(skills) + fields + "}");
	}

	private static long points(GameScreens.Frame f) {
		return Long.parseLong(f.after("Trees: "));
	}

	/** The skill node's centre, as the screen places it at the given zoom and pan. */
	private static int[] node(Skill skill, double zoom, int panY) {
		// Branches start straight up and are 72° apart; a node's place along its branch is its
		// ordinal mod 6, at 55 px plus 56 px per step. For example, the first node of branch 0 at
		// zoom 0.7 is 38.5 px up, and Math.round(-38.5) = -38 puts it at (240, 113).
		double angle = -Math.PI / 2 + skill.branch.ordinal() * Math.PI * 2 / 5;
		double distance = (55 + skill.ordinal() % 6 * 56) * zoom;
		return new int[] {240 + (int) Math.round(Math.cos(angle) * distance), 151 + panY + (int) Math.round(Math.sin(angle) * distance)};
	}

	@Test
	void clicksBuyAxeAndFarmAreKeptAfterLeavingAndRestartAsksFirst() throws Exception {
		TreeClickerScreen screen = open();
		for (int i = 0; i < 37; i++) {
			click(screen, 120, 130);
		}
		GameScreens.Frame f = frame(screen);
		assertTrue(points(f) == 37 && f.shows("+1 Trees"));
		// Each click spawns three happy-villager particles, so 37 clicks give 111.
		assertEquals(37 * 3, client.level.particles().stream().filter(p -> p.type() == ParticleTypes.HAPPY_VILLAGER).count());
		// The axe upgrade takes all 37 trees, raises each click to 2 and the next cost to 73.
		click(screen, 300, 80);
		f = frame(screen);
		assertTrue(points(f) == 0 && f.shows("2 / click") && f.shows("Cost: 73"));
		for (int i = 0; i < 30; i++) {
			click(screen, 120, 130);
		}
		// After 30 clicks at 2 each, two clicks on the farm upgrade leave 0 trees, 1 tree a
		// second, and a next cost of 95.
		click(screen, 300, 130);
		click(screen, 300, 130);
		f = frame(screen);
		assertTrue(points(f) == 0 && f.shows("1 / second") && f.shows("Cost: 95"));
		TreeClickerScreen farming = screen;
		// Farm production alone, over real time, brings the count to 1.
		until(() -> points(frame(farming)) == 1, () -> {
		}, () -> frame(farming).after("Trees: "));
		click(screen, 20, 25);
		assertSame(menu, client.gui.screen());

		screen = open();
		f = frame(screen);
		assertTrue(points(f) == 1 && f.shows("2 / click") && f.shows("1 / second"));
		click(screen, 50, 245);
		assertTrue(frame(screen).shows("Restart Tree Clicker?"));
		// While the Restart dialog is open, a click on the tree does nothing and key 41 closes it;
		// Cancel also keeps the count, and only the dialog's Restart resets the axe and the farm.
		click(screen, 120, 130);
		key(screen, 41);
		f = frame(screen);
		assertTrue(client.gui.screen() == screen && !f.shows("Restart Tree Clicker?") && points(f) == 1);
		click(screen, 50, 245);
		click(screen, 170, 160);
		assertEquals(1, points(frame(screen)));
		click(screen, 50, 245);
		click(screen, 300, 160);
		f = frame(screen);
		assertTrue(points(f) == 0 && f.shows("1 / click") && f.shows("0 / second"));
		assertTrue(Files.readString(TreeUserStorage.other("tree-clicker.json")).contains("\"axeLevel\":1,\"farmLevel\":0"));
	}

	@Test
	void activePowersMultiplyClicksAndWaitForTheirCooldown() throws Exception {
		skills[Skill.TITAN_STRIKE.ordinal()] = 1;
		skills[Skill.LIGHTNING_MODE.ordinal()] = 1;
		skills[Skill.TREE_POWER.ordinal()] = 1;
		write(System.currentTimeMillis(), "");
		TreeClickerScreen screen = open();
		assertTrue(frame(screen).shows("Titan Strike"));
		click(screen, 300, 175);
		click(screen, 300, 175);
		// One tree click during Titan Strike gives 5 trees, and the button then shows its 10 s
		// wait.
		click(screen, 120, 130);
		GameScreens.Frame f = frame(screen);
		assertTrue(points(f) == 5 && f.shows("Titan Strike 10s"));
		click(screen, 300, 200);
		click(screen, 120, 130);
		f = frame(screen);
		assertTrue(Set.of(15L, 16L).contains(points(f)) && f.shows("Lightning Mode 15s"), f.after("Trees: "));
		long before = points(f);
		click(screen, 300, 225);
		click(screen, 120, 130);
		f = frame(screen);
		assertTrue(Set.of(50L, 51L, 100L, 101L).contains(points(f) - before) && f.shows("Tree Power 20s"));
	}

	@Test
	void goldenNuggetsAndFallingLeavesPayWhenClicked() throws Exception {
		// High Golden Leaf and Fortune make a gold nugget appear within at most 4000 clicks;
		// clicking 8 px into its drawn spot pays 20 and removes it.
		skills[Skill.GOLDEN_LEAF.ordinal()] = 5;
		skills[Skill.FORTUNE.ordinal()] = 5;
		skills[Skill.ROOT_SURGE.ordinal()] = 2;
		write(System.currentTimeMillis(), ",\"skillPoints\":1");
		TreeClickerScreen screen = open();
		GameScreens.Frame f = frame(screen);
		for (int i = 0; i < 4000 && f.items.isEmpty(); i++) {
			click(screen, 120, 130);
			f = frame(screen);
		}
		GameScreens.Drawn nugget = f.items.get(0);
		assertTrue(nugget.stack().is(Items.GOLD_NUGGET));
		long before = points(f);
		click(screen, nugget.x() + 8, nugget.y() + 8);
		f = frame(screen);
		assertTrue(points(f) == before + 20 && !f.items.contains(nugget));

		// The one spare skill point buys Leaf Rain, found at its node for zoom 0.7 with no pan.
		click(screen, 430, 25);
		int[] rain = node(Skill.LEAF_RAIN, 0.7, 0);
		click(screen, rain[0], rain[1]);
		assertTrue(frame(screen).shows("Leaf Rain"));
		click(screen, 370, 25);
		TreeClickerScreen raining = screen;
		// Waits on the clicker tab for a 13 px wide leaf sprite; clicking inside it pays 8.
		until(() -> frame(raining).sprites.stream().anyMatch(b -> b.x2() - b.x1() == 13), () -> {
		}, () -> "a falling leaf");
		f = frame(screen);
		GameScreens.Box leaf = f.sprites.stream().filter(b -> b.x2() - b.x1() == 13).findFirst().orElseThrow();
		before = points(f);
		click(screen, leaf.x1() + 6, leaf.y1() + 12);
		assertEquals(before + 8, points(frame(screen)));
	}

	@Test
	void skillsMasterAndEndgameNodesAreBoughtThroughAZoomedAndPannedView() throws Exception {
		// Every skill is maxed except Strong Click, which is one level short, and 31 points are
		// available.
		for (Skill skill : Skill.values()) {
			skills[skill.ordinal()] = skill.maxLevel;
		}
		skills[Skill.STRONG_CLICK.ordinal()] = 4;
		write(System.currentTimeMillis(), ",\"skillPoints\":31");
		TreeClickerScreen screen = open();
		click(screen, 430, 25);
		click(screen, 240, 151);
		assertTrue(frame(screen).after("Max all") != null);
		int[] strong = node(Skill.STRONG_CLICK, 0.7, 0);
		// Buying the last Strong Click level spends one point and completes all 30 skills; the
		// master node then costs 20, leaving 10.
		click(screen, strong[0], strong[1]);
		GameScreens.Frame f = frame(screen);
		assertTrue(f.shows("Skill points: 30") && f.shows("Maxed: 30/30"));
		click(screen, 240, 151);
		assertTrue(frame(screen).shows("Skill points: 10"));

		// Scrolling down over the centre zooms the view before the last 10 points buy an endgame
		// node.
		screen.mouseScrolled(240, 151, 0, -2);
		click(screen, 202, 221);
		f = frame(screen);
		assertTrue(f.shows("Skill points: 0") && f.shows("Stronger Axe"));
		// A drag with button 3 pans the view 40 px up, after which the node under (278, 181)
		// cannot be afforded.
		screen.mouseClicked(new MouseButtonEvent(30, 80, 3), false);
		screen.mouseDragged(new MouseButtonEvent(30, 40, 3), 0, -40);
		screen.mouseReleased(new MouseButtonEvent(30, 40, 3));
		click(screen, 278, 181);
		assertTrue(frame(screen).after("Not enough") != null);
		click(screen, 400, 60);
		click(screen, 240, 151);
		assertTrue(frame(screen).shows("Unlocked"));
		key(screen, 8);
		// Splits the saved JSON on commas so that each field is matched whole.
		List<String> saved = List.of(Files.readString(TreeUserStorage.other("tree-clicker.json")).split(","));
		assertTrue(saved.containsAll(List.of("\"skillPoints\":0", "\"masterUnlocked\":true", "\"endgameAxe\":1", "\"endgameRoots\":0")));
	}

	@Test
	void timeAwayIsCreditedWithOfflineProductionUpToEightHours() throws Exception {
		// Without Offline Production, 1000 s away pays nothing. With it, farm level 1 pays a tenth
		// of a tree per second away: 1000 s gives 100, and 10 hours is capped at 8 hours (28 800
		// s), giving 2880.
		write(System.currentTimeMillis() - 1_000_000, ",\"farmLevel\":1");
		assertEquals(0, points(frame(open())));
		skills[Skill.OFFLINE_PRODUCTION.ordinal()] = 1;
		write(System.currentTimeMillis() - 1_000_000, ",\"farmLevel\":1");
		assertEquals(100, points(frame(open())));
		write(System.currentTimeMillis() - 10 * 3_600_000, ",\"farmLevel\":1");
		assertEquals(2880, points(frame(open())));
		// Root Surge boosts only the last 10 s of its cycle, not the time away.
		skills[Skill.ROOT_SURGE.ordinal()] = 5;
		write(System.currentTimeMillis() - 1_000_000, ",\"farmLevel\":1");
		assertEquals(100, points(frame(open())));
	}
}
