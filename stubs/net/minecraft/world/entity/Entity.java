// Stand-in for the game's entity (not the real class): position, facing, fire and the few states the mod reads.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class Entity {
    private final EntityType type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    public double x, y, z;
    public float yRot, yBodyRot, yHeadRot;
    public boolean alive = true;
    public boolean onGround = true;
    public int fireTicks;
    public int f_19802_;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public boolean m_6084_() {
        return alive;
    }

    public double m_20280_(Entity other) {
        double dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    /**
     * Stores the body yaw on any entity in this stub, as m_5616_ does the head yaw, whereas the
     * game's Entity ignores both and only LivingEntity keeps them.
     */
    public void m_5618_(float yaw) {
        yBodyRot = yaw;
    }

    public void m_5616_(float yaw) {
        yHeadRot = yaw;
    }

    public void m_20095_() {
        fireTicks = 0;
    }

    public EntityType m_6095_() {
        return type;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public MinecraftServer m_20194_() {
        return level.server;
    }
}
