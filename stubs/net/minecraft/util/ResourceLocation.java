// Stand-in for Minecraft 1.12's resource location, compile-level only (CustomGuiChat).
package net.minecraft.util;

public class ResourceLocation {
    public ResourceLocation(String domain, String path) {
    }
}
