// Stand-in for Forge's event for a chat message from the server; canceling keeps it out of the vanilla chat.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

public class ClientChatReceivedEvent extends Event {
    private final Component message;

    public ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
