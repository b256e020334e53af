// Stand-in for authlib's GameProfile (none is served); written from the mod's calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
