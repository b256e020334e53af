// Stand-in for Minecraft's Horse (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A horse with a coat variant and markings, rolled when it is made. Foals of two horses take each
 * from a parent (one time in nine a new roll); a horse and a donkey make a mule.
 */
public class Horse extends AbstractHorse {
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(Horse.class, EntityDataSerializers.INT);

    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
        // Minecraft rolls the coat in finalizeSpawn instead, where horses spawned as one group
        // share it.
        setVariantAndMarkings(Variant.byId(random.nextInt(Variant.values().length)), Markings.byId(random.nextInt(Markings.values().length)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, 0);
    }

    public Variant getVariant() { return Variant.byId(entityData.get(DATA_VARIANT) & 0xFF); }
    public Markings getMarkings() { return Markings.byId((entityData.get(DATA_VARIANT) >> 8) & 0xFF); }
    public void setVariant(Variant variant) { setVariantAndMarkings(variant, getMarkings()); }
    public void setVariantAndMarkings(Variant variant, Markings markings) { entityData.set(DATA_VARIANT, variant.getId() | markings.getId() << 8); }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Only two horses make a foal here; a horse with a donkey gets null, while Minecraft gives
        // a mule.
        AbstractHorse child = partner instanceof Horse ? EntityType.HORSE.create(level, EntitySpawnReason.BREEDING) : null;
        if (child != null) setOffspringAttributes(partner, child);
        return child;
    }

    @Override
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse child) {
        super.setOffspringAttributes(partner, child);
        if (child instanceof Horse foal && partner instanceof Horse other) {
            int roll = random.nextInt(9);
            Variant variant = roll < 4 ? getVariant() : roll < 8 ? other.getVariant() : Variant.byId(random.nextInt(Variant.values().length));
            roll = random.nextInt(5);
            Markings markings = roll < 2 ? getMarkings() : roll < 4 ? other.getMarkings() : Markings.byId(random.nextInt(Markings.values().length));
            foal.setVariantAndMarkings(variant, markings);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Variant", entityData.get(DATA_VARIANT));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(DATA_VARIANT, input.getIntOr("Variant", entityData.get(DATA_VARIANT)));
    }
}
