// Stand-in for Minecraft's MutableComponent (none is served); written from the mod's calls.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class MutableComponent implements Component {
    private static final String[] LANG_FILES = {"assets/minecraft/lang/en_us.json", "assets/mongolians/lang/en_us.json"};
    private static Map<String, String> language;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    /** The literal text, or null for a translatable component. */
    public String getText() { return text; }
    /** The translation key, or null for a literal component. */
    public String getKey() { return key; }
    public Object[] getArgs() { return args.clone(); }
    @Override public List<Component> getSiblings() { return siblings; }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) { return append(Component.literal(literal)); }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args.clone());
        for (Component sibling : siblings) copy.siblings.add(sibling.copy());
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : format(translate(key), args));
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /**
     * This returns the plain text, whereas Minecraft's toString gives a debug form that names the
     * contents, siblings and style.
     */
    @Override public String toString() { return getString(); }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MutableComponent)) return false;
        MutableComponent that = (MutableComponent) other;
        return Objects.equals(text, that.text) && Objects.equals(key, that.key)
                && Arrays.equals(args, that.args) && siblings.equals(that.siblings);
    }

    @Override public int hashCode() { return Objects.hash(text, key, Arrays.hashCode(args), siblings); }

    /** The text for a key from the lang files, or the key itself when no file names it. */
    public static synchronized String translate(String key) {
        if (language == null) {
            Map<String, String> loaded = new HashMap<>();
            ClassLoader loader = MutableComponent.class.getClassLoader();
            for (String file : LANG_FILES) {
                try {
                    Enumeration<URL> urls = loader.getResources(file);
                    while (urls.hasMoreElements()) {
                        try (InputStream in = urls.nextElement().openStream()) {
                            JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                                    .entrySet().forEach(entry -> loaded.put(entry.getKey(), entry.getValue().getAsString()));
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    System.err.println("[Lang] could not read " + file + ": " + e.getMessage());
                }
            }
            language = loaded;
        }
        String text = language.get(key);
        if (text != null) return text;
        // Vanilla names without a vanilla lang file: "item.minecraft.iron_sword" reads "Iron Sword".
        if (key.matches("(item|entity|block)\\.minecraft\\.[a-z_]+")) {
            StringBuilder name = new StringBuilder();
            for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
                if (name.length() > 0) name.append(' ');
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return name.toString();
        }
        return key;
    }

    /** Fills %s (in order), %n$s (by position) and %% into a translated pattern. */
    static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (pattern.charAt(i + 1) == '%') {
                out.append('%');
                i++;
            } else if (j == i + 1 && pattern.charAt(j) == 's') {
                out.append(argText(args, next++));
                i = j;
            } else if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                out.append(argText(args, Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static String argText(Object[] args, int index) {
        if (index < 0 || index >= args.length) return "";
        Object arg = args[index];
        return arg instanceof Component ? ((Component) arg).getString() : String.valueOf(arg);
    }
}
