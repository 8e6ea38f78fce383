// Stand-in for the combat library's living entity patch (not the real class): the entity's animations and state.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class LivingEntityPatch<T extends LivingEntity> {
    private final T original;
    private final Animator animator = new Animator();

    public LivingEntityPatch(T original) {
        this.original = original;
        EpicFightCapabilities.attach(this);
    }

    public T getOriginal() {
        return original;
    }

    public Animator getAnimator() {
        return animator;
    }

    /** In action while an action animation plays; a basic attack is allowed otherwise. */
    public EntityState getEntityState() {
        boolean inaction = animator.getPlayerFor(null).inAction();
        return new EntityState(inaction, !inaction);
    }

    public void playAnimationSynchronized(AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
                                          float transitionTime) {
        animator.getPlayerFor(null).play(animation);
    }

    /** Advances the animation by one tick. */
    public void tick() {
        animator.getPlayerFor(null).tick();
    }
}
