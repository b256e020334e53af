/*
 * Builds a melee mob with a sword and shield that briefly raises the shield when its target has
 * just hit it from close range. The constructor equips the sword and shield and then either an
 * iron helmet or an iron chestplate. aiStep runs the shield logic on the server with a cooldown,
 * alongside a melee goal and GuardCommanderGoal.
 */
package com.zalrerix.mongolians.entity;

import com.zalrerix.mongolians.entity.goal.GuardCommanderGoal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class MongolGuardEntity extends AbstractMongolEntity {
    /**
     * Ticks left before the shield can be raised again. It counts down every server tick,
     * including while the shield is up.
     */
    private int shieldCooldown;

    public MongolGuardEntity(EntityType<? extends MongolGuardEntity> type, Level level) {
        super(type, level);
        equip(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        equip(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // An even chance gives exactly one of the helmet or the chestplate.
        if (getRandom().nextBoolean()) {
            equip(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        } else {
            equip(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 5.0)
                .add(Attributes.ARMOR_TOUGHNESS, 1.0)
                .add(Attributes.FOLLOW_RANGE, 38.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // True keeps the guard chasing a target it cannot see. GuardCommanderGoal runs at the
        // lower priority 5.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        this.goalSelector.addGoal(5, new GuardCommanderGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) {
            return;
        }

        if (shieldCooldown > 0) {
            shieldCooldown--;
        }

        LivingEntity target = getTarget();
        // 25.0 is 5 blocks squared, and the target must have last hurt this guard. For example, a
        // target 4 blocks away (16) that just hit it counts as a threat.
        boolean threatened = target != null && target.isAlive() && distanceToSqr(target) < 25.0 && target.getLastHurtMob() == this;
        if (threatened && !isUsingItem() && shieldCooldown == 0) {
            // Raises the off-hand shield and sets a 50-tick cooldown.
            startUsingItem(InteractionHand.OFF_HAND);
            shieldCooldown = 50;
        } else if (isUsingItem() && (target == null || distanceToSqr(target) > 36.0 || getTicksUsingItem() > 20)) {
            stopUsingItem();
        }
    }

    @Override
    protected void upgradeLegacyVisualEquipment() {
        // Only the helmet is cleared; a chestplate from the constructor stays.
        if (getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET)) {
            setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
