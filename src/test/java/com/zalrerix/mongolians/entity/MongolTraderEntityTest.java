/*
 * Checks that the trader command fails from the console. From a player it announces a caravan, and
 * one trader appears 20.5 to 39.5 blocks away horizontally with a fixed offer list. One camel and
 * two goats are leashed to the trader, and killing the trader removes all three animals.
 */
package com.zalrerix.mongolians.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.goat.Goat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongolTraderEntityTest {
    @Test
    void traderCommandBringsCaravanThatGoesWithTrader(@TempDir Path world) {
        try (TestServer s = TestServer.fabric(world)) {
            assertEquals(0, s.run("mongolians trader"));
            assertTrue(s.output().contains("This command requires a player"));
            assertEquals(1, s.runAsPlayer("mongolians trader"));
            assertTrue(s.output().contains("[Chat -> Steve] A Mongol trader caravan has arrived nearby."));
            List<MongolTraderEntity> traders = s.near(MongolTraderEntity.class, 64);
            assertEquals(1, traders.size());
            MongolTraderEntity trader = traders.get(0);
            // Only horizontal distance is checked, so terrain height does not affect the range.
            double dx = trader.getX() - s.player.getX(), dz = trader.getZ() - s.player.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            assertTrue(distance >= 20.5 && distance <= 39.5, "distance " + distance);
            // Offers are in a fixed order: five goods bought with emeralds, then leather and wheat
            // sold for emeralds. Each entry reads "<cost item> -> <result name>".
            assertEquals(List.of("minecraft:emerald -> Airag", "minecraft:emerald -> Aaruul", "minecraft:emerald -> Felt",
                    "minecraft:emerald -> Steppe Saddle", "minecraft:emerald -> Composite Bow",
                    "minecraft:leather -> Emerald", "minecraft:wheat -> Emerald"),
                    trader.getOffers().stream().map(o -> o.getCostA().getItem() + " -> " + o.getResult().getHoverName().getString()).toList());
            // The animals are searched within 80 blocks, wider than the trader's search.
            List<Mob> caravan = new java.util.ArrayList<>(s.near(Camel.class, 80));
            assertEquals(1, caravan.size());
            caravan.addAll(s.near(Goat.class, 80));
            assertEquals(3, caravan.size());
            // Every animal's leash holder must be this trader.
            caravan.forEach(animal -> assertEquals(trader, animal.getLeashHolder()));

            s.run("kill " + trader.getUUID());
            // Checked right after the kill, with no tick in between, so the animals must be
            // removed during the kill itself.
            caravan.forEach(animal -> assertTrue(animal.isRemoved(), animal + " left behind"));
        }
    }
}
