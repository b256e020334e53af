// Stand-in for Minecraft's AgeableMob (none is served); written from the mod's calls.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A mob that grows up and breeds. A negative age is a baby growing toward 0; after breeding the
 * age is a positive cooldown. A mob in love (fed by a player) looks for a partner in love within
 * 8 blocks, walks to it, and within 3 blocks the pair has a baby from getBreedOffspring.
 */
public abstract class AgeableMob extends PathfinderMob {
    private static final EntityDataAccessor<Boolean> DATA_BABY = SynchedEntityData.defineId(AgeableMob.class, EntityDataSerializers.BOOLEAN);
    public static final int BABY_START_AGE = -24000;
    public static final int BREEDING_COOLDOWN = 6000;
    private static final int LOVE_TICKS = 600;
    protected int age;
    private int inLove;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY, false);
    }

    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner);

    public int getAge() { return age; }

    public void setAge(int age) {
        this.age = age;
        entityData.set(DATA_BABY, age < 0);
    }

    @Override public boolean isBaby() { return entityData.get(DATA_BABY); }
    public void setBaby(boolean baby) { setAge(baby ? BABY_START_AGE : 0); }

    public boolean canBreed() { return !isBaby() && age == 0; }
    public boolean isInLove() { return inLove > 0; }
    public void setInLove(boolean love) { inLove = love ? LOVE_TICKS : 0; }

    /** Whether the other may be this one's partner; by default one of the same class. */
    public boolean canMate(AgeableMob other) {
        return other != this && other.getClass() == getClass() && isInLove() && other.isInLove() && other.isAlive();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (isRemoved() || level().isClientSide()) return;
        if (age < 0) setAge(age + 1);
        else if (age > 0) age--;
        if (inLove > 0 && --inLove > 0 && level() instanceof ServerLevel serverLevel) seekPartner(serverLevel);
    }

    private void seekPartner(ServerLevel level) {
        List<AgeableMob> partners = level.getEntitiesOfClass(AgeableMob.class, getBoundingBox().inflate(8.0), this::canMate);
        AgeableMob partner = partners.stream().min((a, b) -> Double.compare(distanceToSqr(a), distanceToSqr(b))).orElse(null);
        if (partner == null) return;
        if (distanceToSqr(partner) < 9.0) spawnChildFromBreeding(level, partner);
        else if (tickCount % 10 == 0) getNavigation().moveTo(partner, 1.0);
    }

    /** Both parents get the breeding cooldown and lose their love; the baby is added beside this parent. */
    public void spawnChildFromBreeding(ServerLevel level, AgeableMob partner) {
        AgeableMob child = getBreedOffspring(level, partner);
        setAge(BREEDING_COOLDOWN);
        partner.setAge(BREEDING_COOLDOWN);
        setInLove(false);
        partner.setInLove(false);
        if (child == null) return;
        child.setBaby(true);
        child.snapTo(getX(), getY(), getZ(), 0.0F, 0.0F);
        level.addFreshEntity(child);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("Age", age);
        output.putInt("InLove", inLove);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAge(input.getIntOr("Age", 0));
        inLove = input.getIntOr("InLove", 0);
    }
}
