// Stand-in for Minecraft's AbstractVillager (none is served); written from the mod's calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A merchant. Its offers are filled by updateTrades the first time they are asked for. A player
 * using it trades: holding the price of an offer in stock pays it and the goods drop at the
 * player's feet; otherwise a trading session opens, which ends when the player goes more than 8
 * blocks away or after 10 seconds.
 */
public abstract class AbstractVillager extends AgeableMob {
    private static final int SESSION_TICKS = 200;
    private MerchantOffers offers;
    private Player tradingPlayer;
    private int sessionTicks;

    protected AbstractVillager(EntityType<? extends AbstractVillager> type, Level level) { super(type, level); }

    protected abstract void updateTrades(ServerLevel level);

    public MerchantOffers getOffers() {
        if (offers == null) {
            offers = new MerchantOffers();
            if (level() instanceof ServerLevel serverLevel) updateTrades(serverLevel);
        }
        return offers;
    }

    /** Opening a session for a new player prints the offers on the console, one line each. */
    public void setTradingPlayer(Player player) {
        if (player != null && player != tradingPlayer && level() instanceof ServerLevel) {
            for (MerchantOffer offer : getOffers()) {
                System.out.println("[Server] " + player.getName().getString() + " trades with " + getName().getString() + ": "
                        + stackText(offer.getCostA()) + " -> " + stackText(offer.getResult()) + " (" + offer.getUses() + "/" + offer.getMaxUses() + " used)");
            }
        }
        tradingPlayer = player;
        sessionTicks = 0;
    }

    private static String stackText(ItemStack stack) { return stack.getCount() + " " + stack.getHoverName().getString(); }
    public boolean isTrading() { return tradingPlayer != null; }

    /** Pays for the first offer in stock that the held stack covers, or opens a session. */
    protected InteractionResult trade(Player player, InteractionHand hand) {
        if (getOffers().isEmpty() || isBaby()) return InteractionResult.PASS;
        ItemStack payment = player.getItemInHand(hand);
        for (MerchantOffer offer : getOffers()) {
            if (offer.take(payment)) {
                if (level() instanceof ServerLevel serverLevel) player.spawnAtLocation(serverLevel, offer.assemble());
                setTradingPlayer(player);
                return InteractionResult.SUCCESS_SERVER;
            }
        }
        setTradingPlayer(player);
        return InteractionResult.SUCCESS_SERVER;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (tradingPlayer != null && (!tradingPlayer.isAlive() || distanceToSqr(tradingPlayer) > 64.0 || ++sessionTicks > SESSION_TICKS))
            setTradingPlayer(null);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (offers == null) return;
        ValueOutput.ValueOutputList list = output.childrenList("Offers");
        for (MerchantOffer offer : offers) {
            ValueOutput entry = list.addChild();
            entry.store("buy", ItemStack.CODEC, offer.getCostA());
            entry.store("sell", ItemStack.CODEC, offer.getResult());
            entry.putInt("uses", offer.getUses());
            entry.putInt("maxUses", offer.getMaxUses());
            entry.putInt("xp", offer.getXp());
            entry.putFloat("priceMultiplier", offer.getPriceMultiplier());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        java.util.List<ValueInput> saved = input.childrenListOrEmpty("Offers");
        if (saved.isEmpty()) return;
        offers = new MerchantOffers();
        for (ValueInput entry : saved) {
            ItemStack buy = entry.read("buy", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            ItemStack sell = entry.read("sell", ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (buy.isEmpty() || sell.isEmpty()) continue;
            MerchantOffer offer = new MerchantOffer(new ItemCost(buy.getItem(), buy.getCount()), sell,
                    entry.getIntOr("maxUses", 12), entry.getIntOr("xp", 1), entry.getFloatOr("priceMultiplier", 0.05F));
            for (int i = entry.getIntOr("uses", 0); i > 0; i--) offer.increaseUses();
            offers.add(offer);
        }
    }
}
