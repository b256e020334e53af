// Stand-in for Minecraft's SavedData (none is served); written from the mod's calls.
package net.minecraft.world.level.saveddata;

/** Data kept in the world folder's data/ files; only dirty data is written on save. */
public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
