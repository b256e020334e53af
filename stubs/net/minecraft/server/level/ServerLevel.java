// Stand-in for Minecraft's ServerLevel (none is served); written from the mod's calls.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * The server's level. Its part of the world folder: level.snbt (clocks, difficulty, spawn, changed
 * blocks, structure starts), entities.snbt (every entity but players: "id" = type id plus what
 * Entity.saveWithoutId writes, plus "RidingOn" = vehicle UUID) and data/ (saved data).
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final List<StructureStart> structureStarts = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(server, dimension);
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> here = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() == this && !player.isRemoved()) {
                here.add(player);
            }
        }
        return here;
    }

    /** Stand-in: the live entities, in the order they were added. */
    public List<Entity> getAllEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved()) {
                live.add(entity);
            }
        }
        return live;
    }

    /** One game tick: both clocks advance by one, every live entity ticks, then removed ones are dropped. */
    public void tick() {
        // Both clocks always advance here; in the real level the day time stops when the daylight
        // cycle game rule is off.
        gameTime++;
        dayTime++;
        // Every live entity ticks directly here, passengers included; the real level ticks only
        // entities that ride nothing and lets each vehicle tick its riders.
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) {
                try {
                    entity.tick();
                } catch (RuntimeException e) {
                    System.out.println("[Server] Error ticking " + typeId(entity) + " " + entity.getUUID() + ": " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
        purgeRemoved();
    }

    // Structures

    public List<StructureStart> getStructureStarts() {
        return Collections.unmodifiableList(structureStarts);
    }

    /** Builds a village of the given type (e.g. minecraft:village_desert) on the surface at pos and keeps its start. */
    public StructureStart placeVillage(Identifier type, BlockPos pos) {
        Structure structure = BuiltinStructures.registry().getValue(type);
        if (structure == null && type.getPath().indexOf('/') < 0) {
            structure = BuiltinStructures.registry().getValue(Identifier.fromNamespaceAndPath(type.getNamespace(), "village_" + type.getPath()));
        }
        if (structure == null) {
            throw new IllegalArgumentException("Unknown village type " + type + " (known: " + BuiltinStructures.registry().keySet() + ")");
        }
        StructureStart start = structure.place(this, pos);
        structureStarts.add(start);
        StringBuilder beds = new StringBuilder();
        for (BlockPos bed : Structure.bedPositions(start)) {
            beds.append(beds.length() == 0 ? "" : ", ").append(bed.getX()).append(' ').append(bed.getY()).append(' ').append(bed.getZ());
        }
        BlockPos c = start.center();
        System.out.println("[Server] Placed " + BuiltinStructures.registry().getKey(structure) + " at " + c.getX() + " " + c.getY() + " " + c.getZ() + " (beds at " + beds + ")");
        return start;
    }

    /**
     * The centre of the nearest kept structure start with the tag whose centre chunk is within
     * chunkRadius chunks of pos, or null. Stand-in: skipKnownStructures has nothing to skip.
     */
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int chunkRadius, boolean skipKnownStructures) {
        BlockPos best = null;
        for (StructureStart start : structureStarts) {
            BlockPos c = start.center();
            boolean inRange = Math.abs((c.getX() >> 4) - (pos.getX() >> 4)) <= chunkRadius && Math.abs((c.getZ() >> 4) - (pos.getZ() >> 4)) <= chunkRadius;
            if (start.getStructure().is(tag) && inRange && (best == null || horizontalDistSqr(c, pos) < horizontalDistSqr(best, pos))) {
                best = c;
            }
        }
        return best;
    }

    private static long horizontalDistSqr(BlockPos a, BlockPos b) {
        long dx = a.getX() - b.getX();
        long dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /** Whether pos is within the given number of 16-block sections of a village's box. */
    public boolean isCloseToVillage(BlockPos pos, int sectionDistance) {
        for (StructureStart start : structureStarts) {
            if (start.getStructure().is(net.minecraft.tags.StructureTags.VILLAGE) && start.isWithinSections(pos, sectionDistance)) {
                return true;
            }
        }
        return false;
    }

    // World folder

    public void save() throws IOException {
        // The real level keeps blocks and entities in region files rather than in these two text
        // files.
        CompoundTag level = new CompoundTag();
        level.putLong("GameTime", gameTime);
        level.putLong("DayTime", dayTime);
        level.putString("Difficulty", server.getDifficulty().getKey());
        level.putBoolean("DifficultyLocked", server.isDifficultyLocked());
        level.store("SpawnPos", BlockPos.CODEC, spawnPos);
        Map<BlockState, Integer> palette = new LinkedHashMap<>();
        ListTag paletteTag = new ListTag();
        int[] packed = new int[blocks.size() * 4];
        int i = 0;
        for (Map.Entry<Long, BlockState> entry : blocks.entrySet()) {
            BlockPos pos = BlockPos.of(entry.getKey());
            int index = palette.computeIfAbsent(entry.getValue(), s -> {
                paletteTag.add(new StringTag(s.toString()));
                return palette.size();
            });
            packed[i++] = pos.getX();
            packed[i++] = pos.getY();
            packed[i++] = pos.getZ();
            packed[i++] = index;
        }
        level.put("BlockPalette", paletteTag);
        level.putIntArray("Blocks", packed);
        ListTag starts = new ListTag();
        structureStarts.forEach(s -> starts.add(s.save()));
        level.put("Structures", starts);
        NbtIo.write(level, folder.resolve("level.snbt"));

        ListTag saved = new ListTag();
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof ServerPlayer)) {
                saved.add(saveEntity(entity));
            }
        }
        CompoundTag entitiesFile = new CompoundTag();
        entitiesFile.put("Entities", saved);
        NbtIo.write(entitiesFile, folder.resolve("entities.snbt"));
        dataStorage.saveAll();
    }

    public static CompoundTag saveEntity(Entity entity) {
        TagValueOutput output = TagValueOutput.createWithoutContext();
        output.putString("id", typeId(entity));
        entity.saveWithoutId(output);
        if (entity.getVehicle() != null) {
            // Riders are saved flat with the vehicle's UUID here; the real game nests riders in
            // the vehicle's Passengers list.
            output.store("RidingOn", UUIDUtil.CODEC, entity.getVehicle().getUUID());
        }
        return output.buildResult();
    }

    /** Reads the level's files back; entities are recreated through their registered types. Returns the number of entities. */
    public int load() throws IOException {
        dataStorage.readAll();
        CompoundTag level = NbtIo.read(folder.resolve("level.snbt"));
        if (level != null) {
            gameTime = level.getLongOr("GameTime", 0L);
            dayTime = level.getLongOr("DayTime", 0L);
            Difficulty difficulty = Difficulty.byName(level.getStringOr("Difficulty", ""));
            if (difficulty != null) {
                server.setDifficulty(difficulty, true);
            }
            server.setDifficultyLocked(level.getBooleanOr("DifficultyLocked", false));
            level.read("SpawnPos", BlockPos.CODEC).ifPresent(this::setDefaultSpawnPos);
            List<BlockState> palette = new ArrayList<>();
            for (Tag t : level.getListOrEmpty("BlockPalette")) {
                palette.add(BlockState.parse(((StringTag) t).value()));
            }
            int[] packed = level.getIntArray("Blocks").orElse(new int[0]);
            for (int i = 0; i + 3 < packed.length; i += 4) {
                setBlock(new BlockPos(packed[i], packed[i + 1], packed[i + 2]), palette.get(packed[i + 3]), 3);
            }
            for (Tag t : level.getListOrEmpty("Structures")) {
                StructureStart start = t instanceof CompoundTag c ? StructureStart.load(c) : null;
                if (start != null) {
                    structureStarts.add(start);
                }
            }
        }
        CompoundTag entitiesFile = NbtIo.read(folder.resolve("entities.snbt"));
        if (entitiesFile == null) {
            return 0;
        }
        Map<Entity, UUID> riders = new LinkedHashMap<>();
        int count = 0;
        for (Tag t : entitiesFile.getListOrEmpty("Entities")) {
            CompoundTag tag = (CompoundTag) t;
            String id = tag.getStringOr("id", "");
            EntityType<?> type = EntityType.byString(id).orElse(null);
            Entity entity = type == null ? null : type.create(this, EntitySpawnReason.LOAD);
            if (entity == null) {
                System.out.println("[Server] Skipped a saved entity of unknown type '" + id + "'");
                continue;
            }
            entity.load(TagValueInput.create(tag));
            if (addFreshEntity(entity)) {
                count++;
                tag.read("RidingOn", UUIDUtil.CODEC).ifPresent(vehicle -> riders.put(entity, vehicle));
            }
        }
        riders.forEach((rider, vehicleId) -> {
            Entity vehicle = getEntity(vehicleId);
            if (vehicle != null) {
                rider.startRiding(vehicle, true);
            }
        });
        return count;
    }
}
