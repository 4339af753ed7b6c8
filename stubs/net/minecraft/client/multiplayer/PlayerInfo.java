// Stand-in for Minecraft's player list entry: a profile and a skin.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile m_105312_() {
        return profile;
    }

    /** getSkinLocation */
    public ResourceLocation m_105337_() {
        return new ResourceLocation("minecraft", "skins/" + profile.getName().toLowerCase());
    }

    /** Stand-in for authlib's GameProfile: a name and a UUID. */
    public record GameProfile(UUID id, String name) {
        public String getName() {
            return name;
        }
    }
}
