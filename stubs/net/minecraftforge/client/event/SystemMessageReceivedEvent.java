// Stand-in for Forge's event of a system line arriving from the server; cancelled, the line is not shown.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

public class SystemMessageReceivedEvent extends Event {
    private final Component message;

    public SystemMessageReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }
}
