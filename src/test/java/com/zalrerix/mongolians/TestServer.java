package com.zalrerix.mongolians;

import com.zalrerix.mongolians.world.MongoliansSavedData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.FabricStart;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * A server started through a loader's own loading steps, with one op player, as the starts run it.
 * Everything the server prints is kept for the assertions and still echoed.
 */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;
    public ServerPlayer player;
    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private final PrintStream original = System.out;

    public TestServer(MinecraftServer server) {
        this.server = server;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override public void write(int b) { captured.write(b); original.write(b); }
        }, true, StandardCharsets.UTF_8));
        server.start();
        this.player = server.addPlayer("Steve");
    }

    /** Loads the mod through the Fabric start on the given world folder. */
    public static TestServer fabric(Path world) {
        return new TestServer(FabricStart.load(world));
    }

    /** Runs a console line as the server. */
    public int run(String line) {
        return server.runCommand(server.createCommandSourceStack(), line);
    }

    /** Runs a command as the player. */
    public int runAsPlayer(String line) {
        return server.runCommand(player.createCommandSourceStack(), line);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public MongoliansSavedData data() {
        return MongoliansSavedData.get(server);
    }

    /** Live entities of a class within the given distance of the player. */
    public <T extends Entity> List<T> near(Class<T> type, double radius) {
        return level().getEntitiesOfClass(type, new AABB(player.blockPosition()).inflate(radius), Entity::isAlive);
    }

    /** Everything printed since the server was created. */
    public String output() {
        return captured.toString(StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop();
        System.setOut(original);
    }
}
