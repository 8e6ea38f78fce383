// Stand-in for the game's damage source (not the real class): a message id, the direct and the causing entity, tags.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String msgId;
    private final Entity directEntity;
    private final Entity entity;
    private final Set<Object> tags;

    public DamageSource(String msgId, Entity directEntity, Entity entity, Object... tags) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.entity = entity;
        this.tags = Set.of(tags);
    }

    public boolean m_269533_(Object tag) {
        return tags.contains(tag);
    }

    public Entity m_7639_() {
        return entity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public String m_19385_() {
        return msgId;
    }
}
