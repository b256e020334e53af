// Stand-in for Minecraft's ItemEntity (none is served); written from the mod's calls.
package net.minecraft.world.entity.item;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A dropped stack: it falls to the ground and is gone after 5 minutes. */
public class ItemEntity extends Entity {
    public static final int LIFETIME = 6000;
    private ItemStack stack = ItemStack.EMPTY;
    private int age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        this.stack = stack;
        snapTo(x, y, z, random.nextFloat() * 360.0F, 0.0F);
        setDeltaMovement(random.nextDouble() * 0.2 - 0.1, 0.2, random.nextDouble() * 0.2 - 0.1);
    }

    public ItemStack getItem() { return stack; }
    public int getAge() { return age; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public void tick() {
        super.tick();
        // Minecraft also merges nearby stacks, holds a pickup delay and never ages out an item
        // whose age is -32768; this only counts up to the lifetime.
        if (stack.isEmpty() || ++age >= LIFETIME) { discard(); return; }
        applyMotion(0.04, 0.5, 0.98);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (!stack.isEmpty()) output.store("Item", ItemStack.CODEC, stack);
        output.putInt("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        stack = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        age = input.getIntOr("Age", 0);
    }
}
