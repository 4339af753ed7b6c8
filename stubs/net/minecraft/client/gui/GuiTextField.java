// Stand-in for Minecraft 1.12's text field, compile-level only (CustomGuiChat).
package net.minecraft.client.gui;

public class GuiTextField {
    public int field_146209_f;
    public int field_146210_g;
    public int field_146218_h;

    /** setFocused */
    public void func_146195_b(boolean focused) {
    }

    /** setCanLoseFocus */
    public void func_146205_d(boolean canLoseFocus) {
    }

    /** setEnableBackgroundDrawing */
    public void func_146185_a(boolean enable) {
    }

    /** getText */
    public String func_146179_b() {
        return "";
    }

    /** drawTextBox */
    public void func_146194_f() {
    }
}
