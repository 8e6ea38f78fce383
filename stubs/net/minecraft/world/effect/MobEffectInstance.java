// Stand-in for the game's active mob effect (not the real class).
package net.minecraft.world.effect;

public record MobEffectInstance(MobEffect effect, int duration, int amplifier,
                                boolean ambient, boolean visible, boolean showIcon) {
    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }
}
