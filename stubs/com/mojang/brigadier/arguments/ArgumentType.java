// Stand-in for Brigadier's ArgumentType (none is served); written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value at the reader's cursor, or throws with the reason. */
public interface ArgumentType<T> {
    T parse(StringReader reader) throws CommandSyntaxException;
}
