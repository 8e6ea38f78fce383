// Stand-in for the combat library's damage source (not the real class): the animation that dealt it and its stun.
package yesman.epicfight.world.damagesource;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.types.StaticAnimation;

public class EpicFightDamageSource extends DamageSource {
    private final AnimationManager.AnimationAccessor<? extends StaticAnimation> animation;
    private StunType stunType;

    public EpicFightDamageSource(String msgId, Entity entity,
                                 AnimationManager.AnimationAccessor<? extends StaticAnimation> animation,
                                 StunType stunType) {
        super(msgId, entity, entity);
        this.animation = animation;
        this.stunType = stunType;
    }

    public AnimationManager.AnimationAccessor<? extends StaticAnimation> getAnimation() {
        return animation;
    }

    public StunType getStunType() {
        return stunType;
    }

    public void setStunType(StunType stunType) {
        this.stunType = stunType;
    }
}
