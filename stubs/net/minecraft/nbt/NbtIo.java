// Stand-in for Minecraft's NbtIo (none is served); written from the mod's calls.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** The stand-in's world files are indented SNBT text, written through a temporary file. */
public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Minecraft's write produces binary NBT, whereas this writes text that only
     * TagParser.parseCompound reads back.
     */
    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        StringBuilder out = new StringBuilder();
        pretty(tag, "", out);
        Files.writeString(temp, out.append('\n'), StandardCharsets.UTF_8);
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    /** Null when the file does not exist. */
    public static CompoundTag read(Path file) throws IOException {
        return Files.exists(file) ? TagParser.parseCompound(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }

    private static void pretty(Tag tag, String indent, StringBuilder out) {
        String inner = indent + "    ";
        if (tag instanceof CompoundTag c && !c.isEmpty()) {
            out.append("{\n");
            int i = 0;
            for (String key : c.keySet()) {
                out.append(inner).append(CompoundTag.quoteKey(key)).append(": ");
                pretty(c.get(key), inner, out);
                out.append(++i < c.size() ? ",\n" : "\n");
            }
            out.append(indent).append('}');
        } else if (tag instanceof ListTag l && l.stream().anyMatch(t -> t instanceof CompoundTag || t instanceof ListTag)) {
            out.append("[\n");
            for (int i = 0; i < l.size(); i++) {
                out.append(inner);
                pretty(l.get(i), inner, out);
                out.append(i + 1 < l.size() ? ",\n" : "\n");
            }
            out.append(indent).append(']');
        } else {
            out.append(tag);
        }
    }
}
