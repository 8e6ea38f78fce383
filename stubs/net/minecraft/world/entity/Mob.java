// Stand-in for the game's mob (not the real class): a target, a goal selector, navigation and look control.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation();
    private final LookControl lookControl = new LookControl();
    public LivingEntity target;

    public Mob(EntityType type, Level level) {
        super(type, level);
    }

    /** The host's access to the goal selector, for adding goals and ticking them. */
    public GoalSelector goalSelector() {
        return f_21345_;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }
}
