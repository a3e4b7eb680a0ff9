package net.minecraft.client.renderer;

/** Stand-in of the client's render buffers. */
public class RenderBuffers {

    private final MultiBufferSource.BufferSource source = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return source;
    }
}
