// Stand-in for the combat library's capability lookup (not the real class): the patch attached to an entity.
package yesman.epicfight.world.capabilities;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.Entity;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public final class EpicFightCapabilities {
    private static final Map<Entity, LivingEntityPatch<?>> PATCHES = new WeakHashMap<>();

    private EpicFightCapabilities() {
    }

    public static void attach(LivingEntityPatch<?> patch) {
        PATCHES.put(patch.getOriginal(), patch);
    }

    /** The entity's patch if it is of that type, else null. */
    public static <T> T getEntityPatch(Entity entity, Class<T> type) {
        Object patch = PATCHES.get(entity);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }
}
