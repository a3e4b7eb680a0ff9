package net.minecraft.client.renderer;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

/** Stand-in of the world renderer: a line box prints one line, with the pose translation applied. */
public final class LevelRenderer {

    private LevelRenderer() {}

    public static void renderLineBox(PoseStack pose, VertexConsumer lines, AABB box,
            float r, float g, float b, float a) {
        double[] t = pose.offset();
        System.out.println("  world box " + new AABB(box.minX + t[0], box.minY + t[1], box.minZ + t[2],
                box.maxX + t[0], box.maxY + t[1], box.maxZ + t[2])
                + String.format(Locale.ROOT, " rgba %.2f %.2f %.2f %.2f", r, g, b, a));
    }
}
