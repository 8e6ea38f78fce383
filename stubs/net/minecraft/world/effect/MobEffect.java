// Stand-in for the game's mob effect type (not the real class): its identity is all the mod needs.
package net.minecraft.world.effect;

public class MobEffect {
}
