// Example host (not part of the mod, nor of its jar): does the loader's and the game's part with the stand-ins,
// loads the mod once as the loader does, and runs a short fight between a Yamato maid and a hostile mob.
package example;

import com.example.maidyamato.MaidYamatoSupport;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;
import yesman.epicfight.world.damagesource.EpicFightDamageSource;
import yesman.epicfight.world.damagesource.StunType;
import yesman.epicfight.world.entity.ai.attribute.EpicFightAttributes;
import yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal;
import yesman.epicfight.world.entity.ai.goal.CombatBehaviors;

/**
 * Holds only constants and static helpers; the state they touch sits in ForgeRegistries,
 * AnimationManager and the MinecraftServer passed in, and the first two are shared by every
 * caller.
 */
public final class FightExample {
    public static final ResourceLocation YAMATO = new ResourceLocation("invincible_dmc", "yamato_dmc5");
    public static final ResourceLocation SLOW = new ResourceLocation("invincible_dmc", "slow");
    public static final ResourceLocation STUN_IMMUNITY = new ResourceLocation("epicfight", "stun_immunity");
    /**
     * Prefix of every animation id: ANIMATIONS + "attack/yamato_rapidslash" gives
     * "invincible_dmc:biped/yamato/attack/yamato_rapidslash", and ModTestBase.playing cuts the
     * prefix off again.
     */
    public static final String ANIMATIONS = "invincible_dmc:biped/yamato/";
    /** Length in ticks of every animation but the walk. */
    public static final int ACTION_TICKS = 6;

    private FightExample() {
    }

    /** Registers what the game and the other mods would: the sword, the effects and the animations. */
    public static void registerContent() {
        // The sword and both effects are registered under the ids that spawnMaid and hasSlow look
        // up, so registerContent must run before either of them.
        ForgeRegistries.ITEMS.register(YAMATO, new Item());
        ForgeRegistries.MOB_EFFECTS.register(SLOW, new MobEffect());
        ForgeRegistries.MOB_EFFECTS.register(STUN_IMMUNITY, new MobEffect());
        // The lock-on walk is the one animation registered with 20 ticks and false as its last
        // argument; every other id below gets ACTION_TICKS and true.
        AnimationManager.register(ANIMATIONS + "living/yamato_walk_lockon", 20, false);
        List<String> played = new ArrayList<>(List.of(ANIMATIONS + "attack/yamato_rapidslash",
                ANIMATIONS + "dodge/yamato_dodge_left_combat", ANIMATIONS + "dodge/yamato_dodge_right_combat"));
        // Appends every step id of every combo in yamato.json, so each animation the combos name
        // gets registered.
        combos().forEach(played::addAll);
        played.forEach(id -> AnimationManager.register(id, ACTION_TICKS, true));
    }

