/*
 * Builds a villager that belongs to a peaceful village. It keeps the village id and center, stays
 * within a home radius around that center, and runs a routine goal at priority 1.
 * assignPeacefulVillage sets the id, center and home together, and the save methods persist them.
 * When only the id survives, restorePeacefulVillageCenter rebuilds the center from
 * MongoliansSavedData. Offspring inherit the village and a desert villager type. A poppy can paint
 * an adult's hands red; that flag is synched entity data, so clients receive it along with the
 * saved copy.
 */
package com.zalrerix.mongolians.entity;

import com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy;
import com.zalrerix.mongolians.entity.goal.PeacefulCivilianRoutineGoal;
import com.zalrerix.mongolians.world.MongoliansSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MongolCivilianEntity extends Villager {
    private static final String TAG_PEACEFUL_VILLAGE = "MongoliansPeacefulVillage";
    private static final String TAG_PEACEFUL_VILLAGE_CENTER = "MongoliansPeacefulVillageCenter";
    private static final String TAG_HANDS_PAINTED_RED = "MongoliansHandsPaintedRed";
    /**
     * Synched data, so clients get the painted-hands state for display.
     */
    private static final EntityDataAccessor<Boolean> DATA_HANDS_PAINTED_RED =
            SynchedEntityData.defineId(MongolCivilianEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Null until a village is assigned or loaded.
     */
    private String peacefulVillageId;
    private BlockPos peacefulVillageCenter;
    private PeacefulCivilianRoutineGoal peacefulRoutineGoal;

    public MongolCivilianEntity(EntityType<? extends MongolCivilianEntity> type, Level level) {
        super(type, level);
        // Required persistence keeps the civilian from despawning.
        this.setPersistenceRequired();
        this.setCustomName(Component.translatable("entity.mongolians.mongol_civilian"));
    }

    public static AttributeSupplier.Builder attributes() {
        return Villager.createAttributes();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        peacefulRoutineGoal = new PeacefulCivilianRoutineGoal(this);
        this.goalSelector.addGoal(1, peacefulRoutineGoal);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HANDS_PAINTED_RED, false);
    }

    public boolean isHandsPaintedRed() {
        return entityData.get(DATA_HANDS_PAINTED_RED);
    }

    public void setHandsPaintedRed(boolean handsPaintedRed) {
        entityData.set(DATA_HANDS_PAINTED_RED, handsPaintedRed);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only adults with unpainted hands react to a poppy; anything else falls through to normal
        // villager interaction. The client just reports success, while the server sets the flag
        // and uses up one poppy unless the player is in creative mode.
        if (!isBaby() && !isHandsPaintedRed() && stack.is(Items.POPPY)) {
            if (level().isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            setHandsPaintedRed(true);
            if (!player.isCreative()) {
                stack.shrink(1);
            }
            return InteractionResult.SUCCESS_SERVER;
        }

        return super.mobInteract(player, hand);
    }

    public void assignPeacefulVillage(String villageId, BlockPos center) {
        this.peacefulVillageId = villageId;
        // Takes an immutable copy, so a mutable position from the caller cannot move the stored
        // center later.
        this.peacefulVillageCenter = center.immutable();
        // Limits wandering to the policy's civilian radius around the center.
        this.setHomeTo(peacefulVillageCenter, PeacefulVillageRoutinePolicy.CIVILIAN_MAX_DISTANCE);
        this.setPersistenceRequired();
    }

    public String getPeacefulVillageId() {
        return peacefulVillageId;
    }

    public BlockPos getPeacefulVillageCenter() {
        return peacefulVillageCenter;
    }

    public boolean hasPeacefulRoutineGoal() {
        return peacefulRoutineGoal != null;
    }

    /**
     * Returns true if the center is known or was recovered. It returns false with no village id,
     * on the client, or when the saved data has no record for the id.
     */
    public boolean restorePeacefulVillageCenter() {
        if (peacefulVillageCenter != null) {
            return true;
        }
        if (peacefulVillageId == null || !(level() instanceof ServerLevel serverLevel)) {
            return false;
        }

        MongoliansSavedData.VillageRecord record = MongoliansSavedData.get(serverLevel.getServer()).village(peacefulVillageId);
        if (record == null) {
            return false;
        }

        assignPeacefulVillage(peacefulVillageId, record.center);
        return true;
    }

    @Override
    public MongolCivilianEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // create can return null, and then null is returned. The child is set to the desert type
        // with its villager data marked finalized.
        MongolCivilianEntity child = MongolEntityTypes.civilian().create(level, EntitySpawnReason.BREEDING);
        if (child != null) {
            child.setVillagerData(child.getVillagerData().withType(level.registryAccess(), VillagerType.DESERT));
            child.setVillagerDataFinalized(true);
            // The village is inherited only when both the id and the center are known.
            if (peacefulVillageId != null && peacefulVillageCenter != null) {
                child.assignPeacefulVillage(peacefulVillageId, peacefulVillageCenter);
            }
        }
        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (peacefulVillageId != null) {
            output.putString(TAG_PEACEFUL_VILLAGE, peacefulVillageId);
        }
        if (peacefulVillageCenter != null) {
            output.store(TAG_PEACEFUL_VILLAGE_CENTER, BlockPos.CODEC, peacefulVillageCenter);
        }
        // Always written, so a load restores false as well as true.
        output.putBoolean(TAG_HANDS_PAINTED_RED, isHandsPaintedRed());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing tags load as null, matching an unassigned civilian.
        peacefulVillageId = input.getString(TAG_PEACEFUL_VILLAGE).orElse(null);
        peacefulVillageCenter = input.read(TAG_PEACEFUL_VILLAGE_CENTER, BlockPos.CODEC).orElse(null);
        if (peacefulVillageCenter != null) {
            // The home is restored only from a saved center; with just an id,
            // restorePeacefulVillageCenter can fill it later.
            this.setHomeTo(peacefulVillageCenter, PeacefulVillageRoutinePolicy.CIVILIAN_MAX_DISTANCE);
        }
        setHandsPaintedRed(input.getBooleanOr(TAG_HANDS_PAINTED_RED, false));
        // Persistence is reapplied on every load.
        this.setPersistenceRequired();
    }
}
