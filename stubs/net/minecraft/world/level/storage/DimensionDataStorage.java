// Stand-in for Minecraft's DimensionDataStorage (none is served); written from the mod's calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Saved data of a level, one file each: data/<namespace>/<path>.snbt holding {DataVersion, data}.
 * The files are read when the level starts and decoded through the type's codec on first use.
 */
public final class DimensionDataStorage {
    private final Path folder;
    private final Map<Identifier, CompoundTag> stored = new LinkedHashMap<>();
    private final Map<Identifier, SavedData> loaded = new LinkedHashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".snbt");
    }

    public void readAll() throws IOException {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".snbt")).toList()) {
                Path relative = folder.relativize(file);
                String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), path.substring(0, path.length() - 5));
                stored.put(id, NbtIo.read(file));
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        SavedData data = loaded.get(type.id());
        if (data == null) {
            CompoundTag file = stored.remove(type.id());
            // The type's data-fix type and the file's DataVersion are ignored here, whereas
            // Minecraft upgrades older saved data through its data fixers before decoding.
            data = file == null || !file.contains("data") ? type.constructor().get() : type.codec().decode(file.get("data"));
            loaded.put(type.id(), data);
            types.put(type.id(), type);
        }
        return (T) data;
    }

    /** Writes every dirty data through its codec; returns how many files were written. */
    public int saveAll() throws IOException {
        int written = 0;
        for (Map.Entry<Identifier, SavedData> entry : loaded.entrySet()) {
            if (entry.getValue().isDirty()) {
                CompoundTag file = new CompoundTag();
                // Always 1 in this stub, whereas Minecraft writes the game's current data version.
                file.putInt("DataVersion", 1);
                file.put("data", encode(types.get(entry.getKey()), entry.getValue()));
                NbtIo.write(file, file(entry.getKey()));
                entry.getValue().setDirty(false);
                written++;
            }
        }
        return written;
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> net.minecraft.nbt.Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encode((T) data);
    }
}
