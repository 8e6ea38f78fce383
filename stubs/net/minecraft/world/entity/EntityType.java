// Stand-in for the game's entity type (not the real class): only its description id.
package net.minecraft.world.entity;

public record EntityType(String descriptionId) {
    public String m_20675_() {
        return descriptionId;
    }
}
