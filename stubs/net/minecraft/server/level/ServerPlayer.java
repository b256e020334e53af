// Stand-in for Minecraft's ServerPlayer (none is served); written from the mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A connected player: game mode, op level, respawn point (the bed home) and chat printed on the console. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    public final MinecraftServer server;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private BlockPos respawnPosition;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** Null when no respawn point was set. */
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos position) {
        this.respawnDimension = dimension;
        this.respawnPosition = position == null ? null : position.immutable();
    }

    /** The bed at the respawn point while it stands, otherwise the level's spawn. */
    @Override
    protected BlockPos respawnPoint() {
        return respawnPosition != null && respawnDimension == level().dimension()
                && level().getBlockState(respawnPosition).getBlock() instanceof BedBlock ? respawnPosition : super.respawnPoint();
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    /** False when the player already is in that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        return true;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    public void sendSystemMessage(Component message) {
        // Prints the message to standard output, tagged with the player's name, where the game
        // sends it to the player's client.
        System.out.println("[Chat -> " + getGameProfile().name() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        // The op level is whatever setPermissionLevel last stored, 0 until then, where the game
        // reads it from the server's operator list.
        return new CommandSourceStack(server, (ServerLevel) level(), position(), this, permissionLevel, getGameProfile().name());
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("playerGameType", gameMode.getName());
        if (respawnPosition != null) {
            output.store("RespawnPos", BlockPos.CODEC, respawnPosition);
            output.putString("RespawnDimension", respawnDimension.identifier().toString());
        }
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        GameType mode = GameType.byName(input.getStringOr("playerGameType", ""));
        gameMode = mode == null ? gameMode : mode;
        respawnPosition = input.read("RespawnPos", BlockPos.CODEC).orElse(null);
        Identifier dimension = Identifier.tryParse(input.getStringOr("RespawnDimension", "minecraft:overworld"));
        respawnDimension = ResourceKey.create(Registries.DIMENSION, dimension == null ? Level.OVERWORLD.identifier() : dimension);
    }
}
