// Stand-in for Minecraft's vanilla chat screen: the host opens it with the text the chat starts with.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private String f_95573_ = "";
    private final String f_95576_;

    public ChatScreen(String initial) {
        super(Component.m_237113_("Chat"));
        this.f_95576_ = initial;
    }
}
