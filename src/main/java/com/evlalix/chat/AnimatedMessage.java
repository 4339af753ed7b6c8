/*
 * Pairs a chat Component with the System.currentTimeMillis value at construction; ChatRenderer
 * subtracts it from the current time to fade the message.
 */
package com.evlalix.chat;

import net.minecraft.network.chat.Component;

public class AnimatedMessage {
    private final Component component;
    private final long timestamp;

    public AnimatedMessage(Component component) {
        this.component = component;
        this.timestamp = System.currentTimeMillis();
    }

    public Component getComponent() {
        return component;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
