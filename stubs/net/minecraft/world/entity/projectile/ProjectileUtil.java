// Stand-in for Minecraft's ProjectileUtil (none is served); written from the mod's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    /** The hand holding the item: the main hand if it does (or neither does), else the off hand. */
    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Item item) {
        return entity.getMainHandItem().is(item) || !entity.getOffhandItem().is(item) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** An arrow owned by the shooter, at its eyes, with base damage from the draw power and difficulty. */
    public static AbstractArrow getMobArrow(LivingEntity shooter, ItemStack projectile, float velocity, ItemStack weapon) {
        Arrow arrow = new Arrow(shooter.level(), shooter, projectile.isEmpty() ? ItemStack.EMPTY : projectile.copyWithCount(1), weapon);
        arrow.setBaseDamageFromMob(velocity);
        return arrow;
    }
}
