package ua.selnoren.createrp.client.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ua.selnoren.createrp.client.hud.LagHud;

/** Hands the server's time updates to {@link LagHud}; NeoForge has no event for them. */
@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {

    /** At the tail the packet has been handled on the client thread. */
    @Inject(method = "handleSetTime", at = @At("TAIL"))
    private void createrp$timeUpdate(ClientboundSetTimePacket packet, CallbackInfo ci) {
        LagHud.onTimePacket(packet.getGameTime());
    }
}
