// Stand-in for NeoForge's ModConfigSpec (none is served); written from the mod's calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

/**
 * A TOML config described by its keys, sections, comments, defaults and ranges. load(file) reads the file,
 * corrects what the spec does not accept (missing key or wrong type: default; out of range: nearest bound)
 * and writes the whole file back when it was absent or needed a correction.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = sectionComments;
        this.values.forEach(value -> value.spec = this);
    }

    public boolean isLoaded() { return loaded; }

    /** Stand-in for the loader's config tracker: returns the corrections made ("created" for a new file). */
    public synchronized List<String> load(Path file) {
        CommentedConfig read = null;
        List<String> fixes = new ArrayList<>();
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                read = new TomlParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                fixes.add("unreadable (" + e.getMessage() + ")");
            }
        }
        if (read == null && fixes.isEmpty()) fixes.add("created");
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        Set<String> known = new HashSet<>();
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            Object fixed = value.accept(raw);
            if (read != null && !fixed.equals(raw)) fixes.add(String.join(".", value.path) + ": " + (raw == null ? "missing" : raw) + " -> " + fixed);
            out.set(value.path, fixed);
            out.setComment(value.path, value.comment);
            known.add(String.join(".", value.path));
        }
        sectionComments.forEach((path, comment) -> out.setComment(path, comment));
        if (read != null) unknownKeys(read, "", known, fixes);
        loaded = true;
        if (!fixes.isEmpty()) {
            try {
                if (file.getParent() != null) Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(out, writer);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write config " + file, e);
            }
        }
        return fixes;
    }

    private static void unknownKeys(UnmodifiableConfig config, String prefix, Set<String> known, List<String> fixes) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            String key = prefix + entry.getKey();
            if (entry.getRawValue() instanceof UnmodifiableConfig sub) unknownKeys(sub, key + ".", known, fixes);
            else if (!known.contains(key)) fixes.add(key + ": removed (unknown key)");
        }
    }

    /**
     * Defines only boolean, int and double entries, unlike NeoForge's Builder, which also defines
     * longs, strings, enums and lists and takes translation keys.
     */
    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            String text = takeComment();
            if (text != null) sectionComments.put(List.copyOf(path), text);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without a matching push()");
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), takeComment(), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(key(name), rangeComment(min, max), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(name), rangeComment(min, max), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Missing pop() for section " + String.join(".", path));
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> key(String name) {
            List<String> key = new ArrayList<>(path);
            key.add(name);
            for (ConfigValue<?> value : values) {
                if (value.path.equals(key)) throw new IllegalArgumentException("Config key defined twice: " + String.join(".", key));
            }
            return List.copyOf(key);
        }

        private String rangeComment(Object min, Object max) {
            String text = takeComment();
            return (text == null ? "" : text + "\n") + "Range: " + min + " ~ " + max;
        }

        private String takeComment() {
            String text = comment;
            comment = null;
            return text;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** A value read from the loaded file; get() before the config has loaded throws IllegalStateException. */
    public static class ConfigValue<T> implements Supplier<T> {
        /**
         * Values here can only be read: NeoForge's ConfigValue also has set(), save() and
         * getDefault(), which this stub leaves out.
         */
        final List<String> path;
        final String comment;
        final T defaultValue;
        ModConfigSpec spec;
        private volatile T value;

        ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot read config value " + String.join(".", path) + " before its config is loaded");
            }
            return value;
        }

        /** The value the spec accepts for what the file holds. */
        @SuppressWarnings("unchecked")
        T correct(Object raw) { return defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue; }

        T accept(Object raw) {
            value = correct(raw);
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) { super(path, comment, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return defaultValue;
            return (int) Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, String comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double correct(Object raw) {
            if (!(raw instanceof Number number) || Double.isNaN(number.doubleValue())) return defaultValue;
            return Math.max(min, Math.min(max, number.doubleValue()));
        }
    }
}
