// Stand-in for Minecraft's GUI drawing base: fills draw nothing, blits and text go to the frame's draw log.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

public abstract class GuiComponent {
    /** What the current frame drew, a line a draw; the host clears it before each frame. */
    public static final List<String> DRAW_LOG = new ArrayList<>();

    /** fill */
    public static void m_93172_(PoseStack pose, int x1, int y1, int x2, int y2, int color) {
    }

    /** blit */
    public static void m_93160_(PoseStack pose, int x, int y, int width, int height, float u, float v,
                                int uWidth, int vHeight, int textureWidth, int textureHeight) {
        DRAW_LOG.add("blit " + RenderSystem.shaderTexture() + " " + x + "," + y + " " + width + "x" + height);
    }
}
