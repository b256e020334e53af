// Stand-in for Minecraft's WanderingTrader (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.wanderingtrader;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A travelling merchant. It walks toward its wander target while more than 2 blocks away, and
 * leaves the world when its despawn delay runs out; the delay does not run while it trades.
 */
public class WanderingTrader extends AbstractVillager {
    private int despawnDelay;
    private BlockPos wanderTarget;

    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(4, new WanderToTargetGoal(0.35));
        // Unlike the game's trader, this stub drinks no invisibility potion or milk and flees from
        // no mobs.
        goalSelector.addGoal(8, new RandomStrollGoal(this, 0.35));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    public int getDespawnDelay() { return despawnDelay; }
    public void setDespawnDelay(int delay) { despawnDelay = delay; }
    public void setWanderTarget(BlockPos target) { wanderTarget = target == null ? null : target.immutable(); }

    /** A plain trader sells leads and wheat for emeralds. */
    @Override
    protected void updateTrades(ServerLevel level) {
        // The game picks a random set of offers from its trader tables; this stub always adds
        // these same two.
        getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(Items.LEAD), 4, 1, 0.05F));
        getOffers().add(new MerchantOffer(new ItemCost(Items.EMERALD), new ItemStack(Items.WHEAT, 8), 8, 1, 0.05F));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        InteractionResult traded = trade(player, hand);
        return traded.consumesAction() ? traded : super.mobInteract(player, hand);
    }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    @Override
    public boolean canMate(AgeableMob other) { return false; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide() && !isRemoved() && despawnDelay > 0 && !isTrading() && --despawnDelay == 0) discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("DespawnDelay", despawnDelay);
        if (wanderTarget != null) output.store("wander_target", BlockPos.CODEC, wanderTarget);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        despawnDelay = input.getIntOr("DespawnDelay", 0);
        wanderTarget = input.read("wander_target", BlockPos.CODEC).orElse(null);
    }

    private final class WanderToTargetGoal extends Goal {
        private final double speed;

        WanderToTargetGoal(double speed) {
            this.speed = speed;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        private boolean far() {
            return wanderTarget != null && wanderTarget.distToCenterSqr(position()) > 4.0;
        }

        @Override
        public boolean canUse() { return far() && !isTrading(); }

        @Override
        public boolean canContinueToUse() { return canUse() && !getNavigation().isDone(); }

        @Override
        public void start() { getNavigation().moveTo(wanderTarget.getX() + 0.5, wanderTarget.getY(), wanderTarget.getZ() + 0.5, speed); }

        @Override
        public void tick() {
            // The game's goal moves again only once navigation is done, stepping at most ten
            // blocks toward a far target; this one re-paths to the target every 20 ticks of the
            // trader's life.
            if (tickCount % 20 == 0) start();
        }
    }
}
