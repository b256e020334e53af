// Stand-in for Minecraft's Villager (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A villager with type, profession and level. Spawned without finalized data, its type follows
 * the ground it stands on (sand: desert, snow: snow, else plains). Bread given by a player makes an
 * adult willing to breed; two willing villagers near each other get a baby of either parent's type.
 */
public class Villager extends AbstractVillager {
    private VillagerData villagerData = new VillagerData(VillagerType.PLAINS, VillagerProfession.NONE, 1);
    private boolean villagerDataFinalized;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5).add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.5, 240));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    public VillagerData getVillagerData() { return villagerData; }

    public void setVillagerData(VillagerData data) {
        boolean professionChanged = data.profession() != villagerData.profession();
        villagerData = data;
        if (professionChanged && level() instanceof ServerLevel serverLevel) {
            getOffers().clear();
            updateTrades(serverLevel);
        }
    }

    public void setVillagerDataFinalized(boolean finalized) { villagerDataFinalized = finalized; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        if (!villagerDataFinalized && reason != EntitySpawnReason.BREEDING) {
            // The game takes this type from the biome at the villager's position; here only the
            // block below counts.
            villagerData = villagerData.withType(typeForGround(level, blockPosition().below()));
            villagerDataFinalized = true;
        }
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    private static VillagerType typeForGround(ServerLevel level, BlockPos ground) {
        BlockState state = level.getBlockState(ground);
        if (state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.SANDSTONE) || state.is(Blocks.CUT_SANDSTONE)
                || state.is(Blocks.SMOOTH_SANDSTONE) || state.is(Blocks.CHISELED_SANDSTONE)) return VillagerType.DESERT;
        if (state.is(Blocks.SNOW_BLOCK)) return VillagerType.SNOW;
        return VillagerType.PLAINS;
    }

    /** A farmer buys wheat and sells bread; other professions have no trades. */
    @Override
    protected void updateTrades(ServerLevel level) {
        // A real farmer draws more offers from per-level tables; this stub always adds these two,
        // whatever the level.
        if (villagerData.profession() != VillagerProfession.FARMER) return;
        getOffers().add(new MerchantOffer(new ItemCost(Items.WHEAT, 20), new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(Items.BREAD, 6), 16, 1, 0.05F));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Real villagers are not fed by hand; they breed from food they carry when a bed is free.
        if (stack.is(Items.BREAD) && canBreed() && !isInLove()) {
            setInLove(true);
            if (!player.isCreative()) stack.shrink(1);
            return InteractionResult.SUCCESS_SERVER;
        }
        InteractionResult traded = trade(player, hand);
        return traded.consumesAction() ? traded : super.mobInteract(player, hand);
    }

    @Override
    public boolean canMate(AgeableMob other) {
        return other instanceof Villager && other != this && isInLove() && other.isInLove() && other.isAlive() && !isSleeping();
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        Villager child = EntityType.VILLAGER.create(level, EntitySpawnReason.BREEDING);
        if (child != null) {
            // In the game half of babies get the biome's type; here it is always a parent's, at
            // even odds.
            VillagerType type = partner instanceof Villager other && random.nextBoolean() ? other.getVillagerData().type() : villagerData.type();
            child.setVillagerData(child.getVillagerData().withType(type));
            child.setVillagerDataFinalized(true);
        }
        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("VillagerType", villagerData.type().getName());
        output.putString("Profession", villagerData.profession().getName());
        output.putInt("VillagerLevel", villagerData.level());
        output.putBoolean("VillagerDataFinalized", villagerDataFinalized);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        villagerData = new VillagerData(VillagerType.byName(input.getStringOr("VillagerType", "plains")),
                VillagerProfession.byName(input.getStringOr("Profession", "none")), input.getIntOr("VillagerLevel", 1));
        villagerDataFinalized = input.getBooleanOr("VillagerDataFinalized", false);
    }
}
