/*
 * Defines a wandering trader with a fixed set of named goods and a despawn delay of 48,000 ticks.
 * It tracks the UUIDs of its caravan companions. When it dies, is destroyed, reaches the end of
 * its despawn delay while not trading, or is dismissed, it discards every companion that is loaded
 * in the server level, and does so at most once. Companion UUIDs are saved as one comma-joined
 * string and parsed back on load.
 */
package com.zalrerix.mongolians.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class MongolTraderEntity extends WanderingTrader {
    private static final String TAG_COMPANIONS = "MongoliansCaravanCompanions";

    /**
     * A LinkedHashSet keeps insertion order and ignores a companion added twice. Only UUIDs are
     * stored, so companions must be looked up again when cleaning up.
     */
    private final Set<UUID> companions = new LinkedHashSet<>();
    /**
     * Guard that makes cleanupCaravan run only once. It is not saved, so it starts as false after
     * a reload.
     */
    private boolean caravanCleaned;

    public MongolTraderEntity(EntityType<? extends MongolTraderEntity> entityType, Level level) {
        super(entityType, level);
        this.setCustomName(Component.translatable("entity.mongolians.mongol_trader"));
        // At 20 ticks per second, 48,000 ticks is 40 minutes.
        this.setDespawnDelay(48_000);
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public void addCaravanCompanion(Entity entity) {
        this.companions.add(entity.getUUID());
    }

    /**
     * discard also reaches remove, which calls cleanupCaravan again. By then the guard is set, so
     * that second call returns at once.
     */
    public void dismissCaravan() {
        this.cleanupCaravan();
        this.discard();
    }

    protected void updateTrades(ServerLevel level) {
        // The offers are cleared first, so repeated calls replace the list instead of adding to
        // it. The first five offers sell named goods for emeralds; the last two buy 12 leather or
        // 18 wheat for one emerald each.
        this.getOffers().clear();
        sell(Items.EMERALD, 3, named(Items.MILK_BUCKET, 1, "trade.mongolians.airag"), 8);
        sell(Items.EMERALD, 1, named(Items.COOKIE, 6, "trade.mongolians.aaruul"), 12);
        sell(Items.EMERALD, 2, named(Items.CARPET.white(), 4, "trade.mongolians.felt"), 12);
        sell(Items.EMERALD, 6, named(Items.SADDLE, 1, "trade.mongolians.steppe_saddle"), 3);
        sell(Items.EMERALD, 5, named(Items.BOW, 1, "trade.mongolians.composite_bow"), 4);
        sell(Items.LEATHER, 12, new ItemStack(Items.EMERALD), 12);
        sell(Items.WHEAT, 18, new ItemStack(Items.EMERALD), 12);
    }

    private void sell(Item cost, int count, ItemStack result, int maxUses) {
        // Each offer gives 2 villager XP and uses a price multiplier of 0.05.
        this.getOffers().add(new MerchantOffer(new ItemCost(cost, count), result, maxUses, 2, 0.05F));
    }

    /**
     * The item itself stays a plain vanilla item; only its displayed name comes from the
     * translation key.
     */
    private static ItemStack named(Item item, int count, String key) {
        ItemStack stack = new ItemStack(item, count);
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable(key));
        return stack;
    }

    @Override
    public void aiStep() {
        // This runs before super.aiStep so that companions are cleared while the despawn delay is
        // at 1 or below, before the inherited countdown removes the trader. It is skipped while a
        // player is trading.
        if (!this.level().isClientSide() && this.getDespawnDelay() <= 1 && !this.isTrading()) {
            this.cleanupCaravan();
        }
        super.aiStep();
    }

    @Override
    public void die(DamageSource damageSource) {
        if (!this.level().isClientSide()) {
            this.cleanupCaravan();
        }
        super.die(damageSource);
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // shouldDestroy is false when the entity is merely unloaded, so unloading a chunk keeps
        // the companion list for the next load.
        if (reason.shouldDestroy() && !this.level().isClientSide()) {
            this.cleanupCaravan();
        }
        super.remove(reason);
    }

    private void cleanupCaravan() {
        // On the client the method returns without setting the guard, leaving cleanup to the
        // server.
        if (this.caravanCleaned || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        this.caravanCleaned = true;
        for (UUID id : this.companions) {
            // Only companions that are currently loaded are found and discarded; the rest are
            // skipped, and the list is cleared anyway.
            Entity entity = serverLevel.getEntity(id);
            if (entity != null) {
                entity.discard();
            }
        }
        this.companions.clear();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString(TAG_COMPANIONS, encodeCompanions());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.companions.clear();
        input.getString(TAG_COMPANIONS).ifPresent(this::decodeCompanions);
    }

    private String encodeCompanions() {
        // Two UUIDs a and b become "a,b", and an empty set becomes "".
        return this.companions.stream().map(UUID::toString).reduce((a, b) -> a + "," + b).orElse("");
    }

    private void decodeCompanions(String value) {
        // Splitting "" yields one blank part, which is skipped. Parts that are not valid UUIDs are
        // dropped silently rather than failing the load.
        for (String part : value.split(",")) {
            if (part.isBlank()) {
                continue;
            }
            try {
                this.companions.add(UUID.fromString(part));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }
}
