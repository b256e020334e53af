// Stand-in for Minecraft's CommandSourceStack (none is served); written from the mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Who runs a command, where, and with which operator level: the console (no entity) or an entity such as a player. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;

    /** The console uses entity null and level 4; a player uses itself, its level, position and name. */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, Entity entity, int permissionLevel, String textName) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public PermissionSet permissions() { return PermissionSet.ofLevel(permissionLevel); }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return entity; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer ? (ServerPlayer) entity : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer) return (ServerPlayer) entity;
        throw new CommandSyntaxException("This command requires a player");
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity != null) return entity;
        throw new CommandSyntaxException("This command requires an entity");
    }

    /** The same source acting as another entity (execute as): name and entity change, position and level stay. */
    public CommandSourceStack withEntity(Entity newEntity) {
        String name = newEntity instanceof ServerPlayer ? ((ServerPlayer) newEntity).getGameProfile().name()
                : newEntity.getName().getString();
        return new CommandSourceStack(server, level, position, newEntity, permissionLevel, name);
    }

    public CommandSourceStack withPosition(Vec3 newPosition) {
        return new CommandSourceStack(server, level, newPosition, entity, permissionLevel, textName);
    }

    public CommandSourceStack withLevel(ServerLevel newLevel) {
        return new CommandSourceStack(server, newLevel, position, entity, permissionLevel, textName);
    }

    /** Feedback: a player gets it as a system message, the console prints it. Broadcast feedback of a player is logged too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        sendSystemMessage(text);
        if (broadcastToAdmins && entity != null) System.out.println("[" + textName + ": " + text.getString() + "]");
    }

    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer) ((ServerPlayer) entity).sendSystemMessage(message);
        else if (entity == null) System.out.println("[Console] Error: " + message.getString());
    }

    public void sendSystemMessage(Component message) {
        if (entity instanceof ServerPlayer) ((ServerPlayer) entity).sendSystemMessage(message);
        else if (entity == null) System.out.println("[Console] " + message.getString());
    }
}
