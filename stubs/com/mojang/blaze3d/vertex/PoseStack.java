// Stand-in for Minecraft's pose stack: there is no real renderer, so the transforms do nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    /** pushPose */
    public void m_85836_() {
    }

    /** translate */
    public void m_85837_(double x, double y, double z) {
    }

    /** scale */
    public void m_85841_(float x, float y, float z) {
    }

    /** popPose */
    public void m_85849_() {
    }
}
