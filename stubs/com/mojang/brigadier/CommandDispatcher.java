// Stand-in for Brigadier's CommandDispatcher (none is served); written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Holds the command tree; parses a line against it (literals before arguments, backtracking) and runs it. */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns whatever node sits under this name after addChild, which may be an earlier node.
        // Brigadier itself returns the node just built.
        @SuppressWarnings("unchecked") LiteralCommandNode<S> merged = (LiteralCommandNode<S>) root.getChild(node.getName());
        return merged;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        Command<S> command = parse.getCommand();
        if (command == null) {
            if (parse.error != null) throw parse.error;
            throw new CommandSyntaxException("Unknown or incomplete command", parse.getInput(), parse.getInput().length());
        }
        // Runs only the last matched node's command with one flat argument map. Brigadier also
        // follows redirects and forks, which this stub does not.
        return command.run(new CommandContext<>(parse.getSource(), parse.getInput(), parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        Walk<S> walk = new Walk<>(source);
        StringReader reader = new StringReader(input);
        if (walk(root, reader, walk)) {
            return new ParseResults<>(input, source, walk.nodes, walk.arguments, null);
        }
        CommandSyntaxException error = walk.error;
        if (error == null) error = new CommandSyntaxException("Unknown command", input, 0);
        return new ParseResults<>(input, source, walk.complete, walk.completeArgs, error);
    }

    private static final class Walk<S> {
        final S source;
        final List<CommandNode<S>> nodes = new ArrayList<>();
        final Map<String, Object> arguments = new LinkedHashMap<>();
        List<CommandNode<S>> complete;
        Map<String, Object> completeArgs;
        CommandSyntaxException error;

        Walk(S source) { this.source = source; }

        void fail(CommandSyntaxException e) {
            if (error == null || e.getCursor() >= error.getCursor()) error = e;
        }
    }

    /** True when the rest of the line parses from below this node and ends on a node with a command. */
    private boolean walk(CommandNode<S> node, StringReader reader, Walk<S> walk) {
        if (node != root) {
            if (!reader.canRead()) {
                if (node.getCommand() != null) return true;
                if (walk.complete == null) {
                    walk.complete = new ArrayList<>(walk.nodes);
                    walk.completeArgs = new LinkedHashMap<>(walk.arguments);
                }
                walk.fail(new CommandSyntaxException("Unknown or incomplete command", reader.getString(), reader.getCursor()));
                return false;
            }
            if (reader.peek() != ' ') {
                walk.fail(CommandSyntaxException.at(reader, "Expected whitespace to end one argument, but found trailing data"));
                return false;
            }
            reader.skip();
        }
        int start = reader.getCursor();
        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(walk.source)) continue;
            if (child instanceof LiteralCommandNode) {
                if (((LiteralCommandNode<S>) child).matches(reader)) {
                    candidates.clear();
                    candidates.add(child);
                    break;
                }
            } else {
                candidates.add(child);
            }
        }
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            try {
                Object value = child.parse(reader);
                if (value != null) walk.arguments.put(child.getName(), value);
            } catch (CommandSyntaxException e) {
                walk.fail(e);
                continue;
            }
            walk.nodes.add(child);
            if (walk(child, reader, walk)) return true;
            walk.nodes.remove(walk.nodes.size() - 1);
            walk.arguments.remove(child.getName());
        }
        reader.setCursor(start);
        if (candidates.isEmpty()) {
            walk.fail(new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command",
                    reader.getString(), start));
        }
        return false;
    }
}
