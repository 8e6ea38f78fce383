// Stand-in for the combat library's asset accessor (not the real class): an asset known by its id.
package yesman.epicfight.api.asset;

import net.minecraft.resources.ResourceLocation;

public interface AssetAccessor<A> {
    ResourceLocation registryName();
}
