// Stand-in for Minecraft's DamageSources (none is served); written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory for the damage sources the stand-in uses; reached through Entity#damageSources(). */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource("mob", attacker, attacker); }

    public DamageSource playerAttack(Player attacker) { return new DamageSource("player", attacker, attacker); }

    public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource("arrow", arrow, owner); }

    public DamageSource generic() { return new DamageSource("generic", null, null); }

    public DamageSource genericKill() { return new DamageSource("genericKill", null, null, true); }

    /** A source naming its attacker: a player attack for players, else a mob attack; generic without one. */
    public DamageSource attackBy(Entity attacker) {
        if (attacker instanceof Player player) return playerAttack(player);
        if (attacker instanceof LivingEntity living) return mobAttack(living);
        return attacker == null ? generic() : new DamageSource("generic", attacker, attacker);
    }
}
