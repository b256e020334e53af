// Stand-in for Minecraft's Camel (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A camel for two riders. Left alone it now and then sits down for a while; a sitting camel does
 * not walk, and stands up when its lead pulls, a rider mounts, or standUp() is called.
 */
public class Camel extends AbstractHorse {
    private boolean sitting;
    private int poseTicks;

    public Camel(EntityType<? extends Camel> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return createBaseHorseAttributes().add(Attributes.MAX_HEALTH, 32.0).add(Attributes.MOVEMENT_SPEED, 0.09).add(Attributes.JUMP_STRENGTH, 0.42);
    }

    public void sitDown() { if (!sitting) { sitting = true; poseTicks = 0; getNavigation().stop(); } }
    public void standUp() { if (sitting) { sitting = false; poseTicks = 0; } }

    @Override
    protected double randomMaxHealth() { return 32.0; }
    @Override
    protected double randomSpeed() { return 0.09; }
    @Override
    protected double randomJump() { return 0.42; }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.CACTUS); }

    @Override
    public boolean canMate(AgeableMob other) { return other instanceof Camel && super.canMate(other); }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return EntityType.CAMEL.create(level, EntitySpawnReason.BREEDING); }

    @Override
    protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < 2 && !isBaby(); }

    @Override
    public void aiStep() {
        poseTicks++;
        if (sitting) {
            boolean pulled = isLeashed() && distanceTo(getLeashHolder()) > 6.0;
            if (pulled || isVehicle() || poseTicks > 1200) standUp();
            else getNavigation().stop();
        } else if (!isLeashed() && !isVehicle() && poseTicks > 600 && random.nextInt(2400) == 0) {
            sitDown();
        }
        super.aiStep();
        if (sitting) getNavigation().stop();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Saves a Sitting flag, while Minecraft's Camel keeps its pose as a LastPoseTick game
        // time, negative while sitting, and saves that instead.
        output.putBoolean("Sitting", sitting);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        sitting = input.getBooleanOr("Sitting", false);
    }
}
