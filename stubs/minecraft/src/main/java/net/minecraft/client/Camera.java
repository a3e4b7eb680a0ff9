package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Stand-in of the camera: where the world is seen from. */
public class Camera {

    private final Vec3 position;

    public Camera(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }
}
