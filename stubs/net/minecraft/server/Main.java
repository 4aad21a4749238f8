// Stand-in for the dedicated server's start with Fabric loader: loads the mod named in
// fabric.mod.json, creates the server and its command dispatcher, then reads console lines
// from standard input while the server ticks every 50 ms. End of input stops the server.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public final class Main {
    /** A console line of the host's own (not a command): its first word, then the rest. */
    public interface HostLine {
        void run(MinecraftServer server, String[] words) throws Exception;
    }

    public static final Map<String, HostLine> LINES = new HashMap<>();
    private static boolean modLoaded;
    private static CommandDispatcher<class_2168> dispatcher;

    static {
        LINES.put("join", (server, w) -> join(server, w[1]));
        LINES.put("as", (server, w) -> {
            class_3222 player = player(server, w[1]);
            run(server, class_2168.of(player, 4), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
        });
        MatchLines.register(LINES);
        ShopLines.register(LINES);
        PlayerLines.register(LINES);
        WorldLines.register(LINES);
    }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = boot();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) server.input.add(line);
            } catch (IOException e) {
                server.print("console closed: " + e.getMessage());
            }
            server.input.add("stop");
        }, "console");
        console.setDaemon(true);
        console.start();
        server.print("Done: type /bw ... (end of input stops the server)");
        server.run();
    }

    /** Loads the mod once per process (as Fabric does), then creates a fresh server for it. */
    public static synchronized MinecraftServer boot() throws IOException {
        if (!modLoaded) {
            loadEntrypoint().onInitialize();
            dispatcher = new CommandDispatcher<>();
            // Passes null for the registry access, which Fabric always supplies to this callback.
            CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.DEDICATED);
            modLoaded = true;
        }
        return new MinecraftServer();
    }

    private static ModInitializer loadEntrypoint() throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IOException("fabric.mod.json not on the classpath");
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only the first string in the "main" array is loaded; Fabric loads every listed main
            // entrypoint.
            Matcher m = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(json);
            if (!m.find()) throw new IOException("fabric.mod.json names no main entrypoint");
            return (ModInitializer) Class.forName(m.group(1)).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create the main entrypoint", e);
        }
    }

    /** One console line, on the tick thread. */
    public static void handle(MinecraftServer server, String line) {
        line = line.trim();
        if (line.isEmpty()) return;
        if (line.equals("stop")) {
            server.stop();
            return;
        }
        String[] words = line.split("\\s+");
        HostLine host = LINES.get(words[0]);
        try {
            if (host != null) host.run(server, words);
            else run(server, class_2168.console(server), line);
        } catch (Exception e) {
            server.print("ERROR " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /** Runs a command for a source; an error is shown to it, not thrown. */
    public static void run(MinecraftServer server, class_2168 source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(net.minecraft.class_2561.method_43470(e.getMessage()));
        }
    }

    /** A human player joins at world spawn through the player manager. */
    public static class_3222 join(MinecraftServer server, String name) {
        class_3222 player = new class_3222(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        class_2535 connection = new class_2535(class_2598.field_11941);
        connection.hostConnected = true;
        new class_3244(server, connection, player);
        class_243 spawn = server.overworld().spawn();
        player.method_5814(spawn.field_1352, spawn.field_1351, spawn.field_1350);
        server.method_3760().method_14570(connection, player);
        server.print(name + " joined the game");
        return player;
    }

    /** An online player by name; an error line when there is none. */
    public static class_3222 player(MinecraftServer server, String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }
}
