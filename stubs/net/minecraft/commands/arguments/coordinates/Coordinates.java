// Stand-in for Minecraft's Coordinates (none is served); written for the stand-in console (tp, setblock, fill, spawnpoint, place).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

/** Three numbers; each may be ~ or ~n, relative to the source's position. */
public final class Coordinates {
    private final double[] values = new double[3];
    private final boolean[] relative = new boolean[3];

    public static Coordinates parse(StringReader reader) throws CommandSyntaxException {
        Coordinates result = new Coordinates();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
                reader.skip();
            }
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                result.relative[i] = true;
                if (!reader.canRead() || reader.peek() == ' ') continue;
            }
            result.values[i] = reader.readDouble();
        }
        return result;
    }

    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 base = source.getPosition();
        return new Vec3(values[0] + (relative[0] ? base.x : 0), values[1] + (relative[1] ? base.y : 0),
                values[2] + (relative[2] ? base.z : 0));
    }
}
