/*
 * Defines a sword-and-shield prince mob built on AbstractMongolEntity. On the server, each new
 * prince picks a random MongolPrinceVariant. The variant is kept in synced entity data so clients
 * see it, and it also drives a visible custom name. The variant is saved under its serialized
 * name, and loading passes it back through setVariant, which rebuilds the name.
 */
package com.zalrerix.mongolians.entity;

import com.zalrerix.mongolians.core.MongolPrinceVariant;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MongolPrinceEntity extends AbstractMongolEntity {
    private static final String TAG_VARIANT = "MongoliansPrinceVariant";
    /**
     * Synced integer variant id; it is registered with JOCHI's id as its default in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(
            MongolPrinceEntity.class,
            EntityDataSerializers.INT
    );

    public MongolPrinceEntity(EntityType<? extends MongolPrinceEntity> entityType, Level level) {
        super(entityType, level);
        // Same value as occupiedVillageXpReward below.
        this.xpReward = 18;
        this.equip(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        this.equip(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        // Only the server rolls a variant; clients receive it through the synced data. The roll is
        // a number from 0 to the variant count minus one, which is then looked up with byId.
        if (!level.isClientSide()) {
            this.setVariant(MongolPrinceVariant.byId(this.getRandom().nextInt(MongolPrinceVariant.values().length)));
        }
    }

    public static AttributeSupplier.Builder attributes() {
        // Stats: 42 health, 0.29 speed, 6 attack damage, 6 armor and a 48-block follow range.
        return createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 42.0)
                .add(Attributes.MOVEMENT_SPEED, 0.29)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, MongolPrinceVariant.JOCHI.id());
    }

    public MongolPrinceVariant getVariant() {
        return MongolPrinceVariant.byId(this.entityData.get(DATA_VARIANT));
    }

    /**
     * A null variant falls back to JOCHI. Because this method always overwrites the custom name,
     * and loading calls it after the inherited load, any other name the entity had is replaced by
     * the variant's name on every reload.
     */
    public void setVariant(MongolPrinceVariant variant) {
        MongolPrinceVariant safeVariant = variant == null ? MongolPrinceVariant.JOCHI : variant;
        this.entityData.set(DATA_VARIANT, safeVariant.id());
        this.setCustomName(Component.translatable(safeVariant.translationKey()));
        this.setCustomNameVisible(true);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority-2 melee at 1.2 times speed; false means the goal does not keep chasing a target
        // it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, false));
    }

    @Override
    protected int occupiedVillageXpReward() {
        return 18;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The variant is saved by its serialized name rather than by its numeric synced id.
        output.putString(TAG_VARIANT, this.getVariant().serializedName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing tag falls back to JOCHI's serialized name.
        this.setVariant(MongolPrinceVariant.byName(input.getStringOr(
                TAG_VARIANT,
                MongolPrinceVariant.JOCHI.serializedName()
        )));
    }
}
