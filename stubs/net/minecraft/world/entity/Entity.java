// Stand-in for Minecraft's Entity (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything in a level. ServerLevel calls tick() on each live entity every tick; removal only
 * marks the entity, the level purges it. Passengers follow their vehicle: the vehicle places
 * them after it moves, and a passenger also places itself at the start of its own tick.
 */
public abstract class Entity {
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private final EntityType<?> type;
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    protected UUID uuid;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public int tickCount;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Takes two raw random longs, without the version-4 bits the game sets on the random UUIDs
        // it gives entities.
        this.uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    // ---- identity ----
    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    /**
     * Returns one factory shared by every entity, where the game takes it from the entity's level.
     */
    public DamageSources damageSources() { return DAMAGE_SOURCES; }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    public Component getTypeName() { return Component.translatable(type.getDescriptionId()); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public void setCustomNameVisible(boolean visible) { this.customNameVisible = visible; }
    public boolean isInvulnerable() { return invulnerable; }

    // ---- position and movement ----
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /** The height at this fraction of the body: 0 is the feet, 1 the top. */
    public double getY(double heightFraction) { return y + getBbHeight() * heightFraction; }
    public double getEyeY() { return y + getEyeHeight(); }
    public float getEyeHeight() { return type.getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    /** Places the entity and sets its facing, also as the previous-tick values. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x; this.yo = y; this.zo = z;
        setYRot(yRot); setXRot(xRot);
        this.yRotO = yRot; this.xRotO = xRot;
    }

    /** Moves the entity at once (console tp): a rider gets off first. */
    public void teleportTo(double x, double y, double z) {
        if (isPassenger()) stopRiding();
        snapTo(x, y, z, getYRot(), getXRot());
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) { snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    public float getYRot() { return yRot; }
    /**
     * Keeps the yaw modulo 360 and turns a non-finite value into 0; the game stores the value as
     * given and ignores a non-finite one.
     */
    public void setYRot(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot % 360.0F : 0.0F; }
    public float getXRot() { return xRot; }
    /**
     * A non-finite pitch becomes 0 here, where the game ignores it and keeps the old pitch.
     */
    public void setXRot(float xRot) { this.xRot = Float.isFinite(xRot) ? Math.max(-90.0F, Math.min(90.0F, xRot)) : 0.0F; }
    /**
     * Answers the body yaw, where the game's base Entity answers 0.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public double distanceTo(Entity other) { return Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // ---- the block grid, used for movement, sight and paths ----
    /** True where a block has a collision shape. */
    public boolean isSolidAt(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && !state.getCollisionShape(level, pos).isEmpty();
    }

    protected boolean isPassableAt(BlockPos pos) { return !isSolidAt(pos); }

    /**
     * The feet height of the surface to stand on in the column at (px, pz), searched from up
     * blocks above the feet down to down blocks below. NaN when there is none or no headroom.
     */
    public double standingHeight(double px, double py, double pz, int up, int down) {
        int bx = (int) Math.floor(px), bz = (int) Math.floor(pz);
        int feetBlock = (int) Math.floor(py - 1.0E-3);
        int headroom = Math.max(1, (int) Math.ceil(getBbHeight()));
        for (int by = feetBlock + up; by >= feetBlock - down; by--) {
            if (!isPassableAt(new BlockPos(bx, by, bz))) {
                for (int h = 1; h <= headroom; h++) if (!isPassableAt(new BlockPos(bx, by + h, bz))) return Double.NaN;
                return by + 1.0;
            }
        }
        return Double.NaN;
    }

    public boolean isInWater() {
        BlockPos pos = blockPosition();
        return !level.getBlockState(pos).getFluidState().isEmpty();
    }

    // ---- ticking ----
    public void tick() { baseTick(); }

    public void baseTick() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
        tickCount++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) stopRiding();
            else vehicle.positionRider(this);
        }
    }

    /** Moves by the current motion with gravity, stopping on the ground and at walls; an entity stuck in a block is lifted out. */
    protected void applyMotion(double gravity, double groundFriction, double airFriction) {
        BlockPos feet = BlockPos.containing(x, y + 1.0E-3, z);
        for (int lift = 0; lift < 8 && !isPassableAt(feet); lift++) {
            feet = feet.above();
            y = feet.getY();
        }
        Vec3 d = deltaMovement;
        double nx = x + d.x, nz = z + d.z;
        if (d.x != 0 || d.z != 0) {
            BlockPos at = BlockPos.containing(nx, y + 0.01, nz);
            if (!isPassableAt(at) || !isPassableAt(at.above())) { nx = x; nz = z; d = new Vec3(0, d.y, 0); }
        }
        double ground = standingHeight(nx, y, nz, 0, 64);
        double ny = y + d.y;
        if (!Double.isNaN(ground) && ny <= ground) {
            ny = ground;
            onGround = true;
            d = new Vec3(d.x * groundFriction, 0, d.z * groundFriction);
        } else {
            onGround = false;
            d = new Vec3(d.x * airFriction, (d.y - gravity) * 0.98, d.z * airFriction);
        }
        if (Math.abs(d.x) < 0.003) d = new Vec3(0, d.y, d.z);
        if (Math.abs(d.z) < 0.003) d = new Vec3(d.x, d.y, 0);
        setPos(nx, ny, nz);
        deltaMovement = d;
    }

