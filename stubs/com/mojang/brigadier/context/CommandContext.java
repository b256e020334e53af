// Stand-in for Brigadier's CommandContext (none is served); written from the mod's calls.
package com.mojang.brigadier.context;

import java.util.Map;

/** What a command sees when it runs: its source, the line and the parsed arguments by name. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        Class<?> boxed = clazz == int.class ? Integer.class : clazz == float.class ? Float.class
                : clazz == double.class ? Double.class : clazz == boolean.class ? Boolean.class : clazz;
        if (!boxed.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        @SuppressWarnings("unchecked") V result = (V) value;
        return result;
    }
}
