// Stand-in for the game's attribute (not the real class).
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String descriptionId) {
}
