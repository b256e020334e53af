// Stand-in for Minecraft's AbstractArrow (none is served); written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * An arrow in flight. Each tick it moves by its motion (slowed 1%, pulled down 0.05): the first
 * living entity on that segment (not its owner or the owner's mount; a mob's arrow passes other
 * mobs than its target, as straight-line walkers march in file and would shoot each other) is hurt by
 * ceil(speed x base damage) with an arrow damage source naming the owner, and the arrow is gone;
 * a block stops it, and it lies there for a minute. An arrow flying for a minute is removed.
 */
public abstract class AbstractArrow extends Projectile {
    private static final double GRAVITY = 0.05;
    private static final int LIFETIME = 1200;
    private double baseDamage = 2.0;
    private boolean inGround;
    private int life;
    private ItemStack pickupItem = ItemStack.EMPTY;
    private ItemStack firedFromWeapon = ItemStack.EMPTY;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, level);
        snapTo(x, y, z, 0.0F, 0.0F);
        this.pickupItem = pickupItem == null ? ItemStack.EMPTY : pickupItem.copy();
        this.firedFromWeapon = firedFromWeapon == null ? ItemStack.EMPTY : firedFromWeapon.copy();
    }

    /** Starts at the owner's eyes, 0.1 lower. */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack firedFromWeapon) {
        this(type, owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), level, pickupItem, firedFromWeapon);
        setOwner(owner);
    }

    /** Base damage for a mob's shot: twice the draw power, a little scatter, more on harder difficulties. */
    public void setBaseDamageFromMob(float velocity) {
        baseDamage = velocity * 2.0 + random.nextGaussian() * 0.25 + level().getDifficulty().ordinal() * 0.11;
    }

    @Override
    public void tick() {
        super.tick();
        if (++life >= LIFETIME || getY() < level().getMinY() - 64) { discard(); return; }
        if (inGround) return;
        Vec3 from = position(), motion = getDeltaMovement();
        double blockT = firstBlockHit(from, motion);
        LivingEntity hit = null;
        double hitT = blockT;
        AABB sweep = new AABB(from, from.add(motion)).inflate(1.0);
        for (LivingEntity candidate : level().getEntitiesOfClass(LivingEntity.class, sweep, this::canHit)) {
            double t = clip(candidate.getBoundingBox().inflate(0.3), from, motion);
            if (t >= 0.0 && t < hitT) { hitT = t; hit = candidate; }
        }
        if (hit != null) {
            setPos(from.add(motion.scale(hitT)));
            onHitEntity(hit, motion);
        } else if (blockT <= 1.0) {
            setPos(from.add(motion.scale(blockT)));
            setDeltaMovement(Vec3.ZERO);
            inGround = true;
            life = 0;
        } else {
            setPos(from.add(motion));
            Vec3 next = motion.scale(0.99).add(0.0, -GRAVITY, 0.0);
            setDeltaMovement(next);
            faceMotion(next);
        }
    }

    protected boolean canHit(LivingEntity entity) {
        Entity owner = getOwner();
        if (!entity.isAlive() || entity.isSpectator()) return false;
        if (owner instanceof Mob shooter && entity instanceof Mob && entity != shooter.getTarget()) return false;
        return owner == null || entity != owner && entity.getRootVehicle() != owner.getRootVehicle();
    }

    protected void onHitEntity(LivingEntity target, Vec3 motion) {
        Entity owner = getOwner();
        float damage = (float) Math.ceil(Math.max(0.0, motion.length() * baseDamage));
        DamageSource source = damageSources().arrow(this, owner == null ? this : owner);
        if (level() instanceof ServerLevel serverLevel && target.hurtServer(serverLevel, source, damage)) {
            discard();
        } else {
            setDeltaMovement(motion.scale(-0.1));
            setYRot(getYRot() + 180.0F);
        }
    }

    /** How far along the motion (0..1) the arrow gets before a block with a collision shape; above 1 for none. */
    private double firstBlockHit(Vec3 from, Vec3 motion) {
        int steps = Math.max(1, (int) Math.ceil(motion.length() / 0.1));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            if (isSolidAt(BlockPos.containing(from.x + motion.x * t, from.y + motion.y * t, from.z + motion.z * t))) return (double) (i - 1) / steps;
        }
        return 2.0;
    }

    /** Where (0..1) the segment from + t*motion first enters the box, or -1 if it misses. */
    private static double clip(AABB box, Vec3 from, Vec3 motion) {
        double[] start = {from.x, from.y, from.z}, d = {motion.x, motion.y, motion.z};
        double[] min = {box.minX, box.minY, box.minZ}, max = {box.maxX, box.maxY, box.maxZ};
        double tMin = 0.0, tMax = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(d[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return -1.0;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / d[axis], t2 = (max[axis] - start[axis]) / d[axis];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return -1.0;
        }
        return tMin;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putDouble("damage", baseDamage);
        output.putBoolean("inGround", inGround);
        output.putInt("life", life);
        if (!pickupItem.isEmpty()) output.store("item", ItemStack.CODEC, pickupItem);
        if (!firedFromWeapon.isEmpty()) output.store("weapon", ItemStack.CODEC, firedFromWeapon);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        baseDamage = input.getDoubleOr("damage", 2.0);
        inGround = input.getBooleanOr("inGround", false);
        life = input.getIntOr("life", 0);
        pickupItem = input.read("item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        firedFromWeapon = input.read("weapon", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
