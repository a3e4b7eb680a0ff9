package com.mojang.blaze3d.vertex;

/** Stand-in of a vertex buffer; drawing is printed, not rasterised. */
public interface VertexConsumer {
}
