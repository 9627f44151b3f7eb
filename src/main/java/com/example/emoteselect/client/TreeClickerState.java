/*
 * Holds the full state of a tree-clicker idle game and persists it as JSON. Manual clicks run
 * through a chain of skill and buff multipliers in click(), and tick() credits automatic
 * production from autoRate() for the elapsed time. Both paths feed add(), which caps totals and
 * turns total earnings into progress levels and skill points. Purchases and activations spend
 * points or skill points and save at once, while click() and tick() save only after 5 s and 10 s.
 * load() reads the file back, clamping every value, and credits capped offline production.
 */
package com.example.emoteselect.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

final class TreeClickerState {
    private static final Gson GSON = new Gson();
    /**
     * Upper bound for points, earned and the axe and farm prices.
     */
    private static final double CAP = 1.0E15;
    /**
     * Eight hours in milliseconds, the most elapsed time that offline production can credit.
     */
    private static final long OFFLINE_CAP = 8L * 60L * 60L * 1000L;

    /**
     * Indexed by Skill ordinal and saved as a JSON array in that same order.
     */
    final int[] skills = new int[TreeClickerSkills.COUNT];
    double points;
    double earned;

    int axe = 1;
    int farm;
    int progressLevel;
    int skillPoints;

    /**
     * Skill points spent to unlock master, which also requires every skill to be at its max level.
     */
    static final int MASTER_COST = 20;
    /**
     * Max level of each endgame upgrade; each level adds 50% to click value (axe) or to auto rate
     * (roots).
     */
    static final int ENDGAME_MAX = 5;

    int endgameAxe;
    int endgameRoots;
    boolean masterUnlocked;

    /**
     * Timestamps below are epoch milliseconds: each *Until field is when an active effect ends,
     * and each *Ready field is the earliest time that ability can be activated again.
     */
    long combo;
    long clicks;
    long lastClick;
    long titanUntil;
    long titanReady;
    long lightningUntil;
    long lightningReady;
    long powerUntil;
    long powerReady;
    long hasteUntil;
    long goldenUntil;
    long ancientUntil;
    long rootUntil;

    long lastTick = System.currentTimeMillis();
    long lastSave = lastTick;
    private final Random random = new Random();
    /**
     * Pending golden-leaf rewards, at most 24, handed out one at a time by pollGoldenDrop().
     */
    private final ArrayDeque<Double> goldenDrops = new ArrayDeque<>();
    /**
     * Milliseconds gathered toward the next once-per-second auto-crit roll in tick().
     */
    long autoCritAccumulator;
    /**
     * Whether the most recent click was a critical; click() overwrites it every time.
     */
    boolean critical;

    int level(TreeClickerSkills.Skill s) {
        // A null skill reads as level 0.
        return s == null ? 0 : skills[s.ordinal()];
    }

    int maxedSkills() {
        int n = 0;
        for (TreeClickerSkills.Skill skill : TreeClickerSkills.ALL)
            if (level(skill) == skill.maxLevel) n++;
        return n;
    }

    boolean canUnlockMaster() {
        // The count of skills at max level must equal COUNT, and master can be unlocked only once.
        return !masterUnlocked && maxedSkills() == TreeClickerSkills.COUNT && skillPoints >= MASTER_COST;
    }

    boolean unlockMaster() {
        if (!canUnlockMaster()) return false;
        skillPoints -= MASTER_COST;
        masterUnlocked = true;
        save();
        return true;
    }

    int endgameLevel(boolean axeTarget) {
        return axeTarget ? endgameAxe : endgameRoots;
    }

    int endgameBaseCost(boolean axeTarget) {
        int l = endgameLevel(axeTarget);
        // The base cost rises by 10 per level; for example, axe level 2 gives 20 + 20 = 40, and
        // endgameCost() halves it rounding up to (40 + 1) / 2 = 20.
        return axeTarget ? 20 + l * 10 : 30 + l * 10;
    }

