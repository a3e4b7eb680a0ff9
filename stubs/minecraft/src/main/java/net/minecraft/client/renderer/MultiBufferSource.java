package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Stand-in of the buffers a frame draws into; drawing is printed, so they hold nothing. */
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {

        private static final VertexConsumer BUFFER = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return BUFFER;
        }

        public void endBatch(RenderType type) {
        }
    }
}
