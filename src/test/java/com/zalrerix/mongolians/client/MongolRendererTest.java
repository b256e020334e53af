/*
 * Builds a peaceful Mongol village and paints one civilian's hands with a poppy. It then occupies
 * a second village, and after 20 ticks checks the captured output for the prince's variant texture
 * and the painted and unpainted civilian textures, each tied to an entity's UUID.
 */
package com.zalrerix.mongolians.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalrerix.mongolians.TestServer;
import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MongolRendererTest {
    private static final String TEXTURES = " -> mongolians:textures/entity/";

    @Test
    void framePicksPrinceVariantAndPaintedHandsTextures(@TempDir Path world) {
        try (TestServer s = TestServer.fabric(world)) {
            s.run("place structure minecraft:village_desert 0 64 30");
            // The peaceful command must succeed on the desert village just placed at z 30.
            assertEquals(1, s.runAsPlayer("mongolians peaceful"));
            List<MongolCivilianEntity> civilians = s.near(MongolCivilianEntity.class, 64);
            // Interacting with the first civilian while holding a poppy selects its red-hands
            // texture. The second civilian is left untouched as the unpainted case, so at least
            // two civilians must be near.
            s.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY));
            civilians.get(0).mobInteract(s.player, InteractionHand.MAIN_HAND);
            s.run("place structure minecraft:village_plains 200 64 0");
            // Moves the player next to the plains village so that occupy acts there and not on the
            // desert village.
            s.run("tp Steve 200 65 0");
            assertEquals(1, s.runAsPlayer("mongolians occupy"));
            MongolPrinceEntity prince = s.near(MongolPrinceEntity.class, 64).get(0);
            // The variant is derived from the occupied village's identity, so this village must
            // always give CHAGATAI.
            assertEquals(MongolPrinceVariant.CHAGATAI, prince.getVariant());
            // Twenty ticks give the server time to print the texture lines.
            s.tick(20);
            String out = s.output();
            assertTrue(out.contains(prince.getUUID() + TEXTURES + "mongol_prince_chagatai.png"), "prince");
            assertTrue(out.contains(civilians.get(0).getUUID() + TEXTURES + "mongol_civilian_hands_red.png"), "painted");
            assertTrue(out.contains(civilians.get(1).getUUID() + TEXTURES + "mongol_civilian.png"), "unpainted");
        }
    }
}
