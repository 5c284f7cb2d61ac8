// Stand-in for Minecraft's vertex buffers: nothing is kept, the stand-in font prints what it draws.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        public void endBatch() {
        }
    }
}
