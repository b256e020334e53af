/*
 * Defines an axe-wielding melee raider built on AbstractMongolEntity, with randomly added iron
 * armor, its own stats and a priority-2 melee goal. It also overrides a hook that clears an iron
 * chestplate from the chest slot.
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

public final class MongolRaiderEntity extends AbstractMongolEntity {
    public MongolRaiderEntity(EntityType<? extends MongolRaiderEntity> entityType, Level level) {
        super(entityType, level);
        this.equip(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_AXE));
        // The two armor rolls are independent draws. Out of 100 raiders, about 45 get a chestplate
        // and about 15 get leggings, and some get both.
        if (this.getRandom().nextFloat() < 0.45F) {
            this.equip(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
        }
        if (this.getRandom().nextFloat() < 0.15F) {
            this.equip(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        // Compared with the prince: faster at 0.32, harder-hitting at 7 damage, but lower health
        // at 28 and armor at 3.
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 28.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 3.0)
                .add(Attributes.FOLLOW_RANGE, 42.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3, false));
    }

    @Override
    protected void upgradeLegacyVisualEquipment() {
        // This removes any iron chestplate in the chest slot, including one handed out by the
        // constructor roll; leggings are left alone.
        if (this.getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)) {
            this.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
    }
}
