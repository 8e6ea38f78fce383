// Stand-in for the game's look control (not the real class): remembers what the mob is told to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    public Entity lookAt;

    public void m_24960_(Entity entity, float maxYaw, float maxPitch) {
        lookAt = entity;
    }
}
