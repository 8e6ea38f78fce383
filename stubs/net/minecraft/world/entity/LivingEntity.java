// Stand-in for the game's living entity (not the real class): attributes, effects, hands and a random source.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final RandomSource random = new RandomSource();
    public ItemStack mainHand = ItemStack.EMPTY;
    public ItemStack offHand = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    /** Gives the entity an attribute with a base value, as its type's attribute table would. */
    public AttributeInstance addAttribute(Attribute attribute, double base) {
        return attributes.computeIfAbsent(attribute, a -> new AttributeInstance(base));
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.get(attribute);
    }

    public RandomSource m_217043_() {
        return random;
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    /**
     * Replaces any active instance of the same effect and returns nothing in this stub, whereas
     * the game merges a new instance into an existing one and returns whether the effect was
     * applied.
     */
    public void m_7292_(MobEffectInstance effect) {
        effects.put(effect.effect(), effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }
}
