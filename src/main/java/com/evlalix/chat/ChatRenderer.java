/*
 * Draws chat as framed panels with a player-head avatar: with no chat screen open, only the newest
 * message, fading by age; with ChatScreen or CustomChatScreen open, a scrollable stack of all
 * stored messages, newest at the bottom. Each frame, before taking the ChatManager snapshot, it
 * copies lines found by reflection in the vanilla chat component into the manager and announces a
 * LAN port found by reflection. getMessageHeight and renderMessage wrap text the same way, so
 * their heights must agree. scrollOffset is clamped against lastMaxScroll, which only
 * renderHistory updates.
 */
package com.evlalix.chat;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ChatRenderer extends GuiComponent {
    private final Minecraft mc = Minecraft.m_91087_();
    private final ChatManager manager;

    /**
     * Pixels the history stack is pushed down from its resting place; 0 shows the newest message
     * at the bottom, and larger values reveal older ones above.
     */
    public float scrollOffset = 0.0F;
    /**
     * Scroll limit from the latest renderHistory call; it stays 0 until history has been drawn, so
     * scrollHistory cannot move the list before then.
     */
    private float lastMaxScroll = 0.0F;

    /**
     * Layout sizes are in unscaled panel units; drawing multiplies them by CHAT_SCALE, so the
     * 330-wide panel covers about 283 screen pixels.
     */
    private static final int CHAT_WIDTH = 330;
    private static final int CHAT_PAD = 8;
    private static final int AVATAR_SIZE = 20;
    private static final float CHAT_SCALE = 0.86F;
    /**
     * Fade timeline in milliseconds of message age: alpha rises over the first 180, stays full
     * until 8000 and reaches 0 at 8900.
     */
    private static final int FADE_IN_MS = 180;
    private static final int FADE_OUT_START = 8_000;
    private static final int FADE_OUT_DUR = 900;
    private static final int MSG_GAP = 5;
    private static final int LINE_HEIGHT = 11;

    // Workshop UI
    private static final int PANEL_BG = 0xD0101114;      // тёмная фабрика
    private static final int PANEL_BG_SOFT = 0xB8121316; // мягкий слой фона
    private static final int PANEL_BORDER = 0xCCB8BEC6;  // рамка модуля
    private static final int PANEL_BORDER_DARK = 0xAA30343A;
    private static final int ACCENT = 0xCC7D8792;
    private static final int TEXT_COLOR = 0xFFECECEC;    // не белый, рабочий screen white

    /**
     * Matches the first run of 2 to 16 Latin letters, digits or underscores, or of 2 to 16
     * Cyrillic letters; with no word boundaries a longer run yields only its first 16 characters,
     * and a run that switches script stops at the switch.
     */
    private static final Pattern NICK_FINDER = Pattern.compile("(?i)([a-zA-Z0-9_]{2,16}|[а-яА-ЯёЁ]{2,16})");

    /**
     * Vanilla line objects already copied into the manager, compared by equals/hashCode; insertion
     * order lets the oldest be evicted first once more than 300 are held.
     */
    private final Set<Object> seenVanillaSystemLines = new LinkedHashSet<>();
    /**
     * Port last announced, -1 before any; a new announcement is made only when the found port
     * differs from it.
     */
    private int lastAnnouncedLanPort = -1;

    public ChatRenderer(ChatManager manager) {
        this.manager = manager;
    }

    /**
     * Adds y and clamps to 0..lastMaxScroll: with a limit of 50, an offset of 40 and y = 20 the
     * result is 50, and a y that would go below 0 gives 0.
     */
    public void scrollHistory(float y) {
        scrollOffset = Mth.m_14036_(scrollOffset + y, 0.0F, Math.max(0.0F, lastMaxScroll));
    }

    public void resetScroll() {
        scrollOffset = 0.0F;
    }

    /**
     * Draws after the HOTBAR overlay so the chat sits over it; it only runs if this instance is
     * registered on the event bus.
     */
    @SubscribeEvent
    public void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        renderCustomChat(event.getPoseStack());
    }

    public void renderCustomChat(PoseStack pose) {
        // Returns while mc.f_91066_.f_92062_ is true, before syncing, so vanilla-line mirroring
        // and the port check pause along with drawing.
        if (mc.f_91066_.f_92062_) return;

        // Mirroring before the snapshot lets lines found this frame be drawn in the same frame.
        syncVanillaChatLines();
        mirrorLanPortIfNeeded();

        List<AnimatedMessage> messages = manager.getMessagesSnapshot();
        if (messages.isEmpty()) return;

        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        boolean chatOpen = mc.f_91080_ instanceof ChatScreen || mc.f_91080_ instanceof CustomChatScreen;

        if (!chatOpen) {
            renderNormal(pose, sw, sh, messages);
            // Reset while closed, so the history always opens at the newest message.
            scrollOffset = 0;
        } else {
            renderHistory(pose, sw, sh, messages);
        }
    }

    private void renderNormal(PoseStack pose, int sw, int sh, List<AnimatedMessage> messages) {
        // Only the newest message is drawn here, and its alpha comes from its own age: at 90 ms
        // alpha is 0.5, at 8450 ms it is 1 - 450/900 = 0.5, and from 8900 ms it is 0 and nothing
        // is drawn.
        AnimatedMessage msg = messages.get(messages.size() - 1);

        long age = System.currentTimeMillis() - msg.getTimestamp();
        float alpha = 1.0F;
        if (age < FADE_IN_MS) alpha = age / (float) FADE_IN_MS;
        else if (age > FADE_OUT_START) alpha = 1.0F - Math.min(1.0F, (age - FADE_OUT_START) / (float) FADE_OUT_DUR);
        if (alpha <= 0.0F) return;

        // renderMessage draws upward from the anchor, so sh - 92 is the panel's bottom edge.
        renderMessage(pose, sw / 2, sh - 92, msg, alpha);
    }

    private void renderHistory(PoseStack pose, int sw, int sh, List<AnimatedMessage> messages) {
        int centerX = sw / 2;
        int centerY = sh / 2;
        // Height of the visible band, the screen height less 140; a 480-high screen gives 340,
        // spanning centerY ± 170.
        int viewH = sh - 140;

        int totalH = 0;
        // Uses the same scaled height that renderMessage returns, plus the gap, so the scroll
        // limit matches what is drawn.
        for (AnimatedMessage m : messages) totalH += getMessageHeight(m) + MSG_GAP;

        // The extra 40 lets the oldest message scroll fully into view: ten messages of height 30
        // give totalH 350, so with viewH 340 maxScroll is 50.
        float maxScroll = Math.max(0, totalH - viewH + 40);
        lastMaxScroll = maxScroll;
        // Re-clamped every frame because the limit can shrink, for example when the window gets
        // taller.
        scrollOffset = Mth.m_14036_(scrollOffset, 0.0F, maxScroll);

        // Bottom edge of the newest panel: 20 above the band's bottom plus the scroll, so
        // scrolling moves the whole stack down.
        int startY = centerY + viewH / 2 - 20 + (int) scrollOffset;

        if (maxScroll > 0) {
            float pct = scrollOffset / maxScroll;
            int trackX = centerX + 141 + 8;
            int trackY = centerY - viewH / 2;
            int trackH = viewH;
            // Thumb length is the visible fraction of the track, at least 24: with viewH 340 and
            // totalH 350 it is 340*340/350 = 330.
            int thumbH = Math.max(24, viewH * viewH / Math.max(viewH, totalH));
            // pct 0 (newest) puts the thumb at the bottom of the track and pct 1 puts it at the
            // top; at scrollOffset 25 of 50 it sits 5 below trackY in the example above.
            int thumbY = trackY + (int) ((1.0F - pct) * (trackH - thumbH));
            this.m_93172_(pose, trackX, trackY, trackX + 4, trackY + trackH, 0x66101010);
            this.m_93172_(pose, trackX, thumbY, trackX + 4, thumbY + thumbH, PANEL_BORDER);
        }

        // Walks from newest to oldest, each panel ending MSG_GAP above the previous one; drawing
        // stops once the next bottom edge would be above the band, so the last panel drawn may
        // reach past the top.
        for (int i = messages.size() - 1; i >= 0; i--) {
            int h = renderMessage(pose, centerX, startY, messages.get(i), 1.0F);
            startY -= h + MSG_GAP;
            if (startY < centerY - viewH / 2) break;
        }
    }

    /**
     * Height of the scaled panel without drawing it: the text width is 330 - 44 = 286; one wrapped
     * line gives max(20, 11) + 16 = 36, which times 0.86 truncates to 30, and three lines give 33
     * + 16 = 49, or 42.
     */
    private int getMessageHeight(AnimatedMessage msg) {
        String text = ChatTextSanitizer.sanitize(msg.getComponent().getString());
        int textW = CHAT_WIDTH - (CHAT_PAD * 2 + AVATAR_SIZE + CHAT_PAD);
        int lines = Math.max(1, wrapText(text, textW).size());
        return (int) ((Math.max(AVATAR_SIZE, lines * LINE_HEIGHT) + CHAT_PAD * 2) * CHAT_SCALE);
    }

    /**
     * Draws one panel centred on cx with its bottom edge at cy and returns its on-screen height
     * for stacking; the pose receives cx, cy and CHAT_SCALE between m_85836_ and m_85849_, so the
     * coordinates below are unscaled units relative to that anchor.
     */
    private int renderMessage(PoseStack pose, int cx, int cy, AnimatedMessage msg, float alpha) {
        String plainText = ChatTextSanitizer.sanitize(msg.getComponent().getString());
        String avatarNick = extractNick(plainText);

        int bgW = CHAT_WIDTH;
        // Must equal the width used in getMessageHeight, or history stacking and scroll limits
        // drift from the drawn panels.
        int textAreaW = bgW - (CHAT_PAD * 2 + AVATAR_SIZE + CHAT_PAD);
        List<String> lines = wrapText(plainText, textAreaW);
        // At least AVATAR_SIZE, so a one-line message still has room for the head.
        int textBlockH = Math.max(AVATAR_SIZE, lines.size() * LINE_HEIGHT);
        int bgH = textBlockH + CHAT_PAD * 2;

        pose.m_85836_();
        pose.m_85837_(cx, cy, 0.0D);
        pose.m_85841_(CHAT_SCALE, CHAT_SCALE, 1.0F);

        // Centres the panel horizontally and places it entirely above the anchor.
        int dx = -bgW / 2;
        int dy = -bgH;

        RenderSystem.m_69478_();
        RenderSystem.m_69453_();

        drawWorkshopPanel(pose, dx, dy, bgW, bgH, alpha);
        renderPlayerHead(pose, avatarNick, dx + CHAT_PAD, dy + CHAT_PAD, AVATAR_SIZE, alpha);

        // Text starts after the left pad, the 20-wide avatar and another pad, 36 units right of
        // the panel edge.
        int tx = dx + CHAT_PAD + AVATAR_SIZE + CHAT_PAD;
        int ty = dy + CHAT_PAD;
        // Text fades with the panel; TEXT_COLOR at alpha 0.5 gets alpha 127.
        int color = withAlpha(TEXT_COLOR, alpha);

        for (String line : lines) {
            mc.f_91062_.m_92750_(pose, line, tx, ty, color);
            ty += LINE_HEIGHT;
        }

        pose.m_85849_();
        // Scaled height, truncated, the same value getMessageHeight produces for the same text.
        return (int) (bgH * CHAT_SCALE);
    }

    /**
     * Draws the chat input frame in fixed colours that never fade; the inset strips sit up to 16
     * px from the sides, so the two corner strips stay apart only when w is at least 32, and the
     * text zone needs h above 12.
     */
    public void drawWorkshopInput(PoseStack pose, int x, int y, int w, int h) {
        // кастомный блок ввода без ванильной рамки
        this.m_93172_(pose, x - 2, y - 2, x + w + 2, y + h + 2, 0x88000000);          // тень
        this.m_93172_(pose, x, y, x + w, y + h, 0xE50B0D10);                          // внешняя рамка
        this.m_93172_(pose, x + 1, y + 1, x + w - 1, y + h - 1, 0xD916191E);          // фон
        this.m_93172_(pose, x + 8, y + 6, x + w - 8, y + h - 6, 0xB0000000);          // утопленная зона текста
        this.m_93172_(pose, x + 2, y + 1, x + w - 2, y + 2, 0xAA6E7782);              // верхний свет

        this.m_93172_(pose, x + 10, y + h - 7, x + w - 10, y + h - 6, 0xCC38404A);    // нижняя текстура
        this.m_93172_(pose, x + 2, y + h - 2, x + w - 2, y + h - 1, 0xCC050607);      // нижний контур

        // маленькие рабочие винты/углы
        this.m_93172_(pose, x + 4, y + 4, x + 16, y + 5, 0xBB9AA3AE);
        this.m_93172_(pose, x + w - 16, y + 4, x + w - 4, y + 5, 0xBB9AA3AE);
    }

    /**
     * Panel body and borders take the message alpha through withAlpha; the 0x551D2024 strip near
     * the bottom keeps its fixed colour and does not fade.
     */
    private void drawWorkshopPanel(PoseStack pose, int x, int y, int w, int h, float alpha) {
        int bg = withAlpha(PANEL_BG, alpha);
        int bgSoft = withAlpha(PANEL_BG_SOFT, alpha);
        int border = withAlpha(PANEL_BORDER, alpha);
        int borderDark = withAlpha(PANEL_BORDER_DARK, alpha);
        int accent = withAlpha(ACCENT, alpha);

        this.m_93172_(pose, x, y, x + w, y + h, bg);
        this.m_93172_(pose, x + 1, y + 1, x + w - 1, y + h - 1, bgSoft);
        this.m_93172_(pose, x + 1, y + h - 4, x + w - 1, y + h - 2, 0x551D2024);

        // контуры
        this.m_93172_(pose, x, y, x + w, y + 1, border);
        // Bottom and right edges use PANEL_BORDER_DARK, while top and left use PANEL_BORDER.
        this.m_93172_(pose, x, y + h - 1, x + w, y + h, borderDark);
        this.m_93172_(pose, x, y, x + 1, y + h, border);
        this.m_93172_(pose, x + w - 1, y, x + w, y + h, borderDark);

        // простые технические штрихи
        this.m_93172_(pose, x + 2, y + h - 2, x + w - 2, y + h - 1, accent);
    }

    /**
     * Scales the colour's own alpha byte instead of replacing it: PANEL_BG's 0xD0 (208) at alpha
     * 0.5 becomes 104 (0x68), giving 0x68101114; the RGB bits stay as they are, and the alpha is
     * clamped to 0..255.
     */
    private int withAlpha(int argb, float alpha) {
        int baseAlpha = (argb >>> 24) & 0xFF;
        int a = Mth.m_14045_((int) (baseAlpha * alpha), 0, 255);
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Draws the avatar for name at x, y as a size×size square from the resolved skin, twice from
     * the 64×64 texture at offsets 8,8 and then 40,8 (8×8 each), then adds a 1-unit border just
     * outside the square.
     */
    private void renderPlayerHead(PoseStack pose, String name, int x, int y, int size, float alpha) {
        ResourceLocation skin = resolveSkin(name);

        RenderSystem.m_69478_();
        RenderSystem.m_69453_();
        RenderSystem.m_157456_(0, skin);
        // The alpha given here applies to both head draws; 1,1,1,1 is restored right after, so
        // later draws are not faded by it.
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, alpha);
        m_93160_(pose, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        m_93160_(pose, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        RenderSystem.m_157429_(1.0F, 1.0F, 1.0F, 1.0F);

        int borderColor = withAlpha(0xFF3A3F46, alpha);
        this.m_93172_(pose, x, y - 1, x + size, y, borderColor);
        this.m_93172_(pose, x, y + size, x + size, y + size + 1, borderColor);
        this.m_93172_(pose, x - 1, y, x, y + size, borderColor);
        this.m_93172_(pose, x + size, y, x + size + 1, y + size, borderColor);
    }

    /**
     * Picks a skin. A null or empty name, or one equal to the local player's name ignoring case,
     * uses the local player's PlayerInfo skin or else DefaultPlayerSkin.m_118627_ of the local
     * UUID. Any other name is looked up case-insensitively in the m_105142_ list, and any
     * exception falls through to the final default.
     */
    private ResourceLocation resolveSkin(String name) {
        try {
            if (mc.f_91074_ != null && (name == null || name.isEmpty() || name.equalsIgnoreCase(mc.f_91074_.m_7755_().getString()))) {
                PlayerInfo self = mc.m_91403_() == null ? null : mc.m_91403_().m_104949_(mc.f_91074_.m_20148_());
                if (self != null && self.m_105337_() != null) return self.m_105337_();
                return DefaultPlayerSkin.m_118627_(mc.f_91074_.m_20148_());
            }

            if (name != null && !name.isEmpty() && mc.m_91403_() != null) {
                for (PlayerInfo info : mc.m_91403_().m_105142_()) {
                    if (info == null || info.m_105312_() == null) continue;
                    if (info.m_105312_().getName().equalsIgnoreCase(name)) {
                        ResourceLocation loc = info.m_105337_();
                        if (loc != null) return loc;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Default keyed by the local player's UUID when there is one, otherwise
        // DefaultPlayerSkin.m_118626_().
        return mc.f_91074_ != null ? DefaultPlayerSkin.m_118627_(mc.f_91074_.m_20148_()) : DefaultPlayerSkin.m_118626_();
    }

    /**
     * Copies lines from the vanilla chat component into the manager: every List-typed field of
     * mc.f_91065_.m_93076_() and its superclasses is read reflectively, each element is turned
     * into a Component, and unseen non-blank ones are added. Any exception ends the pass silently,
     * so rendering continues.
     */
    private void syncVanillaChatLines() {
        try {
            if (mc.f_91065_ == null || mc.f_91065_.m_93076_() == null || manager == null) return;

            Object chatGui = mc.f_91065_.m_93076_();
            for (Class<?> type = chatGui.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!List.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    Object value = field.get(chatGui);
                    if (!(value instanceof List)) continue;

                    for (Object line : (List<?>) value) {
                        Component component = extractComponentFromVanillaLine(line);
                        if (component == null) continue;
                        String text = component.getString();
                        if (text == null || text.trim().isEmpty()) continue;
                        // Blank lines are skipped before this check, so they never take a slot in
                        // the seen set.
                        if (!seenVanillaSystemLines.add(line)) continue;
                        // Keeps at most 300 entries by dropping the earliest inserted.
                        while (seenVanillaSystemLines.size() > 300) {
                            Object first = seenVanillaSystemLines.iterator().next();
                            seenVanillaSystemLines.remove(first);
                        }
                        // ChatManager's own 250 ms check drops this copy only when its text equals
                        // the last accepted text within that window, such as the same line also
                        // delivered through onChatReceived moments earlier.
                        manager.addMessage(component);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Finds a Component for a vanilla line: the line itself, else the first declared field holding
     * one (own class before superclasses), else the first public no-argument method returning one.
     * getDeclaredFields and getMethods have no defined order, so with several candidates the
     * choice is not fixed. An exception in the field pass skips to the method pass, and null means
     * none was found.
     */
    private Component extractComponentFromVanillaLine(Object line) {
        if (line == null) return null;
        if (line instanceof Component) return (Component) line;

        try {
            for (Class<?> type = line.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(line);
                    if (value instanceof Component) return (Component) value;
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            for (Method method : line.getClass().getMethods()) {
                if (method.getParameterCount() != 0) continue;
                Object value = method.invoke(line);
                if (value instanceof Component) return (Component) value;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Announces the LAN port once per distinct port, using the Component text built below; nothing
     * happens while mc.m_91092_() is null or no port in 1025..65535 is found.
     */
    private void mirrorLanPortIfNeeded() {
        try {
            if (mc.m_91092_() == null || manager == null) return;
            int port = findLanPort(mc.m_91092_());
            if (port <= 0 || port == lastAnnouncedLanPort) return;
            lastAnnouncedLanPort = port;
            manager.addMessage(Component.m_237113_("Локальный мир открыт для сети. Порт: " + port));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Asks the server for getPort or getServerPort first; failing that, it searches the object
     * from getConnection or getNetworkSystem, and returns -1 if neither yields a port in range.
     */
    private int findLanPort(Object server) {
        int port = invokeIntNoArg(server, "getPort", "getServerPort");
        if (isValidPort(port)) return port;

        Object networkSystem = invokeNoArg(server, "getConnection", "getNetworkSystem");
        port = findPortDeep(networkSystem, 0);
        return isValidPort(port) ? port : -1;
    }

    /**
     * Tries each name in order, looking for a declared no-argument method from the runtime class
     * up to, but not including, Object; the first method that invokes without throwing ends the
     * search even if it returns null, and null is also returned when none succeeds.
     */
    private Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            Class<?> type = target.getClass();
            while (type != null && type != Object.class) {
                try {
                    Method method = type.getDeclaredMethod(name);
                    method.setAccessible(true);
                    return method.invoke(target);
                } catch (Throwable ignored) {
                }
                type = type.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Non-Number results, including null, become -1, which isValidPort rejects.
     */
    private int invokeIntNoArg(Object target, String... names) {
        Object value = invokeNoArg(target, names);
        return value instanceof Number ? ((Number) value).intValue() : -1;
    }

    /**
     * Depth-limited search for a bound port: levels 0 through 5 are examined, so the search goes
     * at most six nested objects deep. At each level it tries the object as an address, then the
     * localAddress() of its channel() or of itself, then the elements of an Iterable, then each
     * field's value, recursing into values that are Iterable or whose class name contains netty.
     */
    private int findPortDeep(Object obj, int depth) {
        if (obj == null || depth > 5) return -1;

        int p = portFromAddress(obj);
        if (isValidPort(p)) return p;

        // When channel() is not found, localAddress is looked up on obj itself.
        Object channel = invokeNoArg(obj, "channel");
        Object address = invokeNoArg(channel == null ? obj : channel, "localAddress");
        p = portFromAddress(address);
        if (isValidPort(p)) return p;

        if (obj instanceof Iterable) {
            for (Object child : (Iterable<?>) obj) {
                p = findPortDeep(child, depth + 1);
                if (isValidPort(p)) return p;
            }
        }

        try {
            for (Class<?> type = obj.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // Skips a field pointing back at obj itself; longer cycles are bounded only by
                    // the depth limit.
                    if (value == obj) continue;
                    p = portFromAddress(value);
                    if (isValidPort(p)) return p;
                    if (value instanceof Iterable || (value != null && value.getClass().getName().toLowerCase().contains("netty"))) {
                        p = findPortDeep(value, depth + 1);
                        if (isValidPort(p)) return p;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return -1;
    }

    /**
     * An InetSocketAddress is read directly; any other object is asked for a public getPort(), and
     * a missing method, a failure or a non-Number result gives -1.
     */
    private int portFromAddress(Object address) {
        if (address instanceof InetSocketAddress) return ((InetSocketAddress) address).getPort();
        if (address == null) return -1;
        try {
            Method method = address.getClass().getMethod("getPort");
            Object value = method.invoke(address);
            return value instanceof Number ? ((Number) value).intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Accepts 1025 through 65535, so 25565 passes while 0, -1 and 80 are rejected.
     */
    private boolean isValidPort(int port) {
        return port > 1024 && port <= 65535;
    }

    /**
     * Splits on newlines with limit -1 so trailing empty lines survive, so "a\n" yields "a" and an
     * empty line. Widths below 20 are raised to 20, and the result always holds at least one line.
     */
    private List<String> wrapText(String text, int maxWidth) {
        if (text == null) text = "";
        maxWidth = Math.max(20, maxWidth);
        List<String> result = new ArrayList<>();
        for (String paragraph : text.split("\\n", -1)) wrapParagraph(paragraph, maxWidth, result);
        if (result.isEmpty()) result.add("");
        return result;
    }

    /**
     * Greedy word wrap: words are split on single spaces, empty pieces from repeated spaces are
     * dropped, and each word joins the current line while mc.f_91062_.m_92895_ of the joined text
     * is at most maxWidth.
     */
    private void wrapParagraph(String text, int maxWidth, List<String> out) {
        if (text == null || text.isEmpty()) {
            out.add("");
            return;
        }

        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            String candidate = line.length() == 0 ? word : line + " " + word;
            if (mc.f_91062_.m_92895_(candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
            } else {
                if (line.length() > 0) {
                    out.add(line.toString());
                    line.setLength(0);
                }
                // A word that fits alone starts a new line; a wider one is broken up by
                // characters.
                if (mc.f_91062_.m_92895_(word) <= maxWidth) line.append(word);
                else splitLongWord(word, maxWidth, out, line);
            }
        }
        if (line.length() > 0) out.add(line.toString());
    }

    /**
     * Cuts the word greedily into the longest pieces within maxWidth, each holding at least one
     * character even if that character alone is wider; every piece but the last is emitted as a
     * line.
     */
    private void splitLongWord(String word, int maxWidth, List<String> out, StringBuilder line) {
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            String candidate = part.toString() + c;
            if (part.length() > 0 && mc.f_91062_.m_92895_(candidate) > maxWidth) {
                out.add(part.toString());
                part.setLength(0);
            }
            part.append(c);
        }
        // The last piece stays in line, so following words can continue after it.
        line.append(part);
    }

    /**
     * Guesses the sender name for the avatar. Text containing "вы:" or "you:" in any case maps to
     * mc.m_91094_().m_92546_(); otherwise the first NICK_FINDER match is used, so "[G] Steve_1:
     * hi" gives Steve_1 because the one-letter G is too short. No match gives an empty string,
     * which resolveSkin treats as the local player when one exists.
     */
    private String extractNick(String text) {
        if (text == null) return "";
        String lower = text.toLowerCase();
        if (lower.contains("вы:") || lower.contains("you:")) return mc.m_91094_().m_92546_();
        Matcher m = NICK_FINDER.matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
