// Stand-in for Minecraft's MinecraftServer (none is served); written from the mod's calls.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in dedicated server: one overworld, a player list, a world folder and a console. The
 * loaders fill the hook lists before start(); runDedicated() then ticks 20 times a second and runs
 * console lines (queued from a reader thread) on the main thread between ticks.
 */
public class MinecraftServer {
    private static final Object END_OF_INPUT = new Object();
    public final List<Consumer<MinecraftServer>> startingHooks = new ArrayList<>();
    public final List<Consumer<MinecraftServer>> tickStartHooks = new ArrayList<>();
    public final List<Consumer<MinecraftServer>> tickEndHooks = new ArrayList<>();
    public final List<Consumer<MinecraftServer>> stoppingHooks = new ArrayList<>();
    public final List<Consumer<CommandDispatcher<CommandSourceStack>>> commandHooks = new ArrayList<>();
    private final Path worldFolder;
    private final PlayerList playerList;
    private ServerLevel overworld;
    private Commands commands;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;
    private boolean running;
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.playerList = new PlayerList(worldFolder.resolve("players"));
    }

    public Path getWorldPath() {
        return worldFolder;
    }

    public void start() {
        try {
            Files.createDirectories(worldFolder);
            System.out.println("[Server] Starting the stand-in server in " + worldFolder.toAbsolutePath());
            overworld = new ServerLevel(this, Level.OVERWORLD, worldFolder);
            int loaded = overworld.load();
            System.out.println("[Server] World loaded: game time " + overworld.getGameTime() + ", " + loaded + " entities, "
                    + overworld.getStructureStarts().size() + " structures, difficulty " + difficulty.getKey());
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the world folder " + worldFolder + ": " + e.getMessage(), e);
        }
        running = true;
        startingHooks.forEach(hook -> hook.accept(this));
        commands = new Commands();
        commandHooks.forEach(hook -> hook.accept(commands.getDispatcher()));
        printIds("entity types", BuiltInRegistries.ENTITY_TYPE);
        printIds("items", BuiltInRegistries.ITEM);
    }

    private static void printIds(String what, Registry<?> registry) {
        List<String> ids = new ArrayList<>();
        for (Identifier id : registry.keySet()) {
            if (id.getNamespace().equals("mongolians")) {
                ids.add(id.toString());
            }
        }
        System.out.println("[Server] Registered " + what + " (" + ids.size() + "): " + String.join(", ", ids));
    }

    /** Adds an op player (level 4) named so at its saved place, or at the world spawn; its UUID comes from the name. */
    public ServerPlayer addPlayer(String name) {
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(UUIDUtil.createOfflinePlayerUUID(name), name));
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        // Every added player gets level 4 here; a real server takes permission levels from its
        // operator list.
        player.setPermissionLevel(4);
        try {
            playerList.placeNewPlayer(player, overworld);
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read the data of player " + name + ": " + e.getMessage(), e);
        }
        System.out.println("[Server] " + name + " joined the game");
        return player;
    }

    /** One tick: the tick-start hooks, the overworld's tick, the tick-end hooks. */
    public void tickServer() {
        // Unlike a real server, nothing autosaves on a tick count here; the world is written only
        // by saveAll, which stop calls.
        tickCount++;
        tickStartHooks.forEach(hook -> hook.accept(this));
        overworld.tick();
        tickEndHooks.forEach(hook -> hook.accept(this));
    }

    /** Runs the given number of ticks at once. */
    public void tickSprint(int ticks) {
        for (int i = 0; i < ticks && running; i++) {
            tickServer();
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public void saveAll() {
        try {
            overworld.save();
            playerList.saveAll();
            System.out.println("[Server] Saved the world to " + worldFolder + " (" + overworld.getAllEntities().size() + " entities)");
        } catch (IOException e) {
            System.out.println("[Server] Could not save the world: " + e.getMessage());
        }
    }

    /** Runs the stopping hooks, saves and halts; a second call does nothing. */
    public void stop() {
        if (!running) {
            return;
        }
        System.out.println("[Server] Stopping the server");
        stoppingHooks.forEach(hook -> hook.accept(this));
        saveAll();
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** Parses and runs one command line (a leading '/' is allowed); errors are printed. Returns the command's result, 0 on error. */
    public int runCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return commands.getDispatcher().execute(command, source);
        } catch (CommandSyntaxException e) {
            System.out.println("[Server] " + e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("[Server] Command '" + command + "' failed: " + e);
            e.printStackTrace(System.out);
        }
        return 0;
    }

    /** The console as a command source: permission level 4, no entity, at the world spawn. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld, Vec3.atBottomCenterOf(overworld.getSharedSpawnPos()), null, 4, "Server");
    }

    /** Starts, adds the player, then ticks 20 times a second running console lines until "stop" or the end of input. */
    public void runDedicated(String playerName) {
        start();
        addPlayer(playerName);
        LinkedBlockingQueue<Object> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("[Server] Console closed: " + e.getMessage());
            }
            lines.add(END_OF_INPUT);
        }, "Server console");
        console.setDaemon(true);
        console.start();
        System.out.println("[Server] Done; type commands (stop to quit)");
        long nextTick = System.nanoTime();
        while (running) {
            for (Object line = lines.poll(); line != null && running; line = lines.poll()) {
                if (line == END_OF_INPUT) {
                    stop();
                } else if (!((String) line).isBlank()) {
                    runCommand(createCommandSourceStack(), ((String) line).trim());
                }
            }
            if (!running) {
                break;
            }
            tickServer();
            nextTick += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = nextTick - System.nanoTime();
            if (wait < -TimeUnit.SECONDS.toNanos(1)) {
                // A lag past one second is dropped silently here; a real server also logs that it
                // can't keep up.
                nextTick = System.nanoTime();
            } else if (wait > 0) {
                try {
                    TimeUnit.NANOSECONDS.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    stop();
                }
            }
        }
        System.out.println("[Server] Stopped");
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        if (forced || !difficultyLocked) {
            // Unlike the real method, a hardcore world does not force hard here, and players are
            // not sent the new difficulty.
            this.difficulty = difficulty;
        }
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public boolean isDifficultyLocked() {
        return difficultyLocked;
    }

    public void setDifficultyLocked(boolean locked) {
        this.difficultyLocked = locked;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Null for a dimension the stand-in does not have. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return dimension == Level.OVERWORLD ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
