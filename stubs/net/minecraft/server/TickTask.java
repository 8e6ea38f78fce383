// Stand-in for the game's scheduled server task (not the real class): a runnable due on a server tick.
package net.minecraft.server;

public record TickTask(int tick, Runnable runnable) {
}
