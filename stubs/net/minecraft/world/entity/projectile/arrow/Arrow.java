// Stand-in for Minecraft's Arrow (none is served); written from the mod's calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The plain arrow. */
public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    public Arrow(Level level, double x, double y, double z, ItemStack pickupItem, ItemStack firedFromWeapon) {
        super(EntityType.ARROW, x, y, z, level, pickupItem, firedFromWeapon);
    }

    public Arrow(Level level, LivingEntity owner, ItemStack pickupItem, ItemStack firedFromWeapon) {
        super(EntityType.ARROW, owner, level, pickupItem, firedFromWeapon);
    }

    /**
     * Empty here, unlike Minecraft's Arrow, which also defines its effect-colour data after its
     * parent's.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
}
