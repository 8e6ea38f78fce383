// Stand-in for the game's math helpers (not the real class).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
