/*
 * Runs hosting and joining as one state machine held in static fields. startHosting goes from
 * STARTING to DISCOVERING_NETWORK by publishing on a free port. A background address lookup then
 * finishes on the client thread and sets HOSTING, after which code, address and port are
 * non-empty. join sets CONNECTING, and tick, called every client tick, moves it on to CONNECTED,
 * ERROR or OFFLINE. Every failure goes through fail.
 */
package com.example.emoteselect.client.host;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.GameType;

/**
 * Opens the singleplayer world to other players on a free port, finds this machine's address in
 * its network and shares both as a TreeHostCode; joining connects to the address a code names.
 */
public final class TreeHostManager {
    private static TreeHostState state = TreeHostState.OFFLINE;
    private static TreeHostError lastError = TreeHostError.NONE;
    /**
     * Set only when the address lookup completes, and read by the getters only while HOSTING.
     */
    private static TreeHostCode hosted;

    private TreeHostManager() {
    }

    public static boolean active() {
        return state == TreeHostState.HOSTING;
    }

    public static TreeHostState state() {
        return state;
    }

    public static TreeHostError lastError() {
        return lastError;
    }

    public static int port() {
        return active() ? hosted.port() : 0;
    }

    public static String code() {
        return active() ? hosted.encode() : "";
    }

    /** The address and port the code shares, as its guests name their server; empty while not hosting. */
    public static String address() {
        return active() ? hosted.host() + ":" + hosted.port() : "";
    }

    /** LAN when found in this machine's network, Local when only this machine can join. */
    public static String transportName() {
        if (!active()) {
            return "-";
        }
        // Loopback is what networkAddress returns when no private address is found.
        return hosted.host().equals(InetAddress.getLoopbackAddress().getHostAddress()) ? "Local" : "LAN";
    }

    public static void startHosting(Minecraft client) {
        IntegratedServer server = client.getSingleplayerServer();
        if (server == null) {
            fail(TreeHostError.NO_INTEGRATED_SERVER);
            return;
        }
        state = TreeHostState.STARTING;
        // A new attempt clears the previous error.
        lastError = TreeHostError.NONE;
        int port;
        // Binding port 0 lets the system pick a free port; the probe socket closes before the
        // world opens on that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        } catch (IOException error) {
            fail(TreeHostError.TREE_HOST_PORT_FAILED);
            return;
        }
        // Opens in survival mode with commands off; false means the world could not be opened.
        if (!server.publishServer(GameType.SURVIVAL, false, port)) {
            fail(TreeHostError.SERVER_PUBLISH_FAILED);
            return;
        }
        state = TreeHostState.DISCOVERING_NETWORK;
        // The interface scan runs off the client thread, and client.execute brings the result back
        // so state changes happen only on the client thread.
        CompletableFuture.supplyAsync(TreeHostManager::networkAddress).thenAccept(address -> client.execute(() -> {
            // Stopping while the address was looked up leaves hosting off.
            if (state == TreeHostState.DISCOVERING_NETWORK) {
                hosted = new TreeHostCode(address, port);
                state = TreeHostState.HOSTING;
            }
        }));
    }

    public static void copyCode(Minecraft client) {
        // Copies an empty string when not hosting.
        client.keyboardHandler.setClipboard(code());
    }

    /** Forgets the code; the world stays open until it is closed. */
    public static void stopHosting(Minecraft client) {
        hosted = null;
        state = TreeHostState.OFFLINE;
    }

    /** Connects to the address of a valid code, with parent as the screen to return to. */
    public static void join(Screen parent, String code) {
        Optional<TreeHostCode> target = TreeHostCode.decode(code);
        // An invalid code changes nothing, not even the state or the last error.
        if (target.isEmpty()) {
            return;
        }
        state = TreeHostState.CONNECTING;
        String address = target.get().host() + ":" + target.get().port();
        // The server entry uses host:port as both its name and its address.
        ConnectScreen.startConnecting(parent, Minecraft.getInstance(), new ServerAddress(target.get().host(), target.get().port()), new ServerData(address, address), false, null);
    }

    /**
     * Follows a join each client tick: connected once the game holds the connection, offline when
     * it ends, an error when the connect screen gave up without one.
     */
    public static void tick(Minecraft client) {
        // The connection check comes first, so a connect that has already finished counts as
        // success even though the connect screen is gone.
        if (state == TreeHostState.CONNECTING && client.getConnection() != null) {
            state = TreeHostState.CONNECTED;
        } else if (state == TreeHostState.CONNECTING && !(client.gui.screen() instanceof ConnectScreen)) {
            fail(TreeHostError.CONNECT_FAILED);
        } else if (state == TreeHostState.CONNECTED && client.getConnection() == null) {
            state = TreeHostState.OFFLINE;
        }
    }

    private static void fail(TreeHostError error) {
        // hosted is left as it is; with the state at ERROR, it is no longer read.
        lastError = error;
        state = TreeHostState.ERROR;
    }

    /** The first IPv4 address of this machine in a private network, else the loopback address. */
    private static String networkAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, and loopback ones, are skipped.
                if (!network.isUp() || network.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // Site-local covers the private IPv4 ranges 10/8, 172.16/12 and 192.168/16;
                    // the first match in the system's interface order wins.
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        // Also reached when the interface scan throws.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
