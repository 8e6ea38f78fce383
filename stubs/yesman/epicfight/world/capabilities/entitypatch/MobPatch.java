// Stand-in for the combat library's mob patch (not the real class).
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class MobPatch<T extends Mob> extends LivingEntityPatch<T> {
    public MobPatch(T original) {
        super(original);
    }

    public LivingEntity getTarget() {
        return getOriginal().m_5448_();
    }
}
