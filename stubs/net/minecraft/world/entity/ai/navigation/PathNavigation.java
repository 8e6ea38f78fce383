// Stand-in for the game's path navigation (not the real class): holds the point the mob walks to, if any.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    /** {x, y, z, speed} of the current path, or null when stopped. */
    public double[] path;

    public void m_26573_() {
        path = null;
    }

    public void m_26519_(double x, double y, double z, double speed) {
        path = new double[]{x, y, z, speed};
    }
}
