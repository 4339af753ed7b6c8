// Stand-in for Minecraft 1.12's chat screen, compile-level only (CustomGuiChat).
package net.minecraft.client.gui;

import java.io.IOException;

import net.minecraft.client.Minecraft;

public class GuiChat {
    protected Minecraft field_146297_k;
    public int field_146294_l;
    public int field_146295_m;

    /**
     * Drops defaultText; Minecraft 1.12's GuiChat uses it as the starting input.
     */
    public GuiChat(String defaultText) {
    }

    /** handleMouseInput */
    public void func_146274_d() throws IOException {
    }

    /** drawScreen */
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
    }

    /** drawScaledCustomSizeModalRect */
    public static void func_152125_a(int x, int y, float u, float v, int uWidth, int vHeight,
                                     int width, int height, float tileWidth, float tileHeight) {
    }
}
