package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/** Stand-in of the pose stack: keeps translations only, which the printed draw calls apply. */
public class PoseStack {

    private final Deque<double[]> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new double[3]);
    }

    public void pushPose() {
        stack.push(stack.peek().clone());
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        double[] t = stack.peek();
        t[0] += x;
        t[1] += y;
        t[2] += z;
    }

    public void translate(float x, float y, float z) {
        translate((double) x, y, z);
    }

    /** The current translation, x, y, z. */
    public double[] offset() {
        return stack.peek();
    }
}
