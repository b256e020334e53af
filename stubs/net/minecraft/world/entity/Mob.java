// Stand-in for Minecraft's Mob (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

/**
 * A living entity with AI: goal and target selectors (filled by registerGoals on the server),
 * straight-line navigation, a target, equipment drop chances, a home area, persistence and a
 * leash. Each server tick: checkDespawn, then sensing, target selector, goal selector, navigation
 * and leash (serverAiStep), then movement.
 */
public abstract class Mob extends LivingEntity {
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    private final Sensing sensing;
    protected int xpReward;
    private LivingEntity target;
    private boolean persistenceRequired;
    private boolean leftHanded;
    private boolean noAi;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private BlockPos homePosition = BlockPos.ZERO;
    private int homeRadius = -1;
    private Entity leashHolder;
    private UUID pendingLeashHolder;
    private boolean leashWalk;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    /** Sets up a freshly spawned mob; hands are picked at random (one in twenty left-handed). */
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        leftHanded = random.nextFloat() < 0.05F;
        return groupData;
    }

    // ---- AI ----
    public GoalSelector getGoalSelector() { return goalSelector; }
    /** A mob that controls the mob it rides is steered through its mount's navigation. */
    public PathNavigation getNavigation() {
        return getVehicle() instanceof Mob mount && mount.getControllingPassenger() == this ? mount.getNavigation() : navigation;
    }

    /** A mob passenger in the first seat controls this mob. */
    @Override
    public LivingEntity getControllingPassenger() { return !noAi && getFirstPassenger() instanceof Mob rider ? rider : null; }

    public Sensing getSensing() { return sensing; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    @Override public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    /** Turns the head (and pitch) toward the point; the body keeps its walking direction. */
    public void faceToward(double px, double py, double pz) {
        double dx = px - getX(), dy = py - getEyeY(), dz = pz - getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal < 1.0E-4) return;
        yHeadRot = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }

    public void faceToward(Entity entity) { faceToward(entity.getX(), entity.getEyeY(), entity.getZ()); }

    @Override
    public void tick() {
        if (!level().isClientSide() && !isRemoved() && isAlive()) {
            checkDespawn();
            if (isRemoved()) return;
        }
        super.tick();
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        resolveLeash();
        if (noAi) return;
        sensing.tick();
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        tickLeash();
    }

    /** Hits the target with this mob's attack damage and knockback; true when the blow landed. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE) ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        DamageSource source = damageSources().mobAttack(this);
        swing(InteractionHand.MAIN_HAND);
        boolean hit = target.hurtServer(level, source, damage);
        if (hit) {
            double push = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0;
            if (push > 0.0 && target instanceof LivingEntity living) living.knockback(push * 0.5, getX() - target.getX(), getZ() - target.getZ());
            setLastHurtMob(target);
        }
        return hit;
    }

    /** Reach of a melee blow: this body (and its mount) widened by 0.83 blocks each side. */
    public boolean isWithinMeleeAttackRange(LivingEntity other) {
        AABB box = getBoundingBox();
        Entity vehicle = getVehicle();
        if (vehicle != null) {
            AABB v = vehicle.getBoundingBox();
            box = new AABB(Math.min(box.minX, v.minX), Math.min(box.minY, v.minY), Math.min(box.minZ, v.minZ),
                    Math.max(box.maxX, v.maxX), Math.max(box.maxY, v.maxY), Math.max(box.maxZ, v.maxZ));
        }
        return box.inflate(0.83, 0.0, 0.83).intersects(other.getBoundingBox());
    }

    /** Doors let the mob through when its navigation may pass doors and the door is open or may be opened. */
    @Override
    protected boolean isPassableAt(BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            NodeEvaluator doors = navigation.getNodeEvaluator();
            return doors.canPassDoors() && (DoorBlock.isOpen(state) || doors.canOpenDoors());
        }
        return super.isPassableAt(pos);
    }

    // ---- interaction ----
    /** A player uses this mob with the item in the hand; mobs answer through mobInteract. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        if (stack.is(Items.LEAD) && !isLeashed() && canBeLeashed()) {
            setLeashedTo(player, true);
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS_SERVER;
        }
        if (isLeashed() && getLeashHolder() == player) {
            dropLeash();
            return InteractionResult.SUCCESS_SERVER;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- leash ----
    public boolean canBeLeashed() { return !isLeashed(); }
    public boolean isLeashed() { return leashHolder != null; }
    public Entity getLeashHolder() { return leashHolder; }

    public void setLeashedTo(Entity holder, boolean broadcast) {
        this.leashHolder = holder;
        this.pendingLeashHolder = null;
        if (isPassenger()) stopRiding();
    }

    /** Unties the lead. */
    public void dropLeash() { leashHolder = null; pendingLeashHolder = null; }

    private void resolveLeash() {
        if (pendingLeashHolder == null || !(level() instanceof ServerLevel serverLevel)) return;
        Entity holder = serverLevel.getEntity(pendingLeashHolder);
        if (holder != null) setLeashedTo(holder, false);
        else if (tickCount > 100) pendingLeashHolder = null;
    }

    /** The lead breaks beyond 10 blocks or when its holder is gone; beyond 6 blocks it pulls the mob along (and the mob walks after its holder, stopping 3 blocks short). */
    private void tickLeash() {
        if (leashHolder == null) return;
        if (!leashHolder.isAlive() || leashHolder.level() != level()) { dropLeash(); return; }
        double distance = distanceTo(leashHolder);
        if (distance > 10.0) {
            dropLeash();
            if (level() instanceof ServerLevel serverLevel) spawnAtLocation(serverLevel, new ItemStack(Items.LEAD));
        } else if (distance > 6.0) {
            if (navigation.isDone() || tickCount % 10 == 0) leashWalk = navigation.moveTo(leashHolder, 1.0);
            double pull = Math.min(0.4, (distance - 6.0) * 0.1) / distance;
            setDeltaMovement(getDeltaMovement().add((leashHolder.getX() - getX()) * pull, 0.0, (leashHolder.getZ() - getZ()) * pull));
        } else if (leashWalk && distance < 3.0) {
            leashWalk = false;
            navigation.stop();
        }
    }

    // ---- home area ----
    public void setHomeTo(BlockPos pos, int radius) { homePosition = pos.immutable(); homeRadius = radius; }
    public void clearHome() { homeRadius = -1; }
    public BlockPos getHomePosition() { return homePosition; }
    public int getHomeRadius() { return homeRadius; }
    public boolean isWithinHome() { return isWithinHome(blockPosition()); }
    public boolean isWithinHome(BlockPos pos) { return homeRadius == -1 || homePosition.distSqr(pos) < (double) homeRadius * homeRadius; }

    // ---- despawning and persistence ----
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean requiresCustomPersistence() { return isPassenger() || isLeashed(); }
    public boolean removeWhenFarAway(double distanceSqr) { return !getType().getCategory().isPersistent(); }
    protected boolean shouldDespawnInPeaceful() { return false; }

    /**
     * Removes hostile mobs in Peaceful; otherwise a mob that is neither persistent nor kept by a
     * rider or lead goes when the nearest player is over 128 blocks away, and may go at random
     * after 30 idle seconds beyond 32 blocks.
     */
    public void checkDespawn() {
        if (level().getDifficulty() == Difficulty.PEACEFUL && shouldDespawnInPeaceful()) { discard(); return; }
        if (persistenceRequired || requiresCustomPersistence()) { noActionTime = 0; return; }
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player player : level().players()) {
            if (player.isSpectator()) continue;
            double d = distanceToSqr(player);
            if (d < best) { best = d; nearest = player; }
        }
        if (nearest == null) return;
        int far = getType().getCategory().getDespawnDistance();
        if (best > (double) far * far && removeWhenFarAway(best)) { discard(); return; }
        if (noActionTime > 600 && random.nextInt(800) == 0 && best > 1024.0 && removeWhenFarAway(best)) discard();
        else if (best < 1024.0) noActionTime = 0;
    }

    // ---- equipment drops ----
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public float getDropChance(EquipmentSlot slot) {
        Float chance = dropChances.get(slot);
        if (chance != null) return chance;
        return slot == EquipmentSlot.SADDLE || slot == EquipmentSlot.BODY ? 2.0F : DEFAULT_EQUIPMENT_DROP_CHANCE;
    }

    /** Each piece of equipment falls with its drop chance (chances above 1 always). */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getDropChance(slot);
            if (!stack.isEmpty() && chance > 0.0F && random.nextFloat() < chance) {
                spawnAtLocation(level, stack.copy());
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    // ---- persistence ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        output.putBoolean("LeftHanded", leftHanded);
        if (noAi) output.putBoolean("NoAI", true);
        for (Map.Entry<EquipmentSlot, Float> entry : dropChances.entrySet())
            output.putFloat("DropChance." + entry.getKey().getName(), entry.getValue());
        if (homeRadius != -1) {
            output.store("HomePos", BlockPos.CODEC, homePosition);
            output.putInt("HomeRadius", homeRadius);
        }
        UUID leash = leashHolder != null ? leashHolder.getUUID() : pendingLeashHolder;
        if (leash != null) output.store("Leash", UUIDUtil.CODEC, leash);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        leftHanded = input.getBooleanOr("LeftHanded", false);
        noAi = input.getBooleanOr("NoAI", false);
        dropChances.clear(); // the saved chances replace the ones the constructor set, as the game reads them whole
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            float chance = input.getFloatOr("DropChance." + slot.getName(), Float.NaN);
            if (!Float.isNaN(chance)) dropChances.put(slot, chance);
        }
        BlockPos home = input.read("HomePos", BlockPos.CODEC).orElse(null);
        if (home != null) setHomeTo(home, input.getIntOr("HomeRadius", -1));
        pendingLeashHolder = input.read("Leash", UUIDUtil.CODEC).orElse(null);
    }
}
