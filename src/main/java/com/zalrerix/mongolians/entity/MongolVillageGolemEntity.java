/*
 * Defines an iron golem that guards a peaceful village. It fights only monsters that are not
 * peaceful-village guards, and it stays within radius 32 of the village center. Each target source
 * passes through isDefenseTarget: the replaced target goal, canAttack, setTarget, and a per-tick
 * check after aiStep. Players, villagers, golems, Mongol civilians, traders and village guards
 * count as allies, and damage from them clears the golem's target and anger. It is persistent, not
 * player-built, and its despawn check only resets the idle timer.
 */
package com.zalrerix.mongolians.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MongolVillageGolemEntity extends IronGolem {
    private static final String TAG_VILLAGE_ID = "MongoliansPeacefulVillage";
    private static final String TAG_VILLAGE_CENTER = "MongoliansPeacefulVillageCenter";
    /**
     * Smaller than the 48-block home radius the village horses use.
     */
    private static final int VILLAGE_HOME_RADIUS = 32;

    private String peacefulVillageId;
    private BlockPos peacefulVillageCenter;

    public MongolVillageGolemEntity(EntityType<? extends MongolVillageGolemEntity> entityType, Level level) {
        super(entityType, level);
        this.setPersistenceRequired();
        this.setPlayerCreated(false);
    }

    public static AttributeSupplier.Builder attributes() {
        return IronGolem.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The always-true predicate removes every target goal the IronGolem superclass registered,
        // so the goal added below is the only one that picks targets.
        this.targetSelector.removeAllGoals(goal -> true);
        // Priority-3 goal that walks the golem back inside its home area at 0.7 times speed.
        this.goalSelector.addGoal(3, new MoveTowardsRestrictionGoal(this, 0.7));
        // Checks about once every 5 ticks, needs line of sight but not a reachable path, and
        // accepts only defense targets.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(
                this,
                Monster.class,
                5,
                true,
                false,
                (target, targetLevel) -> this.isDefenseTarget(target)
        ));
    }

    /**
     * Assignment also drops the current target and any anger, so a newly reassigned golem starts
     * calm.
     */
    public void assignPeacefulVillage(String villageId, BlockPos center) {
        this.peacefulVillageId = villageId;
        this.peacefulVillageCenter = center.immutable();
        this.setHomeTo(this.peacefulVillageCenter, VILLAGE_HOME_RADIUS);
        this.setTarget(null);
        this.clearPersistentAnger();
        this.setPersistenceRequired();
    }

    public String getPeacefulVillageId() {
        return this.peacefulVillageId;
    }

    public BlockPos getPeacefulVillageCenter() {
        return this.peacefulVillageCenter;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // A target must pass both the village filter and the inherited IronGolem checks.
        return this.isDefenseTarget(target) && super.canAttack(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        // Every target request funnels through here, including retaliation. A disallowed target
        // becomes null, and null itself passes through unchanged.
        super.setTarget(target != null && !this.isDefenseTarget(target) ? null : target);
    }

    @Override
    protected boolean considersEntityAsAlly(Entity entity) {
        // Protected entities count as allies before the inherited rule is consulted.
        if (isProtectedEntity(entity)) {
            return true;
        }
        return super.considersEntityAsAlly(entity);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        // The inherited method applies the damage first and may start anger at the attacker. That
        // anger is then cleared if the attacker is protected. A source with no entity fails every
        // instanceof test, so its anger stays.
        boolean hurt = super.hurtServer(level, damageSource, amount);
        if (isProtectedEntity(damageSource.getEntity())) {
            this.setTarget(null);
            this.clearPersistentAnger();
        }
        return hurt;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // This runs after the inherited step and drops a target that no longer qualifies, such as
        // a monster that has since become a village guard.
        if (!this.level().isClientSide() && this.getTarget() != null && !this.isDefenseTarget(this.getTarget())) {
            this.setTarget(null);
            this.clearPersistentAnger();
        }
    }

    /**
     * The inherited despawn check is never called; only the idle timer is reset, so the golem is
     * never despawned through this check.
     */
    public void checkDespawn() {
        this.noActionTime = 0;
    }

    private boolean isDefenseTarget(LivingEntity target) {
        // A valid target is any Monster, unless it is an AbstractMongolEntity acting as a
        // peaceful-village guard.
        return target instanceof Monster monster
                && (!(monster instanceof AbstractMongolEntity mongol) || !mongol.isPeacefulVillageGuard());
    }

    private static boolean isProtectedEntity(Entity entity) {
        // IronGolem covers other golems, including this type.
        return entity instanceof Player
                || entity instanceof Villager
                || entity instanceof IronGolem
                || entity instanceof MongolCivilianEntity
                || entity instanceof MongolTraderEntity
                || (entity instanceof AbstractMongolEntity mongol && mongol.isPeacefulVillageGuard());
    }

    /**
     * Clearing both the anger target and its end time fully ends persistent anger.
     */
    private void clearPersistentAnger() {
        this.setPersistentAngerTarget(null);
        this.setPersistentAngerEndTime(0L);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.peacefulVillageId != null) {
            output.putString(TAG_VILLAGE_ID, this.peacefulVillageId);
        }
        if (this.peacefulVillageCenter != null) {
            output.store(TAG_VILLAGE_CENTER, BlockPos.CODEC, this.peacefulVillageCenter);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.peacefulVillageId = input.getString(TAG_VILLAGE_ID).orElse(null);
        this.peacefulVillageCenter = input.read(TAG_VILLAGE_CENTER, BlockPos.CODEC).orElse(null);
        if (this.peacefulVillageCenter != null) {
            this.setHomeTo(this.peacefulVillageCenter, VILLAGE_HOME_RADIUS);
        }
        // Every load starts with no target and no anger, and persistence is set again whether or
        // not a village was saved.
        this.setTarget(null);
        this.clearPersistentAnger();
        this.setPersistenceRequired();
    }
}