    int endgameCost(boolean axeTarget) { return (endgameBaseCost(axeTarget) + 1) / 2; }

    boolean buyEndgame(boolean axeTarget) {
        if (!masterUnlocked || endgameLevel(axeTarget) >= ENDGAME_MAX
                || skillPoints < endgameCost(axeTarget)) return false;
        // The cost is taken before the level rises, so the player pays the current level's price.
        skillPoints -= endgameCost(axeTarget);
        if (axeTarget) endgameAxe++; else endgameRoots++;
        save();
        return true;
    }

    boolean buy(TreeClickerSkills.Skill s) {
        // Unlock order and skill prices come from TreeClickerSkills; a failed check spends
        // nothing.
        if (!TreeClickerSkills.available(skills, s) || skillPoints < s.cost()) return false;
        skillPoints -= s.cost();
        skills[s.ordinal()]++;
        save();
        return true;
    }

    void click() {
        long now = System.currentTimeMillis();
        double window = comboWindow(now);
        // A click inside the window extends the combo, which saturates at Long.MAX_VALUE;
        // otherwise the combo restarts at 1. On the very first click lastClick is 0, so the gap
        // exceeds any window.
        combo = now - lastClick < window ? (combo == Long.MAX_VALUE ? combo : combo + 1) : 1;
        lastClick = now;
        clicks++;
        // The unmultiplied base is reused below for golden drops and the lightning bonus.
        double base = axe + level(TreeClickerSkills.Skill.STRONG_CLICK);
        double value = base * (1 + level(TreeClickerSkills.Skill.LUMBERJACK) * 0.05);
        // combo / 10 is integer division; each step adds 4%, capped at the COMBO level. Combo 35
        // with COMBO at 2 gives min(2, 3) = 2, so ×1.08.
        value *= 1 + Math.min(level(TreeClickerSkills.Skill.COMBO), combo / 10) * 0.04;
        if (now < lightningUntil) value *= 2;
        // Each OVERDRIVE level lowers the combo needed by 10: level 1 needs 50 and gives ×1.2,
        // while level 3 needs 30 and gives ×1.4.
        if (level(TreeClickerSkills.Skill.OVERDRIVE) > 0
                && combo >= 60 - 10 * level(TreeClickerSkills.Skill.OVERDRIVE)) {
            value *= 1.1 + 0.1 * level(TreeClickerSkills.Skill.OVERDRIVE);
        }
        // Haste starts only when it is not already running, lasting 5 s at level 1 and 6 s at
        // level 2.
        if (level(TreeClickerSkills.Skill.HASTE) > 0 && combo >= 50 && now > hasteUntil)
            hasteUntil = now + 4000 + 1000L * level(TreeClickerSkills.Skill.HASTE);
        if (now < hasteUntil) value *= 1.5 + 0.10 * level(TreeClickerSkills.Skill.HASTE);
        if (chance(0.03 * level(TreeClickerSkills.Skill.DOUBLE_STRIKE))) value *= 2;
        critical = chance(0.02 * level(TreeClickerSkills.Skill.CRITICAL_CLICK));
        if (critical) value *= 3;
        int pw = level(TreeClickerSkills.Skill.POWER_HIT);
        // Every (35 − 5·pw)th click hits harder; level 1 makes every 30th click ×3.
        if (pw > 0 && clicks % (35 - pw * 5L) == 0) value *= 2 + pw;
        // TREE_POWER adds a flat 10% to the lucky chance, and only when it is off does the ancient
        // tree add 3%.
        if (chance(0.02 * level(TreeClickerSkills.Skill.LUCKY_CLICK) * fortune()
                + (now < powerUntil ? 0.10 : now < ancientUntil ? 0.03 : 0))) value *= 2;
        if (chance(0.0005 * level(TreeClickerSkills.Skill.JACKPOT) * fortune()))
            value *= level(TreeClickerSkills.Skill.FORTUNE_MASTER) > 0 ? 15 : 10;
        // Timed buffs multiply together, so titan plus power alone gives ×25.
        if (now < titanUntil) value *= 5;
        if (now < powerUntil) value *= 5;
        if (now < goldenUntil) value *= level(TreeClickerSkills.Skill.FORTUNE_MASTER) > 0 ? 6 : 3;
        if (now < ancientUntil) value *= 1.5 + 0.25 * level(TreeClickerSkills.Skill.ANCIENT_TREE);
        value *= 1 + 0.03 * level(TreeClickerSkills.Skill.TREE_BLESSING);
        value *= 1 + 0.5 * endgameAxe;
        add(value);
        // A golden drop is worth at least 10 (doubled with FORTUNE_MASTER) and is discarded when
        // 24 are already waiting.
        if (chance(0.002 * level(TreeClickerSkills.Skill.GOLDEN_LEAF) * fortune()) && goldenDrops.size() < 24) {
            goldenDrops.addLast(Math.max(10, base * 20)
                    * (level(TreeClickerSkills.Skill.FORTUNE_MASTER) > 0 ? 2 : 1));
        }
        if (chance(0.0003 * level(TreeClickerSkills.Skill.GOLDEN_TREE) * fortune()))
            goldenUntil = now + 10000;
        if (chance(0.0003 * level(TreeClickerSkills.Skill.ANCIENT_TREE)))
            ancientUntil = now + 8000 + 2000L * level(TreeClickerSkills.Skill.ANCIENT_TREE);
        // The lightning bonus adds the bare base, untouched by the multipliers above, and its
        // chance rises by 20 points during Lightning Mode.
        if (chance(0.03 * level(TreeClickerSkills.Skill.LIGHTNING_CLICK)
                + (now < lightningUntil ? 0.20 : 0)))
            add(base);
        if (now - lastSave > 5000) save();
    }

