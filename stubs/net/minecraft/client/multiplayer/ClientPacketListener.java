// Stand-in for the client's connection and the server behind it: chat sent is broadcast as "<Name> message"
// (printed, for other clients to read) and comes back to this client as arriving chat.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

public class ClientPacketListener {
    public void sendChat(String message) {
        String line = "<" + Minecraft.getInstance().player.getName().getString() + "> " + message;
        System.out.println(line);
        // Echoed at once, and cancelling hides nothing here.
        MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent(Component.literal(line)));
    }
}
