// Stand-in for the game's item (not the real class): its identity is all the mod needs.
package net.minecraft.world.item;

public class Item {
}
