package com.example.emoteselect.client;

import com.example.emoteselect.client.treenetwork.TreeNetworkManager;
import com.example.emoteselect.network.TreeSkinSyncPayload;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelResource;

public class EmoteSelectHubScreen extends Screen {
    private static final int MIN_WIDTH = 430;
    private static final int MIN_HEIGHT = 244;
    private static final int SIDEBAR_WIDTH = 126;
    private static final int SIDEBAR_BUTTON_HEIGHT = 25;
    private static final int TAB_HEIGHT = 24;
    private static final int TOOLBAR_ARROW_WIDTH = 24;
    private static final int TOOLBAR_GAP = 6;
    private static final long TOOLBAR_ANIMATION_MS = 260L;
    private static final String DISCORD_URL = "https://discord.gg/example";
    private static final DateTimeFormatter SCREENSHOT_DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");

    private Page currentPage = Page.SKINS;
    private int toolbarPageIndex = 0;
    private int toolbarAnimationFrom = -1;
    private int toolbarAnimationTo = -1;
    private long toolbarAnimationStartMillis = 0L;
    private ContentTab contentTab = ContentTab.MY;
    private String contentSearch = "";
    private boolean contentSearchFocused = false;
    private Page contentSearchPage = null;
    private CompletableFuture<List<TreeContentService.Entry>> contentSearchFuture;
    private List<TreeContentService.Entry> contentSearchResults = List.of();
    private int contentSearchOffset = 0;
    private boolean contentSearchHasMore = false;
    private String contentStatus = "";
    private int contentScrollTarget = 0;
    private int contentScrollFrom = 0;
    private int contentMineScroll = 0;
    private long contentScrollStartMillis = 0L;
    private final Set<String> downloadingContent = new HashSet<>();
    private final SuggestionForumPanel suggestionsPanel = new SuggestionForumPanel();
    private SkinTab skinTab = SkinTab.MY_SKINS;
    private String skinSearch = "";
    private boolean skinSearchFocused = false;
    private CompletableFuture<SkinBrowseService.SearchPage> skinSearchFuture;
    private List<SkinBrowseService.SkinResult> skinResults = List.of();
    private String skinSearchStatus = "";
    private String lastSkinSearch = "\u0000";
    private int skinBrowseIndex = 0;
    private String skinBrowseCursor = "";
    private boolean skinBrowseHasMore = false;
    private int localSkinIndex = 0;
    private int favoriteSkinIndex = 0;
    private String playerSearch = "";
    private boolean playerSearchFocused = false;
    private CompletableFuture<SkinBrowseService.SkinResult> playerSearchFuture;
    private SkinBrowseService.SkinResult playerResult;
    private String playerSearchStatus = "";
    private final Map<String, String> skinSaveStates = new HashMap<>();
    private final Set<String> savingSkins = new HashSet<>();
    private final Map<String, String> skinApplyStates = new HashMap<>();
    private final Set<String> applyingSkins = new HashSet<>();
    private final Set<String> applyingLocalSkins = new HashSet<>();
    private Path pendingSkinDelete;
    private String localSkinStatus = "";
    private Path selectedLocalSkin;
    private SkinBrowseService.SkinResult pendingSaveSkin;
    private String saveSkinName = "";
    private boolean saveSkinNameFocused = false;
    private Path pendingRenameSkin;
    private String renameSkinName = "";
    private boolean renameSkinNameFocused = false;

    public EmoteSelectHubScreen() {
        super(Component.literal(ClientTranslations.get("hub.menu")));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        updateSkinSearch();
        graphics.fill(0, 0, this.width, this.height, 0xD9080B12);
        MenuTheme theme = EmoteSelectPreferences.menuTheme();
        Layout layout = layout();
        graphics.fill(layout.x() + 5, layout.y() + 6, layout.x() + layout.width() + 5, layout.y() + layout.height() + 6, 0x99000000);
        graphics.fillGradient(layout.x(), layout.y(), layout.x() + layout.width(), layout.y() + layout.height(), theme.panelTop(), theme.panelBottom());
        graphics.outline(layout.x(), layout.y(), layout.width(), layout.height(), theme.accent());
        drawSidebar(graphics, layout, mouseX, mouseY, theme);
        drawMainArea(graphics, layout, mouseX, mouseY, theme);
        drawSkinDeleteDialog(graphics, layout, mouseX, mouseY, theme);
        drawSkinNameDialog(graphics, layout, mouseX, mouseY, theme);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() != 1) {
            return super.mouseClicked(event, doubleClick);
        }

        Layout layout = layout();
        Minecraft client = Minecraft.getInstance();
        if (pendingSaveSkin != null || pendingRenameSkin != null) {
            return handleSkinNameDialogClick(event.x(), event.y(), layout);
        }
        if (pendingSkinDelete != null) {
            return handleSkinDeleteDialogClick(event.x(), event.y(), layout);
        }

        if (currentPage == Page.SUGGESTIONS && suggestionsPanel.hasModal()) {
            return handleSuggestionsClick(event.x(), event.y(), layout.content());
        }

        Page[] sidebar = Page.sidebarPages();
        for (int i = 0; i < sidebar.length; i++) {
            if (inside(event.x(), event.y(), layout.sidebarButtonX(), layout.sidebarButtonY(i), layout.sidebarButtonWidth(), SIDEBAR_BUTTON_HEIGHT)) {
                openSidebarPage(client, sidebar[i]);
                return true;
            }
        }

        if (handleToolbarClick(event.x(), event.y(), layout)) {
            return true;
        }

        Content content = layout.content();
        if (currentPage == Page.CROSSHAIR && handleCrosshairClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.SKINS && handleSkinsClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.GALLERY && handleGalleryClick(event.x(), event.y(), content)) {
            return true;
        }
        if ((currentPage == Page.RESOURCE_PACK || currentPage == Page.DATA_PACKS || currentPage == Page.SHADER)
            && handleContentManagerClick(event.x(), event.y(), content, currentPage)) {
            return true;
        }
        if (currentPage == Page.SUGGESTIONS && handleSuggestionsClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.FPS && handleFpsClick(event.x(), event.y(), content)) {
            return true;
        }
        if (currentPage == Page.GAMES && handleGamesClick(event.x(), event.y(), content)) {
            return true;
        }

