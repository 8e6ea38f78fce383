/*
 * Checks hits, falls, heals and stuns by posting Forge events straight to the shared bus, then
 * reading what post returns and the animation, combo index, effects and stun type. A true result
 * from post means the event was cancelled, which these tests read as a dodge, a blocked heal or a
 * refused stun. maid(false) is used where only the sword matters, maid(true) where a patch, a goal
 * or a running combo is needed.
 */
package com.example.maidyamato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import example.FightExample;
import java.util.List;
import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.effect.EpicFightMobEffects;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/** Jobs 5 to 12: dodge, combo reset, fall, void slash, no-heal window, invulnerability, stuns; and their branches. */
class HitHandlingTest extends ModTestBase {
    /**
     * Adding left_combat or right_combat gives the side-dodge ids that registerContent registered.
     */
    private static final String DODGE = FightExample.ANIMATIONS + "dodge/yamato_dodge_";

    @Test
    void attackOnYamatoMaidIsDodgedAndEndsTheCombo() {
        EntityMaid maid = maid(true);
        maid.target = target(3);
        Mob archer = target(0);
        // The archer stands at (0, 0, -3); facing it from the origin gives atan2(-3, 0) in degrees
        // minus 90, that is -180.
        archer.z = -3;
        // One tick lets the goal start a combo, so the dodge can be seen ending it.
        tick(1);
        assertTrue(combo(maid) >= 0);
        Projectile arrow = new Projectile(new EntityType("entity.arrow"), server.level);
        assertTrue(post(new LivingAttackEvent(maid, new DamageSource("arrow", arrow, archer), 4.0F)));
        // Either side dodge is accepted.
        assertTrue(Set.of("dodge/yamato_dodge_left_combat", "dodge/yamato_dodge_right_combat").contains(playing(maid)));
        assertEquals(-180.0F, maid.yRot, 1e-4);
        assertEquals(-1, combo(maid));
    }

    @Test
    void onlyDodgeableAttacksOnAYamatoMaidWithAPatchAndDodgesAreDodged() {
        EntityMaid maid = maid(true);
        Mob target = target(3);
        // Not dodged: a hit from the maid's owner, a source with the f_268738_ tag, and inFire;
        // generic with no attacker is dodged.
        assertFalse(post(new LivingAttackEvent(maid, hitBy(owner), 4.0F)));
        assertFalse(post(new LivingAttackEvent(maid, new DamageSource("mob", target, target,
                DamageTypeTags.f_268738_), 4.0F)));
        assertFalse(post(new LivingAttackEvent(maid, new DamageSource("inFire", null, null), 4.0F)));
        assertTrue(post(new LivingAttackEvent(maid, new DamageSource("generic", null, null), 4.0F)));
        // Lightning is dodged too, and the dodge also brings the 100 fire ticks down to 0.
        maid.fireTicks = 100;
        assertTrue(post(new LivingAttackEvent(maid, new DamageSource("lightningBolt", null, null), 5.0F)));
        assertEquals(0, maid.fireTicks);

        EntityMaid unarmed = maid(true);
        unarmed.mainHand = ItemStack.EMPTY;
        // No dodge without the sword, nor for maid(false), which has no patch or goal.
        assertFalse(post(new LivingAttackEvent(unarmed, hitBy(target), 4.0F)));
        assertFalse(post(new LivingAttackEvent(maid(false), hitBy(target), 4.0F)));
        // With both side dodges gone from AnimationManager no dodge happens; the finally block
        // registers the content again, as the manager is shared with the tests that follow.
        AnimationManager.unregister(DODGE + "left_combat");
        AnimationManager.unregister(DODGE + "right_combat");
        try {
            assertFalse(post(new LivingAttackEvent(maid, hitBy(target), 4.0F)));
        } finally {
            FightExample.registerContent();
        }
    }

    @Test
    void hurtResetsTheComboOfAMaidWithoutYamato() {
        EntityMaid maid = maid(true);
        maid.mainHand = ItemStack.EMPTY;
        maid.target = target(3);
        tick(1);
        assertTrue(combo(maid) >= 0);
        // A maid without the sword loses its combo when hurt.
        post(new LivingHurtEvent(maid, hitBy(maid.target), 2.0F));
        assertEquals(-1, combo(maid));
        List<CombatBehaviors.BehaviorSeries<?>> seriesList = ObfuscationReflectionHelper.getPrivateValue(
                CombatBehaviors.class, behaviors(maid), "behaviorSeriesList");
        // Every series is reset as well: pointer back to 0 and loopFinished false, read by
        // reflection because these fields are private.
        for (CombatBehaviors.BehaviorSeries<?> series : seriesList) {
            assertEquals(0, (int) ObfuscationReflectionHelper.getPrivateValue(
                    CombatBehaviors.BehaviorSeries.class, series, "nextBehaviorPointer"));
            assertFalse((boolean) ObfuscationReflectionHelper.getPrivateValue(
                    CombatBehaviors.BehaviorSeries.class, series, "loopFinished"));
        }
    }

