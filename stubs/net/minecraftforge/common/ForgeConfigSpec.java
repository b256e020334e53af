// Stand-in for Forge's ForgeConfigSpec (none is served); written from the mod's calls.
package net.minecraftforge.common;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Supplier;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The same TOML spec as NeoForge's ModConfigSpec, which this hands on to. */
public class ForgeConfigSpec {
    private final ModConfigSpec spec;

    private ForgeConfigSpec(ModConfigSpec spec) { this.spec = spec; }

    public boolean isLoaded() { return spec.isLoaded(); }

    /** Stand-in for the loader's config tracker: reads, corrects and (when needed) rewrites the file; returns the corrections. */
    public List<String> load(Path file) { return spec.load(file); }

    public static class Builder {
        private final ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        public Builder comment(String comment) { builder.comment(comment); return this; }
        public Builder push(String name) { builder.push(name); return this; }
        public Builder pop() { builder.pop(); return this; }
        public BooleanValue define(String name, boolean defaultValue) { return new BooleanValue(builder.define(name, defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return new IntValue(builder.defineInRange(name, defaultValue, min, max)); }
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) { return new DoubleValue(builder.defineInRange(name, defaultValue, min, max)); }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(builder.build()); }
    }

    /** get() before the config has loaded throws IllegalStateException. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final ModConfigSpec.ConfigValue<T> value;

        ConfigValue(ModConfigSpec.ConfigValue<T> value) { this.value = value; }

        @Override
        public T get() { return value.get(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(ModConfigSpec.BooleanValue value) { super(value); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(ModConfigSpec.IntValue value) { super(value); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(ModConfigSpec.DoubleValue value) { super(value); }
    }
}
