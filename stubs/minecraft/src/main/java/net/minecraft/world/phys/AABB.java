package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** Stand-in of an axis-aligned box, with the ray/box clip the builder frame uses. */
public class AABB {

    private static final double EPSILON = 1.0E-7;
    /** The face a ray enters through, per axis, when it moves toward + and toward -. */
    private static final Direction[][] ENTRY = {
            {Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP}, {Direction.NORTH, Direction.SOUTH}};

    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB inflate(double d) {
        return new AABB(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    public boolean contains(Vec3 v) {
        return v.x >= minX && v.x < maxX && v.y >= minY && v.y < maxY && v.z >= minZ && v.z < maxZ;
    }

    /** The nearest face that the segment from → to enters through, over all boxes; null when none. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] start = {from.x, from.y, from.z};
        double[] d = {to.x - from.x, to.y - from.y, to.z - from.z};
        double best = 1;
        Direction face = null;
        for (AABB b : boxes) {
            double[] min = {b.minX, b.minY, b.minZ};
            double[] max = {b.maxX, b.maxY, b.maxZ};
            for (int i = 0; i < 3; i++) {
                if (Math.abs(d[i]) < EPSILON) continue;
                // A ray only enters through the face that looks back at it.
                double t = ((d[i] > 0 ? min[i] : max[i]) - start[i]) / d[i];
                if (t < 0 || t >= best || !within(start, d, t, min, max, i)) continue;
                best = t;
                face = ENTRY[i][d[i] > 0 ? 0 : 1];
            }
        }
        return face == null ? null
                : new BlockHitResult(new Vec3(start[0] + d[0] * best, start[1] + d[1] * best, start[2] + d[2] * best),
                        face, pos, false);
    }

    private static boolean within(double[] start, double[] d, double t, double[] min, double[] max, int axis) {
        for (int j = 0; j < 3; j++) {
            if (j == axis) continue;
            double p = start[j] + d[j] * t;
            if (p < min[j] - EPSILON || p > max[j] + EPSILON) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "(%.3f %.3f %.3f)-(%.3f %.3f %.3f)", minX, minY, minZ, maxX, maxY, maxZ);
    }
}
