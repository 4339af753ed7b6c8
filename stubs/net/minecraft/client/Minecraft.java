// Stand-in for the Minecraft 1.19 client (the host game), in a singleplayer world: only the members that
// Evlalix Chat calls, under their SRG names, and the types it never names nested here.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final Gui f_91065_ = new Gui();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public final LocalPlayer f_91074_;
    public Screen f_91080_;
    private final Window window = new Window();
    private final User user;
    private final IntegratedServer server = new IntegratedServer();

    /** Minecraft 1.12's font renderer: compile-level only (CustomGuiChat). */
    public final FontRenderer field_71466_p = new FontRenderer();

    public Minecraft(String playerName) {
        instance = this;
        user = new User(playerName);
        ClientPacketListener connection = new ClientPacketListener();
        f_91074_ = new LocalPlayer(connection, connection.join(playerName).m_105312_());
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return f_91074_.f_108617_;
    }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() {
        return server;
    }

    /** getUser */
    public User m_91094_() {
        return user;
    }

    /** setScreen: Forge's Opening event may put another screen in place; null closes the screen. */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Minecraft 1.12's getTextureManager: compile-level only (CustomGuiChat). */
    public TextureManager func_110434_K() {
        return new TextureManager();
    }

    public static class Options {
        /** hideGui, toggled by F1 */
        public boolean f_92062_;
    }

    /** The game window: a fixed GUI-scaled size and no native handle, as there is no real window. */
    public static class Window {
        public int m_85445_() {
            return 640;
        }

        public int m_85446_() {
            return 360;
        }

        public long m_85439_() {
            return 0L;
        }
    }

    /** A font 6 px a character wide; what it draws goes to the draw log. */
    public static class Font {
        /** width */
        public int m_92895_(String text) {
            return 6 * text.length();
        }

        /** drawShadow */
        public int m_92750_(PoseStack pose, String text, float x, float y, int color) {
            GuiComponent.DRAW_LOG.add(String.format("text %d,%d #%08X %s", (int) x, (int) y, color, text));
            return (int) x + m_92895_(text);
        }
    }

    public static class Gui {
        private final ChatComponent chat = new ChatComponent();

        /** getChat */
        public ChatComponent m_93076_() {
            return chat;
        }
    }

    /** The vanilla chat: the lines it shows and the lines the player sent. */
    public static class ChatComponent {
        private final List<Component> allMessages = new ArrayList<>();
        private final List<String> recentChat = new ArrayList<>();

        /** addMessage */
        public void m_93785_(Component message) {
            allMessages.add(message);
        }

        /** addRecentChat */
        public void m_93783_(String message) {
            recentChat.add(message);
        }

        /** render: the newest line at the bottom */
        public void m_93780_(PoseStack pose, int tickCount) {
            int y = instance.window.m_85446_() - 40 - 9 * allMessages.size();
            for (Component line : allMessages) instance.f_91062_.m_92750_(pose, line.getString(), 4, y += 9, 0xFFFFFFFF);
        }
    }

    public static class KeyboardHandler {
        private String clipboard = "";

        /** getClipboard */
        public String m_90876_() {
            return clipboard;
        }

        /** setClipboard */
        public void m_90911_(String text) {
            clipboard = text;
        }
    }

    public static class User {
        private final String name;

        User(String name) {
            this.name = name;
        }

        /** getName */
        public String m_92546_() {
            return name;
        }
    }

    public static class LocalPlayer {
        /** connection */
        public final ClientPacketListener f_108617_;
        private final PlayerInfo.GameProfile profile;

        LocalPlayer(ClientPacketListener connection, PlayerInfo.GameProfile profile) {
            this.f_108617_ = connection;
            this.profile = profile;
        }

        /** getName */
        public Component m_7755_() {
            return Component.m_237113_(profile.getName());
        }

        /** getUUID */
        public UUID m_20148_() {
            return profile.id();
        }
    }

    /** The connection to the server: the player list, and what is sent, printed. It has no command tree. */
    public static class ClientPacketListener {
        private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

        /** getOnlinePlayers */
        public Collection<PlayerInfo> m_105142_() {
            return players.values();
        }

        /** getPlayerInfo */
        public PlayerInfo m_104949_(UUID id) {
            return players.get(id);
        }

        public void sendChat(String message) {
            System.out.println("[to server] chat: " + message);
        }

        public void sendCommand(String command) {
            System.out.println("[to server] command: /" + command);
        }

        /** A player joins, with the UUID an offline server gives the name. */
        public PlayerInfo join(String name) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            PlayerInfo info = new PlayerInfo(new PlayerInfo.GameProfile(id, name));
            players.put(id, info);
            return info;
        }
    }

    public static class IntegratedServer {
        private int port = -1;

        /** The LAN port, -1 until the world is opened to LAN. */
        public int getPort() {
            return port;
        }

        public void publishServer(int port) {
            this.port = port;
        }
    }

    public static class TextureManager {
        /** bindTexture */
        public void func_110577_a(net.minecraft.util.ResourceLocation location) {
        }
    }

    public static class FontRenderer {
        /** drawStringWithShadow */
        public int func_175063_a(String text, float x, float y, int color) {
            return 0;
        }
    }
}
