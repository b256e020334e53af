/*
 * Defines the plain sword soldier. The constructor arms it, attributes() builds its stats on top
 * of the monster defaults, and registerGoals() adds a melee attack after the parent's goals.
 * LoadChecks compares attributes() with the registered default attributes, so the numbers here and
 * at registration must change together.
 */
package com.zalrerix.mongolians.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Plain sword soldier, the bulk of every invasion. Its bare head can carry a war standard.
 */
public final class MongolWarriorEntity extends AbstractMongolEntity {
    public MongolWarriorEntity(EntityType<? extends MongolWarriorEntity> type, Level level) {
        super(type, level);
        // Equipping in the constructor means every instance holds an iron sword, including ones
        // made through EntityType.create.
        equip(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
    }

    /**
     * The base speed of 0.3 is what the melee goal's 1.2 multiplier scales while it chases a
     * target.
     */
    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    protected void registerGoals() {
        // The parent's goals go in first, and the melee attack is added alongside them at priority
        // 2.
        super.registerGoals();
        // The melee attack moves at 1.2 times base speed, and the false flag stops it from pathing
        // to a target it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
    }
}
