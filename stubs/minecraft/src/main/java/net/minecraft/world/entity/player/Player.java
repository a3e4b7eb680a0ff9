package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Stand-in of a player: hands, sneaking, where it stands and looks, what it aims at. */
public class Player {

    public int tickCount;
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;
    public boolean shiftDown;
    public Vec3 feet = Vec3.ZERO;
    public Vec3 look = new Vec3(0, 0, 1);
    /** The block and face the view ray ends on; null when it ends in the air. */
    public BlockHitResult aimed;
    private final UUID uuid = UUID.randomUUID();

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }

    public boolean isShiftKeyDown() {
        return shiftDown;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 position() {
        return feet;
    }

    public Vec3 getEyePosition(float partial) {
        return feet.add(0, 1.62, 0);
    }

    public Vec3 getViewVector(float partial) {
        return look;
    }

    /** The aimed block when it lies within reach of the eye, else a miss. */
    public HitResult pick(double reach, float partial, boolean fluids) {
        Vec3 eye = getEyePosition(partial);
        if (aimed != null && aimed.getLocation().distanceToSqr(eye) <= reach * reach) return aimed;
        return BlockHitResult.miss(eye.add(look.scale(reach)), Direction.UP, BlockPos.ZERO);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message);
    }
}