    /** The animation ids of each combo of the shipped yamato.json, in file order. */
    public static List<List<String>> combos() {
        List<List<String>> combos = new ArrayList<>();
        // Reads and parses the json again on each call and returns new lists, so callers may
        // change what they get; if the resource is absent, getResourceAsStream gives null and the
        // reader constructor throws.
        for (JsonElement combo : JsonParser.parseReader(new InputStreamReader(
                FightExample.class.getResourceAsStream("/data/dmc5maid/maid_behavior/yamato.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("combat_behaviors")) {
            List<String> ids = new ArrayList<>();
            // Each element of combat_behaviors needs a behaviors array whose entries carry a
            // string animation; any other key is ignored here.
            combo.getAsJsonObject().getAsJsonArray("behaviors")
                    .forEach(step -> ids.add(step.getAsJsonObject().get("animation").getAsString()));
            combos.add(ids);
        }
        return combos;
    }

    /**
     * A maid holding the sword; given combos, it also gets a combat patch and a plain attack goal with one series
     * per combo, as the game builds them.
     */
    public static EntityMaid spawnMaid(MinecraftServer server, LivingEntity owner, List<List<String>> combos) {
        EntityMaid maid = new EntityMaid(new EntityType("entity.maid"), server.level, owner);
        // The base value 0.5 is what the tests read back through speed() as the free, unlocked
        // value.
        maid.addAttribute(Attributes.f_22279_, 0.5);
        maid.mainHand = new ItemStack(ForgeRegistries.ITEMS.getValue(YAMATO));
        // With null combos the maid gets neither a patch nor a goal; ModTestBase's maid(false)
        // relies on this.
        if (combos != null) {
            MobPatch<EntityMaid> patch = new MobPatch<>(maid);
            List<CombatBehaviors.BehaviorSeries<MobPatch<EntityMaid>>> series = new ArrayList<>();
            for (List<String> combo : combos) {
                List<CombatBehaviors.Behavior<MobPatch<EntityMaid>>> behaviors = new ArrayList<>();
                // AnimationManager.byKey must find each id, so registerContent has to run first;
                // one Behavior is built per step, in file order.
                combo.forEach(id -> behaviors.add(new CombatBehaviors.Behavior<>(AnimationManager.byKey(id))));
                series.add(new CombatBehaviors.BehaviorSeries<>(behaviors));
            }
            // Priority 2 is the value FightFlowTest expects the goal to keep when it is replaced.
            maid.goalSelector().m_25352_(2, new AnimatedAttackGoal<>(patch, new CombatBehaviors<>(patch, series)));
        }
        // tickServer only reaches entities in level.entities.
        server.level.entities.add(maid);
        return maid;
    }

    /** A hostile mob at (x, 0, 0), with stun armour and a combat patch. */
    public static Mob spawnTarget(MinecraftServer server, double x) {
        Mob target = new Mob(new EntityType("entity.hostile"), server.level);
        // Only x is set; the other coordinates keep their defaults, so a test that needs an offset
        // target sets z afterwards, as the archer test does.
        target.x = x;
        target.addAttribute(EpicFightAttributes.STUN_ARMOR.get(), 5.0);
        // The patch object is not kept here; it is found later through
        // EpicFightCapabilities.getEntityPatch, as ModTestBase.patch does.
        new MobPatch<>(target);
        server.level.entities.add(target);
        return target;
    }

    public static void main(String[] args) {
        registerContent();
        // Runs after registerContent, in the same order as ModTestBase's static block.
        new MaidYamatoSupport();
        MinecraftServer server = new MinecraftServer();
        EntityMaid maid = spawnMaid(server, null, combos());
        Mob target = spawnTarget(server, 8.0);
        maid.target = target;
        // Three ticks let the attack goal start a combo before the value is read.
        for (int i = 0; i < 3; i++) {
            server.tickServer();
        }
        System.out.println("[example] maid movement speed in a combo: " + maid.m_21051_(Attributes.f_22279_).m_22135_());

        Projectile arrow = new Projectile(new EntityType("entity.arrow"), server.level);
        // The target fires at a maid with a patch and the sword; HitHandlingTest expects such an
        // attack to be cancelled by a dodge.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(
                new LivingAttackEvent(maid, new DamageSource("arrow", arrow, target), 4.0F));
        System.out.println("[example] arrow on the maid cancelled: " + cancelled);

        EpicFightDamageSource voidSlash = new EpicFightDamageSource("mob", maid,
                AnimationManager.byKey(ANIMATIONS + "attack/yamato_voidslash"), StunType.SHORT);
        // Attack then hurt, in the order the tests post them; the stun type printed next is read
        // after both.
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(target, voidSlash, 6.0F));
        MinecraftForge.EVENT_BUS.post(new LivingHurtEvent(target, voidSlash, 6.0F));
        System.out.println("[example] void slash stun on the armoured target: " + voidSlash.getStunType());
        // HitHandlingTest expects no slow straight after the hurt event and a slow once the next
        // tick has run, so these two lines should differ.
        System.out.println("[example] target slowed before the next tick: " + hasSlow(target));
        server.tickServer();
        System.out.println("[example] target slowed after the next tick: " + hasSlow(target));

        // The target was just hit by the maid, which the tests show opens a window in which
        // healing is cancelled.
        cancelled = MinecraftForge.EVENT_BUS.post(new LivingHealEvent(target, 2.0F));
        System.out.println("[example] target heal during the fight cancelled: " + cancelled);

        LivingFallEvent fall = new LivingFallEvent(maid, 12.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        System.out.println("[example] maid fall distance: " + fall.getDistance());

        for (int i = 0; i < 300; i++) {
            server.tickServer();
        }
    }

    private static boolean hasSlow(LivingEntity entity) {
        // A null instance means the entity does not have the effect.
        return entity.m_21124_(ForgeRegistries.MOB_EFFECTS.getValue(SLOW)) != null;
    }
}
