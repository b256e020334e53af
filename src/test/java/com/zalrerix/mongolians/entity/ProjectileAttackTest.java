/*
 * Fires one arrow from an archer at the test player through ProjectileAttack.shoot. It checks that
 * exactly one arrow appears and that the archer owns it. Within 20 ticks the arrow must be removed
 * and the player must have lost health.
 */
package com.zalrerix.mongolians.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.zalrerix.mongolians.TestServer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectileAttackTest {
    @Test
    void archerArrowReachesAndHurtsTarget(@TempDir Path world) {
        try (TestServer s = TestServer.fabric(world)) {
            s.run("difficulty hard");
            MongolArcherEntity archer = MongolEntityTypes.archer().create(s.level(), EntitySpawnReason.EVENT);
            // The archer is snapped to a fixed spot with yaw 90 and level pitch, so the shot
            // starts from a known place.
            archer.snapTo(8.5, 65, 0.5, 90.0F, 0.0F);
            float health = s.player.getHealth();
            ProjectileAttack.shoot(archer, s.player, 1.0F);
            List<AbstractArrow> arrows = s.near(AbstractArrow.class, 20);
            assertEquals(1, arrows.size());
            assertSame(archer, arrows.get(0).getOwner());
            s.tick(20);
            // The message prints the arrow itself, so a failure shows where the arrow ended up.
            assertTrue(arrows.get(0).isRemoved() && s.player.getHealth() < health, "arrow at " + arrows.get(0));
        }
    }
}
