/*
 * Unit checks, without booting the mod: ChatManager drops a repeat within 250 ms and caps its list
 * at 120, and ChatTextSanitizer.sanitize makes fixed text corrections.
 */
package com.evlalix.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class ChatRulesTest {
    @Test
    void managerDropsARepeatWithin250MsAndKeepsTheLast120() throws Exception {
        ChatManager manager = new ChatManager();
        manager.addMessage(Component.m_237113_("again"));
        manager.addMessage(Component.m_237113_("again"));
        assertEquals(1, manager.getMessagesSnapshot().size());
        // Waiting past the 250 ms window makes the third identical message count as new.
        Thread.sleep(300);
        manager.addMessage(Component.m_237113_("again"));
        assertEquals(2, manager.getMessagesSnapshot().size());

        // Two kept messages plus 130 more make 132, and trimming to 120 drops the oldest 12 (both
        // "again" and m0 to m9), so m10 comes first.
        for (int i = 0; i < 130; i++) manager.addMessage(Component.m_237113_("m" + i));
        assertEquals(120, manager.getMessagesSnapshot().size());
        assertEquals("m10", manager.getMessagesSnapshot().get(0).getComponent().getString());
    }

    @Test
    void sanitizerRules() {
        // Both formatting codes go, and the double space they leave collapses to one.
        assertEquals("<Alice> hi", ChatTextSanitizer.sanitize("§a<Alice>§r  §lhi"));
        assertEquals("Ночное зрение", ChatTextSanitizer.sanitize("Носное зрение"));
        assertEquals("эффект Сила", ChatTextSanitizer.sanitize("эффект oСилаr"));
        // Text that needs no correction, including ordinary words, must pass through unchanged.
        assertEquals("player: Ночное зрение", ChatTextSanitizer.sanitize("player: Ночное зрение"));
        assertEquals("это сила работы, суп и тип", ChatTextSanitizer.sanitize("это сила работы, суп и тип"));
    }
}