    @Test
    void comboIsKeptOnZeroDamageAndForAYamatoMaid() {
        EntityMaid unarmed = maid(true);
        unarmed.mainHand = ItemStack.EMPTY;
        EntityMaid armed = maid(true);
        Mob target = target(3);
        unarmed.target = target;
        armed.target = target;
        tick(1);
        // Zero damage keeps the unarmed maid's combo; the maid with the sword keeps hers even at 2
        // damage.
        post(new LivingHurtEvent(unarmed, hitBy(target), 0.0F));
        post(new LivingHurtEvent(armed, hitBy(target), 2.0F));
        assertTrue(combo(unarmed) >= 0);
        assertTrue(combo(armed) >= 0);
    }

    @Test
    void yamatoMaidFallsWithoutDistance() {
        // Holds without a patch: the fall distance of 12 comes back as 0.
        LivingFallEvent fall = new LivingFallEvent(maid(false), 12.0F);
        post(fall);
        assertEquals(0.0F, fall.getDistance());
    }

    @Test
    void voidSlashSlowsItsVictimOnTheNextTick() {
        EntityMaid maid = maid(false);
        Mob target = target(3);
        MobEffect slow = ForgeRegistries.MOB_EFFECTS.getValue(FightExample.SLOW);
        // A combo1 hit, with a tick run after it, gives no slow.
        post(new LivingHurtEvent(target, maidHit(maid, "yamato_combo1", StunType.SHORT), 5.0F));
        tick(1);
        assertNull(target.m_21124_(slow));
        post(new LivingHurtEvent(target, maidHit(maid, "yamato_voidslash", StunType.SHORT), 5.0F));
        // The void slash slow is absent straight after the hurt event and present only after the
        // next tick, as a 60-tick instance at amplifier 0 with all three flags false.
        assertNull(target.m_21124_(slow));
        tick(1);
        assertEquals(new MobEffectInstance(slow, 60, 0, false, false, false), target.m_21124_(slow));
    }

    @Test
    void fightingATargetKeepsItFromHealingFor200Ticks() {
        EntityMaid maid = maid(false);
        Mob target = target(3);
        maid.target = target;
        // A single tick as the maid's target blocks healing at once.
        tick(1);
        assertTrue(post(new LivingHealEvent(target, 2.0F)));
        maid.target = null;
        // The maid last targeted it on tick 1; at tick 200 healing is still blocked, and on tick
        // 201 it is allowed again.
        tick(199);
        assertTrue(post(new LivingHealEvent(target, 2.0F)));
        tick(1);
        assertFalse(post(new LivingHealEvent(target, 2.0F)));
    }

    @Test
    void yamatoMaidHitIgnoresInvulnerabilityAndOnlyADamagingHitStopsHealing() {
        EntityMaid maid = maid(false);
        Mob target = target(3);
        // A maid hit sets f_19802_ from 10 to 0 even at 0 damage, but only the 3-damage hit blocks
        // healing.
        target.f_19802_ = 10;
        post(new LivingAttackEvent(target, hitBy(maid), 0.0F));
        assertEquals(0, target.f_19802_);
        assertFalse(post(new LivingHealEvent(target, 2.0F)));
        post(new LivingAttackEvent(target, hitBy(maid), 3.0F));
        assertTrue(post(new LivingHealEvent(target, 2.0F)));
    }

    @Test
    void yamatoMaidCannotBeStunned() {
        EntityMaid maid = maid(true);
        // post returns true: a stun on a Yamato maid with a patch is cancelled.
        assertTrue(post(new EntityStunEvent(patch(maid), hitBy(target(3)))));
    }

    @Test
    void yamatoMaidStunsGoThroughAsHoldWithImmunityGivenBack() {
        EntityMaid maid = maid(false);
        Mob target = target(3);
        MobEffect immunity = EpicFightMobEffects.STUN_IMMUNITY.get();
        MobEffectInstance guard = new MobEffectInstance(immunity, 100, 1, false, true, true);
        target.m_7292_(guard);
        EpicFightDamageSource hit = maidHit(maid, "yamato_combo1", StunType.SHORT);
        EpicFightDamageSource noStun = maidHit(maid, "yamato_combo2", StunType.NONE);
        for (EpicFightDamageSource source : List.of(hit, noStun)) {
            post(new LivingAttackEvent(target, source, 5.0F));
            post(new LivingHurtEvent(target, source, 5.0F));
        }
        // The SHORT stun became HOLD, NONE stayed NONE, and the immunity is back exactly as set.
        assertEquals(StunType.HOLD, hit.getStunType());
        assertEquals(StunType.NONE, noStun.getStunType());
        assertEquals(guard, target.m_21124_(immunity));

        Object canceller = new Object() {
            @SubscribeEvent
            public void onStun(EntityStunEvent event) {
                event.setCanceled(true);
            }
        };
        MinecraftForge.EVENT_BUS.register(canceller);
        try {
            // With another listener cancelling every stun, a maid hit on the target still goes
            // through, so post returns false, while a stun on the Yamato maid stays cancelled.
            assertFalse(post(new EntityStunEvent(patch(target), hit)));
            assertTrue(post(new EntityStunEvent(patch(maid(true)), hit)));
        } finally {
            MinecraftForge.EVENT_BUS.unregister(canceller);
        }
    }
}
