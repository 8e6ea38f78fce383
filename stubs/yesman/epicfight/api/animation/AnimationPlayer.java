// Stand-in for the combat library's animation player (not the real class): plays one animation to its end, and is
// empty the tick after.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;

public class AnimationPlayer {
    private AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private int elapsed;

    public void play(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
        this.elapsed = 0;
    }

    public void tick() {
        if (isEnd()) {
            animation = null;
        } else if (animation != null) {
            elapsed++;
        }
    }

    public boolean isEmpty() {
        return animation == null;
    }

    public boolean isEnd() {
        return animation != null && elapsed >= animation.animation().length();
    }

    /** Whether an action animation plays and has not ended. */
    public boolean inAction() {
        return animation != null && animation.animation().action() && !isEnd();
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getRealAnimation() {
        return animation;
    }
}
