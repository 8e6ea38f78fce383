// Stand-in for the combat library's animation registry (not the real class): animations the host registers.
package yesman.epicfight.api.animation;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

public final class AnimationManager {
    private static final Map<String, AnimationAccessor<StaticAnimation>> ANIMATIONS = new HashMap<>();

    private AnimationManager() {
    }

    public record AnimationAccessor<A extends StaticAnimation>(ResourceLocation registryName, A animation)
            implements AssetAccessor<A> {
    }

    public static void register(String id, int length, boolean action) {
        ANIMATIONS.put(id, new AnimationAccessor<>(ResourceLocation.parse(id), new StaticAnimation(length, action)));
    }

    public static void unregister(String id) {
        ANIMATIONS.remove(id);
    }

    /** The animation registered under "namespace:path", or null. */
    public static AnimationAccessor<StaticAnimation> byKey(String id) {
        return ANIMATIONS.get(id);
    }
}
