// Stand-in for the combat library's combo list (not the real class): series of behaviours, one running at a time.
package yesman.epicfight.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

public class CombatBehaviors<T extends MobPatch<?>> {
    private final T mobpatch;
    private final List<BehaviorSeries<T>> behaviorSeriesList;
    /** Index of the running series, -1 when none runs. */
    private int currentBehaviorPointer = -1;

    public CombatBehaviors(T mobpatch, List<BehaviorSeries<T>> behaviorSeriesList) {
        this.mobpatch = mobpatch;
        this.behaviorSeriesList = behaviorSeriesList;
    }

    /** Counts every series' cooldown down by one tick. */
    public void tick() {
        for (BehaviorSeries<T> series : behaviorSeriesList) {
            series.cooldown = Math.max(0, series.cooldown - 1);
        }
    }

    public boolean hasActivatedMove() {
        return currentBehaviorPointer >= 0;
    }

    /** The running series' next behaviour; null, with no series running, once the series is through. */
    public Behavior<T> tryProceed() {
        BehaviorSeries<T> series = behaviorSeriesList.get(currentBehaviorPointer);
        if (series.nextBehaviorPointer < series.behaviors.size()) {
            return series.behaviors.get(series.nextBehaviorPointer++);
        }
        series.nextBehaviorPointer = 0;
        series.loopFinished = true;
        currentBehaviorPointer = -1;
        return null;
    }

    /** Starts a random series whose cooldown is 0 and returns its first behaviour; null when none may start. */
    public Behavior<T> selectRandomBehaviorSeries() {
        List<Integer> ready = new ArrayList<>();
        for (int i = 0; i < behaviorSeriesList.size(); i++) {
            if (behaviorSeriesList.get(i).cooldown == 0) {
                ready.add(i);
            }
        }
        if (ready.isEmpty()) {
            return null;
        }
        currentBehaviorPointer = ready.get(mobpatch.getOriginal().m_217043_().m_188503_(ready.size()));
        BehaviorSeries<T> series = behaviorSeriesList.get(currentBehaviorPointer);
        series.nextBehaviorPointer = 0;
        series.loopFinished = false;
        return tryProceed();
    }

    public static class BehaviorSeries<T extends MobPatch<?>> {
        private final List<Behavior<T>> behaviors;
        private int cooldown;
        private int nextBehaviorPointer;
        private boolean loopFinished;

        public BehaviorSeries(List<Behavior<T>> behaviors) {
            this.behaviors = behaviors;
        }
    }

    public static class Behavior<T extends MobPatch<?>> {
        private final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;

        public Behavior(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
            this.animation = animation;
        }

        /** Plays the behaviour's animation on the mob. */
        public void execute(T mobpatch) {
            mobpatch.playAnimationSynchronized(animation, 0.0F);
        }
    }
}
