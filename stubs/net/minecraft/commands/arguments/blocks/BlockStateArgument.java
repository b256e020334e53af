// Stand-in for Minecraft's BlockStateArgument (none is served); written for the stand-in console (setblock, fill).
package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.level.block.state.BlockState;

/** A block state as typed: minecraft:sand, sand, or minecraft:red_bed[facing=north,part=head]. */
public final class BlockStateArgument implements ArgumentType<BlockState> {
    public static BlockStateArgument block() { return new BlockStateArgument(); }

    public static BlockState getBlock(CommandContext<?> context, String name) {
        return context.getArgument(name, BlockState.class);
    }

    @Override
    public BlockState parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = reader.readUnquotedString();
        try {
            return BlockState.parse(text);
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, e.getMessage());
        }
    }
}
