// Stand-in for Minecraft's EntitySelector (none is served); written from the mod's calls (EntityArgument.player/getPlayer).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** One target as typed: a player name, an entity UUID, @s (the source) or @p (the nearest player). */
public final class EntitySelector {
    private final String text;
    private final boolean playersOnly;

    public EntitySelector(String text, boolean playersOnly) {
        this.text = text;
        this.playersOnly = playersOnly;
    }

    public String getText() { return text; }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        if (playersOnly) return findSinglePlayer(source);
        Entity found = resolve(source);
        if (found == null) throw new CommandSyntaxException("No entity was found");
        return found;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        Entity found = resolve(source);
        if (!(found instanceof ServerPlayer)) throw new CommandSyntaxException("No player was found");
        return (ServerPlayer) found;
    }

    private Entity resolve(CommandSourceStack source) {
        if (text.equals("@s")) return source.getEntity();
        if (text.equals("@p")) {
            ServerPlayer nearest = null;
            double best = Double.MAX_VALUE;
            for (ServerPlayer player : source.getServer().getPlayerList().getPlayers()) {
                double d = player.position().distanceToSqr(source.getPosition());
                if (d < best) {
                    best = d;
                    nearest = player;
                }
            }
            return nearest;
        }
        UUID uuid = parseUuid(text);
        if (uuid != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(uuid);
            if (player != null) return player;
            // Only the source's level is searched for a UUID that is not an online player's, while
            // Minecraft's selector looks in every level on the server.
            return source.getLevel().getEntity(uuid);
        }
        return source.getServer().getPlayerList().getPlayerByName(text);
    }

    private static UUID parseUuid(String text) {
        if (text.length() != 36 || text.chars().filter(c -> c == '-').count() != 4) return null;
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
