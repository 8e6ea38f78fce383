// Stand-in for the combat library's attributes (not the real class): stun armour.
package yesman.epicfight.world.entity.ai.attribute;

import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class EpicFightAttributes {
    private static final Attribute STUN_ARMOR_ATTRIBUTE = new Attribute("attribute.name.epicfight.stun_armor");
    public static final Supplier<Attribute> STUN_ARMOR = () -> STUN_ARMOR_ATTRIBUTE;

    private EpicFightAttributes() {
    }
}
