// Stand-in for the game's attribute instance (not the real class): a base value and its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) {
        this.base = base;
    }

    public AttributeModifier m_22111_(UUID id) {
        return modifiers.get(id);
    }

    public void m_22118_(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    /** The base value times (1 + amount) of each MULTIPLY_TOTAL modifier. */
    public double m_22135_() {
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) {
            value *= 1.0 + modifier.amount();
        }
        return value;
    }
}
