/*
 * Checks that lookup by id and by upper-cased name round-trips every variant and that bad input
 * falls back to JOCHI. It also checks that forVillage is stable, reaches every variant and rejects
 * null.
 */
package com.zalrerix.mongolians.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.EnumSet;
import java.util.Set;
import org.junit.jupiter.api.Test;

class MongolPrinceVariantTest {
    @Test
    void lookupsFallBackToJochi() {
        for (MongolPrinceVariant v : MongolPrinceVariant.values()) {
            assertSame(v, MongolPrinceVariant.byId(v.id()));
            // Upper-casing the name must still find the variant, so name lookup ignores case.
            assertSame(v, MongolPrinceVariant.byName(v.serializedName().toUpperCase()));
        }
        assertSame(MongolPrinceVariant.JOCHI, MongolPrinceVariant.byId(4));
        // Ids 4 and -1, a null name and an unknown name all fall back to JOCHI rather than
        // throwing.
        assertSame(MongolPrinceVariant.JOCHI, MongolPrinceVariant.byId(-1));
        assertSame(MongolPrinceVariant.JOCHI, MongolPrinceVariant.byName(null));
        assertSame(MongolPrinceVariant.JOCHI, MongolPrinceVariant.byName("kublai"));
    }

    @Test
    void forVillageIsStableAndCoversEveryVariant() {
        Set<MongolPrinceVariant> seen = EnumSet.noneOf(MongolPrinceVariant.class);
        for (int x = -40; x < 40; x++) {
            // Ids take the form "overworld:<x*97>,65,<x>". For example, x = 2 gives
            // "overworld:194,65,2".
            String id = "overworld:" + x * 97 + ",65," + x;
            // A distinct but equal String must give the same variant, so the choice depends on the
            // content alone.
            assertSame(MongolPrinceVariant.forVillage(id), MongolPrinceVariant.forVillage(new String(id)));
            seen.add(MongolPrinceVariant.forVillage(id));
        }
        assertEquals(EnumSet.allOf(MongolPrinceVariant.class), seen);
        assertThrows(NullPointerException.class, () -> MongolPrinceVariant.forVillage(null));
    }
}
