// Stand-in for Minecraft's DamageSource (none is served); written from the mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * What hurt an entity: a kind (msgId), the entity that delivered the blow (an arrow, or the
 * attacker itself) and the entity responsible (the attacker, or the arrow's owner).
 */
public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final boolean bypassesInvulnerability;

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity, boolean bypassesInvulnerability) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.bypassesInvulnerability = bypassesInvulnerability;
    }

    public DamageSource(String msgId, Entity directEntity, Entity causingEntity) {
        this(msgId, directEntity, causingEntity, false);
    }

    /** The responsible entity: the attacker, or the owner of a projectile. */
    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public boolean bypassesInvulnerability() { return bypassesInvulnerability; }

    /** Text for the death line, e.g. "shot by Genghis Khan". */
    public String describe() {
        Entity who = causingEntity != null ? causingEntity : directEntity;
        String how = msgId.equals("arrow") ? "shot" : msgId.equals("mob") || msgId.equals("player") ? "slain" : msgId.equals("genericKill") ? "killed" : msgId;
        return who == null ? how : how + " by " + who.getName().getString();
    }

    @Override
    public String toString() { return "DamageSource(" + describe() + ")"; }
}
