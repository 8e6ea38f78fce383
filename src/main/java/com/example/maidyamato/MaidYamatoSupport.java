package com.example.maidyamato;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.TickTask;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.forgeevent.EntityStunEvent;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.effect.EpicFightMobEffects;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * Epic Fight combat tweaks for Maids wielding a Yamato:
 * <ul>
 *   <li>the attack goal is replaced with one that starts a new combo as soon
 *       as the previous animation ends, does not repeat the last combo group
 *       and keeps airborne combos out while grounded;</li>
 *   <li>after a backward dodge the Maid walks around its target and then
 *       opens with a rapid slash;</li>
 *   <li>fall damage and stuns are discarded;</li>
 *   <li>attacks, projectiles and lightning are dodged;</li>
 *   <li>the Maid's target cannot heal during the fight.</li>
 * </ul>
 */
@Mod(MaidYamatoSupport.MOD_ID)
public class MaidYamatoSupport {
    public static final String MOD_ID = "dmc5maid";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether a failed goal install or combo reset was already logged. */
    private static boolean resetFailedLogged = false;

    /** Private field probes that were already reported, so a changed layout
     * shows up in the log once instead of flooding it. */
    private static final Set<String> MISSING_FIELDS_LOGGED = new HashSet<>();

    public MaidYamatoSupport() {
        // Registering the instance is what delivers events to the non-static handlers.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.m_9236_().f_46443_) {
            return;
        }
        AttributeInstance speed = maid.m_21051_(Attributes.f_22279_);
        if (speed == null) {
            return;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(maid, LivingEntityPatch.class);
        // Without a patch the Maid is treated as not in an action.
        boolean inAction = patch != null && patch.getEntityState().inaction();

        installAttackGoal(maid);
        walkAfterCombo(maid, patch);
        // the Maid is frozen while in an action or while waiting in rapid slash range
        boolean rapidPositioned = !inAction && holdForRapidSlash(maid);
        if (inAction || rapidPositioned) {
            // The lock is added only once and stays until the Maid is free again.
            if (speed.m_22111_(LOCK_ID) == null) {
                // -1.0 multiplied on the total brings the movement speed to zero
                speed.m_22118_(new AttributeModifier(LOCK_ID, "maid_yamato_lock", -1.0,
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            maid.m_21573_().m_26573_();
            if (rapidPositioned) {
                faceTarget(maid);
            } else if (shouldFaceTarget(patch)) {
                faceTarget(maid);
            }
        } else {
            if (speed.m_22111_(LOCK_ID) != null) {
                speed.m_22120_(LOCK_ID);
            }
        }
    }

    /**
     * This UUID must stay fixed: the same modifier has to be found across ticks to avoid adding it
     * twice and to remove it once the Maid is free again.
     */
    private static final UUID LOCK_ID = UUID.fromString("5b0e6f0a-7c1d-4d8e-9a53-1f2c3d4e5a6b");

    /** Ticks each Maid has stood still in rapid slash range. */
    private static final Map<EntityMaid, Integer> STAND_TICKS = new WeakHashMap<>();
    /** Chance of answering a triggering hit with a dodge. */
    private static final double DODGE_CHANCE = 1.0;
    /** Ticks a Maid waits between two dodges. */
    private static final int DODGE_COOLDOWN_TICKS = 0;
    /** Target distance range in which the Maid stands still instead of chasing. */
    private static final double RAPID_MIN_DISTANCE = 5.3;
    private static final double RAPID_MAX_DISTANCE = 11.7;
    /** Ticks the Maid stands still in that range at most (2 s). */
    private static final int STAND_STILL_LIMIT = 40;

    private static boolean holdForRapidSlash(EntityMaid maid) {
        LivingEntity target = maid.m_5448_();
        if (target == null || !target.m_6084_() || !holdsYamato(maid) || isWalking(maid)) {
            STAND_TICKS.remove(maid);
            return false;
        }
        double distance = maid.m_20270_(target);
        if (distance < RAPID_MIN_DISTANCE || distance > RAPID_MAX_DISTANCE) {
            STAND_TICKS.remove(maid);
            return false;
        }
        // The counter grows only over consecutive ticks in range. Ticks 1..40 hold the Maid and
        // tick 41 onward releases her. The counter is cleared only when she leaves the range,
        // loses her target, stops holding a Yamato or starts walking.
        int ticks = STAND_TICKS.merge(maid, 1, Integer::sum);
        return ticks <= STAND_STILL_LIMIT;
    }

    private static boolean shouldFaceTarget(LivingEntityPatch<?> patch) {
        try {
            AssetAccessor<? extends StaticAnimation> anim =
                    patch.getAnimator().getPlayerFor(null).getRealAnimation();
            if (anim == null) {
                return false;
            }
            ResourceLocation id = anim.registryName();
            if (id == null) {
                return false;
            }
            // upper slashes, dodges and void slashes keep their own facing
            String path = id.m_135815_();
            return !path.contains("upperslash")
                    && !path.contains("dodge")
                    && !path.contains("voidslash");
        } catch (Throwable t) {
            return false;
        }
    }

    private static void faceTarget(EntityMaid maid) {
        LivingEntity target = maid.m_5448_();
        if (target == null || !target.m_6084_() || maid.m_20280_(target) > 24 * 24) {
            return;
        }
        faceEntity(maid, target);
    }

    /**
     * Turns the Maid's view, body and head toward an entity (yaw only).
     */
    private static void faceEntity(EntityMaid maid, Entity target) {
        double dx = target.m_20185_() - maid.m_20185_();
        double dz = target.m_20189_() - maid.m_20189_();
        // Below 0.01 squared blocks the horizontal direction is meaningless, so the current facing
        // is kept.
        if (dx * dx + dz * dz < 1.0e-4) {
            return;
        }
        // Radians are converted to degrees before the 90 degree offset.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        maid.m_146922_(yaw);
        maid.m_5618_(yaw);
        maid.m_5616_(yaw);
    }

    /**
     * Yamato's two side dodges, one picked at random.
     */
    private static final String[] DODGE_ANIMATIONS = {
            "invincible_dmc:biped/yamato/dodge/yamato_dodge_left_combat",
            "invincible_dmc:biped/yamato/dodge/yamato_dodge_right_combat",
    };
    private static final Map<EntityMaid, Long> DODGE_READY_AT = new WeakHashMap<>();

    /**
     * Lets a Yamato Maid dodge attacks from living entities, projectiles,
     * generic damage and lightning, except those of its owner.
     */
    @SubscribeEvent
    public void onMaidAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.m_9236_().f_46443_ || !holdsYamato(maid)) {
            return;
        }
        DamageSource source = event.getSource();
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        Entity attacker = source.m_7639_();
        String type = source.m_19385_();
        // These types have no living attacker or projectile, so without this flag the check below
        // would let them through undodged.
        boolean judgementCut = "generic".equals(type) || "genericKill".equals(type);
        boolean lightning = "lightningBolt".equals(type);
        if (!(attacker instanceof LivingEntity)
                && !(source.m_7640_() instanceof Projectile)
                && !judgementCut && !lightning) {
            return;
        }
        // never dodge the owner
        if (attacker != null && attacker == maid.m_269323_()) {
            return;
        }
        long now = maid.m_9236_().m_46467_();
        // With no entry the default is 0, so the first dodge is never held back. With
        // DODGE_COOLDOWN_TICKS 0, another dodge is allowed on the same tick.
        if (now < DODGE_READY_AT.getOrDefault(maid, 0L)) {
            return;
        }
        if (maid.m_217043_().m_188500_() >= DODGE_CHANCE) {
            return;
        }
        LivingEntityPatch<?> patch = EpicFightCapabilities.getEntityPatch(maid, LivingEntityPatch.class);
        AnimationManager.AnimationAccessor<StaticAnimation> dodge = AnimationManager.byKey(
                DODGE_ANIMATIONS[maid.m_217043_().m_188503_(DODGE_ANIMATIONS.length)]);
        // This returns before the cancel, so without a patch or animation the hit lands normally
        // and no cooldown is recorded.
        if (patch == null || dodge == null) {
            return;
        }
        event.setCanceled(true);
        if (lightning) {
            // a dodged bolt leaves no fire on the Maid
            maid.m_20095_();
        }
        DODGE_READY_AT.put(maid, now + DODGE_COOLDOWN_TICKS);
        // a dodge ends the running combo
        resetCombo(maid);
        Entity from = attacker != null ? attacker : source.m_7640_();
        if (from != null) {
            // The Maid turns toward the source before the animation plays, so the side dodge is
            // relative to the attacker.
            faceEntity(maid, from);
        }
        patch.playAnimationSynchronized(dodge, 0.0F);
        LOGGER.info("[maid_yamato] dodged {}", lightning ? "a lightning strike"
                : "an attack from " + (from == null ? "?" : from.m_6095_().m_20675_()));
    }


    /**
     * A Maid without a Yamato restarts its combo whenever it takes damage.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        // Zero or negative damage does not reset the combo.
        if (maid.m_9236_().f_46443_ || event.getAmount() <= 0.0F) {
            return;
        }
        // Yamato Maids reset their combo through the dodge in onMaidAttacked instead.
        if (holdsYamato(maid)) {
            return;
        }
        resetCombo(maid);
    }

    private static final long NO_HEAL_TICKS = 200L;

    /**
     * No fall damage for the sword's Maids.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.m_9236_().f_46443_ || !holdsYamato(maid)) {
            return;
        }
        // With the distance at 0, the fall deals no damage.
        event.setDistance(0.0F);
    }

    private static final Set<String> YAMATO_ITEMS = Set.of(
            "invincible_dmc:yamato_dmc4",
            "invincible_dmc:yamato_dmc5",
            "invincible_dmc:yamato_dmc5_mini",
            "invincible_dmc:yamato_dmc5_bd",
            "invincible_dmc:devil_sword_vergil");

    private static boolean holdsYamato(EntityMaid maid) {
        return isYamato(maid.m_21205_()) || isYamato(maid.m_21206_());
    }

    private static boolean isYamato(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Matching is on the registry id only, in either hand.
        return id != null && YAMATO_ITEMS.contains(id.toString());
    }

    /** Animation names of each combo in yamato.json, loaded on first use. */
    private static List<List<String>> COMBO_STEPS;
    private static boolean walkErrorLogged = false;

    /** Running walk-arounds: {ticks left, angle around the target,
     * direction (+1/-1), radius}. */
    private static final Map<EntityMaid, double[]> WALKS = new WeakHashMap<>();
    /** Maids whose backward dodge was seen and not yet followed by a walk check. */
    private static final Map<EntityMaid, Boolean> DODGE_SEEN = new WeakHashMap<>();
    /** Length of a walk-around, in ticks. */
    private static final int WALK_TICKS = 80;
    /** Angle (radians) the walk-around advances around the target each tick. */
    private static final double WALK_STEP = 0.05;

    /**
     * After a backward dodge, walks the Maid around its target for
     * {@link #WALK_TICKS} ticks and then plays the rapid slash.
     */
    private static void walkAfterCombo(EntityMaid maid, LivingEntityPatch<?> patch) {
        if (patch == null) {
            return;
        }
        try {
            AnimationPlayer player = patch.getAnimator().getPlayerFor(null);
            String cur = null; // current animation id (null = idle)
            if (player != null && !player.isEmpty()) {
                try {
                    cur = String.valueOf(player.getRealAnimation().registryName());
                } catch (Throwable ignored) {
                }
            }
            double[] walk = WALKS.get(maid);
            if (walk == null) {
                // While the backward dodge plays, the walk is only armed. The walk decision comes
                // on the first tick on which the dodge_backward animation is no longer current.
                if (cur != null && cur.contains("dodge_backward")) {
                    DODGE_SEEN.put(maid, true);
                    return;
                }
                if (DODGE_SEEN.getOrDefault(maid, false)) {
                    // The flag is cleared before the checks, so one dodge leads to at most one
                    // walk attempt, even when it is skipped for an execution or a missing target.
                    DODGE_SEEN.put(maid, false);
                    // no walk-around when the dodge is followed by an execution
                    if (cur != null && cur.contains("execution")) {
                        return;
                    }
                    LivingEntity target = maid.m_5448_();
                    if (target == null || !target.m_6084_()) {
                        return;
                    }
                    double dx = maid.m_20185_() - target.m_20185_();
                    double dz = maid.m_20189_() - target.m_20189_();
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // Layout {ticks, angle, direction, radius}. The angle is taken from the target
                    // toward the Maid, so the circle starts at her current bearing. The radius is
                    // kept within 2.5..4.0: a distance of 6 gives 4 and 1.5 gives 2.5.
                    walk = new double[]{WALK_TICKS, Math.atan2(dz, dx),
                            maid.m_217043_().m_188499_() ? 1 : -1, Mth.m_14008_(dist, 2.5, 4.0)};
                    WALKS.put(maid, walk);
                    patch.playAnimationSynchronized(AnimationManager.byKey(
                            "invincible_dmc:biped/yamato/living/yamato_walk_lockon"), 0.0F);
                    LOGGER.info("[maid_yamato] walk-around started after combo (next move was {})",
                            cur);
                    return;
                }
                return;
            }
            LivingEntity target = maid.m_5448_();
            if (target == null || !target.m_6084_()) {
                WALKS.remove(maid);
                return;
            }
            // At 0.05 radians per tick, the 80 ticks sweep 4 radians, about 229 degrees around the
            // target.
            walk[0]--;
            walk[1] += walk[2] * WALK_STEP;
            // new path point on the circle every 4 ticks
            if (walk[0] % 4.0 == 0.0) {
                double x = target.m_20185_() + walk[3] * Math.cos(walk[1]);
                double z = target.m_20189_() + walk[3] * Math.sin(walk[1]);
                maid.m_21573_().m_26519_(x, target.m_20186_(), z, 1.0);
            }

            // keep looking at the target while walking
            maid.m_21563_().m_24960_(target, 30.0F, 30.0F);

            // restart the walk animation once nothing else plays
            if (player == null || player.isEmpty() || player.isEnd()) {
                patch.playAnimationSynchronized(AnimationManager.byKey(
                        "invincible_dmc:biped/yamato/living/yamato_walk_lockon"), 0.0F);
            }

            // Removing the entry makes isWalking false, which releases both the attack goal and
            // holdForRapidSlash.
            if (walk[0] <= 0) {
                WALKS.remove(maid);
                maid.m_21573_().m_26573_();
                patch.playAnimationSynchronized(AnimationManager.byKey(
                        "invincible_dmc:biped/yamato/attack/yamato_rapidslash"), 0.0F);
            }
        } catch (Throwable t) {
            // Any failure ends the walk, so the Maid is never left stuck in isWalking. Only the
            // first failure is logged.
            WALKS.remove(maid);
            if (!walkErrorLogged) {
                walkErrorLogged = true;
                LOGGER.warn("[maid_yamato] walk-around failed", t);
            }
        }
    }

    /** Animation names of each combo series in yamato.json, in file order. */
    private static List<List<String>> comboSteps() {
        // The file is read once. If reading fails, the empty or partly filled list is still cached
        // and never read again, and the size checks in pickNewCombo then skip both rules.
        if (COMBO_STEPS == null) {
            List<List<String>> all = new ArrayList<>();
            try (InputStream in = MaidYamatoSupport.class
                    .getResourceAsStream("/data/dmc5maid/maid_behavior/yamato.json")) {
                JsonObject root = JsonParser.parseReader(
                        new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement combo : root.getAsJsonArray("combat_behaviors")) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement step : combo.getAsJsonObject().getAsJsonArray("behaviors")) {
                        String anim = step.getAsJsonObject().get("animation").getAsString();
                        // Only the text after the last '/' is kept. A name without '/' stays
                        // whole, because lastIndexOf gives -1.
                        names.add(anim.substring(anim.lastIndexOf('/') + 1));
                    }
                    all.add(names);
                }
            } catch (Throwable t) {
                LOGGER.warn("[maid_yamato] could not read yamato.json for combo tracking", t);
            }
            COMBO_STEPS = all;
        }
        return COMBO_STEPS;
    }

    /**
     * Replaces the Maid's plain AnimatedAttackGoal with a YamatoAttackGoal
     * at the same priority.
     */
    private static void installAttackGoal(EntityMaid maid) {
        try {
            GoalSelector selector = ObfuscationReflectionHelper.getPrivateValue(Mob.class, maid, "f_21345_");
            if (selector == null) {
                return;
            }
            WrappedGoal plain = null;
            for (WrappedGoal wrapped : selector.m_148105_()) {
                // An exact class match, so the installed YamatoAttackGoal, a subclass, is not
                // replaced again on later ticks even though this runs every tick.
                if (wrapped.m_26015_().getClass() == AnimatedAttackGoal.class) {
                    plain = wrapped;
                    break;
                }
            }
            if (plain == null) {
                return;
            }
            Object old = plain.m_26015_();
            // Both fields are read from the old goal before it is removed, because the new goal
            // reuses its patch and behaviors.
            Object patch = field(AnimatedAttackGoal.class, "mobpatch").get(old);
            Object behaviors = field(AnimatedAttackGoal.class, "combatBehaviors").get(old);
            int priority = plain.m_26012_();
            selector.m_25363_((AnimatedAttackGoal) old);
            selector.m_25352_(priority, new YamatoAttackGoal((MobPatch) patch, (CombatBehaviors) behaviors));
            LOGGER.info("[maid_yamato] Yamato attack goal installed (priority {})", priority);
        } catch (Throwable t) {
            // This flag is shared with resetCombo, so only the first failure of either is logged.
            if (!resetFailedLogged) {
                resetFailedLogged = true;
                LOGGER.warn("[maid_yamato] Could not install the Yamato attack goal", t);
            }
        }
    }

    /**
     * Attack goal that picks a new combo as soon as no animation plays. The
     * pick skips the group of the previous combo (unless that combo is a
     * single repeated animation, and only for 60 blocked picks) and skips
     * combos starting in the air while the Maid is grounded.
     */
    private static final class YamatoAttackGoal extends AnimatedAttackGoal {

        /** group key (series animations) of the last selected combo */
        private String lastGroup = null;
        /** picks in a row that found nothing while the no-repeat rule blocked a group */
        private int blockedTicks = 0;

        YamatoAttackGoal(MobPatch<?> patch, CombatBehaviors<?> combatBehaviors) {
            super(patch, combatBehaviors);
        }

        @Override
        public void m_8037_() {
            if (this.mobpatch.getTarget() == null) {
                return;
            }
            EntityState entityState = this.mobpatch.getEntityState();

            this.combatBehaviors.tick();

            // While a combo is running, its next step is tried only when a basic attack is
            // allowed. The method returns either way, so no new combo starts mid-combo.
            if (this.combatBehaviors.hasActivatedMove()) {
                if (entityState.canBasicAttack()) {
                    CombatBehaviors.Behavior next = this.combatBehaviors.tryProceed();
                    if (next != null) {
                        next.execute(this.mobpatch);
                    }
                }
                return;
            }
            if (entityState.inaction()) {
                return;
            }
            // No new combo is started during a walk-around.
            if (mobpatch.getOriginal() instanceof EntityMaid maid && isWalking(maid)) {
                return;
            }
            // wait until the current animation has ended
            AnimationPlayer player = this.mobpatch.getAnimator().getPlayerFor(null);
            if (player != null && !player.isEmpty() && !player.isEnd()) {
                return;
            }
            pickNewCombo();
        }

        private void pickNewCombo() {
            // the previous combo's group is kept out of this pick by giving
            // its series a cooldown of at least 1; the cooldowns are restored
            // right after the pick
            List<Object> blocked = new ArrayList<>();
            List<Integer> saved = new ArrayList<>();
            List<?> seriesList = null;
            try {
                seriesList = (List<?>) field(CombatBehaviors.class, "behaviorSeriesList")
                        .get(this.combatBehaviors);
                // Groups ending in "*" (one animation repeated) are never blocked. After 60 failed
                // picks in a row while something was blocked, the rule is lifted until a pick
                // succeeds and resets the count.
                if (this.lastGroup != null && !this.lastGroup.endsWith("*")
                        && this.blockedTicks < 60) {
                    List<List<String>> steps = comboSteps();
                    // Series are matched to yamato.json entries by index. The rule is applied only
                    // when both lists have the same length, so a short or failed file read turns
                    // it off instead of blocking the wrong series.
                    if (steps.size() == seriesList.size()) {
                        for (int i = 0; i < seriesList.size(); i++) {
                            if (this.lastGroup.equals(groupKey(steps.get(i)))) {
                                Object series = seriesList.get(i);
                                Field cooldown = field(series.getClass(), "cooldown");
                                blocked.add(series);
                                saved.add(cooldown.getInt(series));
                                // Math.max keeps a cooldown that is already longer than 1. The
                                // original value is saved so it can be restored after the pick.
                                cooldown.setInt(series, Math.max(1, cooldown.getInt(series)));
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("[maid_yamato] could not apply the no-repeat rule", t);
            }
            // idem to airborne-only moves while the maid stands on the ground
            List<Object> gated = new ArrayList<>();
            List<Integer> gatedSaved = new ArrayList<>();
            try {
                boolean grounded = this.mobpatch.getOriginal() instanceof EntityMaid maid && maid.m_20096_();
                List<List<String>> steps = comboSteps();
                if (seriesList != null && grounded && steps.size() == seriesList.size()) {
                    for (int i = 0; i < seriesList.size(); i++) {
                        // A series already blocked by the no-repeat rule is not gated again.
                        // Otherwise gatedSaved would record the raised cooldown of 1, and since
                        // gated series are restored after blocked ones, that series would be left
                        // at 1 instead of its original value.
                        if (!steps.get(i).isEmpty() && steps.get(i).get(0).contains("_air")
                                && !blocked.contains(seriesList.get(i))) {
                            Object series = seriesList.get(i);
                            Field cooldown = field(series.getClass(), "cooldown");
                            gated.add(series);
                            gatedSaved.add(cooldown.getInt(series));
                            cooldown.setInt(series, Math.max(1, cooldown.getInt(series)));
                        }
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("[maid_yamato] could not apply the airborne-only rule", t);
            }

            CombatBehaviors.Behavior result = this.combatBehaviors.selectRandomBehaviorSeries();

            try {
                // Every raised cooldown is put back, even when the pick returned nothing, so the
                // changes last only for the single selectRandomBehaviorSeries call. Restore
                // failures are swallowed.
                for (int i = 0; i < blocked.size(); i++) {
                    field(blocked.get(i).getClass(), "cooldown").setInt(blocked.get(i), saved.get(i));
                }
                for (int i = 0; i < gated.size(); i++) {
                    field(gated.get(i).getClass(), "cooldown").setInt(gated.get(i), gatedSaved.get(i));
                }
            } catch (Throwable ignored) {
            }
            if (result == null) {
                if (!blocked.isEmpty()) {
                    this.blockedTicks++;
                }
                return;
            }
            this.blockedTicks = 0;
            // which series got picked (for the next rule)
            int picked = -1;
            try {
                // The series is found by comparing each behavior with result by identity. If none
                // matches, picked stays -1 and lastGroup becomes null, so the next pick is
                // unrestricted.
                for (int i = 0; seriesList != null && i < seriesList.size() && picked < 0; i++) {
                    Object series = seriesList.get(i);
                    for (Object behavior : (List<?>) field(series.getClass(), "behaviors").get(series)) {
                        if (behavior == result) {
                            picked = i;
                            break;
                        }
                    }
                }
            } catch (Throwable t) {
                LOGGER.warn("[maid_yamato] could not tell which combo was picked", t);
            }
            List<List<String>> steps = comboSteps();
            this.lastGroup = picked >= 0 && picked < steps.size() ? groupKey(steps.get(picked)) : null;
            LOGGER.info("[maid_yamato] picked combo #{} {}", picked,
                    picked >= 0 && picked < steps.size() ? steps.get(picked) : "?");
            result.execute(this.mobpatch);
        }

        /**
         * Key of a combo's animations for the no-repeat rule, with the left
         * and right side dodges counted alike. A series of one repeated
         * animation gets that animation's name followed by an asterisk.
         */
        private static String groupKey(List<String> names) {
            if (names.isEmpty()) {
                return "";
            }
            // Example: [a, a, a] gives "a*". [slash, yamato_dodge_left_combat] and [slash,
            // yamato_dodge_right_combat] both give "slash|yamato_dodge_side|", so mirrored combos
            // count as one group.
            if (names.stream().distinct().count() == 1) {
                return names.get(0) + "*";
            }
            StringBuilder sb = new StringBuilder();
            for (String name : names) {
                sb.append(name
                        .replace("yamato_dodge_left_combat", "yamato_dodge_side")
                        .replace("yamato_dodge_right_combat", "yamato_dodge_side"))
                        .append('|');
            }
            return sb.toString();
        }
    }

    private static Field field(Class<?> owner, String name) throws ReflectiveOperationException {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            // log the fields the class has now, once per missing field
            if (MISSING_FIELDS_LOGGED.add(owner.getName() + "#" + name)) {
                StringBuilder sb = new StringBuilder();
                for (Field f : owner.getDeclaredFields()) {
                    sb.append(f.getType().getSimpleName()).append(' ').append(f.getName()).append(", ");
                }
                LOGGER.warn("[maid_yamato] {} has no field '{}'. Its fields are: {}", owner.getName(), name, sb);
            }
            throw e;
        }
    }

    private static Object findCombatBehaviors(EntityMaid maid) throws ReflectiveOperationException {
        GoalSelector selector = ObfuscationReflectionHelper.getPrivateValue(Mob.class, maid, "f_21345_");
        if (selector == null) {
            return null;
        }
        for (WrappedGoal wrapped : selector.m_148105_()) {
            // instanceof here, unlike the exact match in installAttackGoal, so an installed
            // YamatoAttackGoal is found as well. The first match wins.
            if (wrapped.m_26015_() instanceof AnimatedAttackGoal) {
                Field behaviorsField = AnimatedAttackGoal.class.getDeclaredField("combatBehaviors");
                behaviorsField.setAccessible(true);
                return behaviorsField.get(wrapped.m_26015_());
            }
        }
        return null;
    }

    /**
     * Stops the running combo and rewinds every series of the Maid's attack goal.
     */
    private static void resetCombo(EntityMaid maid) {
        try {
            Object behaviors = findCombatBehaviors(maid);
            if (behaviors == null) {
                return;
            }
            // A pointer of 0 or more means a series is running, and only that case is logged.
            // Afterwards every series restarts from step 0.
            int before = field(CombatBehaviors.class, "currentBehaviorPointer").getInt(behaviors);
            if (before >= 0) {
                LOGGER.info("[maid_yamato] combo reset: maid took damage while series {} was running", before);
            }
            field(CombatBehaviors.class, "currentBehaviorPointer").setInt(behaviors, -1);
            for (Object series : (List<?>) field(CombatBehaviors.class, "behaviorSeriesList").get(behaviors)) {
                field(series.getClass(), "nextBehaviorPointer").setInt(series, 0);
                field(series.getClass(), "loopFinished").setBoolean(series, false);
            }
        } catch (Throwable t) {
            if (!resetFailedLogged) {
                resetFailedLogged = true;
                LOGGER.warn("[maid_yamato] Could not reset the maid combo on hit (Epic Fight internals differ?)", t);
            }
        }
    }

    /**
     * A Maid's void slash gives its victim the invincible_dmc slow effect,
     * applied on the next server tick.
     */
    @SubscribeEvent
    public void onMaidDealsDamage(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }
        if (!(event.getSource() instanceof EpicFightDamageSource efSource)) {
            return;
        }
        if (!(efSource.m_7639_() instanceof EntityMaid)) {
            return;
        }
        AnimationManager.AnimationAccessor<? extends StaticAnimation> animation = efSource.getAnimation();
        if (animation == null) {
            return;
        }
        ResourceLocation id = animation.registryName();
        if (id == null || !id.m_135815_().endsWith("yamato_voidslash")) {
            return;
        }
        MobEffect slow = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("invincible_dmc", "slow"));
        MinecraftServer server = target.m_20194_();
        if (slow == null || server == null) {
            return;
        }
        // 3 s, amplifier 0, no particles and no icon
        MobEffectInstance effect = new MobEffectInstance(slow, 60, 0, false, false, false);
        // The effect is applied on the next server tick, not inside the hurt handler.
        server.m_6937_(new TickTask(server.m_129921_() + 1, () -> target.m_7292_(effect)));
    }

    /** Game time until which each target of a Yamato Maid cannot heal. */
    private static final Map<LivingEntity, Long> NO_HEAL_UNTIL = new WeakHashMap<>();
    /** Game time a late heal was last logged, per target. */
    private static final Map<LivingEntity, Long> NO_HEAL_LOGGED_AT = new WeakHashMap<>();
    /** Target each Maid currently fights, to log target changes. */
    private static final Map<EntityMaid, UUID> MAID_FIGHTING = new WeakHashMap<>();

    /**
     * Hits of a Yamato Maid ignore the target's invulnerability ticks, and a
     * hit with damage starts the target's no-heal window.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMaidAttacksTarget(LivingAttackEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof EntityMaid maid) || !holdsYamato(maid)) {
            return;
        }
        target.f_19802_ = 0;
        // Zero-damage attacks do not open the no-heal window.
        if (event.getAmount() > 0.0F) {
            NO_HEAL_UNTIL.put(target, target.m_9236_().m_46467_() + NO_HEAL_TICKS);
        }
    }

    /**
     * Keeps the no-heal window open on the current target of a Yamato Maid.
     */
    @SubscribeEvent
    public void onMaidFightsTarget(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.m_9236_().f_46443_ || !holdsYamato(maid)) {
            return;
        }
        LivingEntity target = maid.m_5448_();
        if (target == null || !target.m_6084_()) {
            return;
        }
        // This is refreshed every tick while the Maid holds a Yamato and has a live target, so the
        // window ends 200 ticks (10 s) after the fight stops or the target changes.
        NO_HEAL_UNTIL.put(target, maid.m_9236_().m_46467_() + NO_HEAL_TICKS);
        // put returns the previous UUID, which is null on the first fight, so the first target is
        // logged too.
        UUID previous = MAID_FIGHTING.put(maid, target.m_20148_());
        if (!target.m_20148_().equals(previous)) {
            LOGGER.info("[maid_yamato] maid now fighting {}", target.m_6095_().m_20675_());
        }
    }

    /**
     * Cancels heals inside the no-heal window; heals after it are logged at
     * most every 100 ticks per target.
     */
    @SubscribeEvent
    public void onTargetHeal(LivingHealEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().f_46443_) {
            return;
        }
        long now = target.m_9236_().m_46467_();
        Long until = NO_HEAL_UNTIL.get(target);
        if (until == null) {
            return;
        }
        // A heal is canceled only while until is after now. At until == now it goes through.
        if (until > now) {
            event.setCanceled(true);
            return;
        }
        // The -1000 default means the first late heal is always logged. Example: 30 ticks late is
        // logged as 1.5 s.
        if (now - NO_HEAL_LOGGED_AT.getOrDefault(target, -1000L) >= 100L) {
            NO_HEAL_LOGGED_AT.put(target, now);
            LOGGER.info("[maid_yamato] {} healed {} HP, {} s after its no-heal window ended",
                    target.m_6095_().m_20675_(), event.getAmount(),
                    String.format("%.1f", (now - until) / 20.0));
        }
    }

    /** Stun type each Yamato Maid attack asked for, stored when the attack starts. */
    private static final Map<DamageSource, StunType> ATTACK_STUN = new WeakHashMap<>();
    /** Stun immunities lifted off a target while a Maid hit is handled. */
    private static final Map<DamageSource, List<MobEffectInstance>> SUSPENDED_IMMUNITY = new WeakHashMap<>();

    /**
     * Yamato Maids cannot be stunned.
     */
    @SubscribeEvent
    public void onMaidStunned(EntityStunEvent event) {
        if (!(event.getStunnedEntityPatch().getOriginal() instanceof EntityMaid maid)) {
            return;
        }
        if (maid.m_9236_().f_46443_ || !holdsYamato(maid)) {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Stuns a Yamato Maid deals to anything but another Maid go through,
     * even when another listener canceled them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onMaidStunsTarget(EntityStunEvent event) {
        DamageSource source = event.getDamageSource();
        if (source == null || !(source.m_7639_() instanceof EntityMaid maid)) {
            return;
        }
        if (holdsYamato(maid) && !(event.getStunnedEntityPatch().getOriginal() instanceof EntityMaid)) {
            // LOWEST with receiveCanceled runs after the other listeners and undoes their cancel.
            // Stuns on another Maid are left alone, so onMaidStunned still protects Yamato Maids
            // from one another.
            event.setCanceled(false);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMaidAttackStun(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getSource() instanceof EpicFightDamageSource attack)) {
            return;
        }
        if (!(attack.m_7639_() instanceof EntityMaid maid) || !holdsYamato(maid)) {
            return;
        }
        ATTACK_STUN.put(attack, attack.getStunType());
    }

    /**
     * Before a Yamato Maid's hit is handled, a stunning hit on a stun-armored
     * target becomes a HOLD stun, and the target's stun immunities are lifted.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onMaidHitSuspendStunGuards(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        if (target.m_9236_().f_46443_) {
            return;
        }
        if (!(source.m_7639_() instanceof EntityMaid maid) || !holdsYamato(maid)) {
            return;
        }
        if (source instanceof EpicFightDamageSource attack) {
            // The entry is taken out here whether or not it is used. If no hurt event follows, the
            // weak key lets the entry go.
            StunType asked = ATTACK_STUN.remove(attack);
            if (asked == null) {
                asked = attack.getStunType();
            }
            // A NONE stun stays NONE. Any other stun on a stun-armored target becomes HOLD.
            if (asked != StunType.NONE && isStunArmored(target)) {
                attack.setStunType(StunType.HOLD);
            }
        }
        List<MobEffectInstance> suspended = new ArrayList<>();
        for (MobEffect immunity : stunImmunities()) {
            MobEffectInstance active = target.m_21124_(immunity);
            if (active != null) {
                // Copies are made before removal so that the restore brings back the same duration
                // and amplifier.
                suspended.add(new MobEffectInstance(active));
                target.m_21195_(immunity);
            }
        }
        if (!suspended.isEmpty()) {
            // This is keyed by the same source object, so the LOWEST restore handler finds it,
            // even for a canceled hurt event because it receives canceled events.
            SUSPENDED_IMMUNITY.put(source, suspended);
        }
    }

    /**
     * Gives the lifted stun immunities back once the hit is handled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void onMaidHitRestoreStunGuards(LivingHurtEvent event) {
        // Removing the entry ensures each suspension is restored only once.
        List<MobEffectInstance> suspended = SUSPENDED_IMMUNITY.remove(event.getSource());
        if (suspended != null) {
            for (MobEffectInstance effect : suspended) {
                event.getEntity().m_7292_(effect);
            }
        }
    }

    /** Epic Fight's stun immunity, plus the stun immunities of efn
     *  ("sin_stun_immunity") and Combat Evolution ("full_stun_immunity")
     *  when those are registered.
     */
    private static List<MobEffect> stunImmunities() {
        // This list is rebuilt on every call. Effects whose mods are absent are simply left out.
        List<MobEffect> effects = new ArrayList<>();
        effects.add(EpicFightMobEffects.STUN_IMMUNITY.get());
        addRegisteredEffect(effects, "efn", "sin_stun_immunity");
        addRegisteredEffect(effects, "combat_evolution", "full_stun_immunity");
        return effects;
    }

    private static void addRegisteredEffect(List<MobEffect> effects, String namespace, String path) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(namespace, path));
        if (effect != null) {
            effects.add(effect);
        }
    }

    private static boolean isStunArmored(LivingEntity target) {
        AttributeInstance armor = target.m_21051_(EpicFightAttributes.STUN_ARMOR.get());
        // Any stun armor value above 0 counts as armored.
        return armor != null && armor.m_22135_() > 0.0;
    }

    private static boolean isWalking(EntityMaid maid) {
        return WALKS.get(maid) != null;
    }
}
