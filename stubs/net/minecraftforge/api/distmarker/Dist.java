// Stand-in for Forge's Dist (none is served); written from the mod's calls.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
