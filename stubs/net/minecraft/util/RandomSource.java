// Stand-in for the game's random source (not the real class), on java.util.Random.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    public double m_188500_() {
        return nextDouble();
    }

    public int m_188503_(int bound) {
        return nextInt(bound);
    }

    public boolean m_188499_() {
        return nextBoolean();
    }
}