    void tick() {
        long now = System.currentTimeMillis();
        // Clamping to [0, 1000] ms means a long stall or a clock that moves backwards credits at
        // most one second.
        long dt = Math.max(0, Math.min(1000, now - lastTick));
        lastTick = now;
        if (dt > 0) {
            add(autoRate(now) * dt / 1000.0);
            autoCritAccumulator += dt;
            if (autoCritAccumulator >= 1000) {
                // Because dt is at most 1000 ms, the accumulator stays below 2000, so keeping the
                // remainder and making one roll loses no whole second.
                autoCritAccumulator %= 1000;
                if (chance(0.04 * level(TreeClickerSkills.Skill.AUTO_CRIT))) add(autoRate(now) * 2);
            }
        }
        // Uses the click's window, doubled during TREE_POWER, and Lightning Mode keeps the combo
        // from dropping.
        if (combo > 0 && now - lastClick > comboWindow(now)
                && now > lightningUntil) combo = 0;
        // ROOT_SURGE runs a repeating 120 s cycle; autoRate() boosts the last 10 s before
        // rootUntil.
        if (level(TreeClickerSkills.Skill.ROOT_SURGE) > 0 && now >= rootUntil) rootUntil = now + 120000;
        if (now - lastSave > 10000) save();
    }

    /** The time a click keeps the combo going, doubled during TREE_POWER. */
    private double comboWindow(long now) {
        // With COMBO_TIME at 2 the window is 1200 × 1.2 = 1440 ms, or 2880 ms during TREE_POWER.
        return 1200 * (1 + level(TreeClickerSkills.Skill.COMBO_TIME) * 0.10) * (now < powerUntil ? 2 : 1);
    }

