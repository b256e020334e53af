/*
 * Builds a bow-only mob that shoots from range and backs away from players who come close. The
 * constructor always gives a bow, plus a 20% chance of an iron helmet and a 15% chance of an iron
 * chestplate. Its avoid goal has a higher priority than its shooting goal, so retreating preempts
 * shooting.
 */
package com.zalrerix.mongolians.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class MongolArcherEntity extends AbstractMongolEntity implements RangedAttackMob {
    public MongolArcherEntity(EntityType<? extends MongolArcherEntity> type, Level level) {
        super(type, level);
        equip(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        // nextFloat returns a value in [0, 1), so a result below 0.2 happens 20% of the time.
        if (getRandom().nextFloat() < 0.2F) {
            equip(EquipmentSlot.HEAD, new ItemStack(Items.IRON_HELMET));
        }
        if (getRandom().nextFloat() < 0.15F) {
            equip(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 1.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // A player within 5 blocks makes it walk away at 1.1 and sprint at 1.25. Priority 2 beats
        // the shooting goal at priority 3.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<>(this, Player.class, 5.0F, 1.1, 1.25));
        // Fires every 30 ticks at targets within 18 blocks.
        this.goalSelector.addGoal(3, new RangedBowAttackGoal<>(this, 1.0, 30, 18.0F));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Each arrow also counts as invasion activity.
        ProjectileAttack.shoot(this, target, velocity);
        markInvasionActivity();
    }

    @Override
    protected void upgradeLegacyVisualEquipment() {
        // Only the helmet is cleared; a rolled chestplate stays.
        if (getItemBySlot(EquipmentSlot.HEAD).is(Items.IRON_HELMET)) {
            setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        }
    }
}
