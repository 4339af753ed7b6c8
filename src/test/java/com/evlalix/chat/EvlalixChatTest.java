/*
 * End-to-end tests that drive the mod through Main.handle, one text event line at a time, and read
 * back what it printed. run swaps System.out for a buffer, so drawn text lines and "[to server]"
 * lines can be inspected. drawnTexts, input and messages turn that output, or the ChatManager of
 * the single EvlalixChat.instance, into values to assert on. The tests cover collecting and
 * mirroring incoming lines, overlay canceling, drawing, the custom chat screen's editing and
 * history keys, tab completion, sanitizing and the 256-character input cap.
 */
package com.evlalix.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test starts the mod as the stand-in host does, then feeds it host events. */
class EvlalixChatTest {
    @BeforeEach
    void boot() throws Exception {
        // This runs before every test, so each test begins from what Main.boot sets up and not
        // from what an earlier test left.
        Main.boot(EvlalixChat.class.getName());
    }

    /** Feeds host event lines and returns what they printed (frames, what went to the server). */
    private static String run(String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8 must match the decoding below, or Cyrillic text would come back
        // garbled.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.handle(line);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static List<String> drawnTexts(String printed) {
        // A draw line reads "text x,y #AARRGGBB text". A split limit of 4 keeps spaces inside the
        // text, so "text 4,311 #FFFFFFFF <Alice> hello" gives "<Alice> hello".
        return printed.lines().filter(l -> l.startsWith("text ")).map(l -> l.split(" ", 4)[3]).toList();
    }

    /** The input line is the last text the open chat screen draws. */
    private static String input() throws Exception {
        List<String> texts = drawnTexts(run("frame"));
        // If no screen is open the frame draws no text, and get(-1) throws.
        return texts.get(texts.size() - 1);
    }

    private static List<String> messages() {
        return EvlalixChat.instance.chatManager.getMessagesSnapshot().stream()
                .map(m -> m.getComponent().getString()).toList();
    }