    /** Drops the stack as an item entity at this entity's feet; null when nothing was added. */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        // Drops the item 0.25 above the feet, where the game's two-argument overload uses an
        // offset of 0.
        ItemEntity item = new ItemEntity(level, x, y + 0.25, z, stack);
        return level.addFreshEntity(item) ? item : null;
    }

    // ---- damage ----
    /** Server-side damage; entities that cannot be hurt answer false. */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    /** What the kill command does: remove the entity as killed. */
    public void kill(ServerLevel level) { remove(RemovalReason.KILLED); }

    public boolean isAlive() { return !isRemoved(); }
    public boolean isSpectator() { return false; }

    /** Whether this entity counts the other as on its side. */
    public boolean isAlliedTo(Entity other) { return other != null && (other == this || considersEntityAsAlly(other) || other.considersEntityAsAlly(this)); }

    protected boolean considersEntityAsAlly(Entity other) { return false; }

    // ---- removal ----
    public void remove(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }

    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }

    /**
     * Keeps only whether a reason destroys the entity; the game's enum also records whether the
     * entity is saved.
     */
    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) { this.destroy = destroy; }

        public boolean shouldDestroy() { return destroy; }
    }

    // ---- riding ----
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    /** Mounts the vehicle; without force the vehicle must accept another passenger. */
    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == null || vehicle == this || vehicle == this.vehicle || vehicle.isRemoved() || isRemoved()) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && (!canRide(vehicle) || !vehicle.canAddPassenger(this))) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    protected boolean canRide(Entity vehicle) { return true; }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public void stopRiding() {
        Entity old = vehicle;
        if (old == null) return;
        vehicle = null;
        old.passengers.remove(this);
    }

    public void ejectPassengers() {
        for (Entity passenger : new ArrayList<>(passengers)) passenger.stopRiding();
    }

    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    /** The passenger that steers this entity, if any. */
    public LivingEntity getControllingPassenger() { return null; }
    public boolean hasControllingPassenger() { return getControllingPassenger() != null; }

    /** Where on this vehicle a passenger's attachment point sits, relative to the vehicle's feet. */
    public Vec3 getPassengerAttachmentPoint(Entity passenger) {
        int index = Math.max(0, passengers.indexOf(passenger));
        return new Vec3(0, type.getPassengerAttachmentY(index), 0);
    }

    /** The point on this passenger that sits on the vehicle's attachment point, relative to its feet. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }

    public void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) return;
        Vec3 seat = getPassengerAttachmentPoint(passenger);
        Vec3 offset = passenger.getVehicleAttachmentPoint(this);
        passenger.setPos(x + seat.x - offset.x, y + seat.y - offset.y, z + seat.z - offset.z);
    }

    // ---- persistence ----
    /** Writes everything but the type id: the common fields, then the subclass's data. */
    public void saveWithoutId(ValueOutput output) {
        // Position, motion and rotation go under separate keys such as PosX and Yaw, where the
        // game writes them as the lists Pos, Motion and Rotation; many other fields the game saves
        // are not written here.
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("Invulnerable", invulnerable);
        if (customName != null) output.store("CustomName", ComponentSerialization.CODEC, customName);
        if (customNameVisible) output.putBoolean("CustomNameVisible", true);
        addAdditionalSaveData(output);
    }

    /** Reads what saveWithoutId wrote, then the subclass's data. */
    public void load(ValueInput input) {
        input.read("UUID", UUIDUtil.CODEC).ifPresent(id -> this.uuid = id);
        snapTo(input.getDoubleOr("PosX", x), input.getDoubleOr("PosY", y), input.getDoubleOr("PosZ", z),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        deltaMovement = new Vec3(input.getDoubleOr("MotionX", 0), input.getDoubleOr("MotionY", 0), input.getDoubleOr("MotionZ", 0));
        onGround = input.getBooleanOr("OnGround", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
        customNameVisible = input.getBooleanOr("CustomNameVisible", false);
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + uuid + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + (isRemoved() ? ", removed=" + removalReason : "") + "]";
    }
}
