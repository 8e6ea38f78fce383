// Stand-in for the game's prioritised goal wrapper (not the real class).
package net.minecraft.world.entity.ai.goal;

public record WrappedGoal(int priority, Goal goal) {
    public Goal m_26015_() {
        return goal;
    }

    public int m_26012_() {
        return priority;
    }
}
