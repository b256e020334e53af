// Stand-in for Minecraft's Animal (none is served); written from the mod's calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An animal: fed its food by a player it falls in love (or a baby grows a tenth of the way up). */
public abstract class Animal extends AgeableMob {
    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!isFood(stack)) return super.mobInteract(player, hand);
        if (isBaby()) {
            setAge(Math.min(0, getAge() + (-BABY_START_AGE) / 10));
        } else if (canBreed() && !isInLove()) {
            setInLove(true);
        } else {
            return InteractionResult.PASS;
        }
        if (!player.isCreative()) stack.shrink(1);
        return InteractionResult.SUCCESS_SERVER;
    }
}