        return super.mouseClicked(event, doubleClick);
    }

    // Key codes: 42 = backspace, 40 = enter, 41 = escape
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (currentPage == Page.SUGGESTIONS && suggestionsPanel.key(event)) {
            return true;
        }
        if (pendingSaveSkin != null || pendingRenameSkin != null) {
            if (event.key() == 42) {
                if (saveSkinNameFocused && !saveSkinName.isEmpty()) {
                    saveSkinName = saveSkinName.substring(0, saveSkinName.length() - 1);
                    return true;
                }
                if (renameSkinNameFocused && !renameSkinName.isEmpty()) {
                    renameSkinName = renameSkinName.substring(0, renameSkinName.length() - 1);
                    return true;
                }
            } else if (event.key() == 40) {
                confirmSkinNameDialog();
                return true;
            } else if (event.key() == 41) {
                closeSkinNameDialog();
                return true;
            }
            return true;
        }
        if (contentSearchFocused) {
            if (event.key() == 42 && !contentSearch.isEmpty()) {
                contentSearch = contentSearch.substring(0, contentSearch.length() - 1);
                requestContentSearch(true);
                return true;
            }
            if (event.key() == 40) {
                contentSearchFocused = false;
                requestContentSearch(true);
                return true;
            }
            if (event.key() == 41) {
                contentSearchFocused = false;
                return true;
            }
        }
        if (skinSearchFocused || playerSearchFocused) {
            if (event.key() == 42) {
                if (skinSearchFocused && !skinSearch.isEmpty()) {
                    skinSearch = skinSearch.substring(0, skinSearch.length() - 1);
                    lastSkinSearch = "\u0000";
                    return true;
                }
                if (playerSearchFocused && !playerSearch.isEmpty()) {
                    playerSearch = playerSearch.substring(0, playerSearch.length() - 1);
                    return true;
                }
            }
            if (event.key() == 40) {
                if (playerSearchFocused) {
                    startPlayerLookup();
                }
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
            if (event.key() == 41) {
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (currentPage == Page.SUGGESTIONS && suggestionsPanel.character(event)) {
            return true;
        }
        if ((pendingSaveSkin != null || pendingRenameSkin != null) && event.isAllowedChatCharacter()) {
            String text = event.codepointAsString();
            if (saveSkinNameFocused && saveSkinName.length() < 32) {
                saveSkinName += text;
                return true;
            }
            if (renameSkinNameFocused && renameSkinName.length() < 32) {
                renameSkinName += text;
                return true;
            }
            return true;
        }
        if (contentSearchFocused && event.isAllowedChatCharacter()) {
            if (contentSearch.length() < 40) {
                contentSearch += event.codepointAsString();
                requestContentSearch(true);
            }
            return true;
        }
        if ((!skinSearchFocused && !playerSearchFocused) || !event.isAllowedChatCharacter()) {
            return super.charTyped(event);
        }

        String text = event.codepointAsString();
        if (skinSearchFocused && skinSearch.length() < 32) {
            skinSearch += text;
            lastSkinSearch = "\u0000";
            return true;
        }
        if (playerSearchFocused && playerSearch.length() < 16) {
            playerSearch += text;
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (currentPage == Page.SUGGESTIONS) {
            Content content = layout().content();
            if (inside(mouseX, mouseY, content.x(), content.y(), content.width(), content.height())) {
                return suggestionsPanel.scroll(mouseX, mouseY, scrollY, font, content.x(), content.y(), content.width(), content.height());
            }
        }
        if (currentPage == Page.RESOURCE_PACK || currentPage == Page.DATA_PACKS || currentPage == Page.SHADER) {
            Content content = layout().content();
            if (contentTab == ContentTab.BROWSE) {
                BrowseLayout browse = browseLayout(content);
                if (inside(mouseX, mouseY, browse.listX(), browse.listY(), browse.listW(), browse.listH())) {
                    scrollContentBrowse(scrollY < 0.0D ? 1 : -1, browse.visibleCards());
                    return true;
                }
            } else if (inside(mouseX, mouseY, content.x() + 14, content.y() + 76, content.width() - 28, content.height() - 82)) {
                int visible = Math.max(1, (content.height() - 92) / 34);
                int max = Math.max(0, localContentFiles(currentPage).size() - visible);
                contentMineScroll = Math.max(0, Math.min(max, contentMineScroll + (scrollY < 0.0D ? 1 : -1)));
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void openSidebarPage(Minecraft client, Page page) {
        switch (page) {
            case COSMETICS -> client.gui.setScreen(new EmoteSelectScreen(EmoteSelectScreen.Category.COSMETICS));
            case FRIENDS -> client.gui.setScreen(new FriendChatScreen());
            case MODS -> client.gui.setScreen(new UiSettingsScreen());
            case VISUAL -> client.gui.setScreen(new VisualEffectsScreen());
            case WAYPOINTS -> client.gui.setScreen(new WaypointsScreen());
            case DISCORD -> ConfirmLinkScreen.confirmLinkNow(this, URI.create(DISCORD_URL));
            default -> currentPage = page;
        }
    }

    private void drawSidebar(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        graphics.fill(layout.x(), layout.y(), layout.x() + SIDEBAR_WIDTH, layout.y() + layout.height(), 0xAA080C14);
        graphics.fill(layout.x() + SIDEBAR_WIDTH, layout.y(), layout.x() + SIDEBAR_WIDTH + 2, layout.y() + layout.height(), theme.accent());
        graphics.fill(layout.x() + 12, layout.y() + 12, layout.x() + 17, layout.y() + 35, theme.warmAccent());
        drawText(graphics, ClientTranslations.get("hub.menu"), layout.x() + 25, layout.y() + 12, theme.text());

        Page[] sidebar = Page.sidebarPages();
        for (int i = 0; i < sidebar.length; i++) {
            drawSidebarButton(graphics, layout.sidebarButtonX(), layout.sidebarButtonY(i), layout.sidebarButtonWidth(), sidebar[i].label(), mouseX, mouseY, theme);
        }
    }

    private void drawMainArea(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        graphics.fill(layout.mainX(), layout.y(), layout.x() + layout.width(), layout.y() + 46, 0x991A2438);
        drawTopNavigation(graphics, layout, mouseX, mouseY, theme);

        Content content = layout.content();
        graphics.fill(content.x(), content.y(), content.x() + content.width(), content.y() + content.height(), 0x66070A12);
        graphics.outline(content.x(), content.y(), content.width(), content.height(), 0x664B5875);

        switch (currentPage) {
            case CROSSHAIR -> drawCrosshairPage(graphics, content, mouseX, mouseY, theme);
            case GALLERY -> drawGalleryPage(graphics, content, mouseX, mouseY, theme);
            case RESOURCE_PACK, DATA_PACKS, SHADER -> drawContentManagerPage(graphics, content, currentPage, mouseX, mouseY, theme);
            case SUGGESTIONS -> drawSuggestionsPage(graphics, content, mouseX, mouseY, theme);
            case FPS -> drawFpsPage(graphics, content, mouseX, mouseY, theme);
            case GAMES -> drawGamesPage(graphics, content, mouseX, mouseY, theme);
            default -> drawSkinsPage(graphics, content, mouseX, mouseY, theme);
        }
    }

    private void drawContentManagerPage(GuiGraphicsExtractor graphics, Content content, Page page, int mouseX, int mouseY, MenuTheme theme) {
        updateContentSearch(page);
        drawText(graphics, page.label(), content.x() + 14, content.y() + 10, theme.warmAccent());
        drawSmallButton(graphics, content.x() + 14, content.y() + 30, 64, ClientTranslations.get("tree_content.browse"), contentTab == ContentTab.BROWSE, mouseX, mouseY, theme);
        drawSmallButton(graphics, content.x() + 84, content.y() + 30, 64, ClientTranslations.get("tree_content.mine"), contentTab == ContentTab.MY, mouseX, mouseY, theme);
        int folderButtonW = Math.min(112, content.width() - 176);
        drawSmallButton(graphics, content.x() + content.width() - folderButtonW - 14, content.y() + 30, folderButtonW, ClientTranslations.get("tree_content.open_folder"), false, mouseX, mouseY, theme);
        if (contentTab == ContentTab.BROWSE) {
            drawContentBrowse(graphics, content, page, mouseX, mouseY, theme);
            return;
        }
        String hint = switch (page) {
            case RESOURCE_PACK -> ClientTranslations.get("tree_content.resource_hint");
            case DATA_PACKS -> Minecraft.getInstance().level == null
                ? ClientTranslations.get("tree_content.datapack_no_world")
                : ClientTranslations.get("tree_content.datapack_world");
            case SHADER -> shaderEngineAvailable()
                ? ClientTranslations.get("tree_content.shader_hint")
                : ClientTranslations.get("tree_content.shader_missing");
            default -> "";
        };
        drawText(graphics, trim(hint, content.width() - 32), content.x() + 16, content.y() + 56, 0xFF9AA8C7);
        List<Path> files = localContentFiles(page);
        if (files.isEmpty()) {
            drawEmptyCard(graphics, content.x() + 16, content.y() + 82, content.width() - 32, 46, ClientTranslations.get("tree_content.empty"), theme);
            drawText(graphics, trim(ClientTranslations.get("tree_content.browse_note"), content.width() - 36), content.x() + 18, content.y() + 142, 0xFF96A5C2);
            return;
        }
        int rowY = content.y() + 82;
        int visible = Math.max(1, (content.height() - 92) / 34);
        contentMineScroll = Math.max(0, Math.min(Math.max(0, files.size() - visible), contentMineScroll));
        for (int i = contentMineScroll; i < Math.min(files.size(), contentMineScroll + visible); i++) {
            Path file = files.get(i);
            drawContentFileCard(graphics, content.x() + 16, rowY + (i - contentMineScroll) * 34, content.width() - 32, file, page, mouseX, mouseY, theme);
        }
    }

    private void drawContentBrowse(GuiGraphicsExtractor graphics, Content content, Page page, int mouseX, int mouseY, MenuTheme theme) {
        BrowseLayout browse = browseLayout(content);
        drawInput(graphics, browse.searchX(), browse.searchY(), browse.searchW(), contentSearch, contentSearchFocused, ClientTranslations.get("tree_content.search"), theme);
        if (!contentStatus.isBlank()) {
            drawText(graphics, trim(contentStatus, content.width() - 34), browse.listX(), browse.statusY(), 0xFF9AA8C7);
        }
        int count = contentSearchResults.size();
        drawBrowseArrow(graphics, browse.arrowX(), browse.arrowUpY(), "\u25B2", contentScrollTarget > 0, mouseX, mouseY, theme);
        drawBrowseArrow(graphics, browse.arrowX(), browse.arrowDownY(), "\u25BC", canScrollContentDown(browse.visibleCards()), mouseX, mouseY, theme);
        if (count == 0) {
            drawEmptyCard(graphics, browse.listX(), browse.listY(), browse.listW(), Math.min(46, browse.listH()), contentSearchFuture != null ? ClientTranslations.get("tree_content.loading") : ClientTranslations.get("tree_content.no_results"), theme);
            return;
        }
        float scrollOffset = contentScrollOffset();
        int first = Math.max(0, (int) Math.floor(scrollOffset));
        float fraction = scrollOffset - first;
        graphics.enableScissor(browse.listX(), browse.listY(), browse.listX() + browse.listW(), browse.listY() + browse.listH());
        for (int i = first; i < Math.min(count, first + browse.visibleCards() + 2); i++) {
            int y = Math.round(browse.listY() + (i - first - fraction) * browse.cardStep());
            drawContentSearchCard(graphics, browse.listX(), y, browse.listW(), contentSearchResults.get(i), mouseX, mouseY, theme);
        }
        graphics.disableScissor();
    }

    private void drawBrowseArrow(GuiGraphicsExtractor graphics, int x, int y, String label, boolean active, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = active && inside(mouseX, mouseY, x, y, 20, 20);
        graphics.fill(x, y, x + 20, y + 20, active ? (hovered ? 0xEE263246 : 0xCC171C29) : 0x66171C29);
        graphics.outline(x, y, 20, 20, active ? theme.accent() : 0x554B5875);
        drawCenteredText(graphics, label, x + 10, y + 6, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private BrowseLayout browseLayout(Content content) {
        int x = content.x() + 16;
        int w = Math.max(90, content.width() - 32);
        int searchY = content.y() + 58;
        int listY = searchY + 28;
        int listH = Math.max(46, content.y() + content.height() - listY - 12);
        int arrowW = 24;
        int listW = Math.max(94, w - arrowW - 8);
        int visible = Math.max(1, listH / 50);
        int arrowX = x + listW + 8;
        int arrowDownY = listY + Math.max(24, listH - 20);
        return new BrowseLayout(x, searchY, w, listY, listW, listH, arrowX, listY, arrowDownY, visible, 50);
    }

    private void drawContentSearchCard(GuiGraphicsExtractor graphics, int x, int y, int w, TreeContentService.Entry entry, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, 44);
        graphics.fill(x + 2, y + 3, x + w + 2, y + 47, 0x55000000);
        graphics.fill(x, y, x + w, y + 44, hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, w, 44, hovered ? theme.text() : 0x884B5875);
        graphics.fill(x, y, x + 5, y + 44, theme.accent());
        drawText(graphics, trim(entry.title(), w - 104), x + 14, y + 6, 0xFFFFFFFF);
        drawText(graphics, trim(ClientTranslations.get("tree_content.by_author", entry.author()), w - 104), x + 14, y + 19, 0xFF9AA8C7);
        drawText(graphics, trim(entry.downloads() + " " + ClientTranslations.get("tree_content.downloads"), w - 104), x + 14, y + 32, 0xFFFFD166);
        String key = entry.projectId();
        String button = downloadingContent.contains(key) ? ClientTranslations.get("tree_content.downloading") : ClientTranslations.get("tree_content.install");
        drawSmallButton(graphics, x + w - 82, y + 13, 68, button, downloadingContent.contains(key), mouseX, mouseY, theme);
    }

    private void drawContentFileCard(GuiGraphicsExtractor graphics, int x, int y, int w, Path file, Page page, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, 28);
        boolean active = page == Page.RESOURCE_PACK && isResourcePackActive(file);
        int accent = active ? 0xFF75F0A6 : theme.accent();
        graphics.fill(x + 2, y + 3, x + w + 2, y + 31, 0x55000000);
        graphics.fill(x, y, x + w, y + 28, active ? 0xDD163A31 : hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, w, 28, active ? 0xFF75F0A6 : hovered ? theme.text() : 0x884B5875);
        graphics.fill(x, y, x + 5, y + 28, accent);
        String name = file.getFileName() == null ? file.toString() : file.getFileName().toString();
        drawText(graphics, trim(name, w - 104), x + 14, y + 6, 0xFFFFFFFF);
        String state = active ? ClientTranslations.get("common.on") : ClientTranslations.get("tree_content.local_file");
        drawText(graphics, trim(state, w - 104), x + 14, y + 18, active ? 0xFF75F0A6 : 0xFF9AA8C7);
        drawSmallButton(graphics, x + w - 70, y + 5, 58, ClientTranslations.get("tree_content.delete"), false, mouseX, mouseY, theme);
    }

    private void drawSuggestionsPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        suggestionsPanel.render(graphics, font, content.x(), content.y(), content.width(), content.height(), mouseX, mouseY, theme);
    }

    private void drawFpsPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, ClientTranslations.get("fps.title"), content.x() + 14, content.y() + 10, theme.warmAccent());
        drawUtilityCard(graphics, content.x() + 16, content.y() + 38, content.width() - 32,
            ClientTranslations.get("fps.tnt_optimizer"), ClientTranslations.get("fps.tnt_desc"),
            ClientTranslations.get("common.open"), true, mouseX, mouseY, theme);
    }

    private void drawGamesPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, ClientTranslations.get("games.tree_games"), content.x() + 14, content.y() + 10, theme.warmAccent());
        boolean stacked = content.width() < 280;
        int cardW = stacked ? content.width() - 32 : (content.width() - 42) / 2;
        drawUtilityCard(graphics, content.x() + 16, content.y() + 44, cardW,
            ClientTranslations.get("games.solo"), ClientTranslations.get("games.solo_desc"),
            ClientTranslations.get("common.open"), true, mouseX, mouseY, theme);
        drawUtilityCard(graphics, stacked ? content.x() + 16 : content.x() + 26 + cardW, content.y() + (stacked ? 104 : 44), cardW,
            ClientTranslations.get("games.duo"), ClientTranslations.get("games.duo_desc"),
            ClientTranslations.get("common.open"), true, mouseX, mouseY, theme);
    }

    private void drawUtilityCard(GuiGraphicsExtractor graphics, int x, int y, int w, String title, String desc, String button, boolean enabled, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, w, 54);
        graphics.fill(x + 2, y + 3, x + w + 2, y + 57, 0x55000000);
        graphics.fill(x, y, x + w, y + 54, hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, w, 54, enabled ? (hovered ? theme.text() : theme.accent()) : 0x554B5875);
        graphics.fill(x, y, x + 5, y + 54, enabled ? theme.accent() : 0xFF566176);
        drawText(graphics, trim(title, w - 22), x + 14, y + 9, enabled ? 0xFFFFFFFF : 0xFF8E99B2);
        drawText(graphics, trim(desc, w - 92), x + 14, y + 26, 0xFF9AA8C7);
        drawSmallButton(graphics, x + w - 76, y + 28, 62, button, false, mouseX, mouseY, theme);
    }

    private void drawEmptyCard(GuiGraphicsExtractor graphics, int x, int y, int w, int h, String label, MenuTheme theme) {
        graphics.fill(x + 2, y + 3, x + w + 2, y + h + 3, 0x55000000);
        graphics.fill(x, y, x + w, y + h, 0xAA111722);
        graphics.outline(x, y, w, h, 0x884B5875);
        drawCenteredText(graphics, label, x + w / 2, y + h / 2 - 4, 0xFF9AA8C7);
    }

    private void drawSkinsPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        int tabW = Math.max(1, (content.width() - 16) / SkinTab.values().length);
        for (int i = 0; i < SkinTab.values().length; i++) {
            SkinTab tab = SkinTab.values()[i];
            drawSmallButton(graphics, content.x() + 8 + i * tabW, content.y() + 8, tabW - 4, tab.label(), tab == skinTab, mouseX, mouseY, theme);
        }
        if (skinTab == SkinTab.IMPORT) {
            drawText(graphics, ClientTranslations.get("hub.skins.import_hint"), content.x() + 16, content.y() + 48, theme.text());
            drawSmallButton(graphics, content.x() + 16, content.y() + 70, 96, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }
        if (skinTab == SkinTab.PLAYER || skinTab == SkinTab.BROWSE) {
            drawOnlineSkins(graphics, content, mouseX, mouseY, theme);
            return;
        }
        boolean favoritesOnly = skinTab == SkinTab.FAVORITES;
        List<TreeSkinLibrary.TreeSkin> skins = TreeSkinLibrary.list(TreeUserStorage.skins("library"), favoritesOnly);
        if (skins.isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.skins.empty"), content.x() + content.width() / 2, content.y() + content.height() / 2 - 4, 0xFF9AA8C7);
            drawSmallButton(graphics, content.x() + content.width() / 2 - 48, content.y() + content.height() / 2 + 14, 96, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }
        if (!localSkinStatus.isBlank()) {
            drawText(graphics, localSkinStatus, content.x() + 16, content.y() + content.height() - 16, 0xFF9AA8C7);
        }
        drawLocalSkinCarousel(graphics, content, skins, mouseX, mouseY, theme);
    }

    private void drawOnlineSkins(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        boolean browse = skinTab == SkinTab.BROWSE;
        String value = browse ? skinSearch : playerSearch;
        boolean focused = browse ? skinSearchFocused : playerSearchFocused;
        int inputX = content.x() + 16;
        int inputY = content.y() + 42;
        int inputW = Math.min(content.width() - 126, 170);
        drawInput(graphics, inputX, inputY, inputW, value, focused, browse ? ClientTranslations.get("hub.skins.search") : ClientTranslations.get("hub.skins.player_name"), theme);
        if (!browse) {
            drawSmallButton(graphics, inputX + inputW + 8, inputY, 72, ClientTranslations.get("hub.skins.load"), false, mouseX, mouseY, theme);
        }
        if (browse) {
            String status = skinSearchStatus;
            if (!status.isBlank()) {
                drawText(graphics, status, content.x() + 16, content.y() + 66, 0xFF9AA8C7);
            }
            drawBrowseCarousel(graphics, skinResults, skinCardLayout(content, 78, false, true), mouseX, mouseY, theme);
            return;
        }
        if (!playerSearchStatus.isBlank()) {
            drawText(graphics, playerSearchStatus, content.x() + 16, content.y() + 70, 0xFF9AA8C7);
        }
        if (playerResult != null) {
            Identifier preview = RemoteImageTextureCache.texture(playerResult.skinUrl());
            if (preview == null) {
                playerSearchStatus = ClientTranslations.get("hub.skins.preparing_preview");
            } else if (ClientTranslations.get("hub.skins.preparing_preview").equals(playerSearchStatus)
                || ClientTranslations.get("hub.skins.downloading").equals(playerSearchStatus)) {
                playerSearchStatus = "";
            }
            drawPlayerSkinPreview(graphics, playerResult, preview, content, mouseX, mouseY, theme);
        }
    }

    private void drawBrowseCarousel(GuiGraphicsExtractor graphics, List<SkinBrowseService.SkinResult> results, SkinCardLayout layout, int mouseX, int mouseY, MenuTheme theme) {
        int x = layout.areaX();
        int y = layout.areaY();
        int width = layout.areaW();
        int height = layout.areaH();
        graphics.fill(x, y, x + width, y + height, 0x66070A12);
        graphics.outline(x, y, width, height, 0x664B5875);
        if (results.isEmpty()) {
            drawCenteredText(graphics, skinSearchFuture != null ? ClientTranslations.get("hub.skins.loading") : ClientTranslations.get("hub.skins.no_results"), x + width / 2, y + height / 2 - 4, 0xFF9AA8C7);
            return;
        }
        skinBrowseIndex = Math.max(0, Math.min(skinBrowseIndex, results.size() - 1));
        drawCarouselArrow(graphics, layout.leftArrowX(), layout.arrowY(), "<", skinBrowseIndex > 0, mouseX, mouseY, theme);
        drawCarouselArrow(graphics, layout.rightArrowX(), layout.arrowY(), ">", skinBrowseIndex + 1 < results.size() || skinBrowseHasMore, mouseX, mouseY, theme);
        drawOnlineSkinCard(graphics, results.get(skinBrowseIndex), layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH(), mouseX, mouseY, theme);
        drawCenteredText(graphics, (skinBrowseIndex + 1) + " / " + results.size(), x + width / 2, layout.counterY(), 0xFF9AA8C7);
    }

    private void drawOnlineSkinCard(GuiGraphicsExtractor graphics, SkinBrowseService.SkinResult result, int x, int y, int w, int h, int mouseX, int mouseY, MenuTheme theme) {
        Identifier texture = RemoteImageTextureCache.texture(result.skinUrl());
        RemoteImageTextureCache.bytes(result.skinUrl());
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(
            result.uuid(), result.name(), texture, "SLIM".equalsIgnoreCase(result.model()), false,
            TreeSkinOverrideService.isActiveRemote(result.uuid())), x, y, w, h, 24, mouseX, mouseY, theme);
        String apply = skinApplyStates.getOrDefault(result.uuid(),
            TreeSkinOverrideService.isActiveRemote(result.uuid()) ? ClientTranslations.get("hub.skins.active") : ClientTranslations.get("hub.skins.use"));
        String state = skinSaveStates.getOrDefault(result.uuid(), ClientTranslations.get("hub.skins.save"));
        int buttonW = Math.max(64, (w - 22) / 2);
        int buttonY = y + h - 52;
        drawSmallButton(graphics, x + 8, buttonY, buttonW, apply, applyingSkins.contains(result.uuid()), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 8 - buttonW, buttonY, buttonW, state, savingSkins.contains(result.uuid()), mouseX, mouseY, theme);
    }

    private void drawPlayerSkinPreview(GuiGraphicsExtractor graphics, SkinBrowseService.SkinResult result, Identifier texture, Content content, int mouseX, int mouseY, MenuTheme theme) {
        SkinCardLayout layout = skinCardLayout(content, 74, false, false);
        int x = layout.cardX();
        int y = layout.cardY();
        int w = layout.cardW();
        int h = layout.cardH();
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(
            result.uuid(), result.name(), texture, "SLIM".equalsIgnoreCase(result.model()), false,
            TreeSkinOverrideService.isActiveRemote(result.uuid())), x, y, w, h, 24, mouseX, mouseY, theme);
        String apply = skinApplyStates.getOrDefault(result.uuid(),
            TreeSkinOverrideService.isActiveRemote(result.uuid()) ? ClientTranslations.get("hub.skins.active") : ClientTranslations.get("hub.skins.use"));
        String state = skinSaveStates.getOrDefault(result.uuid(), ClientTranslations.get("hub.skins.save"));
        int buttonW = Math.max(64, (w - 22) / 2);
        int buttonY = y + h - 52;
        drawSmallButton(graphics, x + 8, buttonY, buttonW, apply, applyingSkins.contains(result.uuid()), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 8 - buttonW, buttonY, buttonW, state, savingSkins.contains(result.uuid()), mouseX, mouseY, theme);
    }

    private void drawInput(GuiGraphicsExtractor graphics, int x, int y, int w, String value, boolean focused, String placeholder, MenuTheme theme) {
        graphics.fill(x, y, x + w, y + 18, 0xCC070B14);
        graphics.outline(x, y, w, 18, focused ? theme.warmAccent() : theme.accent());
        String text = value == null || value.isBlank() ? placeholder : value;
        drawText(graphics, trim(text, w - 10), x + 6, y + 5, value == null || value.isBlank() ? 0xFF66708D : 0xFFFFFFFF);
    }

    private void drawLocalSkinCarousel(GuiGraphicsExtractor graphics, Content content, List<TreeSkinLibrary.TreeSkin> skins, int mouseX, int mouseY, MenuTheme theme) {
        SkinCardLayout layout = skinCardLayout(content, 42, true, true);
        int index = currentLocalCarouselIndex(skins.size());
        TreeSkinLibrary.TreeSkin skin = skins.get(index);
        selectedLocalSkin = skin.file();
        drawCarouselArrow(graphics, layout.leftArrowX(), layout.arrowY(), "<", skins.size() > 1, mouseX, mouseY, theme);
        drawCarouselArrow(graphics, layout.rightArrowX(), layout.arrowY(), ">", skins.size() > 1, mouseX, mouseY, theme);
        Identifier texture = LocalSkinTextureCache.texture(skin.file());
        TreeSkinCardRenderer.render(graphics, new TreeSkinCardRenderer.SkinCard(
            skin.file().toString(), skin.displayName(), texture, skin.slim(), skin.favorite(),
            TreeSkinOverrideService.isActive(skin)), layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH(),
            mouseX, mouseY, theme);
        drawLocalSkinActions(graphics, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, skin, mouseX, mouseY, theme);
        drawCenteredText(graphics, (index + 1) + " / " + skins.size(), layout.areaX() + layout.areaW() / 2, layout.counterY(), 0xFF9AA8C7);
    }

    private void drawCarouselArrow(GuiGraphicsExtractor graphics, int x, int y, String text, boolean active, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = active && inside(mouseX, mouseY, x, y, 18, 18);
        graphics.fill(x, y, x + 18, y + 18, active ? (hovered ? 0xEE2B6BFF : 0xCC171C29) : 0x66171C29);
        graphics.outline(x, y, 18, 18, active ? theme.accent() : 0x554B5875);
        drawCenteredText(graphics, text, x + 9, y + 5, active ? 0xFFFFFFFF : 0xFF5C667A);
    }

    private void drawLocalSkinActions(GuiGraphicsExtractor graphics, int x, int y, int w, TreeSkinLibrary.TreeSkin skin, int mouseX, int mouseY, MenuTheme theme) {
        int buttonW = Math.max(1, (w - 9) / 4);
        String key = localSkinKey(skin);
        String useLabel = applyingLocalSkins.contains(key)
            ? ClientTranslations.get("hub.skins.applying")
            : TreeSkinOverrideService.isActive(skin)
                ? ClientTranslations.get("hub.skins.active")
                : ClientTranslations.get("hub.skins.use");
        drawSmallButton(graphics, x, y, buttonW, useLabel, applyingLocalSkins.contains(key), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + buttonW + 3, y, buttonW, ClientTranslations.get("hub.skins.rename"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + (buttonW + 3) * 2, y, buttonW, skin.favorite() ? "*" : "+", skin.favorite(), mouseX, mouseY, theme);
        drawSmallButton(graphics, x + (buttonW + 3) * 3, y, buttonW, ClientTranslations.get("hub.skins.delete_short"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x, y + 22, w, ClientTranslations.get("hub.skins.default_skin"), false, mouseX, mouseY, theme);
    }

    private void drawGalleryPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, ClientTranslations.get("hub.gallery.screenshots"), content.x() + 14, content.y() + 10, theme.warmAccent());
        List<Path> screenshots = screenshotFiles();
        if (screenshots.isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.gallery.empty_screenshots"), content.x() + content.width() / 2, content.y() + content.height() / 2 - 4, 0xFF9AA8C7);
            drawSmallButton(graphics, content.x() + content.width() / 2 - 45, content.y() + content.height() / 2 + 14, 90, ClientTranslations.get("hub.open_folder"), false, mouseX, mouseY, theme);
            return;
        }

        int columns = content.width() >= 330 ? 3 : 2;
        int gap = 8;
        int cardW = Math.max(82, (content.width() - 28 - gap * (columns - 1)) / columns);
        int imageH = Math.max(44, Math.round(cardW * 0.56F));
        int cardH = imageH + 32;
        int startX = content.x() + 14;
        int startY = content.y() + 30;
        int visibleRows = Math.max(1, (content.height() - 42) / (cardH + gap));
        int max = Math.min(screenshots.size(), visibleRows * columns);
        for (int i = 0; i < max; i++) {
            int x = startX + (i % columns) * (cardW + gap);
            int y = startY + (i / columns) * (cardH + gap);
            drawScreenshotCard(graphics, screenshots.get(i), x, y, cardW, imageH, i, mouseX, mouseY, theme);
        }
    }

    private void drawScreenshotCard(GuiGraphicsExtractor graphics, Path screenshot, int x, int y, int w, int imageH, int index, int mouseX, int mouseY, MenuTheme theme) {
        int cardH = imageH + 32;
        boolean hovered = inside(mouseX, mouseY, x, y, w, cardH);
        graphics.fill(x + 2, y + 3, x + w + 2, y + cardH + 3, 0x66000000);
        graphics.fill(x, y, x + w, y + cardH, hovered ? 0xEE263246 : 0xCC121A2A);
        graphics.outline(x, y, w, cardH, hovered ? theme.text() : 0x884B5875);

        Identifier texture = ScreenshotThumbnailCache.texture(screenshot, w - 8, imageH - 6);
        if (texture == null) {
            graphics.fill(x + 4, y + 4, x + w - 4, y + imageH - 2, 0xFF101827);
            drawCenteredText(graphics, "!", x + w / 2, y + imageH / 2 - 4, 0xFFFF6B6B);
        } else {
            graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x + 4, y + 4, 0.0F, 0.0F, w - 8, imageH - 6, w - 8, imageH - 6);
        }
        drawText(graphics, trim(fileName(screenshot), w - 10), x + 5, y + imageH + 2, 0xFFFFFFFF);
        drawText(graphics, trim(screenshotDate(screenshot), w - 10), x + 5, y + imageH + 15, 0xFF9AA8C7);
    }

    private void drawCrosshairPage(GuiGraphicsExtractor graphics, Content content, int mouseX, int mouseY, MenuTheme theme) {
        drawCenteredText(graphics, ClientTranslations.get("hub.crosshair"), content.x() + content.width() / 2, content.y() + 14, theme.warmAccent());

        int previewW = Math.min(content.width() - 42, 210);
        int previewH = Math.min(content.height() - 88, 110);
        int previewX = content.x() + (content.width() - previewW) / 2;
        int previewY = content.y() + 34;
        graphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0xAA0A0D14);
        graphics.outline(previewX, previewY, previewW, previewH, theme.accent());
        TreeCrosshairRenderer.renderPreview(graphics, previewX + previewW / 2, previewY + previewH / 2, 4);

        int buttonW = Math.min(136, content.width() - 70);
        int buttonX = content.x() + (content.width() - buttonW) / 2;
        int buttonY = previewY + previewH + 14;
        drawSmallButton(graphics, buttonX, buttonY, buttonW, ClientTranslations.get("hub.crosshair.settings"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinsClick(double mouseX, double mouseY, Content content) {
        int tabW = Math.max(1, (content.width() - 16) / SkinTab.values().length);
        for (int i = 0; i < SkinTab.values().length; i++) {
            if (inside(mouseX, mouseY, content.x() + 8 + i * tabW, content.y() + 8, tabW - 4, 18)) {
                skinTab = SkinTab.values()[i];
                skinSearchFocused = false;
                playerSearchFocused = false;
                return true;
            }
        }
        if (skinTab == SkinTab.BROWSE || skinTab == SkinTab.PLAYER) {
            boolean browse = skinTab == SkinTab.BROWSE;
            int inputX = content.x() + 16;
            int inputY = content.y() + 42;
            int inputW = Math.min(content.width() - 126, 170);
            if (inside(mouseX, mouseY, inputX, inputY, inputW, 18)) {
                skinSearchFocused = browse;
                playerSearchFocused = !browse;
                return true;
            }
            if (!browse && inside(mouseX, mouseY, inputX + inputW + 8, inputY, 72, 18)) {
                startPlayerLookup();
                return true;
            }
            if (browse && clickBrowseCarousel(mouseX, mouseY, skinResults, skinCardLayout(content, 78, false, true))) {
                return true;
            }
            if (!browse && playerResult != null && clickPlayerSkin(mouseX, mouseY, playerResult, content)) {
                return true;
            }
            skinSearchFocused = false;
            playerSearchFocused = false;
        }
        if (skinTab == SkinTab.IMPORT && inside(mouseX, mouseY, content.x() + 16, content.y() + 70, 96, 18)) {
            TreeExternalLinks.openPath(TreeUserStorage.skins("library"));
            return true;
        }
        if ((skinTab == SkinTab.MY_SKINS || skinTab == SkinTab.FAVORITES) && clickLocalSkinCarousel(mouseX, mouseY, content)) {
            return true;
        }
        if ((skinTab == SkinTab.MY_SKINS || skinTab == SkinTab.FAVORITES) && TreeSkinLibrary.list(TreeUserStorage.skins("library"), skinTab == SkinTab.FAVORITES).isEmpty() && inside(mouseX, mouseY, content.x() + content.width() / 2 - 48, content.y() + content.height() / 2 + 14, 96, 18)) {
            TreeExternalLinks.openPath(TreeUserStorage.skins("library"));
            return true;
        }
        return false;
    }

    private boolean clickLocalSkinCarousel(double mouseX, double mouseY, Content content) {
        List<TreeSkinLibrary.TreeSkin> skins = TreeSkinLibrary.list(TreeUserStorage.skins("library"), skinTab == SkinTab.FAVORITES);
        if (skins.isEmpty()) {
            return false;
        }
        SkinCardLayout layout = skinCardLayout(content, 42, true, true);
        int index = currentLocalCarouselIndex(skins.size());
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.leftArrowX(), layout.arrowY(), 18, 18)) {
            setLocalCarouselIndex(index - 1, skins.size());
            return true;
        }
        if (skins.size() > 1 && inside(mouseX, mouseY, layout.rightArrowX(), layout.arrowY(), 18, 18)) {
            setLocalCarouselIndex(index + 1, skins.size());
            return true;
        }
        TreeSkinLibrary.TreeSkin skin = skins.get(currentLocalCarouselIndex(skins.size()));
        if (inside(mouseX, mouseY, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, 40)) {
            return clickLocalSkinAction(mouseX, mouseY, layout.cardX() + 6, layout.actionY(), layout.cardW() - 12, skin);
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private boolean clickLocalSkinAction(double mouseX, double mouseY, int x, int y, int w, TreeSkinLibrary.TreeSkin skin) {
        int buttonW = Math.max(1, (w - 9) / 4);
        if (inside(mouseX, mouseY, x, y, buttonW, 18)) {
            applyLocalAccountSkin(skin);
            return true;
        }
        if (inside(mouseX, mouseY, x + buttonW + 3, y, buttonW, 18)) {
            pendingRenameSkin = skin.file();
            renameSkinName = skin.displayName();
            renameSkinNameFocused = true;
            return true;
        }
        if (inside(mouseX, mouseY, x + (buttonW + 3) * 2, y, buttonW, 18)) {
            TreeSkinLibrary.toggleFavorite(skin);
            return true;
        }
        if (inside(mouseX, mouseY, x + (buttonW + 3) * 3, y, buttonW, 18)) {
            pendingSkinDelete = skin.file();
            localSkinStatus = "";
            return true;
        }
        if (inside(mouseX, mouseY, x, y + 22, w, 18)) {
            resetAccountSkin();
            return true;
        }
        return true;
    }

    private void drawSkinDeleteDialog(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        if (pendingSkinDelete == null) {
            return;
        }
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        int w = Math.min(260, layout.width() - 54);
        int h = 96;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        graphics.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x88000000);
        graphics.fill(x, y, x + w, y + h, 0xF0111A2A);
        graphics.outline(x, y, w, h, theme.accent());
        drawCenteredText(graphics, ClientTranslations.get("hub.skins.delete_title"), x + w / 2, y + 16, 0xFFFFFFFF);
        drawCenteredText(graphics, ClientTranslations.get("hub.skins.delete_message"), x + w / 2, y + 38, 0xFFB8C7E6);
        drawSmallButton(graphics, x + 24, y + h - 28, 84, ClientTranslations.get("common.cancel"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 108, y + h - 28, 84, ClientTranslations.get("hub.skins.delete"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinDeleteDialogClick(double mouseX, double mouseY, Layout layout) {
        int w = Math.min(260, layout.width() - 54);
        int h = 96;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        if (inside(mouseX, mouseY, x + 24, y + h - 28, 84, 18)) {
            pendingSkinDelete = null;
            localSkinStatus = "";
            return true;
        }
        if (inside(mouseX, mouseY, x + w - 108, y + h - 28, 84, 18)) {
            Path deleted = pendingSkinDelete;
            SkinBrowseService.DeleteResult result = SkinBrowseService.deleteLocalSkin(deleted, TreeUserStorage.skins("library"));
            if (deleted != null) {
                LocalSkinTextureCache.invalidate(deleted);
            }
            if (deleted != null && deleted.equals(selectedLocalSkin)) {
                selectedLocalSkin = null;
            }
            pendingSkinDelete = null;
            localSkinStatus = result == SkinBrowseService.DeleteResult.DELETED
                ? ClientTranslations.get("hub.skins.deleted")
                : ClientTranslations.get("hub.skins.delete_error");
            return true;
        }
        return true;
    }

    private void drawSkinNameDialog(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        if (pendingSaveSkin == null && pendingRenameSkin == null) {
            return;
        }
        graphics.fill(0, 0, this.width, this.height, 0x99000000);
        int w = Math.min(286, layout.width() - 42);
        int h = 112;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        boolean saving = pendingSaveSkin != null;
        String value = saving ? saveSkinName : renameSkinName;
        boolean focused = saving ? saveSkinNameFocused : renameSkinNameFocused;
        graphics.fill(x + 4, y + 5, x + w + 4, y + h + 5, 0x88000000);
        graphics.fill(x, y, x + w, y + h, 0xF0111A2A);
        graphics.outline(x, y, w, h, theme.accent());
        drawCenteredText(graphics, ClientTranslations.get(saving ? "hub.skins.save_title" : "hub.skins.rename_title"), x + w / 2, y + 14, 0xFFFFFFFF);
        drawText(graphics, ClientTranslations.get("hub.skins.name"), x + 18, y + 36, 0xFFB8C7E6);
        drawInput(graphics, x + 18, y + 50, w - 36, value, focused, ClientTranslations.get("hub.skins.name_placeholder"), theme);
        if (TreeSkinLibrary.cleanDisplayName(value).isEmpty()) {
            drawCenteredText(graphics, ClientTranslations.get("hub.skins.name_required"), x + w / 2, y + 73, 0xFFFF6673);
        }
        drawSmallButton(graphics, x + 24, y + h - 28, 84, ClientTranslations.get("common.cancel"), false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 108, y + h - 28, 84, ClientTranslations.get(saving ? "hub.skins.save" : "hub.skins.rename"), false, mouseX, mouseY, theme);
    }

    private boolean handleSkinNameDialogClick(double mouseX, double mouseY, Layout layout) {
        int w = Math.min(286, layout.width() - 42);
        int h = 112;
        int x = layout.x() + (layout.width() - w) / 2;
        int y = layout.y() + (layout.height() - h) / 2;
        if (inside(mouseX, mouseY, x + 18, y + 50, w - 36, 18)) {
            saveSkinNameFocused = pendingSaveSkin != null;
            renameSkinNameFocused = pendingRenameSkin != null;
            return true;
        }
        saveSkinNameFocused = false;
        renameSkinNameFocused = false;
        if (inside(mouseX, mouseY, x + 24, y + h - 28, 84, 18)) {
            closeSkinNameDialog();
            return true;
        }
        if (inside(mouseX, mouseY, x + w - 108, y + h - 28, 84, 18)) {
            confirmSkinNameDialog();
            return true;
        }
        return true;
    }

    private void confirmSkinNameDialog() {
        if (pendingSaveSkin != null) {
            String displayName = TreeSkinLibrary.cleanDisplayName(saveSkinName);
            if (displayName.isEmpty()) {
                return;
            }
            SkinBrowseService.SkinResult result = pendingSaveSkin;
            closeSkinNameDialog();
            saveSkinNow(result, displayName);
            skinTab = SkinTab.MY_SKINS;
            localSkinIndex = 0;
            return;
        }
        if (pendingRenameSkin != null) {
            String displayName = TreeSkinLibrary.cleanDisplayName(renameSkinName);
            if (displayName.isEmpty()) {
                return;
            }
            for (TreeSkinLibrary.TreeSkin skin : TreeSkinLibrary.list(TreeUserStorage.skins("library"), false)) {
                if (skin.file().equals(pendingRenameSkin)) {
                    TreeSkinLibrary.rename(skin, displayName);
                    break;
                }
            }
            closeSkinNameDialog();
        }
    }

    private void closeSkinNameDialog() {
        pendingSaveSkin = null;
        saveSkinName = "";
        saveSkinNameFocused = false;
        pendingRenameSkin = null;
        renameSkinName = "";
        renameSkinNameFocused = false;
    }

    private boolean clickBrowseCarousel(double mouseX, double mouseY, List<SkinBrowseService.SkinResult> results, SkinCardLayout layout) {
        if (results.isEmpty()) {
            return false;
        }
        skinBrowseIndex = Math.max(0, Math.min(skinBrowseIndex, results.size() - 1));
        if (skinBrowseIndex > 0 && inside(mouseX, mouseY, layout.leftArrowX(), layout.arrowY(), 18, 18)) {
            skinBrowseIndex--;
            return true;
        }
        if ((skinBrowseIndex + 1 < results.size() || skinBrowseHasMore) && inside(mouseX, mouseY, layout.rightArrowX(), layout.arrowY(), 18, 18)) {
            if (skinBrowseIndex + 1 < results.size()) {
                skinBrowseIndex++;
            } else {
                requestNextSkinPage();
            }
            prefetchBrowseIfNeeded();
            return true;
        }
        SkinBrowseService.SkinResult result = results.get(skinBrowseIndex);
        int buttonW = Math.max(64, (layout.cardW() - 22) / 2);
        int buttonY = layout.cardY() + layout.cardH() - 52;
        if (inside(mouseX, mouseY, layout.cardX() + 8, buttonY, buttonW, 18)) {
            applyRemoteSkin(result);
            return true;
        }
        if (inside(mouseX, mouseY, layout.cardX() + layout.cardW() - 8 - buttonW, buttonY, buttonW, 18)) {
            openSaveSkinDialog(result);
            return true;
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private boolean clickPlayerSkin(double mouseX, double mouseY, SkinBrowseService.SkinResult result, Content content) {
        SkinCardLayout layout = skinCardLayout(content, 74, false, false);
        int buttonW = Math.max(64, (layout.cardW() - 22) / 2);
        int buttonY = layout.cardY() + layout.cardH() - 52;
        if (inside(mouseX, mouseY, layout.cardX() + 8, buttonY, buttonW, 18)) {
            applyRemoteSkin(result);
            return true;
        }
        if (inside(mouseX, mouseY, layout.cardX() + layout.cardW() - 8 - buttonW, buttonY, buttonW, 18)) {
            openSaveSkinDialog(result);
            return true;
        }
        return inside(mouseX, mouseY, layout.cardX(), layout.cardY(), layout.cardW(), layout.cardH());
    }

    private void openSaveSkinDialog(SkinBrowseService.SkinResult result) {
        pendingSaveSkin = result;
        saveSkinName = TreeSkinLibrary.cleanDisplayName(result.name());
        saveSkinNameFocused = true;
        pendingRenameSkin = null;
        renameSkinNameFocused = false;
        skinSearchFocused = false;
        playerSearchFocused = false;
    }

    private void saveSkinNow(SkinBrowseService.SkinResult result, String displayName) {
        if (result == null || displayName == null || displayName.trim().isEmpty() || savingSkins.contains(result.uuid())) {
            return;
        }
        savingSkins.add(result.uuid());
        skinSaveStates.put(result.uuid(), ClientTranslations.get("hub.skins.saving"));
        SkinBrowseService.saveSkin(result, TreeUserStorage.skins("library"), displayName).thenAccept(saveResult -> Minecraft.getInstance().execute(() -> {
            savingSkins.remove(result.uuid());
            String label = switch (saveResult) {
                case SAVED -> ClientTranslations.get("hub.skins.saved");
                case DUPLICATE -> ClientTranslations.get("hub.skins.duplicate");
                case ERROR -> ClientTranslations.get("hub.skins.error_short");
            };
            skinSaveStates.put(result.uuid(), label);
        }));
    }

    private void applyRemoteSkin(SkinBrowseService.SkinResult result) {
        if (result == null || applyingSkins.contains(result.uuid())) {
            return;
        }
        applyingSkins.add(result.uuid());
        skinApplyStates.put(result.uuid(), ClientTranslations.get("hub.skins.applying"));
        RemoteImageTextureCache.bytes(result.skinUrl())
            .thenCompose(bytes -> TreeSkinAccountManager.uploadSkinBytes(
                bytes,
                result.name() + ".png",
                "SLIM".equalsIgnoreCase(result.model())
            ).thenApply(change -> new RemoteApplyResult(change, bytes)))
            .thenAccept(applyResult -> Minecraft.getInstance().execute(() -> {
                applyingSkins.remove(result.uuid());
                if (applyResult.change().success()) {
                    boolean slim = "SLIM".equalsIgnoreCase(result.model());
                    boolean applied = TreeSkinOverrideService.applyInstant(result.uuid(), applyResult.bytes(), slim);
                    if (!applied) {
                        Identifier texture = RemoteImageTextureCache.texture(result.skinUrl());
                        applied = texture != null
                            && TreeSkinOverrideService.applyRemote(result.uuid(), texture, slim);
                    }
                    if (applied) {
                        syncTreeSkinFast(applyResult.bytes(), slim);
                    }
                    TreeNetworkManager.instance().publishLocalSkinChanged(System.currentTimeMillis());
                    skinApplyStates.clear();
                    skinApplyStates.put(result.uuid(), applied
                        ? ClientTranslations.get("hub.skins.active")
                        : ClientTranslations.get("hub.skins.apply_error"));
                } else {
                    skinApplyStates.put(result.uuid(), skinErrorMessage(applyResult.change().error()));
                }
            }))
            .exceptionally(throwable -> {
                Minecraft.getInstance().execute(() -> {
                    applyingSkins.remove(result.uuid());
                    skinApplyStates.put(result.uuid(), ClientTranslations.get("hub.skins.apply_error"));
                });
                return null;
            });
    }

    private void applyLocalAccountSkin(TreeSkinLibrary.TreeSkin skin) {
        String key = localSkinKey(skin);
        if (skin == null || applyingLocalSkins.contains(key)) {
            return;
        }
        applyingLocalSkins.add(key);
        localSkinStatus = ClientTranslations.get("hub.skins.applying");
        TreeSkinAccountManager.setSkin(skin).thenAccept(change -> Minecraft.getInstance().execute(() -> {
            applyingLocalSkins.remove(key);
            if (change.success() && TreeSkinOverrideService.applyLocal(skin)) {
                try {
                    syncTreeSkinFast(Files.readAllBytes(skin.file()), skin.slim());
                } catch (Exception exception) {
                    System.err.println("[TREE_SKIN] Fast sync skipped: local skin bytes unavailable");
                }
                localSkinStatus = ClientTranslations.get("hub.skins.applied");
            } else {
                localSkinStatus = skinErrorMessage(change.error());
            }
            if (change.success()) {
                TreeNetworkManager.instance().publishLocalSkinChanged(System.currentTimeMillis());
            }
        })).exceptionally(throwable -> {
            Minecraft.getInstance().execute(() -> {
                applyingLocalSkins.remove(key);
                localSkinStatus = ClientTranslations.get("hub.skins.apply_error");
            });
            return null;
        });
    }

    private void resetAccountSkin() {
        if (applyingLocalSkins.contains("default")) {
            return;
        }
        applyingLocalSkins.add("default");
        localSkinStatus = ClientTranslations.get("hub.skins.applying");
        TreeSkinAccountManager.resetSkin().thenAccept(change -> Minecraft.getInstance().execute(() -> {
            applyingLocalSkins.remove("default");
            if (change.success()) {
                TreeSkinOverrideService.clear();
                TreeNetworkManager.instance().publishLocalSkinChanged(System.currentTimeMillis());
                localSkinStatus = ClientTranslations.get("hub.skins.applied");
            } else {
                localSkinStatus = skinErrorMessage(change.error());
            }
        })).exceptionally(throwable -> {
            Minecraft.getInstance().execute(() -> {
                applyingLocalSkins.remove("default");
                localSkinStatus = ClientTranslations.get("hub.skins.apply_error");
            });
            return null;
        });
    }

    private String localSkinKey(TreeSkinLibrary.TreeSkin skin) {
        return skin == null ? "" : skin.file().toAbsolutePath().normalize().toString();
    }

    private void syncTreeSkinFast(byte[] bytes, boolean slim) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || bytes == null || bytes.length == 0 || bytes.length > 2 * 1024 * 1024) {
            return;
        }
        if (!ClientPlayNetworking.canSend(TreeSkinSyncPayload.TYPE)) {
            System.out.println("[TREE_SKIN] Fast sync unavailable on this server; account skin remains source of truth");
            return;
        }
        ClientPlayNetworking.send(new TreeSkinSyncPayload(client.player.getGameProfile().id(), bytes, slim));
        System.out.println("[TREE_SKIN] Fast sync sent for local player");
    }

    private String skinErrorMessage(TreeSkinError error) {
        return switch (error) {
            case AUTHENTICATION_FAILED, SESSION_EXPIRED -> ClientTranslations.get("hub.skins.auth_error");
            case INVALID_SKIN -> ClientTranslations.get("hub.skins.invalid_skin");
            case NETWORK_ERROR -> ClientTranslations.get("hub.skins.network_error");
            case RATE_LIMITED -> ClientTranslations.get("hub.skins.rate_limited");
            case SERVICE_UNAVAILABLE -> ClientTranslations.get("hub.skins.service_unavailable");
            default -> ClientTranslations.get("hub.skins.apply_error");
        };
    }

    private record RemoteApplyResult(
        TreeSkinAccountManager.SkinChangeResult change,
        byte[] bytes
    ) {
    }

    private SkinCardLayout skinCardLayout(Content content, int topOffset, boolean outsideActions, boolean counter) {
        int areaX = content.x() + 16;
        int areaY = content.y() + topOffset;
        int areaW = Math.max(120, content.width() - 32);
        int areaH = Math.max(112, content.height() - topOffset - 12);
        int reserveAfterCard = outsideActions ? 68 : (counter ? 24 : 4);
        int cardW = Math.max(96, Math.min(230, areaW - 72));
        int cardH = Math.max(92, Math.min(128, areaH - reserveAfterCard));
        int cardX = areaX + (areaW - cardW) / 2;
        int cardY = areaY + Math.max(4, (areaH - cardH - reserveAfterCard) / 2);
        int arrowY = cardY + Math.max(8, (cardH - 18) / 2);
        return new SkinCardLayout(areaX, areaY, areaW, areaH, cardX, cardY, cardW, cardH, arrowY, outsideActions);
    }

    private int currentLocalCarouselIndex(int size) {
        if (skinTab == SkinTab.FAVORITES) {
            favoriteSkinIndex = wrapIndex(favoriteSkinIndex, size);
            return favoriteSkinIndex;
        }
        localSkinIndex = wrapIndex(localSkinIndex, size);
        return localSkinIndex;
    }

    private void setLocalCarouselIndex(int index, int size) {
        if (skinTab == SkinTab.FAVORITES) {
            favoriteSkinIndex = wrapIndex(index, size);
        } else {
            localSkinIndex = wrapIndex(index, size);
        }
        localSkinStatus = "";
    }

    private int wrapIndex(int index, int size) {
        if (size <= 0) {
            return 0;
        }
        int wrapped = index % size;
        return wrapped < 0 ? wrapped + size : wrapped;
    }

    private void prefetchBrowseIfNeeded() {
        if (skinBrowseHasMore && skinBrowseIndex >= Math.max(0, skinResults.size() - 3)) {
            requestNextSkinPage();
        }
    }

    private void updateSkinSearch() {
        if (currentPage != Page.SKINS) {
            return;
        }
        if (skinTab == SkinTab.BROWSE && !skinSearch.equals(lastSkinSearch)) {
            lastSkinSearch = skinSearch;
            skinBrowseIndex = 0;
            skinBrowseCursor = "";
            skinBrowseHasMore = false;
            skinResults = List.of();
            skinSearchStatus = ClientTranslations.get("hub.skins.loading");
            skinSearchFuture = SkinBrowseService.search(skinSearch, "", 12);
        }
        if (skinSearchFuture != null && skinSearchFuture.isDone()) {
            try {
                SkinBrowseService.SearchPage page = skinSearchFuture.join();
                List<SkinBrowseService.SkinResult> combined = new ArrayList<>(skinResults);
                combined.addAll(page.results());
                skinResults = combined;
                skinBrowseCursor = page.nextCursor();
                skinBrowseHasMore = page.hasMore();
                skinSearchStatus = skinResults.isEmpty() ? ClientTranslations.get("hub.skins.no_results") : "";
            } catch (Exception ignored) {
                skinResults = List.of();
                skinSearchStatus = ClientTranslations.get("hub.skins.error");
            }
            skinSearchFuture = null;
        }
        if (skinTab == SkinTab.BROWSE) {
            prefetchBrowseIfNeeded();
        }
        if (playerSearchFuture != null && playerSearchFuture.isDone()) {
            try {
                playerResult = playerSearchFuture.join();
                playerSearchStatus = playerResult == null ? ClientTranslations.get("hub.skins.no_results") : ClientTranslations.get("hub.skins.downloading");
            } catch (Exception ignored) {
                playerResult = null;
                playerSearchStatus = ClientTranslations.get("hub.skins.error");
            }
            playerSearchFuture = null;
        }
    }

    private void startPlayerLookup() {
        if (playerSearch.isBlank()) {
            playerSearchStatus = ClientTranslations.get("hub.skins.idle");
            playerResult = null;
            return;
        }
        playerSearchStatus = ClientTranslations.get("hub.skins.resolving");
        playerResult = null;
        playerSearchFuture = SkinBrowseService.lookup(playerSearch);
    }

    private void requestNextSkinPage() {
        if (skinSearchFuture != null || !skinBrowseHasMore) {
            return;
        }
        skinSearchStatus = ClientTranslations.get("hub.skins.loading");
        skinSearchFuture = SkinBrowseService.search(skinSearch, skinBrowseCursor, 12);
    }

    private boolean handleGalleryClick(double mouseX, double mouseY, Content content) {
        List<Path> screenshots = screenshotFiles();
        if (screenshots.isEmpty() && inside(mouseX, mouseY, content.x() + content.width() / 2 - 45, content.y() + content.height() / 2 + 14, 90, 18)) {
            TreeExternalLinks.openPath(Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots"));
            return true;
        }

        int columns = content.width() >= 330 ? 3 : 2;
        int gap = 8;
        int cardW = Math.max(82, (content.width() - 28 - gap * (columns - 1)) / columns);
        int imageH = Math.max(44, Math.round(cardW * 0.56F));
        int cardH = imageH + 32;
        int startX = content.x() + 14;
        int startY = content.y() + 30;
        int visibleRows = Math.max(1, (content.height() - 42) / (cardH + gap));
        int max = Math.min(screenshots.size(), visibleRows * columns);
        for (int i = 0; i < max; i++) {
            int x = startX + (i % columns) * (cardW + gap);
            int y = startY + (i / columns) * (cardH + gap);
            if (inside(mouseX, mouseY, x, y, cardW, cardH)) {
                Minecraft.getInstance().gui.setScreen(new ScreenshotViewerScreen(this, screenshots, i));
                return true;
            }
        }
        return false;
    }

    private boolean handleCrosshairClick(double mouseX, double mouseY, Content content) {
        int previewW = Math.min(content.width() - 42, 210);
        int previewH = Math.min(content.height() - 88, 110);
        int previewY = content.y() + 34;
        int buttonW = Math.min(136, content.width() - 70);
        int buttonX = content.x() + (content.width() - buttonW) / 2;
        int buttonY = previewY + previewH + 14;
        if (inside(mouseX, mouseY, buttonX, buttonY, buttonW, 18)) {
            Minecraft.getInstance().gui.setScreen(new CrosshairSettingsScreen(this));
            return true;
        }
        return false;
    }

    private boolean handleContentManagerClick(double mouseX, double mouseY, Content content, Page page) {
        if (inside(mouseX, mouseY, content.x() + 14, content.y() + 30, 64, 18)) {
            contentTab = ContentTab.BROWSE;
            contentMineScroll = 0;
            contentSearchFocused = false;
            requestContentSearch(false);
            return true;
        }
        if (inside(mouseX, mouseY, content.x() + 84, content.y() + 30, 64, 18)) {
            contentTab = ContentTab.MY;
            contentMineScroll = 0;
            contentSearchFocused = false;
            return true;
        }
        int folderButtonW = Math.min(112, content.width() - 176);
        if (inside(mouseX, mouseY, content.x() + content.width() - folderButtonW - 14, content.y() + 30, folderButtonW, 18)) {
            Path directory = contentDirectory(page);
            if (directory != null) {
                TreeExternalLinks.openPath(directory);
            } else {
                contentStatus = ClientTranslations.get("tree_content.datapack_no_world");
            }
            return true;
        }
        if (contentTab == ContentTab.BROWSE) {
            BrowseLayout browse = browseLayout(content);
            if (inside(mouseX, mouseY, browse.searchX(), browse.searchY(), browse.searchW(), 18)) {
                contentSearchFocused = true;
                return true;
            }
            if (inside(mouseX, mouseY, browse.arrowX(), browse.arrowUpY(), 20, 20)) {
                scrollContentBrowse(-1, browse.visibleCards());
                return true;
            }
            if (inside(mouseX, mouseY, browse.arrowX(), browse.arrowDownY(), 20, 20)) {
                scrollContentBrowse(1, browse.visibleCards());
                return true;
            }
            contentSearchFocused = false;
            float scrollOffset = contentScrollOffset();
            int first = Math.max(0, (int) Math.floor(scrollOffset));
            float fraction = scrollOffset - first;
            for (int i = first; i < Math.min(contentSearchResults.size(), first + browse.visibleCards() + 2); i++) {
                TreeContentService.Entry entry = contentSearchResults.get(i);
                int y = Math.round(browse.listY() + (i - first - fraction) * browse.cardStep());
                if (inside(mouseX, mouseY, browse.listX() + browse.listW() - 82, y + 13, 68, 18)) {
                    downloadContent(entry, page);
                    return true;
                }
            }
            return false;
        }

        List<Path> files = localContentFiles(page);
        int visible = Math.max(1, (content.height() - 92) / 34);
        contentMineScroll = Math.max(0, Math.min(Math.max(0, files.size() - visible), contentMineScroll));
        for (int i = contentMineScroll; i < Math.min(files.size(), contentMineScroll + visible); i++) {
            int y = content.y() + 82 + (i - contentMineScroll) * 34;
            if (inside(mouseX, mouseY, content.x() + content.width() - 86, y + 5, 58, 18)) {
                deleteManagedContentFile(files.get(i), page);
                return true;
            }
            if (page == Page.RESOURCE_PACK && inside(mouseX, mouseY, content.x() + 16, y, content.width() - 118, 28)) {
                toggleResourcePack(files.get(i));
                return true;
            }
        }
        return false;
    }

    private void updateContentSearch(Page page) {
        if (contentTab != ContentTab.BROWSE) {
            return;
        }
        if (contentSearchPage != page) {
            contentSearchPage = page;
            contentSearchResults = List.of();
            requestContentSearch(true);
        }
        if (contentSearchFuture != null && contentSearchFuture.isDone()) {
            try {
                List<TreeContentService.Entry> loaded = contentSearchFuture.join();
                if (contentSearchOffset == 0) {
                    contentSearchResults = loaded;
                } else {
                    List<TreeContentService.Entry> combined = new ArrayList<>(contentSearchResults);
                    for (TreeContentService.Entry entry : loaded) {
                        if (combined.stream().noneMatch(existing -> existing.projectId().equals(entry.projectId()))) {
                            combined.add(entry);
                        }
                    }
                    contentSearchResults = combined;
                }
                contentSearchHasMore = loaded.size() == 20;
                contentScrollTarget = Math.min(contentScrollTarget, Math.max(0, contentSearchResults.size() - 1));
                contentScrollFrom = Math.min(contentScrollFrom, contentScrollTarget);
                contentStatus = contentSearchResults.isEmpty() ? ClientTranslations.get("tree_content.no_results") : "";
                System.out.println("[TREE_CONTENT] Loaded " + contentSearchResults.size() + " results");
            } catch (Exception ignored) {
                contentSearchResults = List.of();
                contentStatus = ClientTranslations.get("tree_content.error");
            }
            contentSearchFuture = null;
        }
    }

    private void requestContentSearch(boolean force) {
        if (currentPage != Page.RESOURCE_PACK && currentPage != Page.DATA_PACKS && currentPage != Page.SHADER) {
            return;
        }
        if (!force && contentSearchFuture != null) {
            return;
        }
        resetContentScroll();
        contentSearchOffset = 0;
        contentSearchHasMore = true;
        contentSearchResults = List.of();
        System.out.println("[TREE_CONTENT] Modrinth search started");
        contentSearchFuture = TreeContentService.search(contentType(currentPage), contentSearch, 0, 20);
        contentStatus = ClientTranslations.get("tree_content.loading");
    }

    private void requestNextContentPage() {
        if (contentSearchFuture != null || !contentSearchHasMore) {
            return;
        }
        contentSearchOffset = contentSearchResults.size();
        contentSearchFuture = TreeContentService.search(contentType(currentPage), contentSearch, contentSearchOffset, 20);
        contentStatus = ClientTranslations.get("tree_content.loading");
    }

    private void resetContentScroll() {
        contentScrollTarget = 0;
        contentScrollFrom = 0;
        contentScrollStartMillis = Util.getMillis();
    }

    private void scrollContentBrowse(int direction, int visibleCards) {
        if (direction > 0 && contentScrollTarget >= Math.max(0, contentSearchResults.size() - visibleCards - 2)) {
            requestNextContentPage();
        }
        int max = Math.max(0, contentSearchResults.size() - Math.max(1, visibleCards));
        int next = Math.max(0, Math.min(max, contentScrollTarget + direction));
        if (next == contentScrollTarget) {
            return;
        }
        contentScrollFrom = Math.round(contentScrollOffset());
        contentScrollTarget = next;
        contentScrollStartMillis = Util.getMillis();
        System.out.println("[TREE_CONTENT] Scroll page changed");
    }

    private boolean canScrollContentDown(int visibleCards) {
        return contentScrollTarget < Math.max(0, contentSearchResults.size() - Math.max(1, visibleCards));
    }

    private float contentScrollOffset() {
        long elapsed = Util.getMillis() - contentScrollStartMillis;
        if (elapsed >= 180L) {
            contentScrollFrom = contentScrollTarget;
            return contentScrollTarget;
        }
        float t = Math.max(0.0F, Math.min(1.0F, elapsed / 180.0F));
        float eased = 1.0F - (1.0F - t) * (1.0F - t) * (1.0F - t);
        return contentScrollFrom + (contentScrollTarget - contentScrollFrom) * eased;
    }

    private void downloadContent(TreeContentService.Entry entry, Page page) {
        if (entry == null || downloadingContent.contains(entry.projectId())) {
            return;
        }
        Path targetDirectory = contentDirectory(page);
        if (targetDirectory == null) {
            contentStatus = ClientTranslations.get("tree_content.datapack_no_world");
            return;
        }
        downloadingContent.add(entry.projectId());
        contentStatus = ClientTranslations.get("tree_content.downloading");
        TreeContentService.download(entry, targetDirectory).thenAccept(result -> Minecraft.getInstance().execute(() -> {
            downloadingContent.remove(entry.projectId());
            contentStatus = result.success()
                ? ClientTranslations.get("tree_content.installed", result.fileName())
                : ClientTranslations.get("tree_content.download_error");
            if (result.success()) {
                if (page == Page.RESOURCE_PACK) {
                    Minecraft.getInstance().getResourcePackRepository().reload();
                }
                contentTab = ContentTab.MY;
                contentMineScroll = 0;
            }
        }));
    }

    private TreeContentService.Type contentType(Page page) {
        return switch (page) {
            case DATA_PACKS -> TreeContentService.Type.DATA_PACK;
            case SHADER -> TreeContentService.Type.SHADER;
            default -> TreeContentService.Type.RESOURCE_PACK;
        };
    }

    private boolean handleFpsClick(double mouseX, double mouseY, Content content) {
        if (inside(mouseX, mouseY, content.x() + 16, content.y() + 38, content.width() - 32, 54)) {
            Minecraft.getInstance().gui.setScreen(new TntOptimizerSettingsScreen());
            return true;
        }
        return false;
    }

    private boolean handleSuggestionsClick(double mouseX, double mouseY, Content content) {
        return suggestionsPanel.click(mouseX, mouseY, font,
            content.x(), content.y(), content.width(), content.height());
    }

    private boolean handleGamesClick(double mouseX, double mouseY, Content content) {
        boolean stacked = content.width() < 280;
        int cardW = stacked ? content.width() - 32 : (content.width() - 42) / 2;
        if (inside(mouseX, mouseY, content.x() + 16, content.y() + 44, cardW, 54)) {
            System.out.println("[TREE_GAMES] Opening Solo games");
            Minecraft.getInstance().gui.setScreen(new SoloGamesScreen(this));
            return true;
        }
        if (inside(mouseX, mouseY, stacked ? content.x() + 16 : content.x() + 26 + cardW, content.y() + (stacked ? 104 : 44), cardW, 54)) {
            Minecraft.getInstance().gui.setScreen(new GameSelectScreen(this));
            return true;
        }
        return false;
    }

    private List<Path> localContentFiles(Page page) {
        Path directory = contentDirectory(page);
        if (directory == null) {
            return List.of();
        }
        try {
            Files.createDirectories(directory);
            try (Stream<Path> stream = Files.list(directory)) {
                return stream.filter(Files::isRegularFile)
                    .filter(file -> isManagedContentFile(file, page))
                    .sorted(Comparator.comparing(file -> file.getFileName().toString().toLowerCase()))
                    .toList();
            }
        } catch (IOException ignored) {
            return List.of();
        }
    }

    private Path contentDirectory(Page page) {
        Minecraft client = Minecraft.getInstance();
        return switch (page) {
            case RESOURCE_PACK -> client.gameDirectory.toPath().resolve("resourcepacks");
            case DATA_PACKS -> client.getSingleplayerServer() == null
                ? null
                : client.getSingleplayerServer().getWorldPath(LevelResource.DATAPACK_DIR);
            case SHADER -> client.gameDirectory.toPath().resolve("shaderpacks");
            default -> TreeUserStorage.other("content");
        };
    }

    private Pack resourcePack(Path file) {
        if (file == null || file.getFileName() == null) {
            return null;
        }
        String expected = "file/" + file.getFileName();
        PackRepository repository = Minecraft.getInstance().getResourcePackRepository();
        Pack direct = repository.getPack(expected);
        if (direct != null) {
            return direct;
        }
        return repository.getAvailablePacks().stream()
            .filter(pack -> pack.getId().equals(expected) || pack.getId().endsWith("/" + file.getFileName()))
            .findFirst()
            .orElse(null);
    }

    private boolean isResourcePackActive(Path file) {
        Pack pack = resourcePack(file);
        return pack != null && Minecraft.getInstance().getResourcePackRepository().getSelectedIds().contains(pack.getId());
    }

    private void toggleResourcePack(Path file) {
        Minecraft client = Minecraft.getInstance();
        PackRepository repository = client.getResourcePackRepository();
        repository.reload();
        Pack pack = resourcePack(file);
        if (pack == null || pack.isRequired()) {
            contentStatus = ClientTranslations.get("tree_content.error");
            return;
        }
        boolean active = repository.getSelectedIds().contains(pack.getId());
        boolean changed = active ? repository.removePack(pack.getId()) : repository.addPack(pack.getId());
        if (changed) {
            contentStatus = active ? ClientTranslations.get("common.off") : ClientTranslations.get("common.on");
            client.reloadResourcePacks();
        }
    }

    private boolean isManagedContentFile(Path path, Page page) {
        String name = path.getFileName().toString().toLowerCase();
        return switch (page) {
            case RESOURCE_PACK, DATA_PACKS -> name.endsWith(".zip");
            case SHADER -> name.endsWith(".zip") || name.endsWith(".txt");
            default -> false;
        };
    }

    private void deleteManagedContentFile(Path file, Page page) {
        try {
            Path directory = contentDirectory(page);
            if (directory == null) {
                return;
            }
            if (page == Page.RESOURCE_PACK && isResourcePackActive(file)) {
                toggleResourcePack(file);
            }
            Path root = directory.toAbsolutePath().normalize();
            Path target = file.toAbsolutePath().normalize();
            if (target.startsWith(root) && Files.isRegularFile(target) && isManagedContentFile(target, page)) {
                Files.deleteIfExists(target);
            }
        } catch (IOException exception) {
            System.err.println("[TreeClient] Failed to delete content file: " + exception);
        }
    }

    private boolean shaderEngineAvailable() {
        return classExists("net.irisshaders.iris.Iris") || classExists("net.coderbot.iris.Iris");
    }

    private boolean classExists(String className) {
        try {
            Class.forName(className, false, EmoteSelectHubScreen.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void adjustCrosshair(int row, int direction) {
        switch (row) {
            case 0 -> EmoteSelectPreferences.adjustTreeCrosshairWidth(direction);
            case 1 -> EmoteSelectPreferences.adjustTreeCrosshairHeight(direction);
            case 2 -> EmoteSelectPreferences.adjustTreeCrosshairThickness(direction);
            case 3 -> EmoteSelectPreferences.adjustTreeCrosshairGap(direction);
            case 4 -> EmoteSelectPreferences.adjustTreeCrosshairScale(direction * 0.1F);
            default -> {
            }
        }
    }

    private void drawValueRow(GuiGraphicsExtractor graphics, int x, int y, int w, String label, int value, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, label + ": " + value, x, y + 5, 0xFFB8C7E6);
        drawSmallButton(graphics, x + w - 64, y, 18, "-", false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 22, y, 18, "+", false, mouseX, mouseY, theme);
    }

    private void drawFloatRow(GuiGraphicsExtractor graphics, int x, int y, int w, String label, float value, int mouseX, int mouseY, MenuTheme theme) {
        drawText(graphics, label + ": " + Math.round(value * 100.0F) + "%", x, y + 5, 0xFFB8C7E6);
        drawSmallButton(graphics, x + w - 64, y, 18, "-", false, mouseX, mouseY, theme);
        drawSmallButton(graphics, x + w - 22, y, 18, "+", false, mouseX, mouseY, theme);
    }

    private void drawSmallButton(GuiGraphicsExtractor graphics, int x, int y, int w, String label, boolean active, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, w, 18);
        graphics.fill(x + 1, y + 2, x + w + 1, y + 20, 0x55000000);
        graphics.fill(x, y, x + w, y + 18, active ? 0xEE2B6BFF : (hovered ? 0xEE263246 : 0xCC171C29));
        graphics.outline(x, y, w, 18, active ? 0xFFFFFFFF : (hovered ? theme.text() : theme.accent()));
        drawCenteredText(graphics, trim(label, w - 8), x + w / 2, y + 5, 0xFFFFFFFF);
    }

    private List<Path> listFiles(Path dir, String extension) {
        try {
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                return stream.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase().endsWith(extension))
                    .sorted(Comparator.comparing(file -> file.getFileName().toString().toLowerCase()))
                    .toList();
            }
        } catch (IOException ignored) {
            return List.of();
        }
    }

    private List<Path> screenshotFiles() {
        Path dir = Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
        try {
            Files.createDirectories(dir);
            try (Stream<Path> stream = Files.list(dir)) {
                return stream.filter(Files::isRegularFile)
                    .filter(file -> file.getFileName().toString().toLowerCase().endsWith(".png"))
                    .sorted(Comparator.comparingLong(this::lastModified).reversed())
                    .toList();
            }
        } catch (IOException ignored) {
            return List.of();
        }
    }

    private long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignored) {
            return 0L;
        }
    }

    private String screenshotDate(Path path) {
        long millis = lastModified(path);
        if (millis <= 0L) {
            return "";
        }
        return SCREENSHOT_DATE.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }

    private String fileName(Path path) {
        String name = path.getFileName().toString();
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    private String onOff(boolean enabled) {
        return ClientTranslations.get(enabled ? "common.on" : "common.off");
    }

    private String presetLabel(String preset) {
        return ClientTranslations.getOrDefault("hub.crosshair.preset." + preset.toLowerCase(), preset);
    }

    private boolean handleToolbarClick(double mouseX, double mouseY, Layout layout) {
        int toolbarY = layout.tabY();
        if (!inside(mouseX, mouseY, layout.toolbarX(), toolbarY, layout.toolbarWidth(), TAB_HEIGHT)) {
            return false;
        }

        if (toolbarAnimating()) {
            return true;
        }

        if (inside(mouseX, mouseY, layout.toolbarLeftArrowX(), toolbarY, TOOLBAR_ARROW_WIDTH, TAB_HEIGHT)) {
            if (toolbarPageIndex > 0) {
                startToolbarAnimation(toolbarPageIndex - 1);
            }
            return true;
        }
        if (inside(mouseX, mouseY, layout.toolbarRightArrowX(), toolbarY, TOOLBAR_ARROW_WIDTH, TAB_HEIGHT)) {
            if (toolbarPageIndex < ToolbarPage.values().length - 1) {
                startToolbarAnimation(toolbarPageIndex + 1);
            }
            return true;
        }

        ToolbarEntry[] entries = ToolbarPage.values()[toolbarPageIndex].entries();
        int[] widths = toolbarButtonWidths(layout, entries);
        int x = toolbarButtonsStartX(layout, widths);
        for (int i = 0; i < entries.length; i++) {
            int w = widths[i];
            if (inside(mouseX, mouseY, x, toolbarY, w, TAB_HEIGHT)) {
                if (entries[i].page() != null) {
                    currentPage = entries[i].page();
                    contentSearchFocused = false;
                    if (currentPage == Page.RESOURCE_PACK || currentPage == Page.DATA_PACKS || currentPage == Page.SHADER) {
                        System.out.println("[TREE_CONTENT] Opening " + currentPage.name() + " screen");
                    }
                }
                return true;
            }
            x += w + TOOLBAR_GAP;
        }

        return true;
    }

    private void startToolbarAnimation(int targetPageIndex) {
        if (targetPageIndex == toolbarPageIndex || targetPageIndex < 0 || targetPageIndex >= ToolbarPage.values().length || toolbarAnimating()) {
            return;
        }
        toolbarAnimationFrom = toolbarPageIndex;
        toolbarAnimationTo = targetPageIndex;
        toolbarAnimationStartMillis = Util.getMillis();
    }

    private boolean toolbarAnimating() {
        return toolbarAnimationFrom >= 0 && toolbarAnimationTo >= 0;
    }

    private float toolbarAnimationProgress() {
        if (!toolbarAnimating()) {
            return 1.0F;
        }
        long elapsed = Util.getMillis() - toolbarAnimationStartMillis;
        if (elapsed >= TOOLBAR_ANIMATION_MS) {
            toolbarPageIndex = toolbarAnimationTo;
            toolbarAnimationFrom = -1;
            toolbarAnimationTo = -1;
            return 1.0F;
        }
        float t = Math.max(0.0F, Math.min(1.0F, elapsed / (float) TOOLBAR_ANIMATION_MS));
        float inverse = 1.0F - t;
        return 1.0F - inverse * inverse * inverse;
    }

    private void drawTopNavigation(GuiGraphicsExtractor graphics, Layout layout, int mouseX, int mouseY, MenuTheme theme) {
        int clipX = layout.toolbarContentX();
        int clipY = layout.tabY() - 4;
        int clipW = layout.toolbarContentWidth();
        int clipH = TAB_HEIGHT + 8;
        float progress = toolbarAnimationProgress();

        graphics.enableScissor(clipX, clipY, clipX + clipW, clipY + clipH);
        if (toolbarAnimating()) {
            int direction = toolbarAnimationTo > toolbarAnimationFrom ? 1 : -1;
            int fromOffset = Math.round(-direction * clipW * progress);
            int toOffset = fromOffset + direction * clipW;
            drawToolbarPage(graphics, layout, ToolbarPage.values()[toolbarAnimationFrom], fromOffset, mouseX, mouseY, theme, false);
            drawToolbarPage(graphics, layout, ToolbarPage.values()[toolbarAnimationTo], toOffset, mouseX, mouseY, theme, false);
        } else {
            drawToolbarPage(graphics, layout, ToolbarPage.values()[toolbarPageIndex], 0, mouseX, mouseY, theme, true);
        }
        graphics.disableScissor();

        drawToolbarArrow(graphics, layout.toolbarLeftArrowX(), layout.tabY(), "\u2039", toolbarPageIndex > 0 && !toolbarAnimating(), mouseX, mouseY, theme);
        drawToolbarArrow(graphics, layout.toolbarRightArrowX(), layout.tabY(), "\u203A", toolbarPageIndex < ToolbarPage.values().length - 1 && !toolbarAnimating(), mouseX, mouseY, theme);
    }

    private void drawToolbarPage(GuiGraphicsExtractor graphics, Layout layout, ToolbarPage page, int offsetX, int mouseX, int mouseY, MenuTheme theme, boolean interactive) {
        ToolbarEntry[] entries = page.entries();
        int[] widths = toolbarButtonWidths(layout, entries);
        int x = toolbarButtonsStartX(layout, widths) + offsetX;
        for (int i = 0; i < entries.length; i++) {
            int w = widths[i];
            ToolbarEntry entry = entries[i];
            boolean active = entry.page() != null && entry.page() == currentPage;
            boolean hovered = interactive && inside(mouseX, mouseY, x, layout.tabY(), w, TAB_HEIGHT);
            drawToolbarButton(graphics, x, layout.tabY(), w, entry.label(), active, hovered, theme);
            x += w + TOOLBAR_GAP;
        }
    }

    private void drawToolbarButton(GuiGraphicsExtractor graphics, int x, int y, int w, String label, boolean active, boolean hovered, MenuTheme theme) {
        int fill = active ? 0xEE263246 : (hovered ? 0xCC202A3C : 0xAA111722);
        int border = active ? theme.warmAccent() : (hovered ? theme.text() : theme.accent());
        graphics.fill(x + 2, y + 3, x + w + 2, y + TAB_HEIGHT + 3, 0x55000000);
        graphics.fill(x, y, x + w, y + TAB_HEIGHT, fill);
        graphics.outline(x, y, w, TAB_HEIGHT, border);
        drawCenteredText(graphics, trim(label, w - 12), x + w / 2, y + 8, active ? 0xFFFFFFFF : theme.text());
    }

    private void drawToolbarArrow(GuiGraphicsExtractor graphics, int x, int y, String label, boolean enabled, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, TOOLBAR_ARROW_WIDTH, TAB_HEIGHT);
        int fill = enabled ? (hovered ? 0xCC202A3C : 0xAA111722) : 0x55111722;
        int border = enabled ? (hovered ? theme.text() : theme.accent()) : 0x554B5875;
        int textColor = enabled ? 0xFFFFFFFF : 0xFF566176;
        graphics.fill(x + 2, y + 3, x + TOOLBAR_ARROW_WIDTH + 2, y + TAB_HEIGHT + 3, 0x44000000);
        graphics.fill(x, y, x + TOOLBAR_ARROW_WIDTH, y + TAB_HEIGHT, fill);
        graphics.outline(x, y, TOOLBAR_ARROW_WIDTH, TAB_HEIGHT, border);
        drawCenteredText(graphics, label, x + TOOLBAR_ARROW_WIDTH / 2, y + 8, textColor);
    }

    private int[] toolbarButtonWidths(Layout layout, ToolbarEntry[] entries) {
        int[] widths = new int[entries.length];
        int total = 0;
        for (int i = 0; i < entries.length; i++) {
            widths[i] = Math.max(58, font.width(entries[i].label()) + 18);
            total += widths[i];
        }
        int spacing = TOOLBAR_GAP * Math.max(0, entries.length - 1);
        int available = Math.max(entries.length, layout.toolbarContentWidth() - spacing);
        if (total > available) {
            int each = available / entries.length;
            int remainder = available % entries.length;
            for (int i = 0; i < widths.length; i++) {
                widths[i] = each + (i < remainder ? 1 : 0);
            }
        }
        return widths;
    }

    private int toolbarButtonsStartX(Layout layout, int[] widths) {
        int total = TOOLBAR_GAP * Math.max(0, widths.length - 1);
        for (int width : widths) {
            total += width;
        }
        return layout.toolbarContentX() + Math.max(0, (layout.toolbarContentWidth() - total) / 2);
    }

    private void drawSidebarButton(GuiGraphicsExtractor graphics, int x, int y, int buttonWidth, String label, int mouseX, int mouseY, MenuTheme theme) {
        boolean hovered = inside(mouseX, mouseY, x, y, buttonWidth, SIDEBAR_BUTTON_HEIGHT);
        graphics.fill(x + 2, y + 3, x + buttonWidth + 2, y + SIDEBAR_BUTTON_HEIGHT + 3, 0x66000000);
        graphics.fill(x, y, x + buttonWidth, y + SIDEBAR_BUTTON_HEIGHT, hovered ? 0xEE263246 : 0xCC171C29);
        graphics.outline(x, y, buttonWidth, SIDEBAR_BUTTON_HEIGHT, hovered ? theme.text() : 0x884B5875);
        drawCenteredText(graphics, trim(label, buttonWidth - 14), x + buttonWidth / 2, y + 8, hovered ? 0xFFFFFFFF : theme.text());
    }

    private void drawText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        switch (EmoteSelectPreferences.menuFont()) {
            case SHADOW -> graphics.text(font, text, x, y, color, true);
            case BOLD -> {
                graphics.text(font, text, x, y, color);
                graphics.text(font, text, x + 1, y, color);
            }
            default -> graphics.text(font, text, x, y, color);
        }
    }

    private void drawCenteredText(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        drawText(graphics, text, x - font.width(text) / 2, y, color);
    }

    private String trim(String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    private Layout layout() {
        int panelWidth = Math.min(520, Math.max(1, this.width - 24));
        int panelHeight = Math.min(302, Math.max(1, this.height - 20));
        int x = (this.width - panelWidth) / 2;
        int y = (this.height - panelHeight) / 2;
        return new Layout(x, y, panelWidth, panelHeight);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    private enum Page {
        COSMETICS("hub.cosmetics", ""),
        FRIENDS("hub.friends", ""),
        MODS("hub.mods", ""),
        VISUAL("hub.visual_graphics", ""),
        WAYPOINTS("hub.waypoints", ""),
        DISCORD("hub.tree_discord", ""),
        SKINS("hub.skins", "hub.skins.placeholder"),
        CROSSHAIR("hub.crosshair", "hub.crosshair.placeholder"),
        GALLERY("hub.gallery", "hub.gallery.placeholder"),
        RESOURCE_PACK("hub.resource_pack", ""),
        DATA_PACKS("hub.data_packs", ""),
        SHADER("hub.shader", ""),
        SUGGESTIONS("hub.suggestions", ""),
        FPS("hub.fps", ""),
        GAMES("hub.games", "");

        private final String labelKey;
        private final String placeholderKey;

        Page(String labelKey, String placeholderKey) {
            this.labelKey = labelKey;
            this.placeholderKey = placeholderKey;
        }

        String label() {
            return ClientTranslations.get(labelKey);
        }

        String placeholder() {
            return placeholderKey.isEmpty() ? "" : ClientTranslations.get(placeholderKey);
        }

        static Page[] sidebarPages() {
            return new Page[]{COSMETICS, FRIENDS, MODS, VISUAL, WAYPOINTS, DISCORD};
        }

        static Page[] topPages() {
            return new Page[]{SKINS, CROSSHAIR, GALLERY};
        }
    }

    private enum ToolbarPage {
        MAIN(new ToolbarEntry("hub.skins", Page.SKINS), new ToolbarEntry("hub.crosshair", Page.CROSSHAIR), new ToolbarEntry("hub.gallery", Page.GALLERY)),
        PACKS(new ToolbarEntry("hub.resource_pack", Page.RESOURCE_PACK), new ToolbarEntry("hub.data_packs", Page.DATA_PACKS), new ToolbarEntry("hub.shader", Page.SHADER)),
        EXTRA(new ToolbarEntry("hub.suggestions", Page.SUGGESTIONS), new ToolbarEntry("hub.fps", Page.FPS), new ToolbarEntry("hub.games", Page.GAMES));

        private final ToolbarEntry[] entries;

        ToolbarPage(ToolbarEntry... entries) {
            this.entries = entries;
        }

        ToolbarEntry[] entries() {
            return entries;
        }
    }

    private record ToolbarEntry(String labelKey, Page page) {
        String label() {
            return ClientTranslations.get(labelKey);
        }
    }

    private enum SkinTab {
        MY_SKINS("hub.skins.my_skins"),
        BROWSE("hub.skins.browse"),
        PLAYER("hub.skins.player"),
        IMPORT("hub.skins.import"),
        FAVORITES("hub.skins.favorites");

        private final String labelKey;

        SkinTab(String labelKey) {
            this.labelKey = labelKey;
        }

        String label() {
            return ClientTranslations.get(labelKey);
        }
    }

    private enum ContentTab {
        BROWSE,
        MY
    }

    private record Layout(int x, int y, int width, int height) {
        int mainX() {
            return x + SIDEBAR_WIDTH + 2;
        }

        int sidebarButtonX() {
            return x + 10;
        }

        int sidebarButtonY(int index) {
            int spacing = Math.min(31, (height - 50 - SIDEBAR_BUTTON_HEIGHT) / (Page.sidebarPages().length - 1));
            return y + 50 + index * spacing;
        }

        int sidebarButtonWidth() {
            return 106;
        }

        int tabY() {
            return y + 12;
        }

        int tabWidth() {
            return Math.max(76, (width - SIDEBAR_WIDTH - 38) / 3);
        }

        int tabX(int index) {
            return mainX() + 12 + index * (tabWidth() + 6);
        }

        int toolbarX() {
            return mainX() + 12;
        }

        int toolbarWidth() {
            return x + width - toolbarX() - 14;
        }

        int toolbarLeftArrowX() {
            return toolbarX();
        }

        int toolbarRightArrowX() {
            return toolbarX() + toolbarWidth() - TOOLBAR_ARROW_WIDTH;
        }

        int toolbarContentX() {
            return toolbarLeftArrowX() + TOOLBAR_ARROW_WIDTH + TOOLBAR_GAP;
        }

        int toolbarContentWidth() {
            return Math.max(80, toolbarRightArrowX() - TOOLBAR_GAP - toolbarContentX());
        }

        Content content() {
            int contentX = mainX() + 14;
            int contentY = y + 60;
            return new Content(contentX, contentY, x + width - contentX - 14, y + height - contentY - 14);
        }
    }

    private record Content(int x, int y, int width, int height) {
    }

    private record BrowseLayout(int listX, int searchY, int searchW, int listY, int listW, int listH, int arrowX, int arrowUpY, int arrowDownY, int visibleCards, int cardStep) {
        int searchX() {
            return listX;
        }

        int statusY() {
            return listY - 12;
        }
    }

    private record SkinCardLayout(int areaX, int areaY, int areaW, int areaH, int cardX, int cardY, int cardW, int cardH, int arrowY, boolean outsideActions) {
        int leftArrowX() {
            return areaX + 12;
        }

        int rightArrowX() {
            return areaX + areaW - 30;
        }

        int actionY() {
            return cardY + cardH + 6;
        }

        int counterY() {
            return outsideActions ? actionY() + 47 : cardY + cardH + 8;
        }
    }
}
