// Stand-in for Minecraft's math helpers: the two clamps Evlalix Chat calls.
package net.minecraft.util;

public class Mth {
    /** clamp(float) */
    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int) */
    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }
}
