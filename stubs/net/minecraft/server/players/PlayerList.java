// Stand-in for Minecraft's PlayerList (none is served); written from the mod's calls.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** The online players, in joining order; each one's data is kept in players/<uuid>.snbt. */
public class PlayerList {
    private final Path folder;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(Path folder) {
        this.folder = folder;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    /** Null when that player is not online. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** Null when no online player has that name (case ignored). */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().name().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /** Reads the player's saved data when there is some (true then), lists it and adds it to its level. */
    public boolean placeNewPlayer(ServerPlayer player, ServerLevel level) throws IOException {
        CompoundTag saved = NbtIo.read(file(player.getUUID()));
        if (saved != null) {
            player.load(TagValueInput.create(saved));
        }
        players.add(player);
        level.addFreshEntity(player);
        return saved != null;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public void saveAll() throws IOException {
        for (ServerPlayer player : players) {
            TagValueOutput output = TagValueOutput.createWithoutContext();
            player.saveWithoutId(output);
            NbtIo.write(output.buildResult(), file(player.getUUID()));
        }
    }

    private Path file(UUID id) {
        return folder.resolve(id + ".snbt");
    }
}
