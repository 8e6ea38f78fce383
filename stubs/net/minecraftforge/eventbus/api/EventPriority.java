// Stand-in for the loader's listener priorities (not the real class), called in this order.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST, NORMAL, LOWEST
}
