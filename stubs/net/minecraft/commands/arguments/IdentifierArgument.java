// Stand-in for Minecraft's IdentifierArgument (none is served); written for the stand-in console (place structure).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.resources.Identifier;

/** namespace:path, or a bare path in the minecraft namespace. */
public final class IdentifierArgument implements ArgumentType<Identifier> {
    public static IdentifierArgument id() { return new IdentifierArgument(); }

    public static Identifier getId(CommandContext<?> context, String name) {
        return context.getArgument(name, Identifier.class);
    }

    @Override
    public Identifier parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        if (!text.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Invalid identifier '" + text + "'");
        }
        int colon = text.indexOf(':');
        return colon < 0 ? Identifier.withDefaultNamespace(text)
                : Identifier.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1));
    }
}
