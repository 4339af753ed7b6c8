// Stand-in for Minecraft 1.12's chat HUD, compile-level only (CustomGuiNewChat).
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.util.text.ITextComponent;

public class GuiNewChat {
    public GuiNewChat(Minecraft mc) {
    }

    /** printChatMessage */
    public void func_146227_a(ITextComponent component) {
    }

    /** printChatMessageWithOptionalDeletion */
    public void func_146234_a(ITextComponent component, int chatLineId) {
    }

    /** drawChat */
    public void func_146230_a(int updateCounter) {
    }
}
