/*
 * Extends the base chat class so each non-null incoming component is also passed to the
 * ChatManager before the base class handles it as usual.
 */
package com.evlalix.chat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiNewChat;
import net.minecraft.util.text.ITextComponent;

public class CustomGuiNewChat extends GuiNewChat {
    private final ChatManager manager;

    public CustomGuiNewChat(Minecraft mcIn, ChatManager manager) {
        super(mcIn);
        this.manager = manager;
    }

    @Override
    public void func_146227_a(ITextComponent chatComponent) {
        if (chatComponent != null) this.manager.addMessage(chatComponent);
        super.func_146227_a(chatComponent);
    }

    @Override
    public void func_146234_a(ITextComponent chatComponent, int chatLineId) {
        if (chatComponent != null) this.manager.addMessage(chatComponent);
        super.func_146234_a(chatComponent, chatLineId);
    }
    
    /**
     * The empty body means the base class's version of this method never runs.
     */
    @Override public void func_146230_a(int updateCounter) {}
}
