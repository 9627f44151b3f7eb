/*
 * Runs an idle tree-clicker game inside a client screen with two views: a clicker page (the tree,
 * two upgrade cards, timed-ability buttons and falling bonus pickups) and a pannable, zoomable
 * skill tree. All game numbers live in a TreeClickerState. It is loaded in the constructor, ticked
 * once per rendered frame and saved when the screen closes or is removed. The screen itself keeps
 * only view state such as pan, zoom, on-screen bonuses and millisecond deadlines for short
 * animations. Drawing and click handling each recompute the same panel layout from the screen
 * size, so the hit boxes must stay in step with the drawing coordinates.
 */
package com.example.emoteselect.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class TreeClickerScreen extends Screen {
    private static final Identifier OAK_LOG = Identifier.withDefaultNamespace("textures/block/oak_log.png");
    private static final SpriteId OAK_LEAVES = new SpriteId(TextureAtlas.LOCATION_BLOCKS, Identifier.withDefaultNamespace("block/oak_leaves"));
    private static final SpriteId LEAF_PARTICLE = new SpriteId(TextureAtlas.LOCATION_PARTICLES, Identifier.withDefaultNamespace("leaf_0"));
    private static final ItemStack GOLD_NUGGET = new ItemStack(Items.GOLD_NUGGET);
    private static final ItemStack MASTER_ICON = new ItemStack(Items.NETHER_STAR);
    private static final ItemStack ENDGAME_AXE_ICON = new ItemStack(Items.NETHERITE_AXE);
    private static final ItemStack ENDGAME_ROOTS_ICON = new ItemStack(Items.OAK_SAPLING);

    /**
     * Screen restored by closeToParent, both from the back arrow and from the close keys.
     */
    private final Screen parent;
    /**
     * Holds all persistent progress; every purchase, click and reward in this screen is delegated
     * to it.
     */
    private final TreeClickerState state = new TreeClickerState();
    private final Random random = new Random();
    /**
     * Pickups currently on screen, both golden drops and leaf-rain leaves; list order is draw
     * order, so later entries appear on top.
     */
    private final List<Bonus> bonuses = new ArrayList<>();
    private boolean skillsView;
    private boolean resetConfirm;
    /**
     * Set only by a click inside the skill viewport that hits no node, and cleared on any mouse
     * release.
     */
    private boolean panning;
    private double panX;
    private double panY;
    /**
     * Skill-tree scale, kept between 0.5 and 1.5 by mouseScrolled; 0.70 is also the value restored
     * by the Center view button.
     */
    private double zoom = 0.70D;
    /**
     * Wall-clock deadlines in milliseconds from System.currentTimeMillis; each effect shows only
     * while now is below its deadline.
     */
    private long bounceUntil;
    private long unlockUntil;
    private long noticeUntil;
    private long masterPulseUntil;
    private long popupUntil;
    private double popupValue;
    /**
     * Zero means no leaf is scheduled yet, and updateBonuses schedules the first one 600 ms later.
     */
    private long nextRainSpawn;
    /**
     * Paired with unlockUntil to outline the skill bought most recently for 400 ms.
     */
    private TreeClickerSkills.Skill lastUnlocked;
    private String notice = "";

    public TreeClickerScreen(Screen parent) {
        super(Component.literal(ClientTranslations.get("games.tree_clicker")));
        this.parent = parent;
        // Loading here means the first frame already shows saved progress.
        this.state.load();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        this.extractTransparentBackground(g);
        // Advances the game state once per frame before any value is read for display.
        this.state.tick();
        // Panel is capped at 650x360 and keeps a 6 px margin on smaller screens; on an 800x400
        // screen this gives w=650, h=360, x=75, y=20.
        int w = Math.min(650, this.width - 12);
        int h = Math.min(360, this.height - 12);
        int x = (this.width - w) / 2;
        int y = (this.height - h) / 2;
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        g.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x99000000);
        g.fillGradient(x, y, x + w, y + h, theme.panelTop(), theme.panelBottom());
        g.outline(x, y, w, h, theme.accent());
        g.fill(x, y, x + w, y + 43, 0xEE1A2438);
        g.fill(x, y + 41, x + w, y + 43, theme.accent());
        g.text(this.font, "<", x + 10, y + 13, theme.accent());
        g.text(this.font, ClientTranslations.get("games.tree_clicker"), x + 26, y + 6, 0xFFFFFFFF);
        g.text(this.font, tr("clicker.points", "Trees: %s", fmt(this.state.points)), x + 26, y + 23, 0xFFB8C7E6);
        // Tab widths follow the translated labels with 14 px padding and minimums of 58 and 57;
        // mouseClicked repeats this exact math for its hit boxes.
        int tabW = Math.max(58, this.font.width(tr("clicker.tab.skills", "Skills")) + 14);
        int clickW = Math.max(57, this.font.width(tr("clicker.tab.clicker", "Clicker")) + 14);
        button(g, x + w - 9 - tabW - 5 - clickW, y + 9, clickW, tr("clicker.tab.clicker", "Clicker"), !skillsView, mx, my);
        button(g, x + w - 9 - tabW, y + 9, tabW, tr("clicker.tab.skills", "Skills"), skillsView, mx, my);
        if (skillsView) drawSkills(g, x, y, w, h, mx, my, theme);
        else drawClicker(g, x, y, w, h, mx, my, theme);
        // Drawn last so the dimmed confirmation overlay covers whichever view is active.
        if (resetConfirm) drawReset(g, x, y, w, h, mx, my);
    }

    private void drawClicker(GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my, MenuTheme theme) {
        // Tree sits at a quarter of the panel width, at least 25 px in, and is vertically centred
        // but never above 59 px, just below the 43 px header; for w=650, h=360 this is x+124,
        // y+132.
        int treeX = x + Math.max(25, w / 4 - 38);
        int treeY = y + Math.max(59, (h - 95) / 2);
        // For 120 ms after a click each leaf tile grows by 6 px and shifts up-left by 3, giving a
        // bounce.
        int growth = System.currentTimeMillis() < this.bounceUntil ? 3 : 0;
        for (int i = 0; i < 3; i++) {
            // Three 16 px-spaced log tiles drawn 20 px tall, so each overlaps the next by 4 px.
            g.blit(RenderPipelines.GUI_TEXTURED, OAK_LOG, treeX + 27, treeY + 39 + i * 16, 0.0F, 0.0F, 20, 20, 16, 16);
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Top row keeps only the middle column, leaving seven leaf tiles in a rounded
                // crown.
                if (row == 0 && col != 1) continue;
                g.blitSprite(RenderPipelines.GUI_TEXTURED, g.getSprite(OAK_LEAVES), treeX + 6 + col * 20 - growth, treeY + 8 + row * 18 - growth, 22 + growth * 2, 22 + growth * 2, 0xFF48BA48);
            }
        }
        // Same 78x90 box that mouseClicked uses to register a tree click.
        boolean hover = inside(mx, my, treeX - 2, treeY + 4, 78, 90);
        g.outline(treeX - 2, treeY + 4, 78, 90, hover ? 0xFFFFD166 : 0x554B5875);
        g.centeredText(this.font, tr("clicker.click", "Click tree"), treeX + 37, treeY + 103, 0xFFB8C7E6);

        // Right column starts at half the panel width (at least 125 px in) and stretches to 16 px
        // from the right edge, with a minimum width of 80.
        int rx = x + Math.max(125, w / 2);
        int rw = Math.max(80, x + w - 16 - rx);
        upgrade(g, rx, y + 56, rw, ClientTranslations.get("games.upgrade_axe"), this.state.axeCost(), tr("clicker.per_click", "%s / click", this.state.axe), mx, my);
        upgrade(g, rx, y + 108, rw, ClientTranslations.get("games.upgrade_farm"), this.state.farmCost(), tr("clicker.per_second", "%s / second", this.state.farm), mx, my);
        long now = System.currentTimeMillis();
        // Ability buttons appear only once the skill has a level; their y positions 163, 188 and
        // 213 match the hit boxes in mouseClicked.
        if (this.state.level(TreeClickerSkills.Skill.TITAN_STRIKE) > 0) {
            button(g, rx, y + 163, rw, activeLabel(TreeClickerSkills.label(TreeClickerSkills.Skill.TITAN_STRIKE), this.state.titanUntil, this.state.titanReady), false, mx, my);
        }
        if (this.state.level(TreeClickerSkills.Skill.LIGHTNING_MODE) > 0) {
            button(g, rx, y + 188, rw, activeLabel(TreeClickerSkills.label(TreeClickerSkills.Skill.LIGHTNING_MODE), this.state.lightningUntil, this.state.lightningReady), false, mx, my);
        }
        if (this.state.level(TreeClickerSkills.Skill.TREE_POWER) > 0) {
            button(g, rx, y + 213, rw, activeLabel(TreeClickerSkills.label(TreeClickerSkills.Skill.TREE_POWER), this.state.powerUntil, this.state.powerReady), false, mx, my);
        }

        // Updated before drawing so expired leaves disappear and new drops show in the same frame.
        updateBonuses(x, y, w, h, now);
        for (Bonus b : this.bonuses) {
            int by = b.y(now);
            // Golden drops draw as a 16 px item and leaves as a 13 px sprite; these sizes are the
            // click boxes used in mouseClicked.
            if (b.golden) g.item(GOLD_NUGGET, b.x, by);
            else g.blitSprite(RenderPipelines.GUI_TEXTURED, g.getSprite(LEAF_PARTICLE), b.x, by, 13, 13, 0xFF40C945);
        }
        if (now < this.state.powerUntil) {
            for (int i = 0; i < 6; i++) {
                // Six sparkles wrap inside a 65x70 box: x scrolls one pixel per 48 ms, and y moves
                // up one pixel per 35 ms, with +70 keeping the modulo operand positive.
                int px = treeX + 10 + (i * 19 + (int) (now / 48L % 65)) % 65;
                int py = treeY + 15 + (i * 27 - (int) (now / 35L) % 70 + 70) % 70;
                g.fill(px, py, px + 2, py + 3, 0xAA75F0A6);
            }
        }
        // Combo counter is hidden until it exceeds 1.
        if (this.state.combo > 1L) g.text(this.font, tr("clicker.combo_label", "Combo: %s", this.state.combo), x + 16, y + h - 50, 0xFFFFD166);
        if (now < this.popupUntil) {
            // Age runs 0 to 600 ms, because popupUntil is set to click time plus 600; the text
            // rises about 1 px per 90 ms.
            int age = (int) (600L - (this.popupUntil - now));
            g.centeredText(this.font, tr("clicker.popup", "+%s Trees", fmt(this.popupValue)), treeX + 37, treeY - 12 - age / 90, this.state.critical ? 0xFFFFD166 : 0xFF75F0A6);
            for (int i = 0; i < 4; i++) {
                // Leaves alternate left and right by age/18 px (up to 33) and rise age/12 px (up
                // to 50) over the popup's life.
                int px = treeX + 9 + i * 17 + (i % 2 == 0 ? -1 : 1) * (age / 18);
                int py = treeY + 42 - age / 12 + (i % 2) * 9;
                g.blitSprite(RenderPipelines.GUI_TEXTURED, g.getSprite(LEAF_PARTICLE), px, py, 8, 8, 0xFF40C945);
            }
        }
        if (now < this.state.goldenUntil) g.text(this.font, tr("clicker.golden", "Golden Tree"), x + 16, y + h - 64, 0xFFFFD166);
        if (now < this.state.ancientUntil) g.text(this.font, tr("clicker.ancient", "Ancient Tree"), x + 16, y + h - 77, 0xFF75F0A6);
        button(g, x + 12, y + h - 25, 75, tr("clicker.reset", "Restart"), false, mx, my);
        // Notice starts at x+95, right of the 75 px Restart button, and is trimmed to fit the rest
        // of the bottom row.
        if (now < this.noticeUntil) g.text(this.font, trim(this.notice, w - 115), x + 95, y + h - 19, 0xFFFFD166);
    }

    private void drawSkills(GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my, MenuTheme theme) {
        g.text(this.font, tr("clicker.skill_points", "Skill points: %s", this.state.skillPoints), x + 12, y + 48, 0xFFFFD166);
        int invested = 0;
        // Counts each purchased level at the skill's cost(), summed over every skill.
        for (TreeClickerSkills.Skill s : TreeClickerSkills.ALL) invested += this.state.level(s) * s.cost();
        g.text(this.font, tr("clicker.invested", "Invested: %s", invested), x + Math.min(160, w / 3), y + 48, 0xFF9AA8C7);
        g.text(this.font, tr("clicker.maxed_count", "Maxed: %s/30", this.state.maxedSkills()), x + Math.min(278, w / 2), y + 48, 0xFF75F0A6);
        button(g, x + w - 105, y + 46, 95, tr("clicker.center", "Center view"), false, mx, my);
        int vx = x + 8;
        int vy = y + 64;
        int vw = w - 16;
        int vh = h - 96;
        g.fill(vx, vy, vx + vw, vy + vh, 0xAA0B1320);
        g.outline(vx, vy, vw, vh, 0x77536480);
        // Clips nodes and connectors to the viewport interior, so a panned tree cannot draw over
        // the header or footer.
        g.enableScissor(vx + 1, vy + 1, vx + vw - 1, vy + vh - 1);
        // Master node sits at the viewport centre shifted by the pan offset; all node positions
        // derive from cx and cy.
        int cx = vx + vw / 2 + (int) this.panX;
        int cy = vy + vh / 2 + (int) this.panY;
        // Connectors are drawn before any node so the node boxes paint over the line ends; skills
        // without a prerequisite connect to the master node.
        for (TreeClickerSkills.Skill s : TreeClickerSkills.ALL) {
            int[] n = node(cx, cy, s);
            int[] parent = s.prerequisite == null ? new int[] {cx, cy} : node(cx, cy, s.prerequisite);
            line(g, parent[0], parent[1], n[0], n[1], this.state.level(s.prerequisite) > 0 ? branchColor(s) : 0xFF39475B);
        }
        // Endgame nodes sit 140 px below the centre, scaled by zoom (98 px at the default 0.70).
        int endgameY = cy + (int) (140.0D * this.zoom);
        if (this.state.masterUnlocked) {
            line(g, cx, cy + 14, cx - 38, endgameY, 0xFFFFD166);
            line(g, cx, cy + 14, cx + 38, endgameY, 0xFFFFD166);
        }
        // Also requires the pointer to be inside the viewport, since the clipped area outside it
        // shows nothing to hover.
        boolean masterHover = inside(mx, my, vx, vy, vw, vh) && inside(mx, my, cx - 14, cy - 14, 28, 28);
        // Gold once unlocked, green when every skill is maxed so the unlock can be bought, grey
        // otherwise.
        int masterStroke = this.state.masterUnlocked ? 0xFFFFD166 : this.state.maxedSkills() == TreeClickerSkills.COUNT ? 0xFF75F0A6 : 0xFF536480;
        // Pulse outline lasts 1 s after a successful unlock; masterPulseUntil is set in
        // skillsClick.
        if (masterHover || System.currentTimeMillis() < this.masterPulseUntil) g.outline(cx - 17, cy - 17, 34, 34, 0xFFFFD166);
        g.fill(cx - 14, cy - 14, cx + 14, cy + 14, 0xFF111A29);
        g.outline(cx - 14, cy - 14, 28, 28, masterStroke);
        g.item(MASTER_ICON, cx - 8, cy - 8);
        if (this.state.masterUnlocked) {
            drawEndgameNode(g, cx - 38, endgameY, ENDGAME_AXE_ICON, this.state.endgameAxe, mx, my);
            drawEndgameNode(g, cx + 38, endgameY, ENDGAME_ROOTS_ICON, this.state.endgameRoots, mx, my);
        }
        TreeClickerSkills.Skill hover = null;
        for (TreeClickerSkills.Skill s : TreeClickerSkills.ALL) {
            int[] n = node(cx, cy, s);
            int r = radius(s);
            boolean hovered = inside(mx, my, vx, vy, vw, vh) && Math.abs(mx - n[0]) <= r && Math.abs(my - n[1]) <= r;
            if (hovered) hover = s;
            // Priority: gold when maxed, branch colour when owned or purchasable, grey when
            // locked.
            int colour = this.state.level(s) == s.maxLevel ? 0xFFFFD166 : this.state.level(s) > 0 ? branchColor(s) : TreeClickerSkills.available(this.state.skills, s) ? branchColor(s) : 0xFF425068;
            if (hovered || System.currentTimeMillis() < this.unlockUntil && s == this.lastUnlocked) g.outline(n[0] - r - 2, n[1] - r - 2, r * 2 + 4, r * 2 + 4, theme.warmAccent());
            g.fill(n[0] - r, n[1] - r, n[0] + r, n[1] + r, 0xFF111A29);
            g.outline(n[0] - r, n[1] - r, r * 2, r * 2, colour);
            g.item(TreeClickerSkills.icon(s), n[0] - 8, n[1] - 8);
            g.centeredText(this.font, Integer.toString(this.state.level(s)), n[0], n[1] + r + 2, colour);
        }
        // Scissor ends before the tooltips, so a tooltip near the viewport edge is not clipped.
        g.disableScissor();
        g.text(this.font, tr("clicker.pan_hint", "Drag to pan / wheel to zoom"), vx + 5, y + h - 25, 0xFF8D9AB6);
        if (System.currentTimeMillis() < this.noticeUntil) g.text(this.font, trim(this.notice, 100), x + w - 105, y + h - 25, 0xFFFFD166);
        // Only one tooltip shows, in the order skill node, master, axe, roots; the endgame boxes
        // are the 24 px squares centred 38 px either side of cx.
        if (hover != null) tooltip(g, hover, mx, my);
        else if (masterHover) specialTooltip(g, false, true, mx, my);
        else if (this.state.masterUnlocked && inside(mx, my, cx - 50, endgameY - 12, 24, 24)) specialTooltip(g, true, false, mx, my);
        else if (this.state.masterUnlocked && inside(mx, my, cx + 26, endgameY - 12, 24, 24)) specialTooltip(g, false, false, mx, my);
    }

    /**
     * Eight lines at 11 px fit the fixed 96 px box; width grows to the widest line plus 14, never
     * below 100 or beyond the screen minus 12.
     */
    private void tooltip(GuiGraphicsExtractor g, TreeClickerSkills.Skill s, int mx, int my) {
        int lvl = this.state.level(s);
        String[] lines = {
            TreeClickerSkills.label(s), TreeClickerSkills.description(s),
            tr("clicker.level", "Level %s/%s", lvl, s.maxLevel), tr("clicker.current", "Current: %s", effect(s, lvl)),
            tr("clicker.next", "Next: %s", effect(s, Math.min(s.maxLevel, lvl + 1))), tr("clicker.cost", "Cost: %s", s.cost()),
            s.prerequisite == null ? "" : tr("clicker.requires", "Requires: %s %s", TreeClickerSkills.label(s.prerequisite), s.requiredLevel),
            lvl == s.maxLevel ? tr("clicker.maxed", "Maxed") : lvl > 0 ? tr("clicker.unlocked", "Unlocked") : TreeClickerSkills.available(this.state.skills, s) ? tr("clicker.available", "Available") : tr("clicker.locked", "Locked")
        };
        int tw = 100;
        for (String l : lines) tw = Math.max(tw, this.font.width(l) + 14);
        tw = Math.min(tw, this.width - 12);
        int tx = Math.max(6, Math.min(this.width - tw - 6, mx + 14));
        // Placed 12 px below the cursor and clamped so the 96 px box stays 6 px inside the screen
        // on every side.
        int ty = Math.max(6, Math.min(this.height - 102, my + 12));
        g.fill(tx, ty, tx + tw, ty + 96, 0xF00A1019);
        g.outline(tx, ty, tw, 96, 0xFF75F0A6);
        for (int i = 0; i < lines.length; i++) g.text(this.font, trim(lines[i], tw - 12), tx + 6, ty + 6 + i * 11, i == 0 ? 0xFFFFD166 : 0xFFE1E8F5);
    }

    private void drawEndgameNode(GuiGraphicsExtractor g, int cx, int cy, ItemStack icon, int level, int mx, int my) {
        // Gold at ENDGAME_MAX and green below it; hovering turns the outline white.
        int colour = level == TreeClickerState.ENDGAME_MAX ? 0xFFFFD166 : 0xFF75F0A6;
        g.fill(cx - 12, cy - 12, cx + 12, cy + 12, 0xFF111A29);
        g.outline(cx - 12, cy - 12, 24, 24, inside(mx, my, cx - 12, cy - 12, 24, 24) ? 0xFFFFFFFF : colour);
        g.item(icon, cx - 8, cy - 8);
        g.centeredText(this.font, Integer.toString(level), cx, cy + 14, colour);
    }

    private void specialTooltip(GuiGraphicsExtractor g, boolean axe, boolean master, int mx, int my) {
        String[] lines = master
            ? new String[] {
                tr("clicker.master_name", "Master of the Tree"),
                tr("clicker.master_desc", "Unlocks two endgame upgrades."),
                tr("clicker.master_req", "Requires all 30 skills maxed (%s/30)", this.state.maxedSkills()),
                tr("clicker.cost_skill_points", "Cost: %s skill points", TreeClickerState.MASTER_COST),
                this.state.masterUnlocked ? tr("clicker.unlocked", "Unlocked")
                    : this.state.maxedSkills() == TreeClickerSkills.COUNT ? tr("clicker.available", "Available")
                    : tr("clicker.locked", "Locked")
            }
            : new String[] {
                tr(axe ? "clicker.endgame_axe" : "clicker.endgame_roots", axe ? "Stronger Axe" : "Ancient Roots"),
                tr(axe ? "clicker.endgame_axe_desc" : "clicker.endgame_roots_desc", axe ? "+50% click points per level." : "+50% auto points per level."),
                tr("clicker.level", "Level %s/%s", this.state.endgameLevel(axe), TreeClickerState.ENDGAME_MAX),
                tr("clicker.base_cost", "Base price: %s", this.state.endgameBaseCost(axe)),
                tr("clicker.discounted_cost", "50%% discount: %s skill points", this.state.endgameCost(axe)),
                this.state.endgameLevel(axe) == TreeClickerState.ENDGAME_MAX ? tr("clicker.maxed", "Maxed")
                    : this.state.skillPoints >= this.state.endgameCost(axe) ? tr("clicker.available", "Available")
                    : tr("clicker.no_points", "Not enough skill points")
            };
        int tw = 120;
        for (String line : lines) tw = Math.max(tw, this.font.width(line) + 14);
        tw = Math.min(tw, this.width - 12);
        int tx = Math.max(6, Math.min(this.width - tw - 6, mx + 14));
        // Height is derived from the line count (5 lines give 67 px, 6 give 78), and the box is
        // clamped to stay on screen.
        int ty = Math.max(6, Math.min(this.height - (lines.length * 11 + 12) - 6, my + 12));
        int th = lines.length * 11 + 12;
        g.fill(tx, ty, tx + tw, ty + th, 0xF00A1019);
        g.outline(tx, ty, tw, th, 0xFFFFD166);
        for (int i = 0; i < lines.length; i++) g.text(this.font, trim(lines[i], tw - 12), tx + 6, ty + 6 + i * 11, i == 0 ? 0xFFFFD166 : 0xFFE1E8F5);
    }

    /**
     * mouseClicked repeats this dialog geometry exactly, so both must change together.
     */
    private void drawReset(GuiGraphicsExtractor g, int x, int y, int w, int h, int mx, int my) {
        int dw = Math.min(270, w - 24);
        int dx = x + (w - dw) / 2;
        int dy = y + (h - 92) / 2;
        g.fill(x, y, x + w, y + h, 0xB0000000);
        g.fill(dx, dy, dx + dw, dy + 92, 0xFF172337);
        g.outline(dx, dy, dw, 92, 0xFFFF6868);
        g.centeredText(this.font, tr("clicker.reset_title", "Restart Tree Clicker?"), dx + dw / 2, dy + 12, 0xFFFFFFFF);
        g.centeredText(this.font, trim(tr("clicker.reset_warning", "All Clicker progress will be lost."), dw - 14), dx + dw / 2, dy + 34, 0xFFB8C7E6);
        // Each button gets half of the dialog width minus 38 (14 px side margins and a 10 px gap);
        // at dw=270, bw=116 and Restart starts at dx+140.
        int bw = (dw - 38) / 2;
        button(g, dx + 14, dy + 62, bw, tr("clicker.cancel", "Cancel"), false, mx, my);
        button(g, dx + 24 + bw, dy + 62, bw, tr("clicker.reset", "Restart"), false, mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Only buttons 1 and 3 are handled here; any other button goes to the base Screen
        // handling.
        if (e.button() != 1 && e.button() != 3) return super.mouseClicked(e, doubleClick);
        int mx = (int) e.x();
        int my = (int) e.y();
        int w = Math.min(650, this.width - 12), h = Math.min(360, this.height - 12);
        int x = (this.width - w) / 2, y = (this.height - h) / 2;
        // While the dialog is open every handled click is consumed, and clicks outside its two
        // buttons do nothing.
        if (this.resetConfirm) {
            int dw = Math.min(270, w - 24), dx = x + (w - dw) / 2, dy = y + (h - 92) / 2, bw = (dw - 38) / 2;
            if (inside(mx, my, dx + 14, dy + 62, bw, 20)) this.resetConfirm = false;
            else if (inside(mx, my, dx + 24 + bw, dy + 62, bw, 20)) {
                // Restart also clears the on-screen pickups, the rain timer (0 re-arms it) and the
                // tab, so no stale rewards survive the reset.
                this.state.reset();
                this.bonuses.clear();
                this.nextRainSpawn = 0L;
                this.skillsView = false;
                this.resetConfirm = false;
            }
            return true;
        }
        // Back arrow hit box covers the "<" glyph drawn at x+10, y+13.
        if (inside(mx, my, x + 8, y + 8, 18, 24)) { closeToParent(); return true; }
        int tabW = Math.max(58, this.font.width(tr("clicker.tab.skills", "Skills")) + 14);
        int clickW = Math.max(57, this.font.width(tr("clicker.tab.clicker", "Clicker")) + 14);
        if (inside(mx, my, x + w - 9 - tabW - 5 - clickW, y + 9, clickW, 20)) { this.skillsView = false; return true; }
        if (inside(mx, my, x + w - 9 - tabW, y + 9, tabW, 20)) { this.skillsView = true; return true; }
        // In the skills view, the reset button, pickups and tree are unreachable, and all further
        // handling is in skillsClick.
        if (this.skillsView) return skillsClick(mx, my, e.button(), x, y, w, h);
        if (inside(mx, my, x + 12, y + h - 25, 75, 20)) { this.resetConfirm = true; return true; }
        long now = System.currentTimeMillis();
        // Walks backwards so the topmost, last-drawn pickup wins, and removing index i does not
        // shift entries still to be checked.
        for (int i = this.bonuses.size() - 1; i >= 0; i--) {
            Bonus b = this.bonuses.get(i);
            int bs = b.golden ? 16 : 13;
            if (inside(mx, my, b.x, b.y(now), bs, bs)) {
                this.state.collectBonus(b.reward);
                this.bonuses.remove(i);
                return true;
            }
        }
        int treeX = x + Math.max(25, w / 4 - 38), treeY = y + Math.max(59, (h - 95) / 2);
        if (inside(mx, my, treeX - 2, treeY + 4, 78, 90)) {
            // The popup shows the change in points, so it includes every multiplier or critical
            // applied inside click().
            double before = this.state.points;
            this.state.click();
            this.bounceUntil = System.currentTimeMillis() + 120L;
            this.popupValue = this.state.points - before;
            this.popupUntil = System.currentTimeMillis() + 600L;
            // Particles appear in the world at the player, not on the GUI.
            spawnClickParticles();
            if (this.state.critical) announce(tr("clicker.critical", "CRITICAL!"));
            return true;
        }
        int rx = x + Math.max(125, w / 2), rw = Math.max(80, x + w - 16 - rx);
        if (inside(mx, my, rx, y + 56, rw, 46)) { this.state.buyAxe(); return true; }
        if (inside(mx, my, rx, y + 108, rw, 46)) { this.state.buyFarm(); return true; }
        if (inside(mx, my, rx, y + 163, rw, 20)) { this.state.activate(TreeClickerSkills.Skill.TITAN_STRIKE); return true; }
        if (inside(mx, my, rx, y + 188, rw, 20)) { this.state.activate(TreeClickerSkills.Skill.LIGHTNING_MODE); return true; }
        if (inside(mx, my, rx, y + 213, rw, 20)) { this.state.activate(TreeClickerSkills.Skill.TREE_POWER); return true; }
        // Clicks on empty panel space are still reported as handled.
        return true;
    }

    private boolean skillsClick(int mx, int my, int button, int x, int y, int w, int h) {
        // Resets pan and zoom to the constructor defaults.
        if (inside(mx, my, x + w - 105, y + 46, 95, 20)) { this.panX = 0.0D; this.panY = 0.0D; this.zoom = 0.70D; return true; }
        int vx = x + 8, vy = y + 64, vw = w - 16, vh = h - 96;
        // Clicks outside the viewport are consumed without starting a pan.
        if (!inside(mx, my, vx, vy, vw, vh)) return true;
        int cx = vx + vw / 2 + (int) this.panX, cy = vy + vh / 2 + (int) this.panY;
        int endgameY = cy + (int) (140.0D * this.zoom);
        // Only button 1 buys; a button-3 press skips every purchase check and falls through to
        // panning.
        if (button == 1 && inside(mx, my, cx - 14, cy - 14, 28, 28)) {
            if (this.state.unlockMaster()) {
                this.masterPulseUntil = System.currentTimeMillis() + 1000L;
                spawnClickParticles();
                announce(tr("clicker.master_name", "Master of the Tree"));
            } else announce(this.state.masterUnlocked ? tr("clicker.unlocked", "Unlocked") : this.state.maxedSkills() < TreeClickerSkills.COUNT ? tr("clicker.master_locked", "Max all 30 skills first") : tr("clicker.no_points", "Not enough skill points"));
            return true;
        }
        if (button == 1 && this.state.masterUnlocked) {
            // Checked only after the master unlock, with the same 24 px boxes drawEndgameNode
            // draws.
            for (boolean axe : new boolean[] {true, false}) {
                int nx = cx + (axe ? -38 : 38);
                if (inside(mx, my, nx - 12, endgameY - 12, 24, 24)) {
                    if (this.state.buyEndgame(axe)) announce(tr(axe ? "clicker.endgame_axe" : "clicker.endgame_roots", axe ? "Stronger Axe" : "Ancient Roots"));
                    else announce(this.state.endgameLevel(axe) == TreeClickerState.ENDGAME_MAX ? tr("clicker.maxed", "Maxed") : tr("clicker.no_points", "Not enough skill points"));
                    return true;
                }
            }
        }
        if (button == 1) {
            // Hit test is the node's square of half-width radius; the first match in ALL order
            // wins if nodes overlap at low zoom.
            for (TreeClickerSkills.Skill s : TreeClickerSkills.ALL) {
                int[] n = node(cx, cy, s);
                int r = radius(s);
                if (Math.abs(mx - n[0]) <= r && Math.abs(my - n[1]) <= r) {
                    if (this.state.buy(s)) { this.lastUnlocked = s; this.unlockUntil = System.currentTimeMillis() + 400L; announce(TreeClickerSkills.label(s)); }
                    else announce(this.state.skillPoints < s.cost() ? tr("clicker.no_points", "Not enough skill points") : tr("clicker.locked", "Locked"));
                    return true;
                }
            }
        }
        // A click on empty viewport space starts dragging the tree until the button is released.
        this.panning = true;
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (this.panning) {
            // Pan is clamped to ±700 px regardless of zoom.
            this.panX = Math.max(-700.0D, Math.min(700.0D, this.panX + dx));
            this.panY = Math.max(-700.0D, Math.min(700.0D, this.panY + dy));
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        this.panning = false;
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (this.skillsView) {
            // Each scroll unit changes zoom by 0.1 within 0.5–1.5; in the clicker view scrolling
            // goes to the base handling.
            this.zoom = Math.max(0.5D, Math.min(1.5D, this.zoom + sy * 0.1D));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Either of the two key codes closes an open reset dialog first, and leaves the screen
        // only when none is open.
        if (e.key() == 41 || e.key() == 8) {
            if (this.resetConfirm) this.resetConfirm = false;
            else closeToParent();
            return true;
        }
        return super.keyPressed(e);
    }

    @Override
    public void onClose() { closeToParent(); }

    @Override
    public void removed() {
        // Saves again on removal, covering screen changes that bypass closeToParent.
        this.state.save();
        super.removed();
    }

    /**
     * Returning false keeps the world running while the game is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // Branches are spread evenly around the master node; the rank inside a branch sets the distance.
    private int[] node(int cx, int cy, TreeClickerSkills.Skill s) {
        // The branch ordinal picks the direction; rank is ordinal modulo 6, giving ranks 0–5 when
        // each branch's skills occupy six consecutive ordinals.
        int branch = s.branch.ordinal();
        int rank = s.ordinal() % 6;
        // Branch 0 points straight up, and each following branch is 72 degrees further clockwise
        // in screen space, where y grows downward.
        double angle = -Math.PI / 2.0D + branch * Math.PI * 2.0D / 5.0D;
        // Rings are 56 px apart from a 55 px start; rank 5 at zoom 0.70 lies (55+280)*0.70 = 234.5
        // px out, rounded to the nearest pixel.
        double distance = (55 + rank * 56) * this.zoom;
        return new int[] {cx + (int) Math.round(Math.cos(angle) * distance), cy + (int) Math.round(Math.sin(angle) * distance)};
    }

    private int radius(TreeClickerSkills.Skill s) {
        // End skills get a larger box (17 versus 13) scaled by zoom, never below 8; at zoom 0.5 a
        // normal node would be 6.5, so it becomes 8.
        return (int) Math.max(8.0D, (s.endSkill() ? 17 : 13) * this.zoom);
    }

    private void updateBonuses(int x, int y, int w, int h, long now) {
        // Leaves are dropped once they fall to 28 px above the panel bottom; golden drops have
        // speed 0, stay still and remain until clicked.
        this.bonuses.removeIf(b -> !b.golden && b.y(now) >= y + h - 28);
        Double golden;
        // The size check runs first, so no drop is polled from the state once 24 pickups are on
        // screen.
        while (this.bonuses.size() < 24 && (golden = this.state.pollGoldenDrop()) != null) {
            // Golden drops land at a random height from y+57 down to about h-126 px lower.
            this.bonuses.add(new Bonus(true, bonusX(x, w), y + 57 + this.random.nextInt(Math.max(1, h - 125)), now, 0.0D, golden));
        }
        // Without Leaf Rain the timer is cleared, so the first leaf after learning the skill comes
        // 600 ms later.
        if (this.state.level(TreeClickerSkills.Skill.LEAF_RAIN) == 0) {
            this.nextRainSpawn = 0L;
            return;
        }
        if (this.nextRainSpawn == 0L) this.nextRainSpawn = now + 600L;
        if (now >= this.nextRainSpawn) {
            long leaves = this.bonuses.stream().filter(b -> !b.golden).count();
            // At most 18 leaves at once; each falls at 0.025–0.06 px per ms, i.e. 25–60 px per
            // second.
            if (leaves < 18L) this.bonuses.add(new Bonus(false, bonusX(x, w), y + 46, now, 0.025D + this.random.nextDouble() * 0.035D, this.state.rainReward()));
            // Interval shortens by 220 ms per level from 1500 ms, floored at 350, plus up to 349
            // ms jitter (level 3: 840–1189 ms); it advances even when the leaf cap blocked a
            // spawn.
            this.nextRainSpawn = now + Math.max(350L, 1500L - 220L * this.state.level(TreeClickerSkills.Skill.LEAF_RAIN)) + this.random.nextInt(350);
        }
    }

    private int bonusX(int x, int w) {
        int left = x + 18;
        // right is a span width, not an absolute coordinate; for w=650 it is 293, so x lands from
        // x+18 to x+292 in the tree half of the panel.
        int right = Math.max(100, w / 2 - 32);
        return left + this.random.nextInt(Math.max(1, right - 18));
    }

    private record Bonus(boolean golden, int x, int startY, long spawnedAt, double speed, double reward) {
        int y(long now) {
            // Position falls linearly from startY at speed pixels per millisecond since spawn.
            return this.startY + (int) ((now - this.spawnedAt) * this.speed);
        }
    }

    private static int branchColor(TreeClickerSkills.Skill s) {
        // Switch expression over all five branches; a new branch must be given a colour here.
        return switch (s.branch) {
            case POWER -> 0xFFFFAA6B;
            case SPEED -> 0xFF70C8FF;
            case AUTO -> 0xFFB6A2FF;
            case LUCK -> 0xFFFFD166;
            case NATURE -> 0xFF75F0A6;
        };
    }

    private void line(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int colour) {
        // Dots 2 px square roughly every 3 px along the longer axis; a 30 px line gives 10 steps
        // and 11 dots, and very short lines still get both endpoints.
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 3);
        for (int i = 0; i <= steps; i++) {
            int px = x1 + (x2 - x1) * i / steps;
            int py = y1 + (y2 - y1) * i / steps;
            g.fill(px, py, px + 2, py + 2, colour);
        }
    }

    private String effect(TreeClickerSkills.Skill s, int lvl) {
        // Level 0 shows "0" for every skill, before any per-skill formatting.
        if (lvl == 0) return "0";
        // As a switch expression over the enum with no default, it must list every Skill, so a new
        // skill needs a case here; for example POWER_HIT at level 2 reads "x4 / 25".
        return switch (s) {
            case STRONG_CLICK, AUTO_CLICKER_I -> "+" + lvl;
            case DOUBLE_STRIKE, LIGHTNING_CLICK -> lvl * 3 + "%";
            case CRITICAL_CLICK, LUCKY_CLICK -> lvl * 2 + "%";
            // Locale.ROOT keeps a dot as the decimal separator; level 3 gives "0.6%".
            case GOLDEN_LEAF -> String.format(Locale.ROOT, "%.1f%%", lvl * 0.2D);
            case LUMBERJACK -> "+" + lvl * 5 + "%";
            case TREE_BLESSING -> "+" + lvl * 3 + "%";
            case NATURE_ENERGY -> "-" + lvl * 5 + "%";
            case OFFLINE_PRODUCTION -> lvl * 10 + "%";
            case POWER_HIT -> "x" + (2 + lvl) + " / " + (35 - lvl * 5);
            case COMBO_TIME -> "+" + lvl * 10 + "%";
            case COMBO -> tr("clicker.effect_combo", "+%s%% / 10 combo", lvl * 4);
            case HASTE -> String.format(Locale.ROOT, "x%.1f / %ss", 1.5D + lvl * 0.1D, 4 + lvl);
            case OVERDRIVE -> tr("clicker.effect_overdrive", "Combo %s, +%s%%", 60 - lvl * 10, 10 + lvl * 10);
            case AUTO_CLICKER_II -> "+" + lvl * 50 + "% / " + TreeClickerSkills.label(TreeClickerSkills.Skill.AUTO_CLICKER_I);
            case AUTO_CLICKER_III -> "+" + lvl * 20 + "%";
            case AUTO_CRIT -> lvl * 4 + "% x3";
            case TREE_FACTORY -> tr("clicker.effect_auto", "Auto x%s", 2);
            case GOLDEN_TREE -> "10s x3 / " + lvl * 3 + "/10000";
            case JACKPOT -> "x10 / " + lvl * 5 + "/10000";
            case FORTUNE -> "+" + lvl * 8 + "%";
            case FORTUNE_MASTER -> tr("clicker.effect_leaf", "Leaf x2, Tree x2, Jackpot x15");
            case ROOT_SURGE -> "+" + lvl * 30 + "% / 10s";
            case LEAF_RAIN -> tr("clicker.effect_reward", "%s/1000, Reward x%s", lvl, lvl);
            case ANCIENT_TREE -> 8 + lvl * 2 + "s x" + String.format(Locale.ROOT, "%.2f", 1.5D + lvl * 0.25D);
            case TREE_POWER -> "20s x5/x3";
            case TITAN_STRIKE -> "10s x5";
            case LIGHTNING_MODE -> "15s x2";
        };
    }

    private void upgrade(GuiGraphicsExtractor g, int x, int y, int w, String title, double cost, String value, int mx, int my) {
        // Affordability colours both the outline and the cost line; the card is 46 px tall,
        // matching the buy hit boxes in mouseClicked.
        boolean enough = this.state.points >= cost;
        g.fill(x, y, x + w, y + 46, inside(mx, my, x, y, w, 46) ? 0xEE263246 : 0xCC121A2A);
        g.outline(x, y, w, 46, enough ? 0xFF65C7FF : 0x554B5875);
        g.text(this.font, trim(title, w - 12), x + 6, y + 6, 0xFFFFFFFF);
        g.text(this.font, trim(value, w - 12), x + 6, y + 19, 0xFF9AA8C7);
        g.text(this.font, tr("clicker.cost", "Cost: %s", fmt(cost)), x + 6, y + 32, enough ? 0xFF75F0A6 : 0xFFFF6868);
    }

    private void button(GuiGraphicsExtractor g, int x, int y, int w, String text, boolean selected, int mx, int my) {
        // A selected button uses the green style regardless of hover; all buttons are 20 px tall,
        // which the click handlers assume.
        g.fill(x, y, x + w, y + 20, selected ? 0xFF315B50 : inside(mx, my, x, y, w, 20) ? 0xFF263C56 : 0xFF192334);
        g.outline(x, y, w, 20, selected ? 0xFF75F0A6 : 0xFF65C7FF);
        g.centeredText(this.font, trim(text, w - 6), x + w / 2, y + 6, 0xFFFFFFFF);
    }

    /**
     * Text wider than w is cut to leave room for "..." (at least 1 px of text) and the ellipsis is
     * appended.
     */
    private String trim(String s, int w) { return this.font.width(s) <= w ? s : this.font.plainSubstrByWidth(s, Math.max(1, w - this.font.width("..."))) + "..."; }
    private static String activeLabel(String name, long until, long ready) {
        long now = System.currentTimeMillis();
        // Active time is shown first and cooldown second, both in seconds rounded up, so 1001 ms
        // remaining reads "2s"; when neither runs, only the name appears.
        if (now < until) return name + " " + ((until - now + 999L) / 1000L) + "s";
        if (now < ready) return name + " " + ((ready - now + 999L) / 1000L) + "s";
        return name;
    }
    private void spawnClickParticles() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Does nothing without a loaded world and player, e.g. when opened from a menu.
        if (mc.level == null || mc.player == null) return;
        double x = mc.player.getX(), y = mc.player.getY() + 1.3D, z = mc.player.getZ();
        // Three particles spaced 0.2 blocks apart at chest height, drifting outwards; critical
        // clicks use the crit particle.
        for (int i = 0; i < 3; i++) mc.level.addParticle(this.state.critical ? ParticleTypes.CRIT : ParticleTypes.HAPPY_VILLAGER, x + (i - 1) * 0.2D, y, z, (i - 1) * 0.02D, 0.05D, 0.0D);
    }
    /**
     * Values under 10,000 show as whole numbers, truncated; above that one decimal with a suffix,
     * e.g. 12,345 gives "12.3K" and 2,500,000 gives "2.5M".
     */
    private static String fmt(double value) { if (value >= 1_000_000_000) return String.format(Locale.ROOT, "%.1fB", value / 1_000_000_000); if (value >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000); if (value >= 10_000) return String.format(Locale.ROOT, "%.1fK", value / 1_000); return Long.toString((long) value); }
    /**
     * A single notice slot shared by both views; each new message replaces the last and shows for
     * 1.4 s.
     */
    private void announce(String text) { this.notice = text; this.noticeUntil = System.currentTimeMillis() + 1400L; }
    /**
     * Saves before switching, because removed() only runs once the screen is replaced.
     */
    private void closeToParent() { this.state.save(); Minecraft.getInstance().gui.setScreen(this.parent); }
    private static String tr(String key, String fallback, Object... args) { return ClientTranslations.getOrDefault(key, fallback, args); }
    /**
     * Half-open rectangle test: the right and bottom edges lie outside the box.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }
}
