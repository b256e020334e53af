// Stand-in for Minecraft's Player (none is served); written from the mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/**
 * A player body: named by its profile, hands from the living entity's equipment. Creative and
 * spectator players (game mode kept by ServerPlayer) are not hurt by ordinary damage nor taken as
 * enemies. A dead player is not removed: 20 ticks after death it respawns at its respawn point.
 */
public class Player extends Avatar {
    private final GameProfile gameProfile;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.id();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }

    public boolean isCreative() { return false; }

    @Override
    public boolean isSpectator() { return false; }

    @Override
    public boolean canBeSeenAsEnemy() { return !isCreative() && !isSpectator() && super.canBeSeenAsEnemy(); }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if ((isCreative() || isSpectator()) && !source.bypassesInvulnerability()) return false;
        return super.hurtServer(level, source, amount);
    }

    /** Where it comes back after death: the level's spawn. */
    protected BlockPos respawnPoint() { return level().getSharedSpawnPos(); }

    @Override
    protected void tickDeath() {
        if (++deathTime < 20) return;
        BlockPos spawn = respawnPoint();
        deathTime = 0;
        dead = false;
        setHealth(getMaxHealth());
        setDeltaMovement(0, 0, 0);
        snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        System.out.println("[Server] " + getName().getString() + " respawned at " + spawn.getX() + " " + spawn.getY() + " " + spawn.getZ());
    }
}
