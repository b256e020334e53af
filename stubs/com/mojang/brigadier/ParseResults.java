// Stand-in for Brigadier's ParseResults (none is served); written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;

/** The outcome of parsing one line: the matched nodes and arguments, or the deepest error found. */
public class ParseResults<S> {
    private final String input;
    private final S source;
    final List<CommandNode<S>> nodes;
    final Map<String, Object> arguments;
    final CommandSyntaxException error;

    ParseResults(String input, S source, List<CommandNode<S>> nodes, Map<String, Object> arguments, CommandSyntaxException error) {
        this.input = input;
        this.source = source;
        this.nodes = nodes;
        this.arguments = arguments;
        this.error = error;
    }

    public String getInput() { return input; }
    public S getSource() { return source; }
    /** The command of the last matched node, or null when the line is incomplete or wrong. */
    public Command<S> getCommand() { return nodes == null || nodes.isEmpty() ? null : nodes.get(nodes.size() - 1).getCommand(); }
}
