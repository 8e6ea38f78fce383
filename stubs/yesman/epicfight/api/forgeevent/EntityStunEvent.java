// Stand-in for the combat library's stun event (not the real class): posted when a hit would stun an entity.
package yesman.epicfight.api.forgeevent;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.eventbus.api.Event;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class EntityStunEvent extends Event {
    private final LivingEntityPatch<?> stunned;
    private final DamageSource source;

    public EntityStunEvent(LivingEntityPatch<?> stunned, DamageSource source) {
        this.stunned = stunned;
        this.source = source;
    }

    public LivingEntityPatch<?> getStunnedEntityPatch() {
        return stunned;
    }

    public DamageSource getDamageSource() {
        return source;
    }
}
