/*
 * Forge client entry point that replaces the vanilla chat display with ChatRenderer's panels.
 * After client setup it creates one ChatManager and ChatRenderer and registers its handlers, which
 * feed received chat into the manager, cancel the vanilla CHAT_PANEL overlay, draw the custom chat
 * after the HOTBAR overlay, and swap an opening ChatScreen for a CustomChatScreen.
 */
package com.evlalix.chat;

import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(EvlalixChat.MODID)
public class EvlalixChat {
    public static final String MODID = "lorpgchat";
    public static final String NAME = "Evlalix Chat";
    public static final String VERSION = "1.2";
    public static EvlalixChat instance;

    public ChatManager chatManager;
    public ChatRenderer chatRenderer;

    public EvlalixChat() {
        instance = this;
        FMLJavaModLoadingContext.get()
                .getModEventBus()
                .addListener(this::clientSetup);
    }

    /**
     * The Forge bus registration happens only here, after both fields are set, so the handlers
     * below never run with a null chatManager.
     */
    private void clientSetup(FMLClientSetupEvent event) {
        chatManager = new ChatManager();
        chatRenderer = new ChatRenderer(chatManager);
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onChatReceived(ClientChatReceivedEvent event) {
        if (event.getMessage() != null && !event.getMessage().getString().trim().isEmpty()) {
            chatManager.addMessage(event.getMessage());
        }
    }

    @SubscribeEvent
    public void onRenderChatOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.CHAT_PANEL.id())) {
            // Cancelling the Pre event stops the vanilla chat panel from drawing, leaving
            // ChatRenderer's panel as the only chat display.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onRenderGuiOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()) && chatRenderer != null) {
            chatRenderer.renderCustomChat(event.getPoseStack());
        }
    }

    @SubscribeEvent
    public void onScreenOpening(ScreenEvent.Opening event) {
        // The second instanceof test keeps a CustomChatScreen, if it is a ChatScreen subtype, from
        // being replaced again on its own opening event.
        if (event.getScreen() instanceof ChatScreen && !(event.getScreen() instanceof CustomChatScreen)) {
            String initial = CustomChatScreen.extractInitialText(event.getScreen());
            event.setNewScreen(new CustomChatScreen(initial));
        }
    }
}