    double autoRate(long now) {
        // For farm 3, AUTO_CLICKER_I at 2 and AUTO_CLICKER_II at 1, the base rate is 3 + 2 × 1.5 =
        // 6 per second.
        double r = farm + level(TreeClickerSkills.Skill.AUTO_CLICKER_I) * (1 + 0.5 * level(TreeClickerSkills.Skill.AUTO_CLICKER_II));
        r *= 1 + 0.2 * level(TreeClickerSkills.Skill.AUTO_CLICKER_III);
        if (level(TreeClickerSkills.Skill.TREE_FACTORY) > 0) r *= 2;
        // The boost applies once now is past rootUntil − 10000, meaning the last 10 s of each
        // cycle.
        if (level(TreeClickerSkills.Skill.ROOT_SURGE) > 0 && now > rootUntil - 10000) r *= 1 + 0.3 * level(TreeClickerSkills.Skill.ROOT_SURGE);
        if (now < ancientUntil) r *= 1.5 + 0.25 * level(TreeClickerSkills.Skill.ANCIENT_TREE);
        if (now < powerUntil) r *= 3;
        return r * (1 + 0.03 * level(TreeClickerSkills.Skill.TREE_BLESSING)) * (1 + 0.5 * endgameRoots);
    }

    void add(double amount) {
        if (!Double.isFinite(amount) || amount <= 0) return;
        // The gain is trimmed to the room left under CAP, so once points reach CAP nothing more
        // counts toward earned either.
        amount = Math.min(amount, CAP - points);
        points = Math.min(CAP, points + amount);
        earned = Math.min(CAP, earned + amount);
        // Progress level grows with the square root of total earnings; each new level grants a skill point.
        int level = Math.min(1000, (int) Math.sqrt(earned / 25));
        // Earned 2500 gives sqrt(100) = 10; the 1000-level cap is reached at 25,000,000 earned.
        if (level > progressLevel) {
            skillPoints += level - progressLevel;
            progressLevel = level;
        }
    }

    /**
     * Returns null when no drop is waiting.
     */
    Double pollGoldenDrop() { return goldenDrops.pollFirst(); }

    double rainReward() {
        // The reward is eight times the click base, at least 5, scaled by the LEAF_RAIN level, so
        // it is 0 without that skill.
        return Math.max(5, (axe + level(TreeClickerSkills.Skill.STRONG_CLICK)) * 8)
                * level(TreeClickerSkills.Skill.LEAF_RAIN);
    }

    /**
     * Credits a collected bonus through add() and saves right away, so the reward is not lost to
     * the save throttle.
     */
    void collectBonus(double amount) { add(amount); save(); }

    boolean activate(TreeClickerSkills.Skill s) {
        long now = System.currentTimeMillis();
        if (level(s) == 0) return false;
        // Only the three active abilities can be triggered; each NATURE_ENERGY level cuts the
        // cooldown by 5%, so TITAN_STRIKE at NATURE_ENERGY 2 waits 108000 ms.
        switch (s) {
            case TITAN_STRIKE -> {
                if (now < titanReady) return false;
                titanUntil = now + 10000;
                titanReady = now + Math.round(120000 * (1 - 0.05 * level(TreeClickerSkills.Skill.NATURE_ENERGY)));
            }
            case LIGHTNING_MODE -> {
                if (now < lightningReady) return false;
                lightningUntil = now + 15000;
                lightningReady = now + Math.round(150000 * (1 - 0.05 * level(TreeClickerSkills.Skill.NATURE_ENERGY)));
            }
            case TREE_POWER -> {
                if (now < powerReady) return false;
                powerUntil = now + 20000;
                powerReady = now + Math.round(300000 * (1 - 0.05 * level(TreeClickerSkills.Skill.NATURE_ENERGY)));
            }
            default -> { return false; }
        }
        save();
        return true;
    }

