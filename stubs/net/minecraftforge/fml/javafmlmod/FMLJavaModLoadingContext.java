// Stand-in for Forge's mod loading context: hands the mod being loaded its mod bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.common.MinecraftForge;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final MinecraftForge.Bus modEventBus = new MinecraftForge.Bus();

    /** The host makes one before it constructs the mod. */
    public FMLJavaModLoadingContext() {
        // The last one made wins, unlike Forge's per-mod context.
        current = this;
    }

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    public MinecraftForge.Bus getModEventBus() {
        return modEventBus;
    }
}
