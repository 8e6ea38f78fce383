// Stand-in for the game's goal selector (not the real class): prioritised goals, all ticked each tick.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();

    public Set<WrappedGoal> m_148105_() {
        return goals;
    }

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) {
        goals.removeIf(wrapped -> wrapped.goal() == goal);
    }

    /** Ticks every goal, in the order they were added. */
    public void tick() {
        for (WrappedGoal wrapped : List.copyOf(goals)) {
            wrapped.goal().m_8037_();
        }
    }
}
