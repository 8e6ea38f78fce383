// Stand-in for the game's level (not the real class): its side, its game time and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class Level {
    public final boolean f_46443_;
    public final MinecraftServer server;
    public final List<Entity> entities = new ArrayList<>();
    public long gameTime;

    public Level(MinecraftServer server, boolean isClientSide) {
        this.server = server;
        this.f_46443_ = isClientSide;
    }

    public long m_46467_() {
        return gameTime;
    }
}
