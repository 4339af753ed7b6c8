// Stand-in for Minecraft 1.12's GL state manager, compile-level only (CustomGuiChat).
package net.minecraft.client.renderer;

public class GlStateManager {
    /** enableBlend */
    public static void func_179147_l() {
    }

    /** color */
    public static void func_179131_c(float red, float green, float blue, float alpha) {
    }
}