    /**
     * The cast to double avoids int overflow in the square; axe level 10 costs 25 + 100 × 12 =
     * 1225.
     */
    double axeCost() { return Math.min(CAP, 25 + (double) axe * axe * 12); }
    double farmCost() { return Math.min(CAP, 60 + (double) farm * farm * 35); }
    /**
     * Axe and farm levels stop at 100000, which matches the clamp in load().
     */
    void buyAxe() { double cost = axeCost(); if (points < cost || axe >= 100000) return; points -= cost; axe++; save(); }
    void buyFarm() { double cost = farmCost(); if (points < cost || farm >= 100000) return; points -= cost; farm++; save(); }

    /**
     * Chances are capped at 95%, and a non-positive chance returns false without drawing a random
     * number.
     */
    private boolean chance(double p) { return p > 0 && random.nextDouble() < Math.min(.95, p); }
    /**
     * Each FORTUNE level raises luck-based chances by 8%.
     */
    private double fortune() { return 1 + .08 * level(TreeClickerSkills.Skill.FORTUNE); }

    /**
     * Wipes progress, including master and endgame upgrades, and writes the empty state to disk
     * straight away.
     */
    void reset() {
        earned = points = 0; axe = 1; skillPoints = progressLevel = farm = 0; combo = powerReady = powerUntil =
                lightningReady = lightningUntil = titanReady = titanUntil = lastClick = clicks =
                rootUntil = ancientUntil = goldenUntil = hasteUntil = 0; goldenDrops.clear(); critical = false;
        masterUnlocked = false; endgameRoots = endgameAxe = 0;
        Arrays.fill(skills, 0); lastTick = System.currentTimeMillis(); save();
    }

    void load() {
        try {
            Path file = file();
            // A missing file leaves the default state.
            if (!Files.isRegularFile(file)) return;
            JsonObject o = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            if (o == null) return;
            points = safe(o, "points", 0, CAP);
            // The axe is clamped to at least 1, since click values start from it.
            axe = Math.max(1, (int) safe(o, "axeLevel", 1, 100000));
            farm = (int) safe(o, "farmLevel", 0, 100000);
            // An old save without earned uses the loaded points instead.
            earned = safe(o, "earned", points, CAP);
            progressLevel = (int) safe(o, "progressLevel", 0, 1000);
            skillPoints = (int) safe(o, "skillPoints", 0, 100000);
            masterUnlocked = o.has("masterUnlocked") && o.get("masterUnlocked").getAsBoolean();
            // Endgame levels are dropped unless master is unlocked.
            endgameAxe = masterUnlocked ? (int) safe(o, "endgameAxe", 0, ENDGAME_MAX) : 0;
            endgameRoots = masterUnlocked ? (int) safe(o, "endgameRoots", 0, ENDGAME_MAX) : 0;
            try { combo = o.has("combo") ? Math.max(0, o.get("combo").getAsLong()) : 0; } catch (Exception e) { combo = 0; }
            clicks = (long) safe(o, "clicks", 0, Long.MAX_VALUE / 2.0);
            if (o.has("skills") && o.get("skills").isJsonArray()) {
                JsonArray a = o.getAsJsonArray("skills");
                // Extra array entries are ignored, each level is clamped to its skill's max, and
                // an unreadable entry keeps its current value.
                for (int i = 0; i < Math.min(a.size(), skills.length); i++) {
                    try { skills[i] = Math.max(0, Math.min(TreeClickerSkills.ALL[i].maxLevel, a.get(i).getAsInt())); } catch (Exception ignored) { }
                }
            }
            long now = System.currentTimeMillis();
            // Offline production is limited to OFFLINE_CAP of elapsed time since the last save.
            long saved = (long) safe(o, "savedAt", now, now), dt = Math.max(0, Math.min(OFFLINE_CAP, now - saved));
            // The time away is credited at the rate without timed boosts: before the saved buffs are read,
            // and with ROOT_SURGE's cycle starting now, so its boost for the last 10 s is not counted.
            rootUntil = now + 120000;
            // Gaps of 1 s or less credit nothing; each OFFLINE_PRODUCTION level pays 10%, so an
            // hour at rate 2 with level 3 yields 2 × 3600 × 0.3 = 2160.
            if (dt > 1000 && level(TreeClickerSkills.Skill.OFFLINE_PRODUCTION) > 0)
                add(autoRate(now) * dt / 1000.0 * level(TreeClickerSkills.Skill.OFFLINE_PRODUCTION) * .10);
            // Each saved timestamp is capped at now plus one full duration, so it cannot outlast a
            // fresh activation; a missing value becomes 0, meaning expired or ready.
            titanReady = safeTime(o, "titanReady", now, 120000); lightningReady = safeTime(o, "lightningReady", now, 150000);
            powerReady = safeTime(o, "powerReady", now, 300000); goldenUntil = safeTime(o, "goldenUntil", now, 10000);
            ancientUntil = safeTime(o, "ancientUntil", now, 14000); titanUntil = safeTime(o, "titanUntil", now, 10000);
            lightningUntil = safeTime(o, "lightningUntil", now, 15000); powerUntil = safeTime(o, "powerUntil", now, 20000);
            lastClick = (long) safe(o, "lastClick", 0, now);
        } catch (Exception ignored) { }
        // Runs even if reading failed, so the next tick measures from load time.
        lastTick = System.currentTimeMillis();
        // Grants any skill points owed when the saved progressLevel is below what earned implies,
        // including when parsing stopped partway.
        int level = Math.min(1000, (int) Math.sqrt(earned / 25));
        if (level > progressLevel) {
            skillPoints += level - progressLevel;
            progressLevel = level;
        }
    }

