/*
 * The key press carries only a use flag, unlike NeoForge's, which also exposes the hand and key
 * mapping.
 */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Stand-in of NeoForge's input events: a use/attack key press and the mouse wheel. */
public abstract class InputEvent extends Event {

    public static class InteractionKeyMappingTriggered extends InputEvent implements ICancellableEvent {

        private final boolean useItem;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(boolean useItem) {
            this.useItem = useItem;
        }

        public boolean isUseItem() {
            return useItem;
        }

        public void setSwingHand(boolean swing) {
            swingHand = swing;
        }

        public boolean shouldSwingHand() {
            return swingHand;
        }
    }

    public static class MouseScrollingEvent extends InputEvent implements ICancellableEvent {

        private final double deltaY;

        public MouseScrollingEvent(double deltaY) {
            this.deltaY = deltaY;
        }

        public double getScrollDeltaY() {
            return deltaY;
        }
    }
}