    @Test
    void clientSetupCreatesManagerAndRendererAndRegistersForGameEvents() {
        assertNotNull(EvlalixChat.instance.chatRenderer);
        // Posting straight to the bus, bypassing Main.handle, still reaches the manager, which
        // shows the mod registered its listener.
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.m_237113_("hi")));
        assertEquals(List.of("hi"), messages());
    }

    @Test
    void incomingChatIsCollectedOnceAndBlankIgnored() throws Exception {
        // The whitespace-only line must not be stored, and the later frame must not store "<Alice>
        // hello" a second time.
        run("chat <Alice> hello", "chat    ", "frame");
        assertEquals(List.of("<Alice> hello"), messages());
    }

    @Test
    void vanillaLineWithoutEventIsMirroredOnceAndARepeatLaterToo() throws Exception {
        run("system Server restarting", "frame", "frame");
        assertEquals(List.of("Server restarting"), messages());
        // The same text arriving again later must give a second entry, so mirroring can't drop a
        // line only because its text was seen before.
        run("frame", "frame", "frame", "frame", "system Server restarting", "frame");
        assertEquals(List.of("Server restarting", "Server restarting"), messages());
    }

    @Test
    void lanPortIsAnnouncedOnce() throws Exception {
        run("frame");
        assertEquals(List.of(), messages());
        run("lan 25565", "frame", "frame");
        assertEquals(List.of("Локальный мир открыт для сети. Порт: 25565"), messages());
    }

    @Test
    void onlyTheChatPanelOverlayIsCanceled() throws Exception {
        // post returns true only if a listener canceled the event.
        assertTrue(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.CHAT_PANEL, new PoseStack())));
        assertFalse(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(VanillaGuiOverlay.HOTBAR, new PoseStack())));
        // #FFFFFFFF is the colour the vanilla ChatComponent render passes, so its absence shows
        // the vanilla panel did not draw.
        assertFalse(run("system hi", "frame").contains("#FFFFFFFF"), "vanilla chat line drawn");
    }

    @Test
    void closedChatDrawsNewestMessageWithHeadAndNothingWhenHidden() throws Exception {
        String frame = run("join Alice", "chat first", "chat <Alice> hello", "frame");
        // With chat closed, only the newest message is drawn; the head comes from PlayerInfo's
        // skin path with the name lowercased.
        assertEquals(List.of("<Alice> hello"), drawnTexts(frame));
        assertTrue(frame.contains("blit minecraft:skins/alice "));
        // After F1 the frame must print nothing at all.
        assertEquals("", run("f1", "frame"));
    }

    @Test
    void openingVanillaChatOpensCustomScreenWithInitialText() throws Exception {
        run("open /tp");
        assertInstanceOf(CustomChatScreen.class, Minecraft.m_91087_().f_91080_);
        assertEquals("/tp", input());
    }

    @Test
    void openChatDrawsOlderMessagesAndScrollsWithinBounds() throws Exception {
        for (int i = 0; i < 10; i++) run("system line" + i);
        ChatRenderer renderer = EvlalixChat.instance.chatRenderer;
        List<String> drawn = drawnTexts(run("open", "frame"));
        // Ten lines, and the open chat shows line5 but not line0, so it draws a limited number of
        // rows.
        assertTrue(drawn.contains("line5") && !drawn.contains("line0"), drawn.toString());

        // A scroll far past the top is clamped, so line0 becomes visible.
        drawn = drawnTexts(run("scroll 100", "frame"));
        assertTrue(drawn.contains("line0"), drawn.toString());
        float top = renderer.scrollOffset;
        // GLFW key 266 is Page Up, and at the top it must not move the offset further.
        run("key 266");
        assertEquals(top, renderer.scrollOffset);
        // Page Down (267) twice returns to the bottom, where the offset is 0.
        run("key 267", "key 267");
        assertEquals(0.0F, renderer.scrollOffset);
    }

    @Test
    void typingAndEditingKeysChangeTheTextAndEscCloses() throws Exception {
        // With GLFW Home 268, Delete 261, End 269, Left 263, Right 262 and Backspace 259, the
        // trace is: "xhelo" → "helo" → cursor before o → "hello" → cursor at end → "hell" →
        // "hello".
        run("open", "type xhelo", "key 268", "key 261", "key 269", "key 263", "type l", "key 262", "key 259", "type o");
        assertEquals("hello", input());
        // 256 is Escape.
        run("key 256");
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    @Test
    void enterSendsChatEchoedOrCommandNotEchoedAndCloses() throws Exception {
        assertTrue(run("open", "type hi there", "key 257").contains("[to server] chat: hi there"));
        assertNull(Minecraft.m_91087_().f_91080_);
        // The stub's sendCommand adds the slash itself, so this line means the mod passed
        // "gamemode creative" without it.
        assertTrue(run("open /", "type gamemode creative", "key 257").contains("[to server] command: /gamemode creative"));
        // Only the plain chat line is echoed locally, and the command is not.
        assertEquals(List.of("<Dev> hi there"), messages());
    }

    @Test
    void upAndDownRecallSentMessagesAndRestoreTheDraft() throws Exception {
        // Key 265 is Up and 264 is Down. Stepping past the newest entry brings back the unsent
        // draft.
        run("open", "type first", "key 257", "open", "type second", "key 257", "open", "type draft", "key 265");
        assertEquals("second", input());
        run("key 265");
        assertEquals("first", input());
        run("key 264");
        assertEquals("second", input());
        run("key 264");
        assertEquals("draft", input());
    }

    @Test
    void tabCompletesSlashThenCyclesCommandsThenArgumentsAndPlayers() throws Exception {
        // Tab (258) on text without a leading slash changes nothing.
        run("join Alice", "open", "type hi", "key 258");
        assertEquals("hi", input());
        run("key 259", "key 259", "key 258");
        assertEquals("/", input());
        run("type ga", "key 258");
        assertEquals("/gamemode ", input());
        // A second Tab replaces the completion with the next candidate for the same prefix.
        run("key 258");
        assertEquals("/gamerule ", input());
        run("type A", "key 258");
        assertEquals("/gamerule Alice ", input());
        run("type cr", "key 258");
        assertEquals("/gamerule Alice creative ", input());
        // The first Tab's candidate for "d" is replaced by the second, "day".
        run("type d", "key 258", "key 258");
        assertEquals("/gamerule Alice creative day ", input());
    }

    @Test
    void drawnTextIsSanitized() throws Exception {
        // The colour codes and the stray letters around the effect name are stripped before
        // drawing, and the head is still found from "<Alice>".
        String frame = run("join Alice", "chat §a<Alice>§r выпила oНочное зрениеr", "frame");
        assertEquals(List.of("<Alice> выпила Ночное зрение"), drawnTexts(frame));
        assertTrue(frame.contains("blit minecraft:skins/alice "));
    }

    @Test
    void inputIsCutAt256TypedAndPastedAndPasteDropsLineBreaks() throws Exception {
        // 300 typed characters are cut to 256 when sent.
        List<String> sent = run("open", "type " + "x".repeat(300), "key 257").lines().toList();
        assertEquals(List.of("[to server] chat: " + "x".repeat(256)), sent);
        run("open", "type " + "y".repeat(250));
        Minecraft.m_91087_().f_91068_.m_90911_("ab\ncd\r\nefgh");
        // Key 86 with modifier 2 is Ctrl+V in GLFW. The paste loses its line breaks to give
        // "abcdefgh", and only 6 of those fit after 250 characters.
        sent = run("key 86 2", "key 257").lines().toList();
        assertEquals(List.of("[to server] chat: " + "y".repeat(250) + "abcdef"), sent);
    }
}
