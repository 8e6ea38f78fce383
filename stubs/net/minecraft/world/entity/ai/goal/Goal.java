// Stand-in for the game's AI goal (not the real class).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public void m_8037_() {
    }
}
