// Stand-in for Minecraft's EntityModelSet (none is served); written from the mod's calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

/** The part trees of the vanilla model layers, baked into fresh ModelParts on request. */
public class EntityModelSet {
    private static final String HUMANOID = "head(hat) body right_arm left_arm right_leg left_leg";
    private final Map<ModelLayerLocation, String> roots = new LinkedHashMap<>();

    /**
     * Vanilla bakes every registered layer from its cube definitions; this stub knows only these
     * layers and builds each part from a name and its children alone.
     */
    public EntityModelSet() {
        roots.put(ModelLayers.PLAYER, "head(hat) body(jacket) right_arm(right_sleeve) left_arm(left_sleeve) right_leg(right_pants) left_leg(left_pants)");
        roots.put(ModelLayers.PLAYER_ARMOR.head(), HUMANOID);
        roots.put(ModelLayers.PLAYER_ARMOR.chest(), HUMANOID);
        roots.put(ModelLayers.PLAYER_ARMOR.legs(), HUMANOID);
        roots.put(ModelLayers.PLAYER_ARMOR.feet(), HUMANOID);
        roots.put(ModelLayers.IRON_GOLEM, "head body right_arm left_arm right_leg left_leg");
        roots.put(ModelLayers.HORSE, "body(tail) head_parts(head mane upper_mouth left_ear right_ear) right_hind_leg left_hind_leg right_front_leg left_front_leg");
    }

    public ModelPart bakeLayer(ModelLayerLocation location) {
        String tree = roots.get(location);
        if (tree == null) throw new IllegalArgumentException("No model for layer " + location);
        return new ModelPart(parts(tree, new int[1]));
    }

    /** Reads "name(child child) name" from pos[0] up to the closing parenthesis of the enclosing part. */
    private static Map<String, ModelPart> parts(String tree, int[] pos) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        while (pos[0] < tree.length() && tree.charAt(pos[0]) != ')') {
            if (tree.charAt(pos[0]) == ' ') {
                pos[0]++;
                continue;
            }
            int start = pos[0];
            while (pos[0] < tree.length() && "() ".indexOf(tree.charAt(pos[0])) < 0) pos[0]++;
            String name = tree.substring(start, pos[0]);
            Map<String, ModelPart> children = Map.of();
            if (pos[0] < tree.length() && tree.charAt(pos[0]) == '(') {
                pos[0]++;
                children = parts(tree, pos);
                pos[0]++;
            }
            parts.put(name, new ModelPart(children));
        }
        return parts;
    }
}