    /**
     * Any I/O failure is swallowed; lastSave moves only on success, so the throttled saves in
     * click() and tick() keep trying.
     */
    void save() {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("skillTreeVersion", 2);
            o.addProperty("points", points);
            o.addProperty("earned", earned);
            o.addProperty("axeLevel", axe);
            o.addProperty("farmLevel", farm);
            o.addProperty("progressLevel", progressLevel);
            o.addProperty("skillPoints", skillPoints);
            o.addProperty("masterUnlocked", masterUnlocked);
            o.addProperty("endgameAxe", endgameAxe);
            o.addProperty("endgameRoots", endgameRoots);
            o.addProperty("combo", combo);
            o.addProperty("lastClick", lastClick);
            o.addProperty("clicks", clicks);
            o.addProperty("titanReady", titanReady);
            o.addProperty("lightningReady", lightningReady);
            o.addProperty("powerReady", powerReady);
            o.addProperty("goldenUntil", goldenUntil);
            o.addProperty("ancientUntil", ancientUntil);
            o.addProperty("titanUntil", titanUntil);
            o.addProperty("lightningUntil", lightningUntil);
            o.addProperty("powerUntil", powerUntil);
            o.addProperty("savedAt", System.currentTimeMillis());
            JsonArray a = new JsonArray();
            for (int value : skills) a.add(value);
            o.add("skills", a);
            // Write to a temporary file first, then replace the save file.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(o), StandardCharsets.UTF_8);
            // If writing the temporary file fails, the previous save file is left as it was.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            lastSave = System.currentTimeMillis();
        } catch (Exception ignored) { }
    }

    private Path file() { return TreeUserStorage.other("tree-clicker.json"); }
    /**
     * Values are clamped to [0, max], but the fallback is returned unclamped when the key is
     * unreadable or not finite.
     */
    private static double safe(JsonObject o, String key, double fallback, double max) {
        try { double value = o.has(key) ? o.get(key).getAsDouble() : fallback;
            return Double.isFinite(value) ? Math.max(0, Math.min(max, value)) : fallback;
        } catch (Exception e) { return fallback; }
    }
    /**
     * A missing key yields 0, which reads as already expired or ready.
     */
    private static long safeTime(JsonObject o, String key, long now, long futureLimit) {
        return (long) safe(o, key, 0, now + futureLimit);
    }
}
