// Stand-in for Minecraft's Attributes (none is served); written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only ten attributes are declared, as plain Attribute objects; the game declares many more, each
 * a Holder registered in its attribute registry.
 */
public final class Attributes {
    private static final Map<String, Attribute> BY_ID = new LinkedHashMap<>();
    public static final Attribute MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Attribute FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute ATTACK_KNOCKBACK = register("attack_knockback", 0.0, 0.0, 5.0);
    public static final Attribute ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Attribute ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute JUMP_STRENGTH = register("jump_strength", 0.42, 0.0, 32.0);
    public static final Attribute STEP_HEIGHT = register("step_height", 0.6, 0.0, 10.0);

    private Attributes() {}

    private static Attribute register(String id, double defaultValue, double min, double max) {
        Attribute attribute = new Attribute(id, defaultValue, min, max);
        BY_ID.put(id, attribute);
        return attribute;
    }

    /** The attribute with this id (with or without "minecraft:"), or null. */
    public static Attribute byId(String id) { return BY_ID.get(id.startsWith("minecraft:") ? id.substring(10) : id); }
}
