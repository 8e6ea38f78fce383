// Stand-in for the combat library's effects (not the real class): its stun immunity, as registered by the host.
package yesman.epicfight.world.effect;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

public final class EpicFightMobEffects {
    public static final Supplier<MobEffect> STUN_IMMUNITY =
            () -> ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("epicfight", "stun_immunity"));

    private EpicFightMobEffects() {
    }
}
