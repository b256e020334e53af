// Stand-in for Minecraft's IronGolem (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.golem;

import java.util.UUID;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Guards villages: targets hostile mobs and whoever hurts it, and hits hard, throwing the target
 * up. Being hurt makes it angry at the attacker for 20-39 seconds (persistent anger: a UUID and
 * an end time), during which it takes that attacker as its target again when it has none.
 */
public class IronGolem extends PathfinderMob {
    private boolean playerCreated;
    private UUID persistentAngerTarget;
    private long persistentAngerEndTime;

    public IronGolem(EntityType<? extends IronGolem> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        // Minecraft also gives the golem a step height of one block.
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.ATTACK_DAMAGE, 15.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        targetSelector.addGoal(2, new HurtByTargetGoal(this));
        // This also picks creepers, which Minecraft's golem leaves alone; its village defence
        // against players and its walks back to the village are not here either.
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Mob.class, 5, false, false, (target, level) -> target instanceof Enemy));
    }

    public boolean isPlayerCreated() { return playerCreated; }
    public void setPlayerCreated(boolean playerCreated) { this.playerCreated = playerCreated; }

    public void setPersistentAngerTarget(UUID target) { this.persistentAngerTarget = target; }
    public void setPersistentAngerEndTime(long endTime) { this.persistentAngerEndTime = endTime; }
    public boolean isAngry() { return persistentAngerTarget != null && persistentAngerEndTime > level().getGameTime(); }

    /** A player-made golem does not take players as targets. */
    @Override
    public boolean canAttack(LivingEntity target) {
        return !(playerCreated && target instanceof Player) && super.canAttack(target);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        Entity attacker = source.getEntity();
        if (hurt && attacker instanceof LivingEntity living && living != this && canAttack(living)) {
            setPersistentAngerTarget(living.getUUID());
            setPersistentAngerEndTime(level.getGameTime() + 400 + random.nextInt(380));
        }
        return hurt;
    }

    /** A blow of half to one and a half times the attack damage that also lifts the target. */
    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        double base = getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Below one point this halves the damage, where Minecraft deals it unchanged: a base of
        // 0.5 gives 0.25 here and 0.5 there.
        float damage = (float) (base / 2.0 + random.nextInt((int) Math.max(1, base)));
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        boolean hit = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hit) {
            // A fixed lift, while Minecraft multiplies it by one minus the target's knockback
            // resistance, so a target with resistance 1 is not lifted there.
            target.setDeltaMovement(target.getDeltaMovement().add(0.0, 0.4, 0.0));
            setLastHurtMob(target);
        }
        return hit;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide() || isRemoved() || persistentAngerTarget == null) return;
        if (!isAngry()) { persistentAngerTarget = null; return; }
        if (getTarget() == null && level() instanceof ServerLevel serverLevel
                && serverLevel.getEntity(persistentAngerTarget) instanceof LivingEntity angry && angry.isAlive() && canAttack(angry)) {
            setTarget(angry);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PlayerCreated", playerCreated);
        if (persistentAngerTarget != null) output.store("AngryAt", UUIDUtil.CODEC, persistentAngerTarget);
        output.putLong("AngerEndTime", persistentAngerEndTime);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        playerCreated = input.getBooleanOr("PlayerCreated", false);
        persistentAngerTarget = input.read("AngryAt", UUIDUtil.CODEC).orElse(null);
        persistentAngerEndTime = input.getLongOr("AngerEndTime", 0L);
    }
}
