// Stand-in for the game's server (not the real class): one level and the game loop's tick, nothing else.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class MinecraftServer {
    public final Level level = new Level(this, false);
    private final List<TickTask> tasks = new ArrayList<>();
    private int tickCount;

    public void m_6937_(TickTask task) {
        tasks.add(task);
    }

    public int m_129921_() {
        return tickCount;
    }

    /** One server tick: living tick events, then goals, then combat animations, then due tasks. */
    public void tickServer() {
        tickCount++;
        level.gameTime++;
        List<Entity> entities = List.copyOf(level.entities);
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity living) {
                MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(living));
            }
        }
        for (Entity entity : entities) {
            if (entity instanceof Mob mob) {
                mob.goalSelector().tick();
            }
        }
        for (Entity entity : entities) {
            LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
            if (patch != null) {
                patch.tick();
            }
        }
        // Unlike the game's server, which runs queued tasks between ticks when it has spare time,
        // this stub runs a task only inside tickServer, once tickCount has reached the task's
        // tick.
        for (TickTask task : List.copyOf(tasks)) {
            if (task.tick() <= tickCount) {
                tasks.remove(task);
                task.runnable().run();
            }
        }
    }
}
