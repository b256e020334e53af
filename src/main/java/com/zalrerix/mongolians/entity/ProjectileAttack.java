package com.zalrerix.mongolians.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The bow shot shared by archers and Genghis.
 */
public final class ProjectileAttack {
    private ProjectileAttack() {
    }

    /**
     * Fires one arrow from the shooter's bow, in whichever hand holds it, at the target's body. The
     * aim is raised by a fifth of the horizontal distance to carry the arc, and the spread is 14
     * on Peaceful down to 2 on Hard. The velocity is the bow's draw and sets the arrow's damage.
     */
    public static void shoot(LivingEntity shooter, LivingEntity target, float velocity) {
        ItemStack bow = shooter.getItemInHand(ProjectileUtil.getWeaponHoldingHand(shooter, Items.BOW));
        AbstractArrow arrow = ProjectileUtil.getMobArrow(shooter, shooter.getProjectile(bow), velocity, bow);
        double dx = target.getX() - shooter.getX();
        double dy = target.getY(1.0 / 3.0) - arrow.getY();
        double dz = target.getZ() - shooter.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        arrow.shoot(dx, dy + horizontal * 0.2, dz, 1.6F, 14 - shooter.level().getDifficulty().getId() * 4);
        shooter.level().addFreshEntity(arrow);
    }
}
