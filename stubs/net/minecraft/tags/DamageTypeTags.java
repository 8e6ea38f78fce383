// Stand-in for the game's damage type tags (not the real class): only the tag the mod checks, named by its field.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public final class DamageTypeTags {
    public static final ResourceLocation f_268738_ = new ResourceLocation("minecraft", "f_268738_");

    private DamageTypeTags() {
    }
}
