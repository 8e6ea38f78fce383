/*
 * Content and the mod are loaded in a static block, so this happens once per JVM for every
 * subclass. The fields are set up again for each test instance, and JUnit by default makes one
 * instance per test method. The registries, AnimationManager and EVENT_BUS stay shared between
 * tests. The helpers spawn through FightExample and read the maid's fight state from its patch and
 * its first goal.
 */
package com.example.maidyamato;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import example.FightExample;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/** The host's part for the tests: the game content and the mod are loaded once, each test gets a new server. */
abstract class ModTestBase {
    static {
        FightExample.registerContent();
        new MaidYamatoSupport();
    }

    final MinecraftServer server = new MinecraftServer();
    /**
     * Passed as each maid's owner; HitHandlingTest attacks with it to check that owner hits are
     * not dodged.
     */
    final LivingEntity owner = new LivingEntity(new EntityType("entity.player"), server.level);

    /** A Yamato maid; with combat, it has a patch and the plain attack goal built from yamato.json. */
    EntityMaid maid(boolean combat) {
        return FightExample.spawnMaid(server, owner, combat ? FightExample.combos() : null);
    }

    Mob target(double x) {
        return FightExample.spawnTarget(server, x);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    static boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    static DamageSource hitBy(Entity attacker) {
        // The attacker is both the direct and the causing entity.
        return new DamageSource("mob", attacker, attacker);
    }

    static EpicFightDamageSource maidHit(EntityMaid maid, String attack, StunType stun) {
        return new EpicFightDamageSource("mob", maid,
                AnimationManager.byKey(FightExample.ANIMATIONS + "attack/" + attack), stun);
    }

    static LivingEntityPatch<?> patch(Entity entity) {
        return EpicFightCapabilities.getEntityPatch(entity, LivingEntityPatch.class);
    }

    static AnimationPlayer player(Entity entity) {
        // The animator's player for a null argument is the one that playing() and the tests read.
        return patch(entity).getAnimator().getPlayerFor(null);
    }

    /** Path of the animation the entity plays, without the Yamato folder; null when none plays. */
    static String playing(Entity entity) {
        AnimationPlayer player = player(entity);
        // Cuts the prefix by its length: "invincible_dmc:biped/yamato/attack/yamato_rapidslash"
        // gives "attack/yamato_rapidslash".
        return player.isEmpty() ? null
                : player.getRealAnimation().registryName().toString().substring(FightExample.ANIMATIONS.length());
    }

    static double speed(Mob mob) {
        return mob.m_21051_(Attributes.f_22279_).m_22135_();
    }

    static CombatBehaviors<?> behaviors(EntityMaid maid) {
        // Takes the selector's first goal and casts it, so it needs a maid(true) whose attack goal
        // comes first.
        Object goal = maid.goalSelector().m_148105_().iterator().next().m_26015_();
        // The field is looked up as declared on AnimatedAttackGoal, so this also works on the
        // subclass that replaces the plain goal.
        return ObfuscationReflectionHelper.getPrivateValue(AnimatedAttackGoal.class, (AnimatedAttackGoal<?>) goal,
                "combatBehaviors");
    }

    /** Index of the maid's running combo, -1 when none runs. */
    static int combo(EntityMaid maid) {
        return ObfuscationReflectionHelper.<Integer, CombatBehaviors<?>>getPrivateValue(CombatBehaviors.class,
                behaviors(maid), "currentBehaviorPointer");
    }
}
