// Stand-in for Minecraft's render state: keeps only the shader texture, which the draw log records.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static ResourceLocation shaderTexture;

    /** enableBlend */
    public static void m_69478_() {
    }

    /** defaultBlendFunc */
    public static void m_69453_() {
    }

    /** setShaderTexture */
    public static void m_157456_(int unit, ResourceLocation texture) {
        shaderTexture = texture;
    }

    /** setShaderColor */
    public static void m_157429_(float red, float green, float blue, float alpha) {
    }

    public static ResourceLocation shaderTexture() {
        return shaderTexture;
    }
}
