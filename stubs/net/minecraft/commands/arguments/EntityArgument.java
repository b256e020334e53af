// Stand-in for Minecraft's EntityArgument (none is served); written from the mod's calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** A single target: player name, entity UUID, @s or @p; resolved when the command runs. */
public final class EntityArgument implements ArgumentType<EntitySelector> {
    private final boolean playersOnly;

    private EntityArgument(boolean playersOnly) { this.playersOnly = playersOnly; }

    public static EntityArgument player() { return new EntityArgument(true); }
    public static EntityArgument entity() { return new EntityArgument(false); }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSingleEntity(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        // Text starting with @ other than @s and @p is rejected in this stub, while Minecraft's
        // EntityArgument also parses @a, @e and @r, with bracketed filters such as [limit=1].
        if (text.isEmpty() || (text.startsWith("@") && !text.equals("@s") && !text.equals("@p"))) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, text.isEmpty() ? "Expected a player name or UUID" : "Unknown selector type '" + text + "'");
        }
        return new EntitySelector(text, playersOnly);
    }
}
