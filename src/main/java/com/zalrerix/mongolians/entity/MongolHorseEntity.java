/*
 * Defines a horse that can be bound to a peaceful village, given as an id and a center, and that
 * can carry an invasion-mount flag. Binding it sets a home area of radius 48 around the center and
 * keeps the horse from despawning. The village fields and the flag are written to save data, and
 * loading them sets up the home area and persistence again. Breeding with a partner that is not a
 * donkey produces another horse of this type, which takes this parent's village or, failing that,
 * the partner's.
 */
package com.zalrerix.mongolians.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.equine.Donkey;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MongolHorseEntity extends Horse {
    /**
     * These tag names are the same strings MongolVillageGolemEntity uses for its own village data.
     */
    private static final String TAG_VILLAGE_ID = "MongoliansPeacefulVillage";
    private static final String TAG_VILLAGE_CENTER = "MongoliansPeacefulVillageCenter";
    private static final String TAG_INVASION_MOUNT = "MongoliansInvasionMount";
    /**
     * Radius in blocks passed to setHomeTo, both on assignment and on load.
     */
    private static final int VILLAGE_HOME_RADIUS = 48;

    private String peacefulVillageId;
    private BlockPos peacefulVillageCenter;
    private boolean invasionMount;

    public MongolHorseEntity(EntityType<? extends Horse> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder attributes() {
        return AbstractHorse.createBaseHorseAttributes();
    }

    /**
     * The center must be non-null because immutable() is called on it. The immutable copy means
     * later changes to a mutable position the caller passed in cannot move the stored home.
     */
    public void assignPeacefulVillage(String villageId, BlockPos center) {
        this.peacefulVillageId = villageId;
        this.peacefulVillageCenter = center.immutable();
        this.setHomeTo(this.peacefulVillageCenter, VILLAGE_HOME_RADIUS);
        this.setPersistenceRequired();
    }

    public String getPeacefulVillageId() {
        return this.peacefulVillageId;
    }

    public BlockPos getPeacefulVillageCenter() {
        return this.peacefulVillageCenter;
    }

    /**
     * The flag is only ever set here, never cleared; it survives reloads through the save data.
     */
    public void markInvasionMount() {
        this.invasionMount = true;
    }

    public boolean isInvasionMount() {
        return this.invasionMount;
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // A donkey partner is left to the inherited Horse breeding logic, so that pairing does not
        // produce this entity type.
        if (partner instanceof Donkey) {
            return super.getBreedOffspring(level, partner);
        }

        // create can return null, in which case null is returned as the offspring.
        MongolHorseEntity child = MongolEntityTypes.horse().create(level, EntitySpawnReason.BREEDING);
        // Stats and village are inherited only when the partner is some kind of horse.
        if (child != null && partner instanceof AbstractHorse otherHorse) {
            this.setOffspringAttributes(otherHorse, child);
            // This parent's village takes priority, and a village counts only when both its id and
            // its center are set. The partner's village is used only if this parent has none.
            if (this.peacefulVillageId != null && this.peacefulVillageCenter != null) {
                child.assignPeacefulVillage(this.peacefulVillageId, this.peacefulVillageCenter);
            } else if (partner instanceof MongolHorseEntity mongolPartner
                    && mongolPartner.peacefulVillageId != null
                    && mongolPartner.peacefulVillageCenter != null) {
                child.assignPeacefulVillage(mongolPartner.peacefulVillageId, mongolPartner.peacefulVillageCenter);
            }
        }

        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Village tags are written only when set, but the invasion flag is always written.
        if (this.peacefulVillageId != null) {
            output.putString(TAG_VILLAGE_ID, this.peacefulVillageId);
        }
        if (this.peacefulVillageCenter != null) {
            output.store(TAG_VILLAGE_CENTER, BlockPos.CODEC, this.peacefulVillageCenter);
        }
        output.putBoolean(TAG_INVASION_MOUNT, this.invasionMount);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Missing tags load as null, which leaves the horse unassigned.
        this.peacefulVillageId = input.getString(TAG_VILLAGE_ID).orElse(null);
        this.peacefulVillageCenter = input.read(TAG_VILLAGE_CENTER, BlockPos.CODEC).orElse(null);
        this.invasionMount = input.getBooleanOr(TAG_INVASION_MOUNT, false);
        // Persistence depends on the id alone, so a saved id without a center still keeps the
        // horse from despawning, just with no home area.
        if (this.peacefulVillageId != null) {
            if (this.peacefulVillageCenter != null) {
                this.setHomeTo(this.peacefulVillageCenter, VILLAGE_HOME_RADIUS);
            }
            this.setPersistenceRequired();
        }
    }
}
