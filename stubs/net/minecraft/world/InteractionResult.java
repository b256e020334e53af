// Stand-in for Minecraft's InteractionResult (none is served); written from the mod's calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS(true), SUCCESS_SERVER(true), CONSUME(true), FAIL(false), PASS(false), TRY_WITH_EMPTY_HAND(false);

    private final boolean consumes;

    InteractionResult(boolean consumes) { this.consumes = consumes; }

    public boolean consumesAction() { return consumes; }
}
