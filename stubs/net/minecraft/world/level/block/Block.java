// Stand-in for Minecraft's Block (none is served); written from the mod's calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its state properties, tags, collision shape and fluid. Subclasses shape states and survival. */
public class Block {
    private final Properties properties;
    private final List<Property<?>> stateProperties;
    private BlockState defaultState;

    public Block(Properties properties) {
        this(properties, new Property<?>[0]);
    }

    protected Block(Properties properties, Property<?>... stateProperties) {
        this.properties = properties;
        this.stateProperties = List.of(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) {
            values.put(p, p.getPossibleValues().get(0));
        }
        this.defaultState = new BlockState(this, values);
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** Null when the block has no property of that name. */
    public Property<?> getProperty(String name) {
        return stateProperties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean isAir() {
        return properties.air;
    }

    public boolean isIn(TagKey<Block> tag) {
        // Tags are fixed by Properties.tags here, unlike Minecraft, which loads block tags from
        // data packs.
        return properties.tags.contains(tag);
    }

    public VoxelShape getCollisionShape(BlockState state) {
        return properties.shape;
    }

    public FluidState getFluidState(BlockState state) {
        return properties.fluid;
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    /** Whether the block under pos has a sturdy top, as standing blocks need. */
    protected static boolean sturdyBelow(LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, net.minecraft.core.Direction.UP);
    }

    /**
     * Writes the bare registry id, or the simple class name when the block is unregistered, where
     * Minecraft's Block writes Block{id}.
     */
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    public static final class Properties {
        private VoxelShape shape = Shapes.block();
        private boolean air;
        private FluidState fluid = FluidState.EMPTY;
        private final Set<TagKey<Block>> tags = new HashSet<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollision() {
            this.shape = Shapes.empty();
            return this;
        }

        public Properties air() {
            // Minecraft's air() only marks the block as air; here it also removes the collision
            // shape.
            this.air = true;
            return noCollision();
        }

        public Properties liquid(String fluidId) {
            // Minecraft's liquid() takes no id and only flags the block; here it also sets the
            // fluid state the block reports.
            this.fluid = new FluidState(fluidId);
            return noCollision();
        }

        @SafeVarargs
        public final Properties tags(TagKey<Block>... tags) {
            this.tags.addAll(List.of(tags));
            return this;
        }
    }
}
