// Stand-in for the game's attribute list (not the real class): movement speed only.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute f_22279_ = new Attribute("attribute.name.generic.movement_speed");

    private Attributes() {
    }
}
