// Stand-in for Minecraft's LivingEntity (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * An entity with health, attributes (from DefaultAttributes for its type), equipment and item use.
 * tick() runs aiStep(), which on the server runs serverAiStep() (mobs: sensing, target and goal
 * selectors, navigation) and then moves by its motion with gravity. Health at 0 calls die(),
 * which prints the death line; the body is removed 20 ticks later.
 */
public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private static final int MEMORY_TICKS = 100;
    private final AttributeMap attributes;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    protected int noActionTime;
    public int invulnerableTime;
    public int deathTime;
    public int hurtTime;
    protected boolean dead;
    private float lastHurt;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Entity lastHurtMob;
    private int lastHurtMobTimestamp;
    private DamageSource lastDamageSource;
    private int lastHurtTimestamp = Integer.MIN_VALUE / 2;
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.EMPTY;
    private int ticksUsingItem;
    public int swingTime;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
        this.yBodyRot = this.yHeadRot = (float) (random.nextDouble() * 360.0);
        setYRot(yBodyRot);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_HEALTH, 1.0F); }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT).add(Attributes.JUMP_STRENGTH);
    }

    // ---- attributes and health ----
    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Attribute attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Attribute attribute) { return getAttribute(attribute).getBaseValue(); }
    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Math.max(0.0F, Math.min(health, getMaxHealth()))); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && getHealth() > 0.0F; }
    public boolean isBaby() { return false; }

    // ---- rotation ----
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { this.yHeadRot = rot; }
    @Override public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.EMPTY : stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotFor(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotFor(hand), stack); }
    public static EquipmentSlot slotFor(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }
    public boolean isHolding(Item item) { return getMainHandItem().is(item) || getOffhandItem().is(item); }
    /**
     * Always the right arm in this stub. In Minecraft, mobs can be left-handed and a player's main
     * arm follows their setting, so here getItemHeldByArm(RIGHT) always gives the main hand.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }
    public ItemStack getItemHeldByArm(HumanoidArm arm) { return arm == getMainArm() ? getMainHandItem() : getOffhandItem(); }

    /** The ammunition this entity shoots from the weapon: arrows for a bow, nothing otherwise. */
    public ItemStack getProjectile(ItemStack weapon) { return weapon.is(Items.BOW) ? new ItemStack(Items.ARROW) : ItemStack.EMPTY; }

    // ---- item use (bows drawn, shields raised) ----
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        usedItemHand = hand;
        useItem = stack;
        ticksUsingItem = 0;
    }

    public void stopUsingItem() { usedItemHand = null; useItem = ItemStack.EMPTY; ticksUsingItem = 0; }
    public boolean isUsingItem() { return usedItemHand != null && !useItem.isEmpty(); }
    public InteractionHand getUsedItemHand() { return usedItemHand == null ? InteractionHand.MAIN_HAND : usedItemHand; }
    public int getTicksUsingItem() { return isUsingItem() ? ticksUsingItem : 0; }
    /** A shield raised for at least 5 ticks blocks hits from the front. */
    public boolean isBlocking() { return isUsingItem() && useItem.is(Items.SHIELD) && ticksUsingItem >= 5; }
    /**
     * Ignores the hand and uses a fixed 6 ticks. Minecraft records which arm swings, changes the
     * length with Haste or Mining Fatigue, and tells watching clients.
     */
    public void swing(InteractionHand hand) { swingTime = 6; }

    // ---- combat memory ----
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = tickCount; }
    public Entity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity entity) { lastHurtMob = entity; lastHurtMobTimestamp = tickCount; }
    /** The tickCount of the last hit that did damage. */
    public int getLastHurtTimestamp() { return lastHurtTimestamp; }

    /** Whether this entity may take the other as its target. */
    public boolean canAttack(LivingEntity target) { return target != this && target.canBeSeenAsEnemy(); }
    public boolean canBeSeenAsEnemy() { return !isInvulnerable() && isAlive() && !isSpectator(); }

    // ---- sleeping ----
    public boolean isSleeping() { return sleepingPos != null; }
    public void stopSleeping() { sleepingPos = null; }

    /** Clear sight from eye to eye: no block with a collision shape on the straight line between. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length > 128.0) return false;
        // Samples a point every quarter block, unlike Minecraft's exact ray clip through block
        // shapes.
        int steps = (int) Math.ceil(length / 0.25);
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x + dx * t, from.y + dy * t, from.z + dz * t);
            if (pos.equals(last)) continue;
            last = pos;
            if (isSolidAt(pos)) return false;
        }
        return true;
    }

    // ---- damage and death ----
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying() || amount <= 0.0F) return false;
        if (isInvulnerable() && !source.bypassesInvulnerability()) return false;
        noActionTime = 0;
        if (isSleeping()) stopSleeping();
        Entity attacker = source.getEntity();
        if (!source.bypassesInvulnerability() && isBlocking() && isInFront(source)) {
            Entity direct = source.getDirectEntity();
            if (direct instanceof LivingEntity living && direct == attacker) living.knockback(0.5, living.getX() - getX(), living.getZ() - getZ());
            return false;
        }
        boolean freshHit;
        if (invulnerableTime > 10 && !source.bypassesInvulnerability()) {
            if (amount <= lastHurt) return false;
            actuallyHurt(level, source, amount - lastHurt);
            lastHurt = amount;
            freshHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
            actuallyHurt(level, source, amount);
            freshHit = true;
        }
        lastDamageSource = source;
        lastHurtTimestamp = tickCount;
        if (attacker instanceof LivingEntity living && attacker != this) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        Entity direct = source.getDirectEntity();
        if (freshHit && direct != null && direct != this) knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
        if (isDeadOrDying()) die(source);
        return true;
    }

    private boolean isInFront(DamageSource source) {
        Entity from = source.getDirectEntity() != null ? source.getDirectEntity() : source.getEntity();
        if (from == null) return false;
        double dx = from.getX() - getX(), dz = from.getZ() - getZ();
        double yaw = Math.toRadians(yHeadRot);
        return -Math.sin(yaw) * dx + Math.cos(yaw) * dz > 0.0;
    }

    /** Takes the damage after armour: each point of armour takes 4% off, less against big hits, capped at 80%. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        // Armour is skipped here only for sources that bypass invulnerability, while Minecraft
        // skips it by the bypasses_armor damage tag. Absorption, Resistance and protection
        // enchantments, which Minecraft also applies, are not used here. Example: 10 damage
        // against 20 armour gives effective 15, so 4 is taken.
        if (!source.bypassesInvulnerability()) {
            double armor = getAttributes().hasAttribute(Attributes.ARMOR) ? getAttributeValue(Attributes.ARMOR) : 0.0;
            double toughness = getAttributes().hasAttribute(Attributes.ARMOR_TOUGHNESS) ? getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0;
            double effective = Math.max(armor / 5.0, Math.min(20.0, armor - amount / (2.0 + toughness / 4.0)));
            amount = (float) (amount * (1.0 - effective / 25.0));
        }
        setHealth(getHealth() - amount);
    }

    /** Pushes away from the point (dx, dz) given relative to this entity, less by knockback resistance. */
    public void knockback(double strength, double dx, double dz) {
        if (getAttributes().hasAttribute(Attributes.KNOCKBACK_RESISTANCE)) strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double length = Math.sqrt(dx * dx + dz * dz);
        if (strength <= 0.0 || length < 1.0E-5) return;
        Vec3 d = getDeltaMovement();
        setDeltaMovement(d.x / 2.0 - dx / length * strength, onGround() ? Math.min(0.4, d.y / 2.0 + strength) : d.y, d.z / 2.0 - dz / length * strength);
    }

    /** Prints "[Server] <name> died (<cause>)", drops loot, unmounts; the level removes the body 20 ticks later. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (getHealth() > 0.0F) setHealth(0.0F);
        stopUsingItem();
        System.out.println("[Server] " + getName().getString() + " died (" + source.describe() + ")");
        if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
        ejectPassengers();
        stopRiding();
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        if (shouldDropLoot(level)) dropCustomDeathLoot(level, source);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source) {}

    protected boolean shouldDropLoot(ServerLevel level) { return !isBaby(); }

    public boolean shouldDropExperience() { return !isBaby(); }

    @Override
    public void kill(ServerLevel level) {
        if (isRemoved() || dead) return;
        // Sets health to 0 and calls die directly. Minecraft instead sends the kill through
        // hurtServer with a generic-kill source, so here knockback and last-hurt bookkeeping are
        // skipped.
        setHealth(0.0F);
        die(damageSources().genericKill());
    }

    // ---- ticking ----
    @Override
    public void tick() {
        super.tick();
        if (isRemoved()) return;
        if (isDeadOrDying()) {
            if (!dead && !level().isClientSide()) die(lastDamageSource != null ? lastDamageSource : damageSources().generic());
            tickDeath();
            return;
        }
        if (isUsingItem()) {
            if (!getItemInHand(usedItemHand).is(useItem.getItem())) stopUsingItem();
            else ticksUsingItem++;
        }
        if (swingTime > 0) swingTime--;
        if (hurtTime > 0) hurtTime--;
        if (invulnerableTime > 0) invulnerableTime--;
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > MEMORY_TICKS)) lastHurtByMob = null;
        if (lastHurtMob != null && tickCount - lastHurtMobTimestamp > MEMORY_TICKS) lastHurtMob = null;
        aiStep();
        if (isRemoved()) return;
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        for (Entity passenger : getPassengers()) positionRider(passenger);
    }

    /** The body stays 20 ticks after death, then is removed as killed. */
    protected void tickDeath() {
        // Only removes the body. Minecraft also drops experience at this point, which this stub
        // never does.
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    /** On the server runs serverAiStep(), then moves by the current motion unless riding. */
    public void aiStep() {
        if (!level().isClientSide()) serverAiStep();
        if (isRemoved()) return;
        if (isPassenger()) { setDeltaMovement(Vec3.ZERO); return; }
        applyMotion(0.08, 0.55, 0.91);
    }

    protected void serverAiStep() { noActionTime++; }

    // ---- persistence ----
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // These keys are this stub's own; Minecraft stores attributes and equipment as nested
        // lists and compounds.
        for (AttributeInstance instance : attributes.getInstances())
            output.putDouble("Attribute." + instance.getAttribute().getId(), instance.getBaseValue());
        output.putFloat("Health", getHealth());
        output.putInt("HurtTime", hurtTime);
        output.putInt("DeathTime", deathTime);
        output.putFloat("BodyYaw", yBodyRot);
        output.putFloat("HeadYaw", yHeadRot);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            if (!stack.isEmpty()) output.store("Equipment." + slot.getName(), ItemStack.CODEC, stack);
        }
        if (sleepingPos != null) output.store("SleepingPos", BlockPos.CODEC, sleepingPos);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        for (AttributeInstance instance : attributes.getInstances())
            instance.setBaseValue(input.getDoubleOr("Attribute." + instance.getAttribute().getId(), instance.getBaseValue()));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        hurtTime = input.getIntOr("HurtTime", 0);
        deathTime = input.getIntOr("DeathTime", 0);
        yBodyRot = yBodyRotO = input.getFloatOr("BodyYaw", getYRot());
        yHeadRot = yHeadRotO = input.getFloatOr("HeadYaw", getYRot());
        for (EquipmentSlot slot : EquipmentSlot.values())
            setItemSlot(slot, input.read("Equipment." + slot.getName(), ItemStack.CODEC).orElse(ItemStack.EMPTY));
        sleepingPos = input.read("SleepingPos", BlockPos.CODEC).orElse(null);
    }
}
