// Stand-in for NeoForge's Dist (none is served); written from the mod's calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
