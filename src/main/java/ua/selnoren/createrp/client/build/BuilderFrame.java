/*
 * Keeps a two-corner block selection on the client while the builder frame item is in the main
 * hand, and draws it. Use-key clicks set the corners. After the second corner they are normalised
 * so that corner1 is the low corner and corner2 the high one, and then they are sent to the server
 * as a command. Ctrl+scroll shifts one face of the box, the tick handler prints its size to the
 * action bar, and the render handler draws outlines. All handlers share the static fields.
 * ghostSize is set only by the server's FramePayload, and all three fields reset on logout.
 */
package ua.selnoren.createrp.client.build;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import org.lwjgl.glfw.GLFW;

/**
 * Client side of the builder frame item.
 * <p>
 * While holding it:
 * <ul>
 *   <li><b>ПКМ по блоку</b> — first corner, then second corner; the second click
 *       asks the server for the build menu. With both corners set, ПКМ opens the
 *       menu again. Shift+ПКМ clears the frame.</li>
 *   <li><b>Ctrl+колесо</b> — moves the face of the frame under the view ray.</li>
 *   <li><b>Alt</b> — shows the footprint of the size synced by the server at the
 *       aimed spot.</li>
 * </ul></p>
 */
public final class BuilderFrame {

    /**
     * The main-hand item matches only when its registry key, as a string, equals this id.
     */
    private static final String ITEM = "kubejs:builder_frame";
    /**
     * Ray length in blocks for picking the aimed block and for the face ray; the status hint
     * quotes the same 64.
     */
    private static final double REACH = 64d;

    /**
     * A set corner1 alone means one click is done; both set means a complete frame, kept with
     * corner1 <= corner2 on every axis.
     */
    private static BlockPos corner1;
    private static BlockPos corner2;
    /**
     * Three extents from the server, or null when the server sent a non-positive sx.
     */
    private static int[] ghostSize;

    private BuilderFrame() {}

