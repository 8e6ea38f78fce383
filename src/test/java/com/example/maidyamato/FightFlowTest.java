/*
 * Drives whole fights tick by tick: each test spawns a maid and targets on a fresh server, lets
 * the attack goal act or plays an animation directly, then reads speed, facing, path, the playing
 * animation and the combo index back. Tick counts are built from FightExample.ACTION_TICKS because
 * every action animation is registered with that length. Combo order is checked on the start
 * sequence that picks() collects, with GROUP mapping each index to a group.
 */
package com.example.maidyamato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import example.FightExample;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.effect.EpicFightMobEffects;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;

/** Jobs 1 to 4: load, attack goal, movement lock and facing, walk-around; and the rules they rest on. */
class FightFlowTest extends ModTestBase {
    /** Combo groups of yamato.json by index: 0 repeats one animation, 1 and 2 differ only by the side dodge. */
    private static final int[] GROUP = {0, 1, 1, 2, 3, 4};
    /**
     * Index in FightExample.combos(), so the fourth combo of yamato.json; its group in GROUP is 2.
     */
    private static final int AIR_COMBO = 3;

    @Test
    void handlersRunByPriorityAndCancelledEventsReachOnlyReceiveCanceled() {
        EntityMaid maid = maid(true);
        Mob target = target(3);
        MobEffect immunity = EpicFightMobEffects.STUN_IMMUNITY.get();
        // Duration 100, amplifier 1: the instance read back after the hit must equal this one, so
        // the immunity has to come back unchanged.
        MobEffectInstance guard = new MobEffectInstance(immunity, 100, 1, false, true, true);
        target.m_7292_(guard);
        List<Boolean> guardedDuringHit = new ArrayList<>();
        // Registered at the default NORMAL priority; it records whether the immunity is present
        // while it runs, then cancels the hurt.
        Object listener = new Object() {
            @SubscribeEvent
            public void onHurt(LivingHurtEvent event) {
                guardedDuringHit.add(event.getEntity().m_21124_(immunity) != null);
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.register(listener);
        try {
            assertTrue(post(new LivingHurtEvent(target, maidHit(maid, "yamato_combo1", StunType.SHORT), 3.0F)));
        } finally {
            // EVENT_BUS is static and shared by every test, so the listener is removed even when
            // the assertion throws.
            MinecraftForge.EVENT_BUS.unregister(listener);
        }
        // HIGHEST lifted the immunity before the NORMAL listener, LOWEST gave it back after the cancel
        assertEquals(List.of(false), guardedDuringHit);
        assertEquals(guard, target.m_21124_(immunity));

        // Cancelled before posting, so post returns true whatever runs; the null animation shows
        // no dodge was played for it.
        LivingAttackEvent cancelled = new LivingAttackEvent(maid, hitBy(target), 3.0F);
        cancelled.setCanceled(true);
        assertTrue(post(cancelled));
        assertNull(playing(maid));
    }

    @Test
    void plainGoalIsReplacedOnceAndTheNewGoalRunsACombo() {
        EntityMaid maid = maid(true);
        maid.target = target(3);
        tick(1);
        // The selector must hold exactly one goal, at priority 2, and it must be a subclass of
        // AnimatedAttackGoal rather than the plain goal spawnMaid built.
        WrappedGoal installed = maid.goalSelector().m_148105_().iterator().next();
        assertEquals(1, maid.goalSelector().m_148105_().size());
        assertEquals(2, installed.m_26012_());
        assertTrue(installed.m_26015_() instanceof AnimatedAttackGoal);
        assertNotSame(AnimatedAttackGoal.class, installed.m_26015_().getClass());
        int combo = combo(maid);
        List<String> steps = FightExample.combos().get(combo);
        // playing() drops the Yamato prefix, so it is added back to compare with the raw json id.
        assertEquals(steps.get(0), FightExample.ANIMATIONS + playing(maid));

        // One action length later the same goal and combo are in place and the second step plays,
        // so the goal is not replaced again.
        tick(FightExample.ACTION_TICKS);
        assertSame(installed, maid.goalSelector().m_148105_().iterator().next());
        assertEquals(combo, combo(maid));
        assertEquals(steps.get(1), FightExample.ANIMATIONS + playing(maid));
        assertFalse(player(maid).isEnd());
    }

    @Test
    void actionLocksMovementAndFacesTargetUntilFree() {
        EntityMaid maid = maid(true);
        maid.target = target(3);
        // Gives the navigation a path so the test can see the action clear it.
        maid.m_21573_().m_26519_(1, 0, 1, 1.0);
        play(maid, "attack/yamato_upperslash");
        tick(1);
        assertEquals(0.0, speed(maid));
        assertNull(maid.m_21573_().path);
        // Upper slash leaves the facing at 0.
        assertEquals(0.0F, maid.yRot);
        play(maid, "attack/yamato_rapidslash");
        tick(1);
        // Target at x = 3 on the maid's line: with the maid at the origin, atan2(0, 3) in degrees
        // minus 90 gives -90.
        assertEquals(-90.0F, maid.yRot, 1e-4);
        tick(FightExample.ACTION_TICKS);
        // Once the rapid slash's ACTION_TICKS have run out, the value is back at the 0.5 spawnMaid
        // set.
        assertEquals(0.5, speed(maid));
    }

    @Test
    void backwardDodgeIsFollowedByWalkAroundThenRapidSlash() {
        EntityMaid maid = maid(true);
        Mob target = target(8);
        play(maid, "dodge/yamato_dodge_backward");
        // Seven ticks let the six-tick dodge finish before the target is given.
        tick(FightExample.ACTION_TICKS + 1);
        maid.target = target;
        tick(1);
        assertEquals("living/yamato_walk_lockon", playing(maid));
        tick(4);
        double[] path = maid.m_21573_().path;
        // The walk keeps its path point 4 blocks from the target in the horizontal plane.
        assertEquals(4.0, Math.hypot(path[0] - target.x, path[2] - target.z), 1e-9);
        assertSame(target, maid.m_21563_().lookAt);
        assertEquals(0.5, speed(maid));
        // After 1 + 4 + 75 = 80 walking ticks there is still no combo and no rapid slash; the 81st
        // tick starts the rapid slash and drops the path.
        tick(75);
        assertEquals(-1, combo(maid));
        assertNotEquals("attack/yamato_rapidslash", playing(maid));
        tick(1);
        assertEquals("attack/yamato_rapidslash", playing(maid));
        assertNull(maid.m_21573_().path);
    }

    @Test
    void noComboGroupTwiceInARowButARepeatedAnimationCombo() {
        EntityMaid maid = maid(true);
        maid.target = target(3);
        List<Integer> picks = picks(maid, 300);
        boolean repeatedTwice = false;
        // Two combo-0 starts in a row are allowed and noted; any other pair must lie in different
        // groups, so starts 1 then 2 would fail, as both map to group 1.
        for (int i = 1; i < picks.size(); i++) {
            if (picks.get(i) == 0 && picks.get(i - 1) == 0) {
                repeatedTwice = true;
            } else {
                assertNotEquals(GROUP[picks.get(i - 1)], GROUP[picks.get(i)], "picks " + picks);
            }
        }
        assertTrue(repeatedTwice);
    }

    @Test
    void airCombosArePickedOnlyOffTheGround() {
        EntityMaid maid = maid(true);
        maid.target = target(3);
        assertFalse(picks(maid, 100).contains(AIR_COMBO));
        maid.onGround = false;
        assertTrue(picks(maid, 100).contains(AIR_COMBO));
    }

    @Test
    void rapidSlashHoldOnlyInRangeAndForFortyTicks() {
        EntityMaid maid = maid(false);
        Mob target = target(8);
        maid.target = target;
        tick(40);
        assertEquals(0.0, speed(maid));
        assertEquals(-90.0F, maid.yRot, 1e-4);
        tick(1);
        assertEquals(0.5, speed(maid));
        // Pairs of target x and whether the hold is on: held at 11 and 5.5, not at 12 or 5, so the
        // range lies between those.
        double[][] distanceAndHeld = {{12, 0}, {11, 1}, {5, 0}, {5.5, 1}};
        for (double[] step : distanceAndHeld) {
            target.x = step[0];
            tick(1);
            assertEquals(step[1] == 1 ? 0.0 : 0.5, speed(maid), "at " + step[0]);
        }
    }

    private static void play(EntityMaid maid, String animation) {
        patch(maid).playAnimationSynchronized(AnimationManager.byKey(FightExample.ANIMATIONS + animation), 0.0F);
    }

    /** Index of each combo the maid starts, until count are started. */
    private List<Integer> picks(EntityMaid maid, int count) {
        List<Integer> picks = new ArrayList<>();
        int last = combo(maid);
        // Gives up after count * 200 ticks if starts stop coming, for example 60000 ticks for 300
        // starts.
        for (int t = 0; t < count * 200 && picks.size() < count; t++) {
            tick(1);
            int current = combo(maid);
            // Only a change from -1 to an index counts, so each combo is recorded once, when it
            // starts.
            if (current >= 0 && last < 0) {
                picks.add(current);
            }
            last = current;
        }
        return picks;
    }
}
