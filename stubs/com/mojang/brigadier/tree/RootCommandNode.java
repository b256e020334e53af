// Stand-in for Brigadier's RootCommandNode (none is served); written from the mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }

    @Override public String getName() { return ""; }
    @Override public Object parse(StringReader reader) { return null; }
}
