// Stand-in for Minecraft's AbstractHorse (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Horses, donkeys, mules and camels: rideable (a saddled horse is steered by a player rider, a mob
 * rider steers it through its navigation, a player on a bare horse just sits), tamable, with
 * health, speed and jump rolled at spawn and averaged for foals. Tamed horses in love (golden
 * carrot) breed with a tamed horse in love.
 */
public abstract class AbstractHorse extends Animal {
    private boolean tamed;

    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        // Minecraft also gives horses a step height of one block, which these three values leave
        // out.
        return Mob.createMobAttributes().add(Attributes.JUMP_STRENGTH, 0.7).add(Attributes.MAX_HEALTH, 53.0).add(Attributes.MOVEMENT_SPEED, 0.225);
    }

    @Override
    protected void registerGoals() {
        // Only floats, wanders and looks around, while Minecraft's horses also panic, breed,
        // follow a parent and throw off riders before they are tamed.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    public boolean isTamed() { return tamed; }
    public void setTamed(boolean tamed) { this.tamed = tamed; }
    public boolean isSaddled() { return !getItemBySlot(EquipmentSlot.SADDLE).isEmpty(); }

    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.GOLDEN_CARROT); }

    @Override
    public boolean canMate(AgeableMob other) {
        // Minecraft further needs both horses to be adults at full health, with neither riding nor
        // ridden.
        return other instanceof AbstractHorse horse && other != this && horse.isTamed() && tamed
                && isInLove() && horse.isInLove() && other.isAlive();
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Untamed horses refuse their food here, while in Minecraft feeding them raises their
        // temper toward taming.
        if (!tamed && isFood(player.getItemInHand(hand))) return InteractionResult.PASS;
        if (!isBaby() && !isVehicle() && player.getItemInHand(hand).isEmpty()) {
            return player.startRiding(this) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return isSaddled() && getFirstPassenger() instanceof Player player ? player : super.getControllingPassenger();
    }

    /** Health 15-30, speed 0.1125-0.3375 and jump 0.4-1.0, each from a few random rolls. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(randomMaxHealth());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(randomSpeed());
        getAttribute(Attributes.JUMP_STRENGTH).setBaseValue(randomJump());
        setHealth(getMaxHealth());
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    protected double randomMaxHealth() { return 15.0 + random.nextInt(8) + random.nextInt(9); }
    protected double randomSpeed() { return (0.45 + random.nextDouble() * 0.3 + random.nextDouble() * 0.3 + random.nextDouble() * 0.3) * 0.25; }
    protected double randomJump() { return 0.4 + random.nextDouble() * 0.2 + random.nextDouble() * 0.2 + random.nextDouble() * 0.2; }

    /** The foal's health, speed and jump: the mean of both parents and a fresh roll. */
    protected void setOffspringAttributes(AgeableMob partner, AbstractHorse child) {
        blend(Attributes.MAX_HEALTH, partner, child, randomMaxHealth());
        blend(Attributes.MOVEMENT_SPEED, partner, child, randomSpeed());
        blend(Attributes.JUMP_STRENGTH, partner, child, randomJump());
        child.setHealth(child.getMaxHealth());
    }

    private void blend(Attribute attribute, AgeableMob partner, AbstractHorse child, double roll) {
        if (child.getAttribute(attribute) == null || getAttribute(attribute) == null) return;
        double other = partner.getAttribute(attribute) != null ? partner.getAttributeBaseValue(attribute) : roll;
        // A flat mean of three values; Minecraft instead spreads the foal around the parents' mean
        // by a random share of their gap, kept within the attribute's range.
        child.getAttribute(attribute).setBaseValue((getAttributeBaseValue(attribute) + other + roll) / 3.0);
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) { return getPassengers().isEmpty() && !isBaby(); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tamed);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tamed = input.getBooleanOr("Tame", false);
    }
}
