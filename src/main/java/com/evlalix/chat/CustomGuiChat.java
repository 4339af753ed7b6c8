/*
 * Draws a centred 310-pixel background texture with a borderless input field on it, and lets the
 * user scroll the chat by dragging with the left button held. The mouse method stores the
 * left-button state in isDragging. The drawing method reads that flag and adds half of the
 * vertical mouse movement to EvlalixChat.instance.chatRenderer.scrollOffset.
 */
package com.evlalix.chat;

import java.io.IOException;
import java.lang.reflect.Field;

import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;

import org.lwjgl.input.Mouse;

public class CustomGuiChat extends GuiChat {
    private final ResourceLocation INPUT_BG = new ResourceLocation(EvlalixChat.MODID, "textures/gui/chat_message_row_empty.png");
    private boolean isDragging = false;

    public CustomGuiChat(String defaultText) {
        super(defaultText);
    }

    @Override
    public void func_146274_d() throws IOException {
        super.func_146274_d();
        // Если левая кнопка мыши зажата — мы скроллим чат
        if (Mouse.isButtonDown(0)) {
            isDragging = true;
        } else {
            isDragging = false;
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // x centres the 310-wide box on half of field_146294_l: a value of 854 gives 427 - 155 =
        // 272. y sits 35 pixels above field_146295_m.
        int winW = 310, x = (this.field_146294_l / 2) - (winW / 2), y = this.field_146295_m - 35;
        
        GlStateManager.func_179147_l();
        this.field_146297_k.func_110434_K().func_110577_a(INPUT_BG);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        func_152125_a(x, y, 0, 0, 256, 64, winW, 22, 256, 64);

        // Поле ввода
        try {
            // The field named inputField is tried first. If that lookup or any later step throws,
            // the catch retries with field_146415_a.
            Field f = GuiChat.class.getDeclaredField("inputField");
            f.setAccessible(true);
            GuiTextField tf = (GuiTextField) f.get(this);
            // The field is inset 12 pixels on the left, and its width is 310 - 24 = 286, which
            // leaves the same 12 pixels free on the right.
            tf.field_146209_f = x + 12;      // левый отступ
            tf.field_146210_g = y + 7;       // верхний отступ

            tf.field_146218_h = winW - 24;   // ширина поля
            tf.func_146195_b(true);
            tf.func_146205_d(false);

            // Убираем рамку поля
            tf.func_146185_a(false);

            // Фейковый placeholder
            if (tf.func_146179_b().isEmpty()) {
                field_146297_k.field_71466_p.func_175063_a(
                    "§8Введите сообщение...",
                    tf.field_146209_f, tf.field_146210_g, 0xFFFFFF
                );
            }

            // Отрисовка реального поля
            tf.func_146194_f();
        } catch (Exception e) {
            // This path sets only position, width and the frame flag and draws no placeholder
            // text.
            try {
                Field f = GuiChat.class.getDeclaredField("field_146415_a");
                f.setAccessible(true);
                GuiTextField tf = (GuiTextField) f.get(this);
                tf.field_146209_f = x + 12;
                tf.field_146210_g = y + 7;
                tf.field_146218_h = winW - 24;
                tf.func_146185_a(false);
                tf.func_146194_f();
            } catch (Exception ex2) {}
        }

        // Прокрутка чата при перетаскивании с зажатой кнопкой мыши
        if (isDragging) {
            float dy = Mouse.getDY();
            // A vertical movement of dy = 10 adds 5 to scrollOffset, and zero movement changes
            // nothing.
            if (dy != 0) {
                // Делим на 2, чтобы замедлить прокрутку
                EvlalixChat.instance.chatRenderer.scrollOffset += (dy / 2.0f);
            }
        }
    }
}
