/*
 * Keeps up to 120 chat messages in arrival order, dropping the oldest when full, and hands out
 * copies for rendering; every read, write and duplicate check locks on the synchronized list
 * itself, so concurrent callers see one consistent list.
 */
package com.evlalix.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatManager {
    private final List<AnimatedMessage> messages = Collections.synchronizedList(new ArrayList<>());
    private static final int MAX_MESSAGES = 120;
    private static final long DEDUP_THRESHOLD_MS = 250L;
    private String lastText = "";
    private long lastTime = 0L;

    public void addMessage(Component component) {
        if (component == null) return;
        String text = component.getString();
        if (text == null || text.trim().isEmpty()) return;

        long now = System.currentTimeMillis();
        synchronized (messages) {
            // Only the last accepted text is compared: the same line twice within 250 ms is
            // dropped, but A, B, A within that time are all kept.
            if (text.equals(lastText) && (now - lastTime) < DEDUP_THRESHOLD_MS) {
                return;
            }
            lastText = text;
            lastTime = now;

            while (messages.size() >= MAX_MESSAGES) {
                messages.remove(0);
            }
            messages.add(new AnimatedMessage(component));
        }
    }

    public List<AnimatedMessage> getMessagesSnapshot() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
