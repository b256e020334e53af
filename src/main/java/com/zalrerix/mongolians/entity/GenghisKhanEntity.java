/*
 * Builds a boss mob that fights with a sword up close and a bow at range. It can also rescale its
 * stats from an invasion strength level that is saved with it. The constructor puts the sword in
 * the main hand and the bow in the off hand. registerGoals creates both attack goals but registers
 * only the melee one. Every ten server ticks aiStep decides whether the bow fits the current
 * target. When that choice changes, it swaps the two hand items and calls configureCombatGoal, so
 * one attack goal sits at priority 2. Loading reapplies the saved level and picks the goal from
 * whatever is in the main hand.
 */
package com.zalrerix.mongolians.entity;

import com.zalrerix.mongolians.core.LeaderBalance;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class GenghisKhanEntity extends AbstractMongolEntity implements RangedAttackMob {
    /**
     * Save key for the strength level; it is written only once a level has been applied.
     */
    private static final String TAG_INVASION_STRENGTH_LEVEL = "MongoliansInvasionStrengthLevel";

    private MeleeAttackGoal meleeGoal;
    private RangedBowAttackGoal<GenghisKhanEntity> bowGoal;
    /**
     * Mirrors which attack goal is registered; false matches the melee-only setup in
     * registerGoals.
     */
    private boolean usingBow;
    /**
     * Countdown between weapon checks; starting at 0, the first server tick drops it to -1 and
     * runs a check at once.
     */
    private int combatCheck;
    /**
     * -1 means no level has been applied; configureForInvasionLevel stores 0 or more.
     */
    private int invasionStrengthLevel = -1;

    public GenghisKhanEntity(EntityType<? extends GenghisKhanEntity> type, Level level) {
        super(type, level);
        this.xpReward = 30;
        equip(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        equip(EquipmentSlot.OFFHAND, new ItemStack(Items.BOW));
        equip(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        this.setCustomName(Component.translatable("entity.mongolians.genghis_khan"));
        this.setCustomNameVisible(true);
    }

    public static AttributeSupplier.Builder attributes() {
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.ATTACK_DAMAGE, 8.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0)
                .add(Attributes.FOLLOW_RANGE, 56.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2);
    }

    /**
     * Overwrites the base values of four attributes with the LeaderBalance stats, then refills
     * health to the new maximum.
     */
    public void configureForInvasionLevel(int strengthLevel) {
        this.invasionStrengthLevel = Math.max(0, strengthLevel);
        LeaderBalance.Stats stats = LeaderBalance.forInvasionLevel(strengthLevel);

        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(stats.maxHealth);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(stats.attackDamage);
        this.getAttribute(Attributes.ARMOR).setBaseValue(stats.armor);
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(stats.movementSpeed);
        this.setHealth(this.getMaxHealth());
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Chases at speed 1.22, and false stops it pursuing a target it cannot see; the bow goal
        // fires every 24 ticks within 20 blocks.
        this.meleeGoal = new MeleeAttackGoal(this, 1.22, false);
        // The bow goal stays unregistered until configureCombatGoal swaps it in.
        this.bowGoal = new RangedBowAttackGoal<>(this, 1.0, 24, 20.0F);
        this.goalSelector.addGoal(2, meleeGoal);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Only the server decides weapons, and the pre-decrement makes the check run every tenth
        // tick.
        if (this.level().isClientSide() || --combatCheck > 0) {
            return;
        }

        combatCheck = 10;
        LivingEntity target = this.getTarget();
        // 64.0 is 8 blocks squared. A visible target 10 blocks away (100) picks the bow; one 6
        // blocks away (36) keeps the sword.
        boolean shouldUseBow = target != null
                && target.isAlive()
                && this.distanceToSqr(target) > 64.0
                && this.getSensing().hasLineOfSight(target);

        // Acts only on a change, so the items and goals are not rebuilt on every check.
        if (shouldUseBow != usingBow) {
            if (shouldUseBow) {
                // The bow goes to the main hand because readAdditionalSaveData infers the mode
                // from the main-hand item.
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SWORD));
            } else {
                setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
                setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.BOW));
            }
            configureCombatGoal(shouldUseBow);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        int loadedInvasionStrengthLevel = input.getIntOr(TAG_INVASION_STRENGTH_LEVEL, -1);
        if (loadedInvasionStrengthLevel >= 0) {
            // configureForInvasionLevel refills health, so the saved health is restored and
            // capped. For example, 40 saved with a new maximum of 90 stays 40; 60 saved with a new
            // maximum of 50 becomes 50.
            float oldHealth = this.getHealth();
            configureForInvasionLevel(loadedInvasionStrengthLevel);
            this.setHealth(Math.min(oldHealth, this.getMaxHealth()));
        }
        // Re-syncs usingBow and the active goal with the loaded main-hand item.
        configureCombatGoal(this.getMainHandItem().is(Items.BOW));
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (invasionStrengthLevel >= 0) {
            output.putInt(TAG_INVASION_STRENGTH_LEVEL, invasionStrengthLevel);
        }
    }

    @Override
    protected void upgradeLegacyVisualEquipment() {
        // Clears an iron chestplate and iron leggings if present; the boots equipped in the
        // constructor are kept.
        if (getItemBySlot(EquipmentSlot.CHEST).is(Items.IRON_CHESTPLATE)) {
            setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        }
        if (getItemBySlot(EquipmentSlot.LEGS).is(Items.IRON_LEGGINGS)) {
            setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        }
    }

    /**
     * Both goals are removed first, so repeated calls in the same mode never register a goal
     * twice.
     */
    private void configureCombatGoal(boolean ranged) {
        usingBow = ranged;
        this.goalSelector.removeGoal(meleeGoal);
        this.goalSelector.removeGoal(bowGoal);
        this.goalSelector.addGoal(2, ranged ? bowGoal : meleeGoal);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Each shot also counts as invasion activity.
        ProjectileAttack.shoot(this, target, velocity);
        markInvasionActivity();
    }
}
