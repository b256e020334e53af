// Stand-in for Minecraft's BlockPosArgument (none is served); written for the stand-in console (setblock, fill, spawnpoint, place).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BlockPosArgument implements ArgumentType<Coordinates> {
    public static BlockPosArgument blockPos() { return new BlockPosArgument(); }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        Vec3 v = context.getArgument(name, Coordinates.class).getPosition(context.getSource());
        return BlockPos.containing(v.x, v.y, v.z);
    }

    /**
     * Only plain numbers and ~ offsets parse in this stub, while Minecraft's BlockPosArgument also
     * accepts ^ local coordinates.
     */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException { return Coordinates.parse(reader); }
}
