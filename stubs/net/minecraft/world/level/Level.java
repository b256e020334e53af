// Stand-in for Minecraft's Level (none is served); written from the mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A world of blocks and entities. Blocks: a flat default terrain (bedrock at the bottom, stone,
 * dirt from y 60, grass at y 64, air above) under a map of changed positions. Entities: kept by
 * UUID in the order they were added; removed ones are skipped by lookups and dropped at the end
 * of each tick. Chunks count as loaded within 10 chunks of a player or of the world spawn.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int SURFACE_Y = 64;
    public static final int LOADED_CHUNK_RADIUS = 10;
    public final RandomSource random = RandomSource.create();
    protected final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    protected final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTops = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;
    protected long dayTime;
    protected BlockPos spawnPos = new BlockPos(0, SURFACE_Y + 1, 0);

    protected Level(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.SERVER;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** The day time of the overworld's clock, whichever level asks. */
    public long getOverworldClockTime() {
        return server.overworld().getDayTime();
    }

    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    public BlockPos getSharedSpawnPos() {
        return spawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        this.spawnPos = pos.immutable();
    }

    public abstract List<? extends Player> players();

    // Blocks

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 319;
    }

    public boolean isOutsideBuildHeight(int y) {
        return y < getMinY() || y > getMaxY();
    }

    protected BlockState terrain(int y) {
        if (isOutsideBuildHeight(y) || y > SURFACE_Y) {
            return Blocks.AIR.defaultBlockState();
        }
        return (y == getMinY() ? Blocks.BEDROCK : y < 60 ? Blocks.STONE : y < SURFACE_Y ? Blocks.DIRT : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : terrain(pos.getY());
    }

    /** Stand-in: flags are accepted but nothing reacts to neighbours. False when nothing changed or y is outside the world. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY()) || getBlockState(pos).equals(state)) {
            return false;
        }
        if (state.equals(terrain(pos.getY()))) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
            columnTops.merge(BlockPos.asLong(pos.getX(), 0, pos.getZ()), pos.getY(), Math::max);
        }
        return true;
    }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, columnTops.getOrDefault(BlockPos.asLong(x, 0, z), getMinY()));
        for (int y = top; y >= getMinY(); y--) {
            if (type.counts(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinY();
    }

    /** Open to the sky: nothing that blocks motion (or holds a fluid) is above. */
    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ());
    }

    public boolean hasChunkAt(BlockPos pos) {
        int cx = pos.getX() >> 4;
        int cz = pos.getZ() >> 4;
        if (Math.max(Math.abs(cx - (spawnPos.getX() >> 4)), Math.abs(cz - (spawnPos.getZ() >> 4))) <= LOADED_CHUNK_RADIUS) {
            return true;
        }
        for (Player player : players()) {
            BlockPos at = player.blockPosition();
            if (Math.max(Math.abs(cx - (at.getX() >> 4)), Math.abs(cz - (at.getZ() >> 4))) <= LOADED_CHUNK_RADIUS) {
                return true;
            }
        }
        return false;
    }

    /** The collision shapes, moved into the world, of the blocks a box touches. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos);
                    if (!shape.isEmpty()) {
                        shapes.add(shape.move(x, y, z));
                    }
                }
            }
        }
        return shapes;
    }

    public boolean noCollision(AABB box) {
        return noCollision(null, box);
    }

    public boolean noCollision(Entity entity, AABB box) {
        return getBlockCollisions(entity, box).stream().noneMatch(shape -> shape.intersects(box));
    }

    public boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    // Entities

    /** False when a live entity with the same UUID is present; otherwise adds it and prints the Added line. */
    public boolean addFreshEntity(Entity entity) {
        Entity present = entities.get(entity.getUUID());
        if (present != null && !present.isRemoved()) {
            return false;
        }
        if (present != null) {
            purge(present);
        }
        entities.put(entity.getUUID(), entity);
        System.out.printf("[Server] Added %s %s at %.1f %.1f %.1f%n", typeId(entity), entity.getUUID(), entity.getX(), entity.getY(), entity.getZ());
        return true;
    }

    protected static String typeId(Entity entity) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return id == null ? entity.getClass().getSimpleName() : id.toString();
    }

    protected void purge(Entity entity) {
        if (entities.get(entity.getUUID()) == entity) {
            entities.remove(entity.getUUID());
            System.out.println("[Server] Removed " + typeId(entity) + " " + entity.getUUID());
        }
    }

    /** Drops the entities marked removed. */
    protected void purgeRemoved() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (entity.isRemoved()) {
                purge(entity);
            }
        }
    }

    /** Null when there is no live entity with that UUID. */
    public Entity getEntity(UUID id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }
}
