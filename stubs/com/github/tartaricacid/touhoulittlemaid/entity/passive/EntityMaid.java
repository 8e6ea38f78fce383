// Stand-in for the maid mod's maid entity (not the real class): a mob with an owner.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EntityMaid extends Mob {
    private final LivingEntity owner;

    public EntityMaid(EntityType type, Level level, LivingEntity owner) {
        super(type, level);
        this.owner = owner;
    }

    public LivingEntity m_269323_() {
        return owner;
    }
}