    public static void register(IEventBus modBus) {
        // Registered as optional, so the connection does not require this payload on both sides.
        // enqueueWork moves the write onto the client thread, where render reads ghostSize. Only
        // sx is tested when deciding to clear.
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").optional()
                .playToClient(FramePayload.TYPE, FramePayload.CODEC,
                        (p, ctx) -> ctx.enqueueWork(() -> ghostSize =
                                p.sx() > 0 ? new int[]{p.sx(), p.sy(), p.sz()} : null)));
        // LOW priority makes this run after normal-priority listeners for the same click.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW,
                InputEvent.InteractionKeyMappingTriggered.class, BuilderFrame::use);
        NeoForge.EVENT_BUS.addListener(InputEvent.MouseScrollingEvent.class, BuilderFrame::scroll);
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, BuilderFrame::render);
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, BuilderFrame::tick);
        // Resetting on logout stops a selection or ghost from one server or world carrying into
        // the next.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> {
            corner1 = null; corner2 = null; ghostSize = null;
        });
    }

    private static boolean holding(Player p) {
        return p != null && is(p.getMainHandItem());
    }

    private static boolean is(ItemStack s) {
        // The empty check comes first, so an empty hand never matches.
        return !s.isEmpty() && BuiltInRegistries.ITEM.getKey(s.getItem())
                .toString().equals(ITEM);
    }

    private static BlockPos aimed(Minecraft mc) {
        HitResult hit = mc.player.pick(REACH, 1f, false);
        // A miss is still returned as a BlockHitResult, so the type check is what rejects it.
        return hit instanceof BlockHitResult bh && hit.getType() == HitResult.Type.BLOCK
                ? bh.getBlockPos() : null;
    }

    // ── clicks ──────────────────────────────────────────────────────────────

    private static void use(InputEvent.InteractionKeyMappingTriggered e) {
        Minecraft mc = Minecraft.getInstance();
        if (!e.isUseItem() || !holding(mc.player) || mc.screen != null) return;

        // The frame consumes the click entirely, whichever branch runs below.
        e.setCanceled(true);
        // Cancelling also suppresses the normal use action, and the arm does not swing.
        e.setSwingHand(false);

        if (mc.player.isShiftKeyDown()) {
            corner1 = null; corner2 = null;
            status(mc, "§7Рамку скинуто");
            return;
        }
        // This is checked before aiming, so the menu reopens even when no block is in reach.
        if (corner1 != null && corner2 != null) {
            // Frame already complete: reopen the menu for it.
            menu(mc);
            return;
        }

        BlockPos at = aimed(mc);
        if (at == null) { status(mc, "§7Наведи на блок (до 64 блоків)"); return; }
        if (corner1 == null) {
            corner1 = at;
            status(mc, "§eПерший кут: " + at.getX() + " " + at.getY() + " " + at.getZ()
                    + "§7 · ПКМ — другий кут");
        } else {
            corner2 = at;
            // Example: clicks at (5,70,-2) then (1,64,3) become corner1 (1,64,-2) and corner2
            // (5,70,3); scroll and box depend on this order.
            normalise();
            menu(mc);
        }
    }

    private static void menu(Minecraft mc) {
        // Sends the low corner then the high corner as six integers.
        mc.player.connection.sendCommand("createrp build menu"
                + " " + corner1.getX() + " " + corner1.getY() + " " + corner1.getZ()
                + " " + corner2.getX() + " " + corner2.getY() + " " + corner2.getZ());
    }

    private static void normalise() {
        BlockPos lo = new BlockPos(Math.min(corner1.getX(), corner2.getX()),
                Math.min(corner1.getY(), corner2.getY()),
                Math.min(corner1.getZ(), corner2.getZ()));
        BlockPos hi = new BlockPos(Math.max(corner1.getX(), corner2.getX()),
                Math.max(corner1.getY(), corner2.getY()),
                Math.max(corner1.getZ(), corner2.getZ()));
        corner1 = lo; corner2 = hi;
    }

    // ── Ctrl+wheel: move the aimed face of the frame ────────────────────────

    private static boolean ctrl(Minecraft mc) {
        return InputConstants.isKeyDown(mc.getWindow().getWindow(),
                GLFW.GLFW_KEY_LEFT_CONTROL);
    }

    private static AABB box() {
        // Adding 1 makes the box cover whole blocks, so equal corners give a 1×1×1 box.
        return new AABB(corner1.getX(), corner1.getY(), corner1.getZ(),
                corner2.getX() + 1, corner2.getY() + 1, corner2.getZ() + 1);
    }

    /** The face of the frame box hit by the view ray (or the face it leaves
     *  through when the eye is inside the box), null when there is none. */
    private static Direction face(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition(1f);
        Vec3 end = eye.add(mc.player.getViewVector(1f).scale(REACH));
        AABB box = box();
        // BlockPos.ZERO only fills the position argument; null means the segment from eye to reach
        // never enters the box.
        BlockHitResult hit = AABB.clip(List.of(box), eye, end, BlockPos.ZERO);
        if (hit == null) {
            if (!box.contains(eye)) return null;
            // With the eye inside, clipping the reversed segment from end back to eye finds the
            // face the ray leaves through.
            BlockHitResult out = AABB.clip(List.of(box), end, eye, BlockPos.ZERO);
            return out == null ? null : out.getDirection();
        }
        return hit.getDirection();
    }

    private static void scroll(InputEvent.MouseScrollingEvent e) {
        Minecraft mc = Minecraft.getInstance();
        // A sideways scroll has no vertical delta and moves nothing.
        if (corner1 == null || corner2 == null || !holding(mc.player) || !ctrl(mc)
                || mc.screen != null || e.getScrollDeltaY() == 0) return;
        Direction f = face(mc);
        if (f == null) return;
        // Only the sign of the delta counts, so each event moves the face by one block.
        int d = e.getScrollDeltaY() > 0 ? 1 : -1;
        int x0 = corner1.getX(), y0 = corner1.getY(), z0 = corner1.getZ();
        int x1 = corner2.getX(), y1 = corner2.getY(), z1 = corner2.getZ();
        switch (f) {
            // Scrolling up always pushes the aimed face outward and down pulls it in. Example for
            // EAST with x0=1, x1=5: down gives x1=4, and repeated downs stop at x1=1, so the frame
            // never falls below one block thick.
            case EAST  -> x1 = Math.max(x0, x1 + d);
            case WEST  -> x0 = Math.min(x1, x0 - d);
            case UP    -> y1 = Math.max(y0, y1 + d);
            case DOWN  -> y0 = Math.min(y1, y0 - d);
            case SOUTH -> z1 = Math.max(z0, z1 + d);
            case NORTH -> z0 = Math.min(z1, z0 - d);
        }
        corner1 = new BlockPos(x0, y0, z0);
        corner2 = new BlockPos(x1, y1, z1);
        // Cancelled only when a face moved, so otherwise the hotbar scrolls as usual.
        e.setCanceled(true);
    }

    // ── HUD ─────────────────────────────────────────────────────────────────

    private static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Dimension meter, shown every 10 ticks while at least one corner is set.
        if (corner1 == null || !holding(mc.player) || mc.player.tickCount % 10 != 0) return;
        // With only the first corner set, it measures to the aimed block, which may lie on either
        // side of it; hence the abs.
        BlockPos hi = corner2 != null ? corner2 : aimed(mc);
        if (hi == null) return;
        int sx = Math.abs(hi.getX() - corner1.getX()) + 1;
        int sy = Math.abs(hi.getY() - corner1.getY()) + 1;
        int sz = Math.abs(hi.getZ() - corner1.getZ()) + 1;
        // The volume is computed as a long so a huge frame cannot overflow int.
        status(mc, "§f" + sx + "×" + sy + "×" + sz + " = " + ((long) sx * sy * sz) + " бл."
                + (corner2 == null
                    ? "§7 · ПКМ — другий кут"
                    : "§7 · ПКМ — дії · Ctrl+коліщатко — грань · Shift+ПКМ — скинути"));
    }

    private static void status(Minecraft mc, String text) {
        // true puts the text on the action bar instead of in chat.
        mc.player.displayClientMessage(Component.literal(text), true);
    }

    // ── rendering: frame box, ghost footprint, growth face ──────────────────

    private static void render(RenderLevelStageEvent e) {
        // Filters to one stage, so the outlines are drawn once per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.getInstance();
        if (!holding(mc.player)) return;

        // hold left Alt to show the synced footprint at the aimed spot
        if (ghostSize != null && InputConstants.isKeyDown(mc.getWindow().getWindow(),
                GLFW.GLFW_KEY_LEFT_ALT)) ghost(e, mc);

        if (corner1 == null) return;

        BlockPos hi = corner2 != null ? corner2 : aimed(mc);
        // If the aim misses, falls back to corner1 so at least the first corner's block is
        // outlined.
        if (hi == null) hi = corner1;
        AABB box = new AABB(
                Math.min(corner1.getX(), hi.getX()), Math.min(corner1.getY(), hi.getY()),
                Math.min(corner1.getZ(), hi.getZ()), Math.max(corner1.getX(), hi.getX()) + 1,
                Math.max(corner1.getY(), hi.getY()) + 1, Math.max(corner1.getZ(), hi.getZ()) + 1);

        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        pose.pushPose();
        // Box coordinates are world positions, so the pose is shifted by the camera position.
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        if (corner2 == null) { // not framed yet: the aim preview wears white
            // A slight inflate keeps the lines from z-fighting with block faces.
            LevelRenderer.renderLineBox(pose, lines, box.inflate(0.002),
                    1, 1, 1, 1);
        } else {
            LevelRenderer.renderLineBox(pose, lines, box.inflate(0.002),
                    1.0f, 0.62f, 0.26f, 1);
        }

        // Uses the same face() as scroll, so the marker shows the face a Ctrl+scroll would move.
        if (corner2 != null && ctrl(mc)) { // growth-face marker: what WILL move
            Direction f = face(mc);
            if (f != null) LevelRenderer.renderLineBox(pose, lines, faceBox(box, f),
                    0.4f, 0.9f, 1.0f, 1);
        }
        pose.popPose();
        // Flushes the lines buffer at once instead of waiting for a later batch.
        buffers.endBatch(RenderType.lines());
    }

    /** Outline of the size synced by the server, placed against the face of
     *  the targeted block. */
    private static void ghost(RenderLevelStageEvent e, Minecraft mc) {
        HitResult hit = mc.player.pick(REACH, 1f, false);
        if (!(hit instanceof BlockHitResult bh) || hit.getType() != HitResult.Type.BLOCK) return;
        // Starts at the air-side neighbour of the hit face. The box always extends toward +x, +y
        // and +z from there, whatever the face.
        BlockPos at = bh.getBlockPos().relative(bh.getDirection());
        AABB box = new AABB(at.getX(), at.getY(), at.getZ(),
                at.getX() + ghostSize[0], at.getY() + ghostSize[1], at.getZ() + ghostSize[2]);
        Vec3 cam = e.getCamera().getPosition();
        PoseStack pose = e.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        LevelRenderer.renderLineBox(pose, buffers.getBuffer(RenderType.lines()),
                box.inflate(0.002), 0.45f, 0.85f, 0.45f, 1);
        pose.popPose();
        buffers.endBatch(RenderType.lines());
    }

    private static AABB faceBox(AABB b, Direction f) {
        // Half-thickness: each marker is a 0.08-thick slab centred on the face plane.
        double t = 0.04;
        return switch (f) {
            case EAST  -> new AABB(b.maxX - t, b.minY, b.minZ, b.maxX + t, b.maxY, b.maxZ);
            case WEST  -> new AABB(b.minX - t, b.minY, b.minZ, b.minX + t, b.maxY, b.maxZ);
            case UP    -> new AABB(b.minX, b.maxY - t, b.minZ, b.maxX, b.maxY + t, b.maxZ);
            case DOWN  -> new AABB(b.minX, b.minY - t, b.minZ, b.maxX, b.minY + t, b.maxZ);
            case SOUTH -> new AABB(b.minX, b.minY, b.maxZ - t, b.maxX, b.maxY, b.maxZ + t);
            case NORTH -> new AABB(b.minX, b.minY, b.minZ - t, b.maxX, b.maxY, b.minZ + t);
        };
    }
}
