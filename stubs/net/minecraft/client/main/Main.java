// Stand-in launcher: plays the host's part (Minecraft 1.19 with Forge) for a client mod, and no more.
// It starts a singleplayer world with the local player Dev, loads the @Mod class named by the first
// argument, posts FMLClientSetupEvent, then takes host events from standard input, one a line.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class Main {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // Reads the first argument as a mod class name; the game's real launcher parses options
        // such as --username instead.
        boot(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) handle(line);
    }

    /** Starts the game and loads the mod, after checking its id against META-INF/mods.toml. */
    public static void boot(String modClass) throws Exception {
        Class<?> type = Class.forName(modClass);
        String id = type.getAnnotation(Mod.class).value();
        try (InputStream toml = Main.class.getResourceAsStream("/META-INF/mods.toml")) {
            Matcher m = MOD_ID.matcher(toml == null ? "" : new String(toml.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find() || !m.group(1).equals(id)) throw new IllegalStateException("mod " + id + " is not the one in META-INF/mods.toml");
        }
        MinecraftForge.EVENT_BUS = new MinecraftForge.Bus();
        // The player is always named Dev here, not taken from launcher options.
        new Minecraft("Dev");
        new FMLJavaModLoadingContext();
        type.getConstructor().newInstance();
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLClientSetupEvent());
    }

    /** Carries out one host event, then runs one tick (50 ms, as in the game) and renders one frame. */
    public static void handle(String line) throws InterruptedException {
        Minecraft mc = Minecraft.m_91087_();
        Screen screen = mc.f_91080_;
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "chat" -> {
                ClientChatReceivedEvent event = new ClientChatReceivedEvent(Component.m_237113_(arg));
                if (!MinecraftForge.EVENT_BUS.post(event)) mc.f_91065_.m_93076_().m_93785_(event.getMessage());
            }
            case "system" -> mc.f_91065_.m_93076_().m_93785_(Component.m_237113_(arg));
            case "join" -> mc.m_91403_().join(arg);
            case "lan" -> mc.m_91092_().publishServer(Integer.parseInt(arg));
            case "open" -> mc.m_91152_(new ChatScreen(arg));
            case "type" -> arg.chars().forEach(c -> { if (screen != null) screen.m_5534_((char) c, 0); });
            case "key" -> {
                String[] key = arg.split(" ");
                if (screen != null) screen.m_7933_(Integer.parseInt(key[0]), 0, key.length > 1 ? Integer.parseInt(key[1]) : 0);
            }
            case "scroll" -> {
                if (screen != null) screen.m_6050_(0, 0, Double.parseDouble(arg));
            }
            case "clipboard" -> mc.f_91068_.m_90911_(arg);
            case "f1" -> mc.f_91066_.f_92062_ = !mc.f_91066_.f_92062_;
            case "frame", "" -> { }
            default -> System.out.println("unknown host event: " + line);
        }
        // The real client renders frames apart from its 20 ticks a second, often several a tick,
        // not one each.
        Thread.sleep(50);
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        render(mc);
        if (words[0].equals("frame")) GuiComponent.DRAW_LOG.forEach(System.out::println);
    }

    private static void render(Minecraft mc) {
        GuiComponent.DRAW_LOG.clear();
        PoseStack pose = new PoseStack();
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.CHAT_PANEL, pose))) {
            mc.f_91065_.m_93076_().m_93780_(pose, 0);
        }
        // Posted after the chat panel with no hotbar drawn, whereas Forge draws the hotbar and
        // posts this before the chat panel.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(VanillaGuiOverlay.HOTBAR, pose));
        if (mc.f_91080_ != null) mc.f_91080_.m_6305_(pose, 0, 0, 0.0F);
    }
}
