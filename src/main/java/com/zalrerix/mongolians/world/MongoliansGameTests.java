/*
 * GameTest suite for the Mongolians mod, driving the real managers, entities and saved data inside
 * a running server. It covers invasion planning and forced invasions, trader caravans, war
 * standards, invasion cleanup, the stall watchdog, peaceful villages, occupied garrisons and their
 * princes. Tests share global state: the config supplier installed through Mongolians.bindConfig,
 * the server difficulty and the server-wide MongoliansSavedData. Most tests therefore rebind their
 * own config, build terrain far from the structure origin at an offset unused by other tests, and
 * discard every probe entity they create. Tests that need AI movement sample state each tick and
 * pair a success check with an earlier timeout that reports which steps were observed.
 */
package com.zalrerix.mongolians.world;

import com.mojang.authlib.GameProfile;
import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.config.MongoliansConfig;
import com.zalrerix.mongolians.core.DifficultyBand;
import com.zalrerix.mongolians.core.InvasionPlan;
import com.zalrerix.mongolians.core.InvasionPlanner;
import com.zalrerix.mongolians.core.MongolPrinceVariant;
import com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy;
import com.zalrerix.mongolians.core.VillageDispositionPolicy;
import com.zalrerix.mongolians.core.WarStandardPolicy;
import com.zalrerix.mongolians.entity.AbstractMongolEntity;
import com.zalrerix.mongolians.entity.GenghisKhanEntity;
import com.zalrerix.mongolians.entity.MongolArcherEntity;
import com.zalrerix.mongolians.entity.MongolCivilianEntity;
import com.zalrerix.mongolians.entity.MongolGuardEntity;
import com.zalrerix.mongolians.entity.MongolHorseEntity;
import com.zalrerix.mongolians.entity.MongolPrinceEntity;
import com.zalrerix.mongolians.entity.MongolRaiderEntity;
import com.zalrerix.mongolians.entity.MongolTraderEntity;
import com.zalrerix.mongolians.entity.MongolVillageGolemEntity;
import com.zalrerix.mongolians.entity.MongolWarStandard;
import com.zalrerix.mongolians.entity.MongolWarriorEntity;
import com.zalrerix.mongolians.entity.goal.MarchToObjectiveGoal;
import com.zalrerix.mongolians.forge.MongoliansForge;
import com.zalrerix.mongolians.world.MongoliansSavedData.ActiveInvasion;
import com.zalrerix.mongolians.world.MongoliansSavedData.VillageRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Registers every static test under the "mongolians" namespace; with the prefix switched off, the
 * "empty" template name in each annotation is used exactly as written.
 */
@GameTestHolder("mongolians")
@PrefixGameTestTemplate(false)
public final class MongoliansGameTests {
    /**
     * Only a holder for static test methods, so instances are never created.
     */
    private MongoliansGameTests() {
    }

    /**
     * Pure planning check with no entities: a fixed seed of 42 makes the random draw repeatable,
     * so a failure here always points at the planner's level-zero rule and never at chance.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians01", m_177042_ = 20)
    public static void firstInvasionContainsOnlyGenghis(GameTestHelper helper) {
        // Level 0 is the first invasion a player can get; the test requires that this level yields
        // Genghis and an empty soldier list, whatever the other inputs do.
        InvasionPlan plan = InvasionPlanner.plan(
                0,
                DifficultyBand.NORMAL,
                16,
                new Random(42L)
        );
        helper.m_246336_(plan.includesGenghis(), "level zero must include Genghis");
        helper.m_246336_(plan.soldiers().isEmpty(), "level zero must not include soldiers");
        helper.m_177412_();
    }

    /**
     * End-to-end progression test: it forces a level-zero invasion on a headless player and checks
     * Genghis's tier and placement. It then kills him as that player, checks that progression
     * advanced, forces the level-one invasion and audits every member, mount and war standard.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians02", m_177042_ = 80)
    public static void firstDefeatProgressesAndSecondInvasionAddsWarriors(GameTestHelper helper) {
        // Starts from defaults and changes only what the assertions depend on. Announcements are
        // off so no chat is sent to the connection-less player. Village invasions are off,
        // presumably so forceInvasion targets the home bed rather than a village.
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.announceInvasions = false;
        testConfig.enableVillageInvasions = false;
        // Both mount chances at 1.0 turn the mount roll into a certainty. The level-one loop can
        // then require a horse under every member, while the level-zero Genghis must still be on
        // foot; that shows the level-zero lockout wins over the configured chance.
        testConfig.mountedGenghisChance = 1.0D;
        testConfig.mountedSoldierChance = 1.0D;
        // bindConfig swaps the global supplier for every later reader, so this test's settings
        // stay active until another test binds its own.
        Mongolians.bindConfig(() -> testConfig);
        // Pins difficulty to NORMAL so the run does not inherit whatever difficulty an earlier
        // test, such as the peaceful-village test, left on the server.
        helper.m_177100_().m_7654_().m_129827_(Difficulty.NORMAL, true);

        // The 192-block X offset keeps this 105-by-105 pad clear of the pads other tests build at
        // -192, 384, 768 and along Z. The Y value puts home ten blocks below the height reported
        // by m_151558_.
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(192, 0, 0);
        BlockPos home = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        // The range -52..52 gives 105 columns each way. Each column gets a ground block one below
        // home and three cleared layers above it, so spawns around the bed have somewhere to stand
        // with open sky.
        for (int dx = -52; dx <= 52; dx++) {
            for (int dz = -52; dz <= 52; dz++) {
                BlockPos ground = home.m_7918_(dx, -1, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(3), Blocks.f_50016_.m_49966_(), 2);
            }
        }

        // A bed needs both halves: the foot sits at home and the head one block in the facing
        // direction, north, with the same facing and only the part property changed.
        Direction bedFacing = Direction.NORTH;
        BlockState bedFoot = Blocks.f_50028_.m_49966_()
                .m_61124_(BedBlock.f_54117_, bedFacing)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT);
        helper.m_177100_().m_46597_(home, bedFoot);
        helper.m_177100_().m_46597_(home.m_121945_(bedFacing), bedFoot.m_61124_(BedBlock.f_49440_, BedPart.HEAD));

        // Anonymous subclass whose two overridden callbacks have empty bodies, so calls to them do
        // nothing for this player, which was never joined through a network connection.
        ServerPlayer player = new ServerPlayer(
                helper.m_177100_().m_7654_(),
                helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "mongolians-test")
        ) {
            @Override
            public void m_213846_(Component message) {
            }

            public void m_5993_(Entity killed, int score, DamageSource source) {
            }
        };
        // Stands the player on top of the bed block, centred in X and Z, one block up.
        player.m_6034_(home.m_123341_() + 0.5D, home.m_123342_() + 1.0D, home.m_123343_() + 0.5D);
        // Records the bed as the player's respawn point. The first checks inside the try confirm
        // the dimension and position stuck, because the home invasion needs a valid bed anchor to
        // target.
        player.m_9158_(Level.f_46428_, home, 0.0F, false, false);

        // The finally block discards the player even when a check fails partway through, so a
        // failed run does not leave a stray player in the shared level.
        try {
            helper.m_246336_(
                    player.m_8963_() == Level.f_46428_,
                    "headless test player lost its Overworld respawn dimension"
            );
            helper.m_246336_(home.equals(player.m_8961_()), "headless test player lost its configured bed position");
            helper.m_246336_(
                    helper.m_177100_().m_8055_(home).m_60734_() instanceof BedBlock,
                    "configured home anchor is no longer a bed"
            );
            // 16384 is 128 squared, so the player must be within 128 blocks of the bed centre.
            // Standing one block above it gives a squared distance of exactly 1.0, far inside the
            // limit.
            helper.m_246336_(
                    player.m_20275_(home.m_123341_() + 0.5D, home.m_123342_(), home.m_123343_() + 0.5D)
                            <= 16384.0D,
                    "headless test player is outside the home validation radius"
            );
            helper.m_246336_(InvasionManager.forceInvasion(player), "forced home invasion did not start");

            MongoliansSavedData savedData = MongoliansSavedData.get(player.m_20194_());
            MongoliansSavedData.ActiveInvasion invasion = savedData.invasionForPlayer(player.m_20148_());
            helper.m_246336_(invasion != null, "active invasion was not persisted");
            // A size of 1 means the member set holds only the leader, so level zero spawned no
            // escort.
            helper.m_246336_(invasion.members.size() == 1, "first invasion spawned an escort");
            helper.m_246336_(invasion.leaderId != null, "first invasion leader was not recorded");
            Entity leader = helper.m_177100_().m_8791_(invasion.leaderId);
            helper.m_246336_(leader instanceof GenghisKhanEntity, "recorded leader is not Genghis Khan");
            GenghisKhanEntity firstLeader = (GenghisKhanEntity) leader;
            // 36 health, 5 attack and 3 armour form the level-zero tier. The level-one check
            // further down expects 44, 6 and 4, so together they pin the first two rows of the
            // balance table. Exact float and double equality works because these values are set as
            // literals, not computed.
            helper.m_246336_(
                    firstLeader.m_21233_() == 36.0F,
                    "first-invasion Genghis did not receive the weaker health tier"
            );
            helper.m_246336_(
                    firstLeader.m_21133_(Attributes.f_22281_) == 5.0D,
                    "first-invasion Genghis did not receive the weaker attack tier"
            );
            helper.m_246336_(
                    firstLeader.m_21133_(Attributes.f_22284_) == 3.0D,
                    "first-invasion Genghis did not receive the weaker armor tier"
            );
            helper.m_246336_(
                    firstLeader.m_20202_() == null,
                    "first-invasion Genghis mounted despite the level-zero mount lockout"
            );
            helper.m_246336_(
                    !firstLeader.hasWarStandard(),
                    "first-invasion Genghis incorrectly received a war standard"
            );
            // 576 is 24 squared, so Genghis must appear at least 24 blocks from the bed, counting
            // block-position distance squared.
            helper.m_246336_(
                    leader.m_20183_().m_123331_(home) >= 576.0D,
                    "Genghis spawned too close to the home target"
            );
            helper.m_246336_(helper.m_177100_().m_45527_(leader.m_20183_()), "Genghis did not spawn on an exposed surface");

            // Health is set to 11, below the 36 maximum, before the save. The reloaded copy must
            // keep both 36 and 11, so a load path that rebuilt the tier or refilled health would
            // fail here.
            firstLeader.m_21153_(11.0F);
            CompoundTag leaderTag = new CompoundTag();
            firstLeader.m_20240_(leaderTag);
            // A fresh Genghis created from the registered type serves only as a reload probe; it
            // is never added to the level and is discarded right after the check.
            GenghisKhanEntity reloadedLeader = MongoliansForge.GENGHIS.get().m_20615_(helper.m_177100_());
            helper.m_246336_(reloadedLeader != null, "could not create Genghis reload probe");
            reloadedLeader.m_20258_(leaderTag);
            helper.m_246336_(
                    reloadedLeader.m_21233_() == 36.0F && reloadedLeader.m_21223_() == 11.0F,
                    "Genghis healed or lost his early tier after NBT reload"
            );
            reloadedLeader.m_146870_();

            // Kills the leader with damage attributed to the test player. The player's UUID is
            // random, so its progress starts at level 0 with no defeats; the check requires
            // exactly 1 and 1 afterwards and the invasion record gone.
            firstLeader.m_6667_(helper.m_177100_().m_269111_().m_269075_(player));
            MongoliansSavedData.PlayerProgress progress = savedData.player(player.m_20148_());
            helper.m_246336_(
                    progress.invasionLevel == 1 && progress.genghisDefeats == 1,
                    "valid Genghis defeat did not increase only the target player's progression"
            );
            helper.m_246336_(savedData.invasionForPlayer(player.m_20148_()) == null, "completed first invasion remained active");

            // Discards the dead leader's entity before the second force, so nothing from the first
            // invasion is left near home.
            leader.m_146870_();
            helper.m_246336_(InvasionManager.forceInvasion(player), "second invasion did not start");
            MongoliansSavedData.ActiveInvasion second = savedData.invasionForPlayer(player.m_20148_());
            helper.m_246336_(second != null && second.leaderId != null, "second invasion did not persist Genghis as its leader");
            // Level one must field Genghis plus two to four warriors, giving a member count of 3
            // to 5 inclusive.
            helper.m_246336_(
                    second.members.size() >= 3 && second.members.size() <= 5,
                    "level-one invasion did not contain Genghis plus two to four warriors"
            );
            // The player's riding offset must still be -0.35. The loop below holds every mounted
            // Mongol to that same player-height seat, so this check rules out a change that moved
            // the shared player value instead.
            helper.m_246336_(
                    Math.abs(player.m_6049_() + 0.35D) < 0.0001D,
                    "vanilla player riding offset was unexpectedly altered"
            );

            int commanders = 0;
            int warriors = 0;
            int standards = 0;
            int availableStandardSlots = 0;
            // Iterates over a copy, so the loop stays valid even if discarding a member below
            // changes the live member set.
            for (UUID memberId : new ArrayList<>(second.members)) {
                Entity member = helper.m_177100_().m_8791_(memberId);
                helper.m_246336_(member != null, "second-invasion member entity was missing");
                helper.m_246336_(
                        member.m_20202_() instanceof MongolHorseEntity,
                        "level-one invasion member missed its guaranteed test mount"
                );
                Entity mount = member.m_20202_();
                // Asks the mount to place its passenger again, then requires rider Y to equal
                // mount Y plus the mount's seat offset plus the rider's -0.35. For example, a
                // mount at Y 64.0 with a 1.0 seat offset would seat the rider at 64.65.
                mount.m_7332_(member);
                double expectedSeatY = mount.m_20186_() + mount.m_6048_() + member.m_6049_();
                helper.m_246336_(
                        Math.abs(member.m_6049_() + 0.35D) < 0.0001D
                                && Math.abs(member.m_20186_() - expectedSeatY) < 0.0001D,
                        "Mongol passenger was not seated at the vanilla player-height horse seat"
                );
                MongolHorseEntity mongolHorse = (MongolHorseEntity) mount;
                // Invasion mounts must already be tamed and saddled when spawned.
                helper.m_246336_(
                        mongolHorse.m_30614_() && mongolHorse.m_6254_(),
                        "invasion Mongol horse was not tamed and saddled"
                );
                // The invasion-mount marker is what later cleanup uses to decide which horses it
                // may delete, so it must be present on every spawned mount and must survive the
                // NBT round-trip that follows.
                helper.m_246336_(
                        mongolHorse.isInvasionMount(),
                        "invasion-created Mongol horse lacked its cleanup ownership marker"
                );

                CompoundTag eventMountTag = new CompoundTag();
                mongolHorse.m_20240_(eventMountTag);
                MongolHorseEntity reloadedEventMount = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
                helper.m_246336_(reloadedEventMount != null, "could not create invasion-mount reload probe");
                reloadedEventMount.m_20258_(eventMountTag);
                helper.m_246336_(
                        reloadedEventMount.isInvasionMount(),
                        "invasion-mount ownership marker did not survive NBT"
                );
                reloadedEventMount.m_146870_();

                // Sorts members by type. Genghis must carry the level-one tier of 44 health, 6
                // attack and 4 armour; warriors feed the war-standard count; any other type fails
                // the test, because level one allows only warriors as escort.
                if (member instanceof GenghisKhanEntity mountedLeader) {
                    commanders++;
                    helper.m_246336_(
                            mountedLeader.m_21233_() == 44.0F
                                    && mountedLeader.m_21133_(Attributes.f_22281_) == 6.0D
                                    && mountedLeader.m_21133_(Attributes.f_22284_) == 4.0D,
                            "level-one Genghis did not receive the second balance tier"
                    );
                } else if (member instanceof MongolWarriorEntity warrior) {
                    warriors++;
                    // A bearer counts as a used standard slot, and a warrior with an empty head
                    // slot counts as a free one; helmeted warriors count as neither. For example,
                    // three warriors with one bearer, one bare head and one helmet give 1 standard
                    // and 2 slots, so bearerCount(3, 2) must return 1.
                    if (warrior.hasWarStandard()) {
                        standards++;
                        availableStandardSlots++;
                    } else if (warrior.m_6844_(EquipmentSlot.HEAD).m_41619_()) {
                        availableStandardSlots++;
                    }
                } else {
                    helper.m_177284_("level-one invasion contained a specialist soldier");
                }
                // Discarding the rider must also remove its invasion horse; the next check
                // confirms the mount is gone.
                member.m_146870_();
                helper.m_246336_(mount.m_213877_(), "invasion horse remained after its rider was discarded");
            }
            helper.m_246336_(
                    commanders == 1 && warriors == second.members.size() - 1,
                    "second-invasion composition did not match level-one progression"
            );
            // The real number of bearers must match what WarStandardPolicy computes from the same
            // warrior and slot counts, so the spawner and the policy cannot drift apart.
            helper.m_246336_(
                    standards == WarStandardPolicy.bearerCount(warriors, availableStandardSlots),
                    "second-invasion standard-bearer count was outside the bounded policy"
            );

            // Removes the second invasion from the server-wide saved data, since its members were
            // discarded by hand and no cleanup pass would clear the record.
            savedData.removeInvasion(second.id);
        } finally {
            player.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * Forces a trader caravan next to a headless player and checks its makeup, offers, leashes,
     * and that removing the trader takes the animals with it.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians03", m_177042_ = 80)
    public static void traderSpawnsSevenOffersAndLeashedCaravan(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.announceTraders = false;
        Mongolians.bindConfig(() -> testConfig);

        // Placed 192 blocks in negative X, opposite the invasion test, on an 89-by-89 pad with the
        // ground at centre height and two cleared layers above.
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(-192, 0, 0);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -44; dx <= 44; dx++) {
            for (int dz = -44; dz <= 44; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }

        ServerPlayer player = new ServerPlayer(
                helper.m_177100_().m_7654_(),
                helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "mongolians-trader-test")
        ) {
            @Override
            public void m_213846_(Component message) {
            }
        };
        player.m_6034_(center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D);
        try {
            helper.m_246336_(InvasionManager.forceTrader(player), "forced Mongol trader caravan did not spawn");

            // All three searches use the player's box grown by 64 blocks. The exact counts of one
            // trader, one camel and two goats hold only because no other test spawns these types
            // within that range.
            List<MongolTraderEntity> traders = helper.m_177100_().m_45976_(
                    MongolTraderEntity.class,
                    player.m_20191_().m_82400_(64.0D)
            );
            List<Camel> camels = helper.m_177100_().m_45976_(
                    Camel.class,
                    player.m_20191_().m_82400_(64.0D)
            );
            List<Goat> goats = helper.m_177100_().m_45976_(
                    Goat.class,
                    player.m_20191_().m_82400_(64.0D)
            );
            helper.m_246336_(traders.size() == 1, "caravan did not contain exactly one Mongol Trader");
            helper.m_246336_(camels.size() == 1 && goats.size() == 2, "caravan did not contain exactly one camel and two goats");

            MongolTraderEntity trader = traders.get(0);
            // Exactly seven offers, as the message states; a different count fails the test.
            helper.m_246336_(trader.m_6616_().size() == 7, "Mongol Trader did not expose all seven offers");
            helper.m_246336_(camels.get(0).m_21524_() == trader, "caravan camel was not leashed to the trader");
            helper.m_246336_(
                    goats.stream().allMatch(goat -> goat.m_21524_() == trader),
                    "one or more caravan goats were not leashed to the trader"
            );

            // The trader is discarded, not killed. The caravan animals found earlier must then all
            // report removed, so the caravan is tied to the trader's removal, not just to its
            // death.
            trader.m_146870_();
            helper.m_246336_(
                    camels.get(0).m_213877_() && goats.stream().allMatch(Entity::m_213877_),
                    "destructive trader removal left caravan animals behind"
            );
        } finally {
            player.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * Creates each entity type from its registered type without adding it to the level, and checks
     * the gear, attributes, loot tables and spawn-egg bindings it gets on creation. The last two
     * blocks check that invasion cleanup spares horses the invasion did not create.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians04", m_177042_ = 20)
    public static void everyEntityCarriesVisibleEquipment(GameTestHelper helper) {
        MongolWarriorEntity warrior = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolArcherEntity archer = MongoliansForge.ARCHER.get().m_20615_(helper.m_177100_());
        MongolRaiderEntity raider = MongoliansForge.RAIDER.get().m_20615_(helper.m_177100_());
        MongolGuardEntity guard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
        GenghisKhanEntity genghis = MongoliansForge.GENGHIS.get().m_20615_(helper.m_177100_());
        MongolHorseEntity horse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        MongolPrinceEntity prince = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());

        // Each check pairs a null guard with the item test, so a type that fails to create gives a
        // clear message rather than an exception.
        helper.m_246336_(warrior != null && warrior.m_21205_().m_150930_(Items.f_42383_), "warrior sword missing");
        helper.m_246336_(archer != null && archer.m_21205_().m_150930_(Items.f_42411_), "archer bow missing");
        helper.m_246336_(raider != null && raider.m_21205_().m_150930_(Items.f_42386_), "raider axe missing");
        helper.m_246336_(guard != null && guard.m_21206_().m_150930_(Items.f_42740_), "guard shield missing");
        helper.m_246336_(
                genghis != null && genghis.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42411_),
                "Genghis bow missing"
        );
        helper.m_246336_(
                prince != null
                        && prince.m_21205_().m_150930_(Items.f_42383_)
                        && prince.m_21206_().m_150930_(Items.f_42740_),
                "Mongol prince sword or shield missing"
        );
        // A prince must refuse a war standard, and refusing must leave no standard behind.
        helper.m_246336_(
                prince != null && !prince.equipWarStandard() && !prince.hasWarStandard(),
                "Mongol prince incorrectly accepted a war standard"
        );
        // The spawn eggs are read with a null tag, so the check sees the entity type each egg is
        // bound to by default.
        helper.m_246336_(
                horse != null
                        && ((ForgeSpawnEggItem) MongoliansForge.MONGOL_HORSE_SPAWN_EGG.get()).m_43228_(null)
                                == MongoliansForge.MONGOL_HORSE.get(),
                "Mongol horse or its spawn egg entity binding was missing"
        );
        helper.m_246336_(
                prince != null
                        && ((ForgeSpawnEggItem) MongoliansForge.PRINCE_SPAWN_EGG.get()).m_43228_(null)
                                == MongoliansForge.PRINCE.get(),
                "Mongol prince or its spawn egg entity binding was missing"
        );
        helper.m_246336_(
                prince != null && prince.m_5743_().equals(new ResourceLocation("mongolians", "entities/mongol_prince")),
                "Mongol prince did not bind its loot table"
        );
        // Five attribute values must match exactly: 42, 6, 6, 0.29 and 48. Exact double equality
        // relies on each base being stored from the same literal; a computed value could differ in
        // the last bits.
        helper.m_246336_(
                prince != null
                        && prince.m_21133_(Attributes.f_22276_) == 42.0D
                        && prince.m_21133_(Attributes.f_22281_) == 6.0D
                        && prince.m_21133_(Attributes.f_22284_) == 6.0D
                        && prince.m_21133_(Attributes.f_22279_) == 0.29D
                        && prince.m_21133_(Attributes.f_22277_) == 48.0D,
                "Mongol prince attributes did not match the occupied-village commander balance"
        );
        // A warrior created on foot must report a riding offset of 0. The -0.35 seat correction
        // checked in the invasion test must apply only while mounted.
        helper.m_246336_(
                Math.abs(warrior.m_6049_()) < 0.0001D,
                "horse seat correction leaked into the dismounted Mongol offset"
        );
        helper.m_246336_(
                horse.m_5743_().equals(new ResourceLocation("mongolians", "entities/mongol_horse")),
                "Mongol horse did not bind its vanilla-equivalent custom loot table"
        );
        // The horse must accept the stack through slot access 401 and then report the same item
        // from its own getter, so the custom horse keeps the vanilla armour handling.
        helper.m_246336_(
                horse.m_141942_(401).m_142104_(new ItemStack(Items.f_42651_)) && horse.m_30722_().m_150930_(Items.f_42651_),
                "Mongol horse did not retain vanilla horse-armor equipment behavior"
        );
        // Breeding check: the parent gets a peaceful village id and centre, and the child made
        // with a second Mongol horse must be a Mongol horse that inherits both values and the
        // first flag, which later messages call persistence.
        BlockPos horseVillageCenter = helper.m_177449_(new BlockPos(1, 1, 1));
        horse.assignPeacefulVillage("gametest:horse-village", horseVillageCenter);
        MongolHorseEntity horsePartner = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        AgeableMob offspring = horsePartner == null ? null : horse.m_142606_(helper.m_177100_(), horsePartner);
        helper.m_246336_(
                offspring instanceof MongolHorseEntity
                        && "gametest:horse-village".equals(((MongolHorseEntity) offspring).getPeacefulVillageId())
                        && horseVillageCenter.equals(((MongolHorseEntity) offspring).getPeacefulVillageCenter())
                        && offspring.m_21532_(),
                "Mongol horse offspring lost its custom type or village association"
        );
        // The offspring is null when the partner could not be created; the guard avoids a null
        // discard in that case.
        if (offspring != null) {
            offspring.m_146870_();
        }

        // Cleanup-ownership probe: a warrior given an invasion rides a vanilla horse it did not
        // bring, with the ride forced, then is discarded. The horse must remain, because only
        // marked invasion mounts may go with their rider.
        MongolWarriorEntity borrowedHorseProbe = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        Horse borrowedHorse = EntityType.f_20457_.m_20615_(helper.m_177100_());
        helper.m_246336_(borrowedHorseProbe != null && borrowedHorse != null, "could not create borrowed-horse cleanup probes");
        borrowedHorseProbe.assignInvasion(
                UUID.randomUUID(),
                UUID.randomUUID(),
                helper.m_177449_(new BlockPos(1, 1, 1)),
                false
        );
        helper.m_246336_(borrowedHorseProbe.m_7998_(borrowedHorse, true), "borrowed vanilla horse rejected the test passenger");
        borrowedHorseProbe.m_146870_();
        helper.m_246336_(
                !borrowedHorse.m_213877_(),
                "invasion cleanup deleted a vanilla/player horse it did not own"
        );
        borrowedHorse.m_146870_();

        // Same ownership probe with a Mongol horse. A newly created Mongol horse has no marker and
        // must not gain one through save and reload, so the type alone never makes a horse
        // removable.
        MongolWarriorEntity borrowedMongolProbe = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolHorseEntity borrowedMongolHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                borrowedMongolProbe != null && borrowedMongolHorse != null,
                "could not create borrowed Mongol-horse cleanup probes"
        );
        helper.m_246336_(
                !borrowedMongolHorse.isInvasionMount(),
                "new non-event Mongol horse started with an ownership marker"
        );
        CompoundTag borrowedMongolTag = new CompoundTag();
        borrowedMongolHorse.m_20240_(borrowedMongolTag);
        MongolHorseEntity reloadedBorrowedMongolHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(reloadedBorrowedMongolHorse != null, "could not create unmarked Mongol-horse reload probe");
        reloadedBorrowedMongolHorse.m_20258_(borrowedMongolTag);
        helper.m_246336_(
                !reloadedBorrowedMongolHorse.isInvasionMount(),
                "unmarked Mongol horse gained event ownership after NBT reload"
        );
        reloadedBorrowedMongolHorse.m_146870_();
        borrowedMongolProbe.assignInvasion(
                UUID.randomUUID(),
                UUID.randomUUID(),
                helper.m_177449_(new BlockPos(1, 1, 1)),
                false
        );
        helper.m_246336_(
                borrowedMongolProbe.m_7998_(borrowedMongolHorse, true),
                "borrowed Mongol horse rejected the test passenger"
        );
        // After the unmarked Mongol horse's rider is discarded, the horse must remain. The test
        // discards it itself afterwards.
        borrowedMongolProbe.m_146870_();
        helper.m_246336_(
                !borrowedMongolHorse.m_213877_(),
                "invasion cleanup deleted an unmarked peaceful/player Mongol horse"
        );
        borrowedMongolHorse.m_146870_();
        helper.m_177412_();
    }

    /**
     * Checks how the war standard is equipped and stored: which wearers may carry it, that it
     * keeps the wearer's weapons, the banner NBT that marks it, a zero drop chance, and survival
     * through save and load.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians05", m_177042_ = 20)
    public static void warStandardPreservesWeaponsAndPersists(GameTestHelper helper) {
        MongolWarriorEntity warrior = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolGuardEntity guard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
        MongolArcherEntity archer = MongoliansForge.ARCHER.get().m_20615_(helper.m_177100_());
        GenghisKhanEntity genghis = MongoliansForge.GENGHIS.get().m_20615_(helper.m_177100_());
        MongolGuardEntity peacefulGuard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
        MongolWarriorEntity helmetedWarrior = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                warrior != null
                        && guard != null
                        && archer != null
                        && genghis != null
                        && peacefulGuard != null
                        && helmetedWarrior != null,
                "could not create war-standard equipment probes"
        );

        // The head slot is reset first because a standard is only accepted on an empty head slot;
        // the helmeted warrior below confirms that an occupied slot blocks it.
        warrior.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        helper.m_246336_(
                warrior.equipWarStandard() && warrior.hasWarStandard(),
                "eligible warrior rejected its war standard"
        );
        ItemStack standard = warrior.m_6844_(EquipmentSlot.HEAD);
        helper.m_246336_(
                standard.m_150930_(Items.f_42660_)
                        && standard.m_41788_()
                        && MongolWarStandard.is(standard),
                "warrior standard was not the marked white vanilla banner"
        );
        // Two plain vanilla banners must not count as the standard. Identity must come from the
        // custom marker, not from the item type.
        helper.m_246336_(
                !MongolWarStandard.is(new ItemStack(Items.f_42660_))
                        && !MongolWarStandard.is(new ItemStack(Items.f_42728_)),
                "an ordinary vanilla banner was mistaken for the Mongol standard"
        );
        // The standard's tag must carry the MongoliansWarStandard boolean and a display name that
        // contains the translation key, so the marker and the shown name both come from the
        // stack's own NBT.
        CompoundTag standardTag = standard.m_41783_();
        helper.m_246336_(
                standardTag != null
                        && standardTag.m_128471_("MongoliansWarStandard")
                        && standardTag.m_128469_("display").m_128461_("Name").contains("item.mongolians.mongol_war_standard"),
                "war standard lost its identity marker or translation key"
        );
        // List type 10 is the NBT compound id. The standard must hold exactly two patterns, "mc"
        // then "bts", each with color 15; order matters, since the checks read index 0 and index
        // 1.
        ListTag patterns = standardTag.m_128469_("BlockEntityTag").m_128437_("Patterns", 10);
        helper.m_246336_(
                patterns.size() == 2
                        && "mc".equals(patterns.m_128728_(0).m_128461_("Pattern"))
                        && "bts".equals(patterns.m_128728_(1).m_128461_("Pattern"))
                        && patterns.m_128728_(0).m_128451_("Color") == 15
                        && patterns.m_128728_(1).m_128451_("Color") == 15,
                "war standard did not retain the black roundel and lower-fringe patterns"
        );
        helper.m_246336_(
                warrior.m_21205_().m_150930_(Items.f_42383_),
                "war standard replaced the warrior's sword"
        );

        // Saves the warrior's tag to inspect ArmorDropChances, read as a list of float tags, id 5.
        // Index 3 is the head slot in the four-entry armour list, and its chance must be exactly
        // 0, so a standard never drops on death.
        CompoundTag warriorTag = new CompoundTag();
        warrior.m_20240_(warriorTag);
        ListTag armorDrops = warriorTag.m_128437_("ArmorDropChances", 5);
        helper.m_246336_(
                armorDrops.size() == 4 && armorDrops.m_128775_(3) == 0.0F,
                "war standard did not persist a zero head-slot drop chance"
        );
        MongolWarriorEntity reloaded = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        helper.m_246336_(reloaded != null, "could not create war-standard reload probe");
        // A fresh warrior loads the saved tag and must still hold a marked, named standard with
        // both patterns and its sword; this covers the equipment NBT, not just the marker boolean.
        reloaded.m_20258_(warriorTag);
        helper.m_246336_(
                reloaded.hasWarStandard()
                        && reloaded.m_6844_(EquipmentSlot.HEAD).m_41788_()
                        && reloaded.m_6844_(EquipmentSlot.HEAD).m_41783_() != null
                        && reloaded.m_6844_(EquipmentSlot.HEAD).m_41783_().m_128469_("BlockEntityTag")
                                .m_128437_("Patterns", 10).size() == 2
                        && reloaded.m_21205_().m_150930_(Items.f_42383_),
                "war standard or sword was lost across entity save/load"
        );

        // A guard gets its head slot cleared like the warrior, and the standard must leave both
        // its sword and its shield in place.
        guard.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        helper.m_246336_(
                guard.equipWarStandard()
                        && guard.hasWarStandard()
                        && guard.m_21205_().m_150930_(Items.f_42383_)
                        && guard.m_21206_().m_150930_(Items.f_42740_),
                "guard standard replaced its sword or shield"
        );
        // A warrior with an item already in its head slot must refuse the standard and keep that
        // item unchanged.
        helmetedWarrior.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42468_));
        helper.m_246336_(
                !helmetedWarrior.equipWarStandard()
                        && helmetedWarrior.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_)
                        && !helmetedWarrior.hasWarStandard(),
                "standard assignment replaced an existing helmet"
        );
        // The remaining refusals: archers, whose bow needs both hands, Genghis, and a guard
        // assigned to a peaceful village, which must keep its shield and get no hostile banner.
        helper.m_246336_(
                !archer.equipWarStandard()
                        && !archer.hasWarStandard()
                        && archer.m_21205_().m_150930_(Items.f_42411_),
                "two-handed archer was assigned standard duty"
        );
        helper.m_246336_(
                !genghis.equipWarStandard() && !genghis.hasWarStandard(),
                "Genghis was assigned a soldier standard"
        );
        peacefulGuard.assignPeacefulVillageGuard(
                "gametest:peaceful-standard",
                helper.m_177449_(new BlockPos(1, 1, 1))
        );
        helper.m_246336_(
                !peacefulGuard.equipWarStandard()
                        && !peacefulGuard.hasWarStandard()
                        && peacefulGuard.m_21206_().m_150930_(Items.f_42740_),
                "peaceful village guard received a hostile war standard"
        );

        // None of these probes were added to the level; discarding them anyway releases the
        // created entities before the test ends.
        warrior.m_146870_();
        reloaded.m_146870_();
        guard.m_146870_();
        archer.m_146870_();
        genghis.m_146870_();
        peacefulGuard.m_146870_();
        helmetedWarrior.m_146870_();
        helper.m_177412_();
    }

    /**
     * Builds an abandoned invasion by hand with three riders on three kinds of mount, runs the
     * cleanup once, and requires that the riders and the record be removed and that only the
     * marked event horse goes with them.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians06", m_177042_ = 40)
    public static void abandonedCleanupDeletesOnlyMarkedInvasionMounts(GameTestHelper helper) {
        // Uses the server-wide saved data, because cleanupInvasions takes the server along with
        // the data.
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        UUID invasionId = UUID.randomUUID();
        UUID targetPlayer = UUID.randomUUID();
        BlockPos objective = helper.m_177449_(new BlockPos(1, 1, 1));
        long now = helper.m_177100_().m_46467_();
        // Both the start tick and the last time a player was near are set 24001 ticks in the past,
        // old enough for the cleanup to treat the invasion as abandoned in a single call.
        MongoliansSavedData.ActiveInvasion invasion = new MongoliansSavedData.ActiveInvasion(
                invasionId,
                targetPlayer,
                MongoliansSavedData.TargetType.HOME,
                objective,
                now - 24001L
        );
        invasion.lastPlayerNearbyTick = now - 24001L;

        MongolWarriorEntity vanillaBorrower = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolWarriorEntity mongolBorrower = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolWarriorEntity eventRider = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        Horse vanillaHorse = EntityType.f_20457_.m_20615_(helper.m_177100_());
        MongolHorseEntity borrowedMongolHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        MongolHorseEntity eventHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                vanillaBorrower != null
                        && mongolBorrower != null
                        && eventRider != null
                        && vanillaHorse != null
                        && borrowedMongolHorse != null
                        && eventHorse != null,
                "could not create abandoned-cleanup probes"
        );
        // Horses stand 3 blocks apart along X from the objective, and only the third one is marked
        // as an invasion mount.
        vanillaHorse.m_7678_(objective.m_123341_() + 0.5D, objective.m_123342_() + 1.0D, objective.m_123343_() + 0.5D, 0.0F, 0.0F);
        borrowedMongolHorse.m_7678_(objective.m_123341_() + 3.5D, objective.m_123342_() + 1.0D, objective.m_123343_() + 0.5D, 0.0F, 0.0F);
        eventHorse.m_7678_(objective.m_123341_() + 6.5D, objective.m_123342_() + 1.0D, objective.m_123343_() + 0.5D, 0.0F, 0.0F);
        eventHorse.markInvasionMount();
        helper.m_246336_(
                helper.m_177100_().m_7967_(vanillaHorse)
                        && helper.m_177100_().m_7967_(borrowedMongolHorse)
                        && helper.m_177100_().m_7967_(eventHorse),
                "could not add abandoned-cleanup horse probes"
        );

        AbstractMongolEntity[] riders = {vanillaBorrower, mongolBorrower, eventRider};
        Entity[] mounts = {vanillaHorse, borrowedMongolHorse, eventHorse};
        // Each rider is moved onto its mount's position, given the same invasion id, target and
        // objective, added to the level, seated with the ride forced, and recorded as an invasion
        // member, so the cleanup finds all three through the record.
        for (int i = 0; i < riders.length; i++) {
            AbstractMongolEntity rider = riders[i];
            rider.m_7678_(mounts[i].m_20185_(), mounts[i].m_20186_(), mounts[i].m_20189_(), 0.0F, 0.0F);
            rider.assignInvasion(invasionId, targetPlayer, objective, false);
            helper.m_246336_(helper.m_177100_().m_7967_(rider), "could not add abandoned-cleanup rider " + i);
            helper.m_246336_(rider.m_7998_(mounts[i], true), "abandoned-cleanup mount rejected rider " + i);
            invasion.members.add(rider.m_20148_());
        }

        data.putInvasion(invasion);
        // One cleanup pass at the current tick must remove the record and all three riders. Of the
        // mounts, only the marked one may be removed; the two borrowed horses must survive.
        InvasionManager.cleanupInvasions(helper.m_177100_().m_7654_(), data, now);
        helper.m_246336_(data.invasion(invasionId) == null, "abandoned invasion record was not removed");
        helper.m_246336_(Arrays.stream(riders).allMatch(Entity::m_213877_), "abandoned invasion left one or more riders alive");
        helper.m_246336_(
                !vanillaHorse.m_213877_(),
                "abandoned cleanup deleted a borrowed vanilla/player horse"
        );
        helper.m_246336_(
                !borrowedMongolHorse.m_213877_(),
                "abandoned cleanup deleted an unmarked peaceful/player Mongol horse"
        );
        helper.m_246336_(eventHorse.m_213877_(), "abandoned cleanup left its marked invasion mount behind");
        // The two surviving horses are discarded by the test, since cleanup correctly left them in
        // the level.
        vanillaHorse.m_146870_();
        borrowedMongolHorse.m_146870_();
        helper.m_177412_();
    }

    /**
     * Drives the per-entity stall watchdog by hand: a leader rider close to its timeout is ticked
     * twice. The second sample must discard rider and marked mount, clear the invasion, schedule a
     * retry, and award no progression.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians07", m_177042_ = 20)
    public static void stalledWatchdogCleansEventMountAndSchedulesRetry(GameTestHelper helper) {
        helper.m_177100_().m_7654_().m_129827_(Difficulty.NORMAL, true);
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        UUID invasionId = UUID.randomUUID();
        UUID targetPlayer = UUID.randomUUID();
        BlockPos objective = helper.m_177449_(new BlockPos(5, 1, 5));
        long now = helper.m_177100_().m_46467_();
        // Level 4 with 3 defeats and a next-invasion tick 999999 ahead make up a baseline. Any
        // change to these values after the timeout can only have come from the watchdog.
        MongoliansSavedData.PlayerProgress progress = data.player(targetPlayer);
        progress.invasionLevel = 4;
        progress.genghisDefeats = 3;
        progress.nextInvasionTick = now + 999_999L;
        MongoliansSavedData.ActiveInvasion invasion = new MongoliansSavedData.ActiveInvasion(
                invasionId,
                targetPlayer,
                MongoliansSavedData.TargetType.HOME,
                objective,
                now
        );

        MongolWarriorEntity rider = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolHorseEntity eventHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(rider != null && eventHorse != null, "could not create stalled-watchdog probes");
        // The probes are placed at the objective itself, so being far from the goal cannot be what
        // triggers the removal; the stall counter is the only thing near its limit.
        rider.m_7678_(objective.m_123341_() + 0.5D, objective.m_123342_(), objective.m_123343_() + 0.5D, 0.0F, 0.0F);
        eventHorse.m_7678_(rider.m_20185_(), rider.m_20186_(), rider.m_20189_(), 0.0F, 0.0F);
        rider.assignInvasion(invasionId, targetPlayer, objective, false);
        rider.m_21557_(true);
        eventHorse.m_21557_(true);
        eventHorse.markInvasionMount();

        // Injects 5900 stall ticks by saving the rider, editing the tag and loading it back. A
        // second save then proves the counter is itself written to NBT, so a restart cannot reset
        // a nearly stalled participant.
        CompoundTag almostTimedOut = new CompoundTag();
        rider.m_20240_(almostTimedOut);
        almostTimedOut.m_128405_("MongoliansStallTicks", 5900);
        rider.m_20258_(almostTimedOut);
        CompoundTag persistedProbe = new CompoundTag();
        rider.m_20240_(persistedProbe);
        helper.m_246336_(
                persistedProbe.m_128451_("MongoliansStallTicks") == 5900,
                "stalled watchdog time did not survive entity NBT round-trip"
        );
        helper.m_246336_(
                helper.m_177100_().m_7967_(eventHorse) && helper.m_177100_().m_7967_(rider),
                "could not add stalled-watchdog probes"
        );
        helper.m_246336_(rider.m_7998_(eventHorse, true), "marked event mount rejected the stalled rider");
        invasion.leaderId = rider.m_20148_();
        invasion.members.add(rider.m_20148_());
        data.putInvasion(invasion);

        // The two runs of m_8107_ are given f_19797_ values of 100 and 200. The rider must survive
        // the first, showing the injected 5900 is below the limit, and be gone after the second.
        rider.f_19797_ = 100;
        rider.m_8107_();
        helper.m_246336_(
                !rider.m_213877_() && data.invasion(invasionId) != null,
                "watchdog discarded the participant before the timeout sample"
        );
        // The retry deadline is checked against the Overworld game time read between the two
        // samples, so the watchdog must schedule exactly 12000 ticks after the current Overworld
        // time.
        long timeoutSampleTick = helper.m_177100_().m_7654_().m_129783_().m_46467_();

        rider.f_19797_ = 200;
        rider.m_8107_();
        helper.m_246336_(rider.m_213877_(), "stalled invasion participant survived the watchdog timeout");
        helper.m_246336_(eventHorse.m_213877_(), "stalled watchdog left its marked invasion mount behind");
        // The watchdog must detach the member and the leader from the live invasion object and
        // drop the record once it is empty, not just discard the entity.
        helper.m_246336_(
                data.invasion(invasionId) == null && invasion.members.isEmpty() && invasion.leaderId == null,
                "stalled watchdog did not clear the member, leader and empty invasion record"
        );
        helper.m_246336_(
                progress.nextInvasionTick == timeoutSampleTick + 12_000L,
                "stalled watchdog did not schedule the exact retry delay"
        );
        helper.m_246336_(
                progress.invasionLevel == 4 && progress.genghisDefeats == 3,
                "stalled cleanup incorrectly awarded invasion progression"
        );
        // The rider must not be in a dead state: removal has to go through discard, which drops no
        // loot and fires no death handling.
        helper.m_246336_(!rider.m_21224_(), "stalled cleanup used a death path instead of a no-loot discard");
        helper.m_177412_();
    }

    /**
     * Tests the grace period for invasion members whose entities cannot be found, on a standalone
     * saved-data object so the server-wide state is untouched. One call just inside the window
     * must keep everything; after a save and load, one call just outside it must clean up and
     * schedule a retry.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians08", m_177042_ = 20)
    public static void phantomInvasionMemberUsesPersistentGraceAndRetry(GameTestHelper helper) {
        UUID targetPlayerId = UUID.randomUUID();
        BlockPos target = helper.m_177449_(new BlockPos(2, 1, 2));
        long now = helper.m_177100_().m_7654_().m_129783_().m_46467_();
        MongoliansSavedData data = new MongoliansSavedData();
        // Level 5 with 4 defeats and a far-off next tick form a baseline; the cleanup must
        // schedule a retry without awarding progression.
        MongoliansSavedData.PlayerProgress progress = data.player(targetPlayerId);
        progress.invasionLevel = 5;
        progress.genghisDefeats = 4;
        progress.nextInvasionTick = now + 999_999L;

        UUID invasionId = UUID.randomUUID();
        UUID phantomMember = UUID.randomUUID();
        MongoliansSavedData.ActiveInvasion invasion = new MongoliansSavedData.ActiveInvasion(
                invasionId,
                targetPlayerId,
                MongoliansSavedData.TargetType.HOME,
                target,
                now - 6_000L
        );
        invasion.leaderId = phantomMember;
        invasion.members.add(phantomMember);
        // The last time a player was near is set to now - 6000 + 1, that is 5999 ticks ago, just
        // inside a 6000-tick window measured from that value. The member UUID belongs to no
        // entity.
        invasion.lastPlayerNearbyTick = now - 6_000L + 1L;
        data.putInvasion(invasion);

        // The call must return false and leave both the record and the retry schedule untouched
        // inside the window.
        boolean cleanedEarly = InvasionManager.cleanupMissingInvasion(
                data,
                invasion,
                now,
                true,
                false
        );
        helper.m_246336_(
                !cleanedEarly && data.invasion(invasionId) != null,
                "short missing-entity window incorrectly removed the active invasion"
        );
        helper.m_246336_(
                progress.nextInvasionTick == now + 999_999L,
                "short missing-entity window changed the player's retry schedule"
        );

        // Moves the timestamp to 6001 ticks ago on the live object before saving. The reloaded
        // copy must carry that exact value, which shows the deadline is stored rather than held
        // only in memory.
        invasion.lastPlayerNearbyTick = now - 6_000L - 1L;
        MongoliansSavedData reloaded = MongoliansSavedData.load(data.m_7176_(new CompoundTag()));
        helper.m_246336_(
                reloaded.invasion(invasionId) != null
                        && reloaded.invasion(invasionId).lastPlayerNearbyTick == invasion.lastPlayerNearbyTick,
                "missing-member cleanup deadline was not persistent"
        );

        // The cleanup runs on the reloaded record, so the expired path is checked against state
        // that came through serialization.
        boolean cleanedExpired = InvasionManager.cleanupMissingInvasion(
                reloaded,
                reloaded.invasion(invasionId),
                now,
                true,
                false
        );
        MongoliansSavedData.PlayerProgress reloadedProgress = reloaded.player(targetPlayerId);
        helper.m_246336_(
                cleanedExpired && reloaded.invasion(invasionId) == null,
                "expired phantom member kept the invasion record active"
        );
        // The retry must land exactly 12000 ticks after the now value passed in, the same delay
        // the watchdog test expects.
        helper.m_246336_(
                reloadedProgress.nextInvasionTick == now + 12_000L,
                "phantom-member cleanup did not schedule the exact retry delay"
        );
        helper.m_246336_(
                reloadedProgress.invasionLevel == 5 && reloadedProgress.genghisDefeats == 4,
                "phantom-member cleanup incorrectly awarded progression"
        );
        helper.m_177412_();
    }

    /**
     * AI navigation test: an occupied-village warrior in a sealed corridor must target a Villager
     * behind a closed oak door, open the door, cross it and cause damage. The four steps are
     * sampled every tick, and the test ends on success or at its own timeout.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians09", m_177042_ = 240)
    public static void occupiedWarriorOpensOakDoorAndReachesVillager(GameTestHelper helper) {
        MongolWarriorEntity warrior = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        Villager villager = EntityType.f_20492_.m_20615_(helper.m_177100_());
        helper.m_246336_(warrior != null && villager != null, "could not create occupied-village door-navigation probes");

        // The previous config is saved so cleanup can rebind it; mongolsAttackVillagers must be
        // true for the Villager to be a valid target.
        MongoliansConfig previousConfig = Mongolians.config();
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.mongolsAttackVillagers = true;
        Mongolians.bindConfig(() -> testConfig);
        helper.m_177100_().m_7654_().m_129827_(Difficulty.NORMAL, true);

        // The corridor sits 384 blocks in negative Z, twenty below the height reported by
        // m_151558_, away from the other pads.
        BlockPos distantAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(0, 0, -384);
        BlockPos corridor = new BlockPos(
                distantAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 20,
                distantAnchor.m_123343_()
        );
        ArrayList<ChunkPos> chunksForcedForTest = new ArrayList<>();
        // An arithmetic shift by 4 turns a block coordinate into its chunk coordinate, rounding
        // negatives down: block -1 maps to chunk -1 and block 15 to chunk 0. The range covers the
        // corridor's X span of -1 to 11 and Z span of -1 to 1.
        int minChunkX = (corridor.m_123341_() - 1) >> 4;
        int maxChunkX = (corridor.m_123341_() + 11) >> 4;
        int minChunkZ = (corridor.m_123343_() - 1) >> 4;
        int maxChunkZ = (corridor.m_123343_() + 1) >> 4;
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // Only chunks that were not already force-loaded are forced and recorded, so
                // cleanup releases only what this test added and never unloads a chunk another
                // holder still needs.
                if (!helper.m_177100_().m_8902_().contains(ChunkPos.m_45589_(chunkX, chunkZ))) {
                    helper.m_177100_().m_8602_(chunkX, chunkZ, true);
                    chunksForcedForTest.add(new ChunkPos(chunkX, chunkZ));
                }
            }
        }
        // Builds a tunnel: a floor one below the corridor over X -1..11 and Z -1..1, solid walls
        // at X -1 and 11 and at Z ±1, and an open interior at X 0..10, Z 0, three blocks high, so
        // the only path to the Villager runs through the door.
        for (int x = -1; x <= 11; x++) {
            for (int z = -1; z <= 1; z++) {
                helper.m_177100_().m_7731_(corridor.m_7918_(x, -1, z), Blocks.f_50471_.m_49966_(), 3);
                for (int y = 0; y <= 2; y++) {
                    boolean wall = x == -1 || x == 11 || z == -1 || z == 1;
                    helper.m_177100_().m_7731_(
                            corridor.m_7918_(x, y, z),
                            wall ? Blocks.f_50471_.m_49966_() : Blocks.f_50016_.m_49966_(),
                            3
                    );
                }
            }
        }

        // The door sits at X 5, halfway along, facing east, closed, with its other two state
        // values set explicitly. The static helper places it from the lower-half state given here
        // together with its matching upper half.
        BlockPos doorPos = corridor.m_7918_(5, 0, 0);
        BlockState lowerDoor = Blocks.f_50154_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.EAST)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER)
                .m_61124_(DoorBlock.f_52728_, DoorHingeSide.LEFT)
                .m_61124_(DoorBlock.f_52727_, false)
                .m_61124_(DoorBlock.f_52729_, false);
        DoublePlantBlock.m_153173_(helper.m_177100_(), lowerDoor, doorPos, 3);

        // Warrior at X 1 facing -90 yaw and Villager at X 9 facing 90 yaw, with the door between
        // them. The Villager's block is passed as the occupied village centre.
        BlockPos warriorPos = corridor.m_7918_(1, 0, 0);
        BlockPos villagerPos = corridor.m_7918_(9, 0, 0);
        warrior.m_7678_(warriorPos.m_123341_() + 0.5D, warriorPos.m_123342_(), warriorPos.m_123343_() + 0.5D, -90.0F, 0.0F);
        villager.m_7678_(villagerPos.m_123341_() + 0.5D, villagerPos.m_123342_(), villagerPos.m_123343_() + 0.5D, 90.0F, 0.0F);
        villager.m_21557_(true);
        villager.m_21530_();
        warrior.assignOccupiedVillage("gametest-door:" + UUID.randomUUID(), villagerPos);

        // A one-element array lets the lambdas share a mutable flag. Cleanup can be reached from
        // the add-failure path, the success check and the timeout, and the flag makes it run only
        // once.
        boolean[] cleaned = {false};
        Runnable cleanup = () -> {
            if (cleaned[0]) {
                return;
            }
            cleaned[0] = true;
            warrior.m_146870_();
            villager.m_146870_();
            // Clears every block the test placed, including the floor at Y -1, then unforces only
            // the recorded chunks and rebinds the config that was active before.
            for (int x = -1; x <= 11; x++) {
                for (int z = -1; z <= 1; z++) {
                    for (int y = -1; y <= 2; y++) {
                        helper.m_177100_().m_7731_(corridor.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
            for (ChunkPos chunk : chunksForcedForTest) {
                helper.m_177100_().m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
            Mongolians.bindConfig(() -> previousConfig);
        };
        // If either probe cannot be added, cleanup runs first and the test then fails; nothing
        // else is scheduled on this path.
        if (!helper.m_177100_().m_7967_(warrior) || !helper.m_177100_().m_7967_(villager)) {
            cleanup.run();
            helper.m_177284_("could not add occupied-village door-navigation probes");
            return;
        }

        float initialVillagerHealth = villager.m_21223_();
        boolean[] observedTarget = {false};
        boolean[] observedOpenDoor = {false};
        boolean[] observedCrossing = {false};
        boolean[] observedDamage = {false};
        // Each flag is ORed so it stays true once seen. Crossing means the warrior's X is more
        // than 0.65 past the door block's X, beyond the middle of the doorway. Damage counts as
        // either the Villager's death or health below its starting value.
        helper.m_177423_(() -> {
            if (cleaned[0]) {
                return;
            }
            observedTarget[0] |= warrior.m_5448_() == villager;
            BlockState doorState = helper.m_177100_().m_8055_(doorPos);
            observedOpenDoor[0] |= doorState.m_60713_(Blocks.f_50154_) && doorState.m_61143_(DoorBlock.f_52727_);
            observedCrossing[0] |= warrior.m_20185_() > doorPos.m_123341_() + 0.65D;
            observedDamage[0] |= !villager.m_6084_() || villager.m_21223_() < initialVillagerHealth;
        });
        // The checks in this block keep failing until all four flags have been observed, and
        // cleanup runs only after they all pass.
        helper.m_177361_(() -> {
            helper.m_246336_(observedTarget[0], "occupied warrior never selected the Villager behind the closed oak door");
            helper.m_246336_(observedOpenDoor[0], "occupied warrior never opened the oak door on its path");
            helper.m_246336_(observedCrossing[0], "occupied warrior never crossed the doorway");
            helper.m_246336_(observedDamage[0], "occupied warrior reached the corridor but never damaged the Villager");
            cleanup.run();
        });
        // Fails at 220 ticks, before the 240-tick limit in the annotation, so a stuck run still
        // cleans up and reports which of the four steps it reached.
        helper.m_177127_(220L, () -> {
            if (cleaned[0]) {
                return;
            }
            String diagnostic = "door-navigation timeout: target=" + observedTarget[0]
                    + ", opened=" + observedOpenDoor[0]
                    + ", crossed=" + observedCrossing[0]
                    + ", damaged=" + observedDamage[0];
            cleanup.run();
            helper.m_177284_(diagnostic);
        });
    }

    /**
     * Checks the poppy interaction on a Mongol civilian: an adult accepts it, syncs and saves the
     * red-hands state, and consumes one poppy only in survival. Children, guards and traders must
     * not react.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians10", m_177042_ = 20)
    public static void poppyPaintsOnlyAdultCivilianHandsAndPersists(GameTestHelper helper) {
        MongolCivilianEntity civilian = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
        MongolCivilianEntity reloaded = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
        MongolCivilianEntity creativeCivilian = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
        MongolCivilianEntity childCivilian = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
        MongolTraderEntity maleTrader = MongoliansForge.TRADER.get().m_20615_(helper.m_177100_());
        MongolGuardEntity guard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                civilian != null && reloaded != null && creativeCivilian != null
                        && childCivilian != null && maleTrader != null && guard != null,
                "could not create red-hands interaction probes"
        );
        // A plain headless player, never added to the level; it only supplies a hand and an
        // abilities object to the interactions.
        ServerPlayer player = new ServerPlayer(
                helper.m_177100_().m_7654_(),
                helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "mongolians-red-hands-test")
        );
        try {
            // The call on the entity-data object before the interaction and the dirty check after
            // it tie the red-hands change to a pending data sync, not just to the field value.
            civilian.m_20088_().m_135378_();
            // A stack of two poppies is used so the one-item consumption check can see 1 left
            // rather than an empty stack.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_, 2));
            InteractionResult result = civilian.m_6071_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(
                    result.m_19077_()
                            && civilian.isHandsPaintedRed()
                            && civilian.m_20088_().m_135352_(),
                    "adult Mongol Civilian did not accept the poppy or sync the red-hands state"
            );
            helper.m_246336_(player.m_21205_().m_41613_() == 1, "survival interaction did not consume exactly one poppy");

            CompoundTag civilianTag = new CompoundTag();
            civilian.m_20240_(civilianTag);
            reloaded.m_20258_(civilianTag);
            helper.m_246336_(
                    reloaded.isHandsPaintedRed(),
                    "red-hands state was lost during civilian NBT round-trip"
            );

            // The abilities flag is set for the creative case, where painting must still work but
            // the single poppy must stay. It is switched back right after, so the later cases run
            // in survival.
            player.m_150110_().f_35937_ = true;
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_, 1));
            creativeCivilian.m_6071_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(
                    creativeCivilian.isHandsPaintedRed() && player.m_21205_().m_41613_() == 1,
                    "creative interaction consumed the poppy or failed to paint the civilian hands"
            );
            player.m_150110_().f_35937_ = false;

            // The value -24000 turns this probe into the child case named by the next message; a
            // child must refuse the interaction and leave the poppy.
            childCivilian.m_146762_(-24_000);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_, 1));
            childCivilian.m_6071_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(
                    !childCivilian.isHandsPaintedRed() && player.m_21205_().m_41613_() == 1,
                    "a child civilian accepted the adult red-hands interaction"
            );

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_, 1));
            // The guard and the trader are reached through a different interaction method than the
            // civilian, and in both cases the poppy count must stay at 1. The trader's offers are
            // cleared first, so the check concerns the poppy, not a trade.
            guard.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(
                    player.m_21205_().m_41613_() == 1,
                    "red-hands interaction leaked from the female civilian to a Mongol Guard"
            );
            maleTrader.m_6616_().clear();
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41940_, 1));
            maleTrader.m_6096_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(
                    player.m_21205_().m_41613_() == 1,
                    "red-hands interaction leaked from the female civilian to the male Mongol Trader"
            );
        } finally {
            player.m_146870_();
            civilian.m_146870_();
            reloaded.m_146870_();
            creativeCivilian.m_146870_();
            childCivilian.m_146870_();
            maleTrader.m_146870_();
            guard.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * Serializes a standalone saved-data object holding two players, one invasion and one fully
     * populated village, loads it back and compares the fields. It then strips four keys from the
     * village tag and checks that loading still fills in safe defaults.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians11", m_177042_ = 20)
    public static void persistentStateRoundTripsPlayersVillagesAndInvasions(GameTestHelper helper) {
        MongoliansSavedData data = new MongoliansSavedData();
        UUID player = UUID.randomUUID();
        MongoliansSavedData.PlayerProgress progress = data.player(player);
        progress.invasionLevel = 4;
        progress.nextInvasionTick = 123_456L;
        progress.genghisDefeats = 4;
        progress.nextTraderTick = 234_567L;
        // The second player sets only its next invasion tick; after reload it must still be at
        // level 0, so progress is stored per UUID and not shared.
        UUID newcomer = UUID.randomUUID();
        data.player(newcomer).nextInvasionTick = 654_321L;

        UUID invasionId = UUID.randomUUID();
        ActiveInvasion invasion = new ActiveInvasion(
                invasionId,
                player,
                MongoliansSavedData.TargetType.HOME,
                new BlockPos(8, 64, 8),
                100L
        );
        invasion.leaderId = UUID.randomUUID();
        invasion.members.add(invasion.leaderId);
        data.putInvasion(invasion);

        // A liberated village record with every completion flag, retry counter, deadline, horse
        // member and prince field set to a distinct value. Each distinct number lets a failed
        // check show exactly which field was lost.
        VillageRecord village = new VillageRecord(
                "overworld:0,64,0",
                new BlockPos(0, 64, 0),
                MongoliansSavedData.VillageStatus.LIBERATED
        );
        village.garrisonSpawned = true;
        village.populationSpawned = true;
        village.decorPlaced = true;
        village.peacefulRollProcessed = true;
        village.peacefulGolemSpawned = true;
        village.peacefulGolemSpawnAttempts = 2;
        village.nextPeacefulGolemAttemptTick = 333_333L;
        village.peacefulHorsesSpawned = true;
        village.peacefulHorseTargetCount = 3;
        village.peacefulHorseSpawnAttempts = 2;
        village.nextPeacefulHorseAttemptTick = 444_444L;
        UUID horseOne = UUID.randomUUID();
        UUID horseTwo = UUID.randomUUID();
        UUID horseThree = UUID.randomUUID();
        village.peacefulHorseMembers.add(horseOne);
        village.peacefulHorseMembers.add(horseTwo);
        village.peacefulHorseMembers.add(horseThree);
        village.nextGarrisonAttemptTick = 222_222L;
        UUID princeId = UUID.randomUUID();
        village.princeEstablished = true;
        village.princeId = princeId;
        village.nextPrinceAttemptTick = 555_555L;
        data.putVillage(village);

        CompoundTag serialized = data.m_7176_(new CompoundTag());
        MongoliansSavedData loaded = MongoliansSavedData.load(serialized);
        helper.m_246336_(loaded.player(player).invasionLevel == 4, "player level did not persist");
        helper.m_246336_(loaded.player(player).nextTraderTick == 234_567L, "Mongol Trader cooldown did not persist");
        helper.m_246336_(loaded.player(newcomer).invasionLevel == 0, "one player's progression leaked into another player");
        helper.m_246336_(loaded.player(newcomer).nextInvasionTick == 654_321L, "second player's cooldown did not persist independently");
        helper.m_246336_(loaded.invasion(invasionId) != null, "active invasion did not persist");
        helper.m_246336_(
                loaded.village(village.id).status == MongoliansSavedData.VillageStatus.LIBERATED,
                "liberated village state did not persist"
        );
        helper.m_246336_(
                loaded.village(village.id).nextGarrisonAttemptTick == 222_222L,
                "garrison retry cooldown did not persist"
        );
        helper.m_246336_(
                loaded.village(village.id).princeEstablished
                        && princeId.equals(loaded.village(village.id).princeId)
                        && loaded.village(village.id).nextPrinceAttemptTick == 555_555L,
                "occupied-village prince state did not persist"
        );
        helper.m_246336_(
                loaded.village(village.id).populationSpawned
                        && loaded.village(village.id).decorPlaced
                        && loaded.village(village.id).peacefulRollProcessed,
                "peaceful village population/decor/roll flags did not persist"
        );
        helper.m_246336_(
                loaded.village(village.id).peacefulGolemSpawned
                        && loaded.village(village.id).peacefulGolemSpawnAttempts == 2
                        && loaded.village(village.id).nextPeacefulGolemAttemptTick == 333_333L,
                "peaceful village golem state/retry data did not persist"
        );
        helper.m_246336_(
                loaded.village(village.id).peacefulHorsesSpawned
                        && loaded.village(village.id).peacefulHorseTargetCount == 3
                        && loaded.village(village.id).peacefulHorseSpawnAttempts == 2
                        && loaded.village(village.id).nextPeacefulHorseAttemptTick == 444_444L
                        && loaded.village(village.id).peacefulHorseMembers.contains(horseOne)
                        && loaded.village(village.id).peacefulHorseMembers.contains(horseTwo)
                        && loaded.village(village.id).peacefulHorseMembers.contains(horseThree),
                "peaceful Mongol horse completion/count/member state did not persist"
        );

        // Works on a copy so the first serialized tag stays unchanged. The village list holds one
        // village, so index 0 is that record, and the four keys are removed from it in place.
        CompoundTag legacySerialized = serialized.m_6426_();
        legacySerialized.m_128437_("Villages", 10).m_128728_(0).m_128473_("PeacefulRollProcessed");
        legacySerialized.m_128437_("Villages", 10).m_128728_(0).m_128473_("PrinceEstablished");
        legacySerialized.m_128437_("Villages", 10).m_128728_(0).m_128473_("PrinceId");
        legacySerialized.m_128437_("Villages", 10).m_128728_(0).m_128473_("NextPrinceAttempt");
        // A record without the roll flag must load as not yet rolled, which leaves it eligible for
        // one peaceful roll after loading.
        helper.m_246336_(
                !MongoliansSavedData.load(legacySerialized).village(village.id).peacefulRollProcessed,
                "legacy village without a peaceful roll flag was not left eligible for one migration roll"
        );
        VillageRecord legacyVillage = MongoliansSavedData.load(legacySerialized).village(village.id);
        // A record without the prince keys must load with no established prince, a null id and a
        // zero attempt tick, rather than values made up by the loader.
        helper.m_246336_(
                !legacyVillage.princeEstablished && legacyVillage.princeId == null
                        && legacyVillage.nextPrinceAttemptTick == 0L,
                "legacy village invented prince persistence fields while loading"
        );
        helper.m_177412_();
    }

    /**
     * Largest test: builds a sandy pad, checks the disposition and routine policies, spawns a
     * peaceful Mongol village and audits its population, horses, golem, banners and guard
     * targeting. It then checks NBT reloads, repeat passes that must not duplicate, bounded
     * conversion of vanilla golems, and no respawn after removal.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians12", m_177042_ = 100)
    public static void peacefulSandyVillageSpawnsPersistentPopulationHorsesBannersAndGolem(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.announcePeacefulVillages = false;
        Mongolians.bindConfig(() -> testConfig);
        // Switches to PEACEFUL so the checks below can show that peaceful-village guards and
        // golems are not removed by that difficulty. The finally block sets NORMAL again
        // afterwards.
        helper.m_177100_().m_7654_().m_129827_(Difficulty.PEACEFUL, true);
        try {
            BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(384, 0, 0);
            BlockPos center = new BlockPos(
                    testAnchor.m_123341_(),
                    helper.m_177100_().m_151558_() - 10,
                    testAnchor.m_123343_()
            );
            // A 61-by-61 pad at X offset 384 with the sand-coloured ground the terrain sampler
            // must recognise as clearly sandy.
            for (int dx = -30; dx <= 30; dx++) {
                for (int dz = -30; dz <= 30; dz++) {
                    BlockPos ground = center.m_7918_(dx, 0, dz);
                    helper.m_177100_().m_7731_(ground, Blocks.f_49992_.m_49966_(), 2);
                    helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                    helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
                }
            }

            helper.m_246336_(
                    InvasionManager.isClearlySandyVillage(helper.m_177100_(), center),
                    "bounded five-point sample did not identify the sandy village terrain"
            );
            // With both flags true and both chances at 1.0, the policy must still pick
            // PEACEFUL_MONGOL, so the peaceful roll is checked before occupation. The fixed seed
            // 17 keeps the result repeatable.
            helper.m_246336_(
                    VillageDispositionPolicy.choose(
                            true,
                            true,
                            1.0D,
                            true,
                            1.0D,
                            new Random(17L)
                    ) == VillageDispositionPolicy.Disposition.PEACEFUL_MONGOL,
                    "peaceful disposition was not exclusive and evaluated before occupation"
            );
            helper.m_246336_(
                    VillageDispositionPolicy.peacefulGolemCount() == 1,
                    "peaceful village policy must require exactly one initial themed golem"
            );
            // Time-of-day samples map to phases: 1000 is MORNING, 6000 WORK, 10000 SOCIALIZE,
            // 11500 RETURN_HOME and 13000 REST.
            helper.m_246336_(
                    PeacefulVillageRoutinePolicy.civilianActivity(1_000L)
                                    == PeacefulVillageRoutinePolicy.CivilianActivity.MORNING
                            && PeacefulVillageRoutinePolicy.civilianActivity(6_000L)
                                    == PeacefulVillageRoutinePolicy.CivilianActivity.WORK
                            && PeacefulVillageRoutinePolicy.civilianActivity(10_000L)
                                    == PeacefulVillageRoutinePolicy.CivilianActivity.SOCIALIZE
                            && PeacefulVillageRoutinePolicy.civilianActivity(11_500L)
                                    == PeacefulVillageRoutinePolicy.CivilianActivity.RETURN_HOME
                            && PeacefulVillageRoutinePolicy.civilianActivity(13_000L)
                                    == PeacefulVillageRoutinePolicy.CivilianActivity.REST,
                    "peaceful civilian routine phases drifted from the deterministic shared policy"
            );
            // Patrol radius is 12 at tick 6000 and 16 at 13000. The return checks take squared
            // distances: 529 is 23 squared for civilians and 625 is 25 squared for guards, and
            // both must already call for a return.
            helper.m_246336_(
                    PeacefulVillageRoutinePolicy.guardPatrolRadius(6_000L) == 12
                            && PeacefulVillageRoutinePolicy.guardPatrolRadius(13_000L) == 16
                            && PeacefulVillageRoutinePolicy.shouldReturnCivilian(529.0D)
                            && PeacefulVillageRoutinePolicy.shouldReturnGuard(625.0D),
                    "peaceful village routine radii or bounded return thresholds drifted"
            );

            MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
            String villageId = "gametest-peaceful:" + UUID.randomUUID();
            VillageRecord record = new VillageRecord(
                    villageId,
                    center,
                    MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL
            );
            // The roll is marked as processed so spawnPeacefulVillage goes straight to building
            // the village, with no new disposition roll.
            record.peacefulRollProcessed = true;
            data.putVillage(record);

            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "peaceful Mongol village transaction did not complete"
            );
            helper.m_246336_(
                    record.populationSpawned && record.decorPlaced,
                    "peaceful population/decor completion flags were not committed"
            );
            helper.m_246336_(
                    record.peacefulGolemSpawned,
                    "peaceful village golem completion flag was not committed"
            );
            // The horse transaction must commit in a single pass: a target of 2 to 4, zero
            // attempts, no retry deadline, and exactly as many stored members as the target.
            helper.m_246336_(
                    record.peacefulHorsesSpawned
                            && record.peacefulHorseTargetCount >= 2
                            && record.peacefulHorseTargetCount <= 4
                            && record.peacefulHorseSpawnAttempts == 0
                            && record.nextPeacefulHorseAttemptTick == 0L
                            && record.peacefulHorseMembers.size() == record.peacefulHorseTargetCount,
                    "peaceful village Mongol horse transaction did not commit 2-4 members"
            );
            helper.m_246336_(
                    record.members.isEmpty() && !record.garrisonSpawned,
                    "peaceful village was incorrectly associated with an occupied garrison"
            );

            List<MongolCivilianEntity> civilians = helper.m_177100_().m_45976_(
                    MongolCivilianEntity.class,
                    new AABB(center).m_82400_(48.0D)
            );
            // Only guards that report themselves as peaceful-village guards are counted, so a
            // stray invasion guard in the 48-block box would not change the count of two.
            List<MongolGuardEntity> guards = helper.m_177100_().m_6443_(
                    MongolGuardEntity.class,
                    new AABB(center).m_82400_(48.0D),
                    AbstractMongolEntity::isPeacefulVillageGuard
            );
            helper.m_246336_(
                    civilians.size() >= 3
                            && civilians.size() <= 6,
                    "peaceful village civilian population was outside 3-6"
            );
            helper.m_246336_(
                    guards.size() == 2,
                    "peaceful village did not receive exactly two peaceful guards"
            );
            helper.m_246336_(
                    guards.stream().allMatch(patrolGuard -> patrolGuard.hasPeacefulPatrolGoal()
                            && center.equals(patrolGuard.getPeacefulVillageCenter())),
                    "peaceful guard patrol goal marker or village center was missing"
            );
            List<MongolHorseEntity> horses = helper.m_177100_().m_45976_(
                    MongolHorseEntity.class,
                    new AABB(center).m_82400_(48.0D)
            );
            helper.m_246336_(
                    horses.size() == record.peacefulHorseTargetCount,
                    "peaceful village did not receive its persisted 2-4 Mongol horses"
            );
            // Every horse must be persistent, tamed, saddled, tied to this village and at least 16
            // blocks from the centre horizontally. 16L * 16L is 256 squared blocks, so a horse
            // exactly 16 blocks out passes.
            helper.m_246336_(
                    horses.stream().allMatch(horseMember -> horseMember.m_21532_()
                            && horseMember.m_30614_()
                            && horseMember.m_6254_()
                            && villageId.equals(horseMember.getPeacefulVillageId())
                            && center.equals(horseMember.getPeacefulVillageCenter())
                            && horizontalDistanceSqr(horseMember.m_20183_(), center) >= 16L * 16L),
                    "village horse persistence, equipment, association or exterior placement was lost"
            );
            // Civilians must also carry the desert villager type, matching the sandy terrain this
            // village was built on.
            helper.m_246336_(
                    civilians.stream().allMatch(civilian -> civilian.m_21532_()
                            && villageId.equals(civilian.getPeacefulVillageId())
                            && center.equals(civilian.getPeacefulVillageCenter())
                            && civilian.hasPeacefulRoutineGoal()
                            && civilian.m_7141_().m_35560_() == VillagerType.f_35819_),
                    "civilian persistence, routine, center, association or desert behavior was lost"
            );
            MongolCivilianEntity firstCivilian = civilians.get(0);
            CompoundTag civilianTag = new CompoundTag();
            firstCivilian.m_20240_(civilianTag);
            MongolCivilianEntity reloadedCivilian = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
            helper.m_246336_(reloadedCivilian != null, "could not create Mongol civilian reload probe");
            reloadedCivilian.m_20258_(civilianTag);
            helper.m_246336_(
                    reloadedCivilian.m_21532_()
                            && reloadedCivilian.hasPeacefulRoutineGoal()
                            && villageId.equals(reloadedCivilian.getPeacefulVillageId())
                            && center.equals(reloadedCivilian.getPeacefulVillageCenter()),
                    "civilian routine marker or village id/center did not survive NBT"
            );
            reloadedCivilian.m_146870_();
            MongolHorseEntity firstHorse = horses.get(0);
            CompoundTag horseTag = new CompoundTag();
            firstHorse.m_20240_(horseTag);
            MongolHorseEntity reloadedHorse = MongoliansForge.MONGOL_HORSE.get().m_20615_(helper.m_177100_());
            helper.m_246336_(reloadedHorse != null, "could not create Mongol horse reload probe");
            reloadedHorse.m_20258_(horseTag);
            helper.m_246336_(
                    reloadedHorse.m_21532_()
                            && reloadedHorse.m_30614_()
                            && reloadedHorse.m_6254_()
                            && villageId.equals(reloadedHorse.getPeacefulVillageId())
                            && center.equals(reloadedHorse.getPeacefulVillageCenter()),
                    "Mongol horse tame/saddle/village association did not survive NBT"
            );
            reloadedHorse.m_146870_();

            // Clears the horse completion state and marks the data dirty, then reruns maintenance.
            // The pass must adopt the horses already in the level rather than spawn new ones, so
            // both the member set and the horse count stay at their first values.
            record.peacefulHorsesSpawned = false;
            record.peacefulHorseTargetCount = 0;
            record.peacefulHorseMembers.clear();
            data.m_77762_();
            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "existing Mongol horse reconciliation pass failed"
            );
            helper.m_246336_(
                    record.peacefulHorsesSpawned
                            && record.peacefulHorseMembers.size() == horses.size()
                            && helper.m_177100_().m_45976_(
                                    MongolHorseEntity.class,
                                    new AABB(center).m_82400_(48.0D)
                            ).size() == horses.size(),
                    "existing associated Mongol horses were duplicated during recovery"
            );

            List<MongolVillageGolemEntity> themedGolems = helper.m_177100_().m_45976_(
                    MongolVillageGolemEntity.class,
                    new AABB(center).m_82400_(48.0D)
            );
            helper.m_246336_(
                    themedGolems.size() == VillageDispositionPolicy.peacefulGolemCount(),
                    "peaceful village did not receive exactly one initial themed golem"
            );
            MongolVillageGolemEntity themedGolem = themedGolems.get(0);
            helper.m_246336_(
                    themedGolem.m_21532_()
                            && villageId.equals(themedGolem.getPeacefulVillageId())
                            && center.equals(themedGolem.getPeacefulVillageCenter()),
                    "themed golem persistence or village association was lost"
            );

            // Same recovery check for the golem: with its flag cleared, a rerun must find the
            // existing themed golem and leave the count at 1.
            record.peacefulGolemSpawned = false;
            data.m_77762_();
            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "existing peaceful golem migration pass failed"
            );
            helper.m_246336_(
                    record.peacefulGolemSpawned
                            && helper.m_177100_().m_45976_(
                                    MongolVillageGolemEntity.class,
                                    new AABB(center).m_82400_(48.0D)
                            ).size() == 1,
                    "existing associated themed golem was duplicated during migration"
            );

            // Scans a 53-by-53 square one block above the ground for the banner block and requires
            // exactly four.
            int banners = 0;
            for (int dx = -26; dx <= 26; dx++) {
                for (int dz = -26; dz <= 26; dz++) {
                    if (helper.m_177100_().m_8055_(center.m_7918_(dx, 1, dz)).m_60713_(Blocks.f_50428_)) {
                        banners++;
                    }
                }
            }
            helper.m_246336_(banners == 4, "peaceful village did not receive exactly four red banners");

            ServerPlayer player = new ServerPlayer(
                    helper.m_177100_().m_7654_(),
                    helper.m_177100_(),
                    new GameProfile(UUID.randomUUID(), "mongolians-peaceful-target")
            );
            // Targeting probes: none of these are added to the level, they are only passed to the
            // target checks. otherGuard is never assigned to a village, so it plays the part of an
            // invading guard.
            Villager villager = EntityType.f_20492_.m_20615_(helper.m_177100_());
            IronGolem vanillaGolem = EntityType.f_20460_.m_20615_(helper.m_177100_());
            Zombie zombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
            MongolWarriorEntity hostileMongol = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
            MongolTraderEntity trader = MongoliansForge.TRADER.get().m_20615_(helper.m_177100_());
            MongolGuardEntity peacefulGuard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
            MongolGuardEntity otherGuard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
            MongolGuardEntity guard = guards.get(0);
            helper.m_246336_(
                    villager != null
                            && vanillaGolem != null
                            && zombie != null
                            && hostileMongol != null
                            && trader != null
                            && peacefulGuard != null
                            && otherGuard != null,
                    "could not create peaceful guard target probes"
            );
            peacefulGuard.assignPeacefulVillageGuard(villageId, center);
            // The village's own guard must leave players, Villagers, vanilla golems and fellow
            // peaceful guards alone, yet still be able to target the unassigned guard.
            helper.m_246336_(
                    !guard.m_6779_(player)
                            && !guard.m_6779_(villager)
                            && !guard.m_6779_(vanillaGolem)
                            && !guard.m_6779_(peacefulGuard)
                            && !guard.m_7327_(peacefulGuard)
                            && guard.m_6779_(otherGuard),
                    "peaceful guard alliance or defense against an invading guard was incorrect"
            );
            // A newly assigned peaceful guard must not be able to hurt a player, and a
            // march-to-objective goal built for it must refuse to start, so it can only patrol.
            helper.m_246336_(
                    !peacefulGuard.m_7327_(player)
                            && !new MarchToObjectiveGoal(peacefulGuard, 1.0D).m_8036_()
                            && peacefulGuard.hasPeacefulPatrolGoal()
                            && center.equals(peacefulGuard.getPeacefulVillageCenter()),
                    "peaceful guard bypassed protected-target or peaceful-patrol routing"
            );
            helper.m_246336_(
                    !guard.m_142066_(),
                    "peaceful guard remained visible as an enemy to Iron Golems"
            );
            helper.m_246336_(
                    guard.m_6779_(zombie) && guard.m_6779_(hostileMongol),
                    "peaceful guard could not defend the village from monsters/hostile Mongols"
            );
            // The themed golem protects the same set as the guards, plus civilians and the trader,
            // while still accepting monsters and hostile Mongols as targets.
            helper.m_246336_(
                    !themedGolem.m_6779_(player)
                            && !themedGolem.m_6779_(villager)
                            && !themedGolem.m_6779_(vanillaGolem)
                            && !themedGolem.m_6779_(civilians.get(0))
                            && !themedGolem.m_6779_(trader)
                            && !themedGolem.m_6779_(peacefulGuard),
                    "themed golem could attack a protected peaceful entity"
            );
            helper.m_246336_(
                    themedGolem.m_6779_(zombie) && themedGolem.m_6779_(hostileMongol),
                    "themed golem could not defend against monsters/hostile Mongols"
            );
            // Setting a zombie as target must stick, while setting a player must leave no target
            // at all, so protection holds even when code sets the target directly instead of
            // through target selection.
            themedGolem.m_6710_(zombie);
            helper.m_246336_(
                    themedGolem.m_5448_() == zombie,
                    "themed golem rejected a valid hostile Monster target"
            );
            themedGolem.m_6710_(player);
            helper.m_246336_(
                    themedGolem.m_5448_() == null && !themedGolem.m_7327_(player),
                    "themed golem retained or directly hurt a protected player target"
            );
            // Loot table and experience reward must equal the vanilla iron golem's.
            helper.m_246336_(
                    themedGolem.m_5743_().equals(vanillaGolem.m_5743_())
                            && themedGolem.m_213860_() == vanillaGolem.m_213860_(),
                    "themed golem did not preserve vanilla Iron Golem loot/XP behavior"
            );
            // The despawn check runs under Peaceful difficulty, and the golem must still be
            // present afterwards.
            themedGolem.m_6043_();
            helper.m_246336_(
                    !themedGolem.m_213877_(),
                    "themed village golem was removed by Peaceful difficulty"
            );
            CompoundTag golemTag = new CompoundTag();
            themedGolem.m_20240_(golemTag);
            MongolVillageGolemEntity reloadedGolem = MongoliansForge.VILLAGE_GOLEM.get().m_20615_(helper.m_177100_());
            helper.m_246336_(reloadedGolem != null, "could not create themed golem reload probe");
            reloadedGolem.m_20258_(golemTag);
            helper.m_246336_(
                    reloadedGolem.m_21532_()
                            && villageId.equals(reloadedGolem.getPeacefulVillageId())
                            && center.equals(reloadedGolem.getPeacefulVillageCenter()),
                    "themed golem village id/center did not survive NBT"
            );
            reloadedGolem.m_6710_(player);
            helper.m_246336_(
                    reloadedGolem.m_5448_() == null,
                    "reloaded themed golem accepted a protected player target"
            );
            reloadedGolem.m_146870_();

            guard.m_6710_(player);
            helper.m_246336_(
                    guard.m_5448_() == null,
                    "peaceful guard retained a player target through direct/HurtBy-style assignment"
            );
            guard.m_6043_();
            helper.m_246336_(
                    !guard.m_213877_(),
                    "peaceful village guard was removed by Peaceful difficulty"
            );
            CompoundTag guardTag = new CompoundTag();
            guard.m_20240_(guardTag);
            MongolGuardEntity reloadedGuard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
            helper.m_246336_(reloadedGuard != null, "could not create peaceful guard reload probe");
            reloadedGuard.m_20258_(guardTag);
            helper.m_246336_(
                    reloadedGuard.isPeacefulVillageGuard()
                            && reloadedGuard.hasPeacefulPatrolGoal()
                            && villageId.equals(reloadedGuard.getPeacefulVillageId())
                            && center.equals(reloadedGuard.getPeacefulVillageCenter()),
                    "peaceful guard patrol marker/village id/center did not survive NBT"
            );
            reloadedGuard.m_6710_(player);
            helper.m_246336_(
                    reloadedGuard.m_5448_() == null,
                    "reloaded peaceful guard accepted a player target"
            );
            reloadedGuard.m_6043_();
            helper.m_246336_(
                    !reloadedGuard.m_213877_(),
                    "reloaded peaceful guard was removed in Peaceful difficulty"
            );
            reloadedGuard.m_146870_();

            // Kills and discards the initial golem, then runs maintenance. The golem flag stays
            // set, so no replacement may appear.
            themedGolem.m_6667_(helper.m_177100_().m_269111_().m_269264_());
            themedGolem.m_146870_();
            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "peaceful village maintenance failed after themed golem death"
            );
            helper.m_246336_(
                    helper.m_177100_().m_45976_(
                            MongolVillageGolemEntity.class,
                            new AABB(center).m_82400_(48.0D)
                    ).isEmpty(),
                    "dead initial themed golem was force-respawned"
            );

            // Conversion probes: one vanilla golem with a creator flag, half health, a set
            // velocity, a custom name and a visible name, plus four plain golems 4 blocks apart
            // along X, from 10.5 to 26.5 blocks out. All five lie well inside the 48-block search
            // box.
            List<IronGolem> conversionProbes = new ArrayList<>();
            vanillaGolem.m_7678_(
                    center.m_123341_() + 10.5D,
                    center.m_123342_() + 1.0D,
                    center.m_123343_() + 0.5D,
                    37.0F,
                    0.0F
            );
            vanillaGolem.m_28887_(true);
            vanillaGolem.m_21153_(vanillaGolem.m_21233_() * 0.50F);
            vanillaGolem.m_20256_(new Vec3(0.125D, 0.0D, -0.25D));
            vanillaGolem.m_6593_(Component.m_237113_("Temujin's Shield"));
            vanillaGolem.m_20340_(true);
            helper.m_246336_(
                    helper.m_177100_().m_7967_(vanillaGolem),
                    "could not add natural vanilla golem conversion probe"
            );
            conversionProbes.add(vanillaGolem);
            for (int i = 1; i < 5; i++) {
                IronGolem extra = EntityType.f_20460_.m_20615_(helper.m_177100_());
                helper.m_246336_(extra != null, "could not create bounded conversion probe " + i);
                extra.m_7678_(
                        center.m_123341_() + 10.5D + i * 4.0D,
                        center.m_123342_() + 1.0D,
                        center.m_123343_() + 0.5D,
                        37.0F + i,
                        0.0F
                );
                helper.m_246336_(helper.m_177100_().m_7967_(extra), "could not add bounded conversion probe " + i);
                conversionProbes.add(extra);
            }

            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "loaded vanilla golem conversion maintenance failed"
            );
            List<MongolVillageGolemEntity> firstConversionBatch = helper.m_177100_().m_45976_(
                    MongolVillageGolemEntity.class,
                    new AABB(center).m_82400_(48.0D)
            );
            List<IronGolem> vanillaRemaining = helper.m_177100_().m_6443_(
                    IronGolem.class,
                    new AABB(center).m_82400_(48.0D),
                    candidate -> !(candidate instanceof MongolVillageGolemEntity)
            );
            // One maintenance pass may convert at most four golems, so five candidates leave
            // exactly one vanilla golem for the next pass.
            helper.m_246336_(
                    firstConversionBatch.size() == 4 && vanillaRemaining.size() == 1,
                    "one village inspection did not respect the four-golem conversion bound"
            );

            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "second bounded vanilla golem conversion pass failed"
            );
            List<MongolVillageGolemEntity> convertedGolems = helper.m_177100_().m_45976_(
                    MongolVillageGolemEntity.class,
                    new AABB(center).m_82400_(48.0D)
            );
            vanillaRemaining = helper.m_177100_().m_6443_(
                    IronGolem.class,
                    new AABB(center).m_82400_(48.0D),
                    candidate -> !(candidate instanceof MongolVillageGolemEntity)
            );
            // After the second pass all five original golems must be removed and exactly five
            // themed golems present, so each conversion replaces its source entity rather than
            // adding a copy.
            helper.m_246336_(
                    conversionProbes.stream().allMatch(Entity::m_213877_)
                            && convertedGolems.size() == 5
                            && vanillaRemaining.isEmpty(),
                    "bounded conversion did not finish transactionally on the next inspection"
            );
            MongolVillageGolemEntity converted = convertedGolems.stream()
                    .filter(candidate -> candidate.m_7770_() != null
                            && "Temujin's Shield".equals(candidate.m_7770_().getString()))
                    .findFirst()
                    .orElse(null);
            helper.m_246336_(converted != null, "named vanilla golem was not present after bounded conversion");
            // The converted golem is found by its name and must keep the creator flag, the 50%
            // health ratio within 0.001, the exact velocity, the name and its visibility, and gain
            // the village association.
            helper.m_246336_(
                    converted.m_28876_()
                            && Math.abs((converted.m_21223_() / converted.m_21233_()) - 0.50F) < 0.001F
                            && villageId.equals(converted.getPeacefulVillageId())
                            && converted.m_20184_().equals(new Vec3(0.125D, 0.0D, -0.25D))
                            && converted.m_7770_() != null
                            && "Temujin's Shield".equals(converted.m_7770_().getString())
                            && converted.m_20151_(),
                    "vanilla golem conversion lost playerCreated, health, motion, name or village association"
            );

            player.m_146870_();
            villager.m_146870_();
            zombie.m_146870_();
            hostileMongol.m_146870_();
            trader.m_146870_();
            peacefulGuard.m_146870_();
            otherGuard.m_146870_();
            for (MongolVillageGolemEntity convertedGolem : convertedGolems) {
                convertedGolem.m_146870_();
            }
            for (MongolHorseEntity horse : horses) {
                horse.m_146870_();
            }
            // With every horse gone and the horse flag still set, maintenance must not spawn new
            // ones; the peaceful-horse state is one-shot, not a refill.
            helper.m_246336_(
                    InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig),
                    "peaceful village maintenance failed after its horses were removed"
            );
            helper.m_246336_(
                    helper.m_177100_().m_45976_(
                            MongolHorseEntity.class,
                            new AABB(center).m_82400_(48.0D)
                    ).isEmpty(),
                    "removed peaceful-village horses respawned infinitely"
            );
            MongoliansSavedData loaded = MongoliansSavedData.load(data.m_7176_(new CompoundTag()));
            VillageRecord loadedRecord = loaded.village(villageId);
            helper.m_246336_(
                    loadedRecord != null
                            && loadedRecord.status == MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL
                            && loadedRecord.populationSpawned
                            && loadedRecord.decorPlaced
                            && loadedRecord.peacefulRollProcessed
                            && loadedRecord.peacefulGolemSpawned
                            && loadedRecord.peacefulHorsesSpawned
                            && loadedRecord.peacefulHorseTargetCount >= 2
                            && loadedRecord.peacefulHorseTargetCount <= 4
                            && loadedRecord.peacefulHorseMembers.size() == loadedRecord.peacefulHorseTargetCount,
                    "peaceful village status/flags did not survive serialization"
            );
        } finally {
            // Returns the server to NORMAL whether or not a check failed.
            helper.m_177100_().m_7654_().m_129827_(Difficulty.NORMAL, true);
        }
        helper.m_177412_();
    }

    /**
     * Forces horse placement to fail, with population, decor and golem already marked done so only
     * the horse step runs. It checks that the attempt counter, the persisted target and the
     * deadline work as a bounded, persistent retry with a ceiling of four attempts.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians13", m_177042_ = 100)
    public static void peacefulHorseRetriesAreBoundedIdempotentAndPersistent(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.announcePeacefulVillages = false;
        testConfig.enablePeacefulVillageGolems = false;
        Mongolians.bindConfig(() -> testConfig);
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(768, 0, 0);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -30; dx <= 30; dx++) {
            for (int dz = -30; dz <= 30; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }

        MongoliansSavedData data = new MongoliansSavedData();
        String villageId = "gametest:peaceful-horse-retry";
        VillageRecord record = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.PEACEFUL_MONGOL
        );
        record.peacefulRollProcessed = true;
        record.populationSpawned = true;
        record.decorPlaced = true;
        record.peacefulGolemSpawned = true;
        data.putVillage(record);

        // The first failed pass must return false, count attempt 1, pick a target of 2 to 4 and
        // set a deadline later than the current game time.
        helper.m_246336_(
                !InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig)
                        && record.peacefulHorseSpawnAttempts == 1
                        && record.peacefulHorseTargetCount >= 2
                        && record.peacefulHorseTargetCount <= 4
                        && record.nextPeacefulHorseAttemptTick > helper.m_177100_().m_46467_(),
                "first failed horse placement did not schedule a bounded retry"
        );
        int persistedTarget = record.peacefulHorseTargetCount;
        long firstDeadline = record.nextPeacefulHorseAttemptTick;

        // An immediate second call comes before the deadline, so nothing may change: same attempt
        // count, target and deadline.
        helper.m_246336_(
                !InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig)
                        && record.peacefulHorseSpawnAttempts == 1
                        && record.peacefulHorseTargetCount == persistedTarget
                        && record.nextPeacefulHorseAttemptTick == firstDeadline,
                "horse retry ignored its persisted target or deadline"
        );
        // Resetting the deadline to 0 makes each pass due at once. Attempts 2, 3 and 4 must each
        // advance the counter by exactly one, and the target must never be re-rolled.
        for (int expectedAttempt = 2; expectedAttempt <= 4; expectedAttempt++) {
            record.nextPeacefulHorseAttemptTick = 0L;
            helper.m_246336_(
                    !InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig)
                            && record.peacefulHorseSpawnAttempts == expectedAttempt
                            && record.peacefulHorseTargetCount == persistedTarget,
                    "failed horse placement did not advance bounded retry " + expectedAttempt
            );
        }
        // A fifth due pass must leave everything as it is: still 4 attempts, no new deadline,
        // nothing committed and no members. Four is the ceiling.
        record.nextPeacefulHorseAttemptTick = 0L;
        helper.m_246336_(
                !InvasionManager.spawnPeacefulVillage(helper.m_177100_(), data, record, testConfig)
                        && record.peacefulHorseSpawnAttempts == 4
                        && record.nextPeacefulHorseAttemptTick == 0L
                        && record.peacefulHorseTargetCount == persistedTarget
                        && !record.peacefulHorsesSpawned
                        && record.peacefulHorseMembers.isEmpty(),
                "horse placement retried or committed after the four-attempt ceiling"
        );

        MongoliansSavedData loaded = MongoliansSavedData.load(data.m_7176_(new CompoundTag()));
        VillageRecord loadedRecord = loaded.village(villageId);
        helper.m_246336_(
                loadedRecord != null
                        && loadedRecord.peacefulHorseSpawnAttempts == 4
                        && loadedRecord.nextPeacefulHorseAttemptTick == 0L
                        && !loadedRecord.peacefulHorsesSpawned
                        && loadedRecord.peacefulHorseTargetCount >= 2
                        && loadedRecord.peacefulHorseTargetCount <= 4
                        && loadedRecord.peacefulHorseMembers.isEmpty(),
                "bounded horse retry state did not survive SavedData serialization"
        );
        helper.m_177412_();
    }

    /**
     * Cross-restart check in two runs: the first run on a world writes fixed values under a fixed
     * UUID and marks the data dirty, and a later run on the same world must read them back
     * unchanged. Level 0 is read as not yet written, so the first run always passes.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians14", m_177042_ = 20)
    public static void overworldSavedDataSurvivesGameTestServerRestart(GameTestHelper helper) {
        UUID sentinel = UUID.fromString("bbdb971b-0db7-4df4-aad3-3ce86f1b7b21");
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        MongoliansSavedData.PlayerProgress progress = data.player(sentinel);
        if (progress.invasionLevel == 0) {
            progress.invasionLevel = 7;
            progress.genghisDefeats = 7;
            progress.nextInvasionTick = 7_654_321L;
            data.m_77762_();
            Mongolians.LOGGER.info("GameTest persistence sentinel written; rerun the same world to verify reload");
        } else {
            helper.m_246336_(
                    progress.invasionLevel == 7
                            && progress.genghisDefeats == 7
                            && progress.nextInvasionTick == 7_654_321L,
                    "Overworld SavedData sentinel was corrupted across server restart"
            );
            Mongolians.LOGGER.info("GameTest persistence sentinel reloaded after server restart");
        }
        helper.m_177412_();
    }

    /**
     * Spawns an occupied-village garrison capped at 8 and checks, one tick later, its size,
     * composition, prince, war standards and idempotence. It then kills the soldiers, then the
     * prince, to drive liberation, and checks the result after serialization.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians15", m_177042_ = 80)
    public static void occupiedGarrisonSpawnsMixedForceAndLiberates(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.maxInvasionSize = 8;
        Mongolians.bindConfig(() -> testConfig);
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(0, 0, 192);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -22; dz <= 22; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        String villageId = "gametest:" + UUID.randomUUID();
        VillageRecord village = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.OCCUPIED
        );
        data.putVillage(village);
        InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);

        // The checks run one tick after spawnGarrison, inside the scheduled callback, which also
        // ends the test on success.
        helper.m_177127_(1L, () -> {
            helper.m_246336_(village.garrisonSpawned, "occupied village did not receive a garrison");
            // Eight is the configured cap; five is the lowest size the test accepts from the
            // garrison spawner.
            helper.m_246336_(
                    village.members.size() >= 5
                            && village.members.size() <= 8,
                    "garrison size was outside the configured range"
            );
            // The prince's UUID must equal the value occupiedVillagePrinceUuid derives from the
            // village id and must be a committed member, so the same village always maps to the
            // same prince entity.
            helper.m_246336_(
                    village.princeEstablished
                            && InvasionManager.occupiedVillagePrinceUuid(villageId).equals(village.princeId)
                            && village.members.contains(village.princeId),
                    "garrison did not transactionally commit its deterministic prince identity"
            );
            LinkedHashSet<UUID> committedMembers = new LinkedHashSet<>(village.members);
            boolean warrior = false;
            boolean archer = false;
            boolean raider = false;
            boolean guard = false;
            int princes = 0;
            int soldierCount = 0;
            int availableStandardSlots = 0;
            int standards = 0;
            MongolPrinceEntity villagePrince = null;
            for (UUID memberId : new ArrayList<>(village.members)) {
                Entity entity = helper.m_177100_().m_8791_(memberId);
                helper.m_246336_(entity instanceof AbstractMongolEntity, "garrison member entity was missing");
                AbstractMongolEntity mongol = (AbstractMongolEntity) entity;
                helper.m_246336_(
                        villageId.equals(mongol.getOccupiedVillageId()),
                        "garrison member lost its village association"
                );
                // The prince is counted apart from the soldiers and skipped for standards: it must
                // have the variant derived from the village id and no standard.
                if (mongol instanceof MongolPrinceEntity) {
                    villagePrince = (MongolPrinceEntity) mongol;
                    princes++;
                    helper.m_246336_(
                            memberId.equals(village.princeId)
                                    && villagePrince.getVariant() == MongolPrinceVariant.forVillage(villageId)
                                    && !villagePrince.hasWarStandard(),
                            "occupied-village prince identity, variant, or no-standard rule was lost"
                    );
                    continue;
                }
                soldierCount++;
                warrior |= mongol instanceof MongolWarriorEntity;
                archer |= mongol instanceof MongolArcherEntity;
                raider |= mongol instanceof MongolRaiderEntity;
                guard |= mongol instanceof MongolGuardEntity;
                // Bearers count as used slots and must hold a sword or an axe, with guards also
                // keeping their shield. Archers never count as a free slot, and other soldiers
                // count only when their head slot is empty. The totals are then passed to
                // WarStandardPolicy.
                if (mongol.hasWarStandard()) {
                    standards++;
                    availableStandardSlots++;
                    helper.m_246336_(
                            !(mongol instanceof MongolArcherEntity),
                            "occupied-village archer became a standard bearer"
                    );
                    helper.m_246336_(
                            mongol.m_21205_().m_150930_(Items.f_42383_)
                                    || mongol.m_21205_().m_150930_(Items.f_42386_),
                            "occupied-village standard replaced its bearer's weapon"
                    );
                    if (mongol instanceof MongolGuardEntity) {
                        helper.m_246336_(
                                mongol.m_21206_().m_150930_(Items.f_42740_),
                                "occupied-village guard standard replaced its shield"
                        );
                    }
                } else if (
                        !(mongol instanceof MongolArcherEntity)
                                && mongol.m_6844_(EquipmentSlot.HEAD).m_41619_()
                ) {
                    availableStandardSlots++;
                }
            }
            helper.m_246336_(warrior && archer && raider && guard, "garrison did not contain all four soldier roles");
            helper.m_246336_(princes == 1 && villagePrince != null, "occupied village did not contain exactly one prince");
            helper.m_246336_(
                    standards == WarStandardPolicy.bearerCount(soldierCount, availableStandardSlots),
                    "occupied-village standard-bearer count was outside the bounded policy"
            );
            // A second spawn call on a committed garrison must leave the member set identical and
            // still only one associated prince within 32 blocks.
            InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
            helper.m_246336_(
                    committedMembers.equals(village.members),
                    "a repeated garrison spawn call changed committed member identities"
            );
            helper.m_246336_(
                    helper.m_177100_().m_6443_(
                            MongolPrinceEntity.class,
                            new AABB(center).m_82400_(32.0D),
                            entity -> villageId.equals(entity.getOccupiedVillageId())
                    ).size() == 1,
                    "a repeated garrison spawn call duplicated the prince entity"
            );
            // Kills every soldier but not the prince; the village must stay occupied with the
            // prince as its only member.
            for (UUID memberId : new ArrayList<>(village.members)) {
                AbstractMongolEntity mongol = (AbstractMongolEntity) helper.m_177100_().m_8791_(memberId);
                if (!(mongol instanceof MongolPrinceEntity)) {
                    mongol.m_6667_(helper.m_177100_().m_269111_().m_269264_());
                }
            }
            helper.m_246336_(
                    village.status == MongoliansSavedData.VillageStatus.OCCUPIED
                            && village.members.size() == 1
                            && village.members.contains(village.princeId),
                    "village liberated before its prince was defeated"
            );
            // The prince's death empties the members and liberates the village. It also clears the
            // live UUID while keeping princeEstablished set, so the prince is never spawned again.
            villagePrince.m_6667_(helper.m_177100_().m_269111_().m_269264_());
            helper.m_246336_(village.members.isEmpty(), "dead garrison members remained in persistent state");
            helper.m_246336_(village.status == MongoliansSavedData.VillageStatus.LIBERATED,
                    "village was not liberated after the final garrison death");
            helper.m_246336_(
                    village.princeEstablished && village.princeId == null,
                    "normal prince death did not retain the established marker while clearing the live UUID"
            );
            // Spawning on a liberated village must do nothing.
            InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
            helper.m_246336_(village.members.isEmpty(), "liberated village recreated its garrison");

            MongoliansSavedData loaded = MongoliansSavedData.load(data.m_7176_(new CompoundTag()));
            helper.m_246336_(
                    loaded.village(villageId).status == MongoliansSavedData.VillageStatus.LIBERATED,
                    "liberated garrison state did not survive serialization"
            );
            helper.m_246336_(
                    loaded.village(villageId).princeEstablished
                            && loaded.village(villageId).princeId == null,
                    "defeated prince state did not survive serialization"
            );
            helper.m_177412_();
        });
    }

    /**
     * Checks the default disposition chances, 0.15 occupied and 0.20 peaceful, then runs each
     * prince variant through NBT to check its variant, village id, objective, persistence and
     * visible name.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians16", m_177042_ = 20)
    public static void mongolPrinceVariantsAndAssociationRoundTrip(GameTestHelper helper) {
        MongoliansConfig defaults = MongoliansConfig.defaults();
        helper.m_246336_(
                defaults.occupiedVillageChance == 0.15D
                        && defaults.peacefulMongolVillageChance == 0.20D,
                "village disposition defaults did not match the generation contract"
        );
        String villageId = "gametest:prince-variant";
        BlockPos center = helper.m_177449_(new BlockPos(1, 1, 1));
        for (MongolPrinceVariant variant : MongolPrinceVariant.values()) {
            MongolPrinceEntity original = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
            MongolPrinceEntity reloaded = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
            helper.m_246336_(
                    original != null && reloaded != null,
                    "could not create Mongol prince variant persistence probes"
            );
            original.setVariant(variant);
            // Assigning an occupied village also sets the objective to the village centre, as the
            // getObjective check after reload shows.
            original.assignOccupiedVillage(villageId, center);
            CompoundTag tag = new CompoundTag();
            original.m_20240_(tag);
            reloaded.m_20258_(tag);
            helper.m_246336_(
                    reloaded.getVariant() == variant,
                    "Mongol prince variant did not survive entity NBT"
            );
            helper.m_246336_(
                    villageId.equals(reloaded.getOccupiedVillageId())
                            && center.equals(reloaded.getObjective())
                            && reloaded.m_21532_(),
                    "Mongol prince lost its occupied-village association after reload"
            );
            helper.m_246336_(
                    reloaded.m_7770_() != null && reloaded.m_20151_(),
                    "Mongol prince variant was not exposed as a visible named commander"
            );
            original.m_146870_();
            reloaded.m_146870_();
        }
        helper.m_177412_();
    }

    /**
     * Builds a garrison marked as spawned that holds one soldier and no prince. Two associated
     * princes are placed, one with the expected UUID. ensureOccupiedVillagePrince must adopt that
     * one, discard the other, restore the derived variant, and be idempotent.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians17", m_177042_ = 80)
    public static void legacyOccupiedGarrisonBackfillsAndAdoptsExactlyOnePrince(GameTestHelper helper) {
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(0, 0, 384);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -22; dz <= 22; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        String villageId = "gametest:" + UUID.randomUUID();
        VillageRecord village = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.OCCUPIED
        );
        village.garrisonSpawned = true;
        data.putVillage(village);
        MongolWarriorEntity legacySoldier = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolPrinceEntity expectedPrince = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
        MongolPrinceEntity duplicatePrince = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                legacySoldier != null && expectedPrince != null && duplicatePrince != null,
                "could not create legacy garrison backfill probes"
        );
        legacySoldier.m_7678_(center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
        legacySoldier.assignOccupiedVillage(villageId, center);
        // The expected prince is given the UUID derived from the village id before it is added;
        // this is how adoption must recognise it over the duplicate placed at -4.5.
        expectedPrince.m_20084_(InvasionManager.occupiedVillagePrinceUuid(villageId));
        expectedPrince.m_7678_(center.m_123341_() + 4.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
        expectedPrince.assignOccupiedVillage(villageId, center);
        duplicatePrince.m_7678_(center.m_123341_() - 4.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
        duplicatePrince.assignOccupiedVillage(villageId, center);
        helper.m_246336_(
                helper.m_177100_().m_7967_(legacySoldier)
                        && helper.m_177100_().m_7967_(expectedPrince)
                        && helper.m_177100_().m_7967_(duplicatePrince),
                "could not place legacy garrison backfill probes"
        );
        village.members.add(legacySoldier.m_20148_());

        helper.m_246336_(
                InvasionManager.ensureOccupiedVillagePrince(helper.m_177100_(), data, village),
                "legacy occupied garrison did not backfill its prince"
        );
        helper.m_246336_(
                village.princeEstablished
                        && expectedPrince.m_20148_().equals(village.princeId)
                        && village.members.contains(expectedPrince.m_20148_())
                        && village.members.contains(legacySoldier.m_20148_()),
                "legacy prince adoption did not commit the expected state"
        );
        // The adopted prince never had a variant set, so the derived variant on it shows that
        // adoption writes the variant.
        helper.m_246336_(
                duplicatePrince.m_213877_()
                        && expectedPrince.getVariant() == MongolPrinceVariant.forVillage(villageId),
                "backfill did not discard duplicate princes or restore the deterministic variant"
        );
        LinkedHashSet<UUID> committed = new LinkedHashSet<>(village.members);
        // A second call must succeed and leave the member set unchanged, and only one associated
        // prince may remain in the level.
        helper.m_246336_(
                InvasionManager.ensureOccupiedVillagePrince(helper.m_177100_(), data, village)
                        && committed.equals(village.members),
                "repeated legacy backfill was not idempotent"
        );
        helper.m_246336_(
                helper.m_177100_().m_6443_(
                        MongolPrinceEntity.class,
                        new AABB(center).m_82400_(32.0D),
                        entity -> villageId.equals(entity.getOccupiedVillageId())
                ).size() == 1,
                "legacy backfill left more than one associated prince loaded"
        );
        legacySoldier.m_146870_();
        expectedPrince.m_146870_();
        helper.m_177412_();
    }

    /**
     * With maxInvasionSize 1, the only slot must go to the prince rather than a soldier, and that
     * prince's death alone must liberate the village.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians18", m_177042_ = 80)
    public static void oneMemberGarrisonCapacityIsReservedForPrince(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.maxInvasionSize = 1;
        Mongolians.bindConfig(() -> testConfig);
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(384, 0, 384);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -22; dz <= 22; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }
        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        String villageId = "gametest:" + UUID.randomUUID();
        VillageRecord village = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.OCCUPIED
        );
        data.putVillage(village);
        InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
        helper.m_246336_(
                village.garrisonSpawned
                        && village.members.size() == 1
                        && village.princeEstablished
                        && village.members.contains(village.princeId),
                "maxInvasionSize=1 was not reserved exclusively for the village prince"
        );
        Entity onlyMember = helper.m_177100_().m_8791_(village.princeId);
        helper.m_246336_(
                onlyMember instanceof MongolPrinceEntity,
                "one-member occupied garrison spawned a soldier instead of its prince"
        );
        ((MongolPrinceEntity) onlyMember).m_6667_(helper.m_177100_().m_269111_().m_269264_());
        helper.m_246336_(
                village.status == MongoliansSavedData.VillageStatus.LIBERATED,
                "one-member prince garrison did not liberate after its commander died"
        );
        helper.m_177412_();
    }

    /**
     * A prince is associated with the village but not yet a member while a single soldier is the
     * only member. The soldier's death must not liberate the village while the prince slot is
     * open; the prince's death must then use up the slot and liberate it, and a later spawn must
     * not recreate the prince.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians19", m_177042_ = 80)
    public static void pendingBackfillPrinceDeathConsumesSlotWithoutRespawn(GameTestHelper helper) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        testConfig.announceInvasions = false;
        Mongolians.bindConfig(() -> testConfig);
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1)).m_7918_(-384, 0, 384);
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -22; dz <= 22; dz++) {
                BlockPos ground = center.m_7918_(dx, 0, dz);
                helper.m_177100_().m_7731_(ground, Blocks.f_50440_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
            }
        }

        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        String villageId = "gametest:" + UUID.randomUUID();
        VillageRecord village = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.OCCUPIED
        );
        village.garrisonSpawned = true;
        data.putVillage(village);
        MongolWarriorEntity lastSoldier = MongoliansForge.WARRIOR.get().m_20615_(helper.m_177100_());
        MongolPrinceEntity pendingPrince = MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                lastSoldier != null && pendingPrince != null,
                "could not create pending Prince death probes"
        );
        lastSoldier.m_7678_(center.m_123341_() + 0.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
        lastSoldier.assignOccupiedVillage(villageId, center);
        pendingPrince.m_7678_(center.m_123341_() + 4.5D, center.m_123342_() + 1.0D, center.m_123343_() + 0.5D, 0.0F, 0.0F);
        pendingPrince.assignOccupiedVillage(villageId, center);
        helper.m_246336_(
                helper.m_177100_().m_7967_(lastSoldier)
                        && helper.m_177100_().m_7967_(pendingPrince),
                "could not place pending Prince death probes"
        );
        village.members.add(lastSoldier.m_20148_());

        // With the soldier dead the member set is empty, yet the village must stay occupied
        // because princeEstablished is still false.
        lastSoldier.m_6667_(helper.m_177100_().m_269111_().m_269264_());
        helper.m_246336_(
                village.status == MongoliansSavedData.VillageStatus.OCCUPIED
                        && village.members.isEmpty()
                        && !village.princeEstablished,
                "village liberated before its pending Prince slot was resolved"
        );
        pendingPrince.m_6667_(helper.m_177100_().m_269111_().m_269264_());
        // Killing the pending prince must set princeEstablished, leave no live id and no retry
        // deadline, and liberate the now-empty village.
        helper.m_246336_(
                village.princeEstablished
                        && village.princeId == null
                        && village.nextPrinceAttemptTick == 0L,
                "pending associated Prince death did not consume the one-shot slot"
        );
        helper.m_246336_(
                village.status == MongoliansSavedData.VillageStatus.LIBERATED,
                "resolved empty garrison did not liberate after its pending Prince died"
        );
        InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
        // Only princes with another UUID are searched for, so the dead prince's entity, if still
        // found, does not count as a recreation.
        helper.m_246336_(
                helper.m_177100_().m_6443_(
                        MongolPrinceEntity.class,
                        new AABB(center).m_82400_(32.0D),
                        entity -> !entity.m_20148_().equals(pendingPrince.m_20148_())
                                && villageId.equals(entity.getOccupiedVillageId())
                ).isEmpty(),
                "defeated pending Prince was recreated after consuming the village slot"
        );
        helper.m_177412_();
    }

    /**
     * A fixed village id makes the derived prince UUID the same on every run, so a persistent
     * world may already hold that prince. The record lists the prince as a member but is not
     * marked spawned, and spawnGarrison must finish that pending garrison without spawning a
     * second prince.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians20", m_177042_ = 80)
    public static void deterministicPrinceMembershipRecoversPendingGarrisonIdempotently(
            GameTestHelper helper
    ) {
        MongoliansConfig testConfig = MongoliansConfig.defaults();
        Mongolians.bindConfig(() -> testConfig);
        BlockPos testAnchor = helper.m_177449_(new BlockPos(1, 1, 1));
        BlockPos center = new BlockPos(
                testAnchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                testAnchor.m_123343_()
        );
        // Only the centre column is prepared here, no pad.
        helper.m_177100_().m_7731_(center, Blocks.f_50440_.m_49966_(), 2);
        helper.m_177100_().m_7731_(center.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
        helper.m_177100_().m_7731_(center.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);

        MongoliansSavedData data = MongoliansSavedData.get(helper.m_177100_().m_7654_());
        String villageId = "gametest:pending-garrison-recovery-v1";
        UUID expectedPrinceId = InvasionManager.occupiedVillagePrinceUuid(villageId);
        VillageRecord village = new VillageRecord(
                villageId,
                center,
                MongoliansSavedData.VillageStatus.OCCUPIED
        );
        village.garrisonSpawned = false;
        // Long.MAX_VALUE keeps the garrison retry from ever coming due by time, so the recovery
        // has to come from the persisted prince membership.
        village.nextGarrisonAttemptTick = Long.MAX_VALUE;
        village.members.add(expectedPrinceId);
        data.putVillage(village);

        Entity existingPrince = helper.m_177100_().m_8791_(expectedPrinceId);
        helper.m_246336_(
                existingPrince == null || existingPrince instanceof MongolPrinceEntity,
                "deterministic Prince UUID was occupied by a different entity type"
        );
        // Reuses the prince if an earlier run left it in the level; otherwise it creates a new
        // one, gives it the expected UUID and adds it. Both paths end with it placed at the centre
        // and assigned to the village.
        MongolPrinceEntity persistedPrince = existingPrince instanceof MongolPrinceEntity
                ? (MongolPrinceEntity) existingPrince
                : MongoliansForge.PRINCE.get().m_20615_(helper.m_177100_());
        helper.m_246336_(
                persistedPrince != null && persistedPrince.m_6084_(),
                "could not create or reload pending deterministic Prince probe"
        );
        if (existingPrince == null) {
            persistedPrince.m_20084_(expectedPrinceId);
        }
        persistedPrince.m_7678_(
                center.m_123341_() + 0.5D,
                center.m_123342_() + 1.0D,
                center.m_123343_() + 0.5D,
                0.0F,
                0.0F
        );
        persistedPrince.assignOccupiedVillage(villageId, center);
        if (existingPrince == null) {
            helper.m_246336_(
                    helper.m_177100_().m_7967_(persistedPrince),
                    "could not place pending deterministic Prince probe"
            );
        }

        InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
        // Recovery must mark the garrison spawned and the prince established, keep the single
        // member, and reset both attempt ticks to 0.
        helper.m_246336_(
                village.garrisonSpawned
                        && village.princeEstablished
                        && expectedPrinceId.equals(village.princeId)
                        && village.members.size() == 1
                        && village.members.contains(expectedPrinceId)
                        && village.nextGarrisonAttemptTick == 0L
                        && village.nextPrinceAttemptTick == 0L,
                "persisted deterministic Prince membership did not recover the pending garrison"
        );
        List<MongolPrinceEntity> recoveredPrinces = helper.m_177100_().m_6443_(
                MongolPrinceEntity.class,
                new AABB(center).m_82400_(32.0D),
                entity -> entity.m_6084_() && villageId.equals(entity.getOccupiedVillageId())
        );
        helper.m_246336_(
                recoveredPrinces.size() == 1,
                "pending-garrison recovery expected one live Prince " + expectedPrinceId
                        + " but found " + recoveredPrinces
        );

        // A second spawn pass and an ensure call must succeed and leave the members and prince id
        // unchanged, with still exactly one live associated prince.
        LinkedHashSet<UUID> committed = new LinkedHashSet<>(village.members);
        InvasionManager.spawnGarrison(helper.m_177100_(), data, village, testConfig);
        helper.m_246336_(
                InvasionManager.ensureOccupiedVillagePrince(helper.m_177100_(), data, village)
                        && committed.equals(village.members)
                        && expectedPrinceId.equals(village.princeId),
                "repeated pending-garrison recovery changed its committed Prince state"
        );
        List<MongolPrinceEntity> repeatedPrinces = helper.m_177100_().m_6443_(
                MongolPrinceEntity.class,
                new AABB(center).m_82400_(32.0D),
                entity -> entity.m_6084_() && villageId.equals(entity.getOccupiedVillageId())
        );
        helper.m_246336_(
                repeatedPrinces.size() == 1,
                "repeated pending-garrison recovery expected one live Prince " + expectedPrinceId
                        + " but found " + repeatedPrinces
        );
        helper.m_177412_();
    }

    /**
     * AI routine test at day time 6000, the WORK phase: a civilian and a peaceful guard placed
     * past their return thresholds must move toward the village centre within the time limit, and
     * the guard must not pick a target.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "mongolians21", m_177042_ = 320)
    public static void peacefulResidentsActuallyReturnAndPatrol(GameTestHelper helper) {
        helper.m_177100_().m_7654_().m_129827_(Difficulty.NORMAL, true);
        // Saves the current day time so cleanup can put it back after forcing 6000.
        long previousDayTime = helper.m_177100_().m_46468_();
        helper.m_177100_().m_8615_(6_000L);
        BlockPos anchor = helper.m_177449_(new BlockPos(1, 1, 1));
        BlockPos center = new BlockPos(
                anchor.m_123341_(),
                helper.m_177100_().m_151558_() - 10,
                anchor.m_123343_()
        );
        // Discards any Mongol entity left within the box around the centre, so a leftover from
        // another test cannot get in the way.
        helper.m_177100_().m_45976_(
                AbstractMongolEntity.class,
                new AABB(center).m_82377_(40.0D, 12.0D, 8.0D)
        ).forEach(Entity::m_146870_);
        // A strip 61 blocks long in X and 5 wide in Z, with the ground one below the centre and
        // three cleared layers above.
        for (int x = -30; x <= 30; x++) {
            for (int z = -2; z <= 2; z++) {
                BlockPos ground = center.m_7918_(x, -1, z);
                helper.m_177100_().m_7731_(ground, Blocks.f_50470_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
                helper.m_177100_().m_7731_(ground.m_6630_(3), Blocks.f_50016_.m_49966_(), 2);
            }
        }

        MongolCivilianEntity civilian = MongoliansForge.CIVILIAN.get().m_20615_(helper.m_177100_());
        MongolGuardEntity guard = MongoliansForge.GUARD.get().m_20615_(helper.m_177100_());
        helper.m_246336_(civilian != null && guard != null, "could not create peaceful routine probes");
        // The civilian stands 24 blocks out in X from the centre point (24.5 - 0.5), a squared
        // distance of 576, above the 529 return threshold. The guard stands 27 out (-26.5 - 0.5),
        // 729, above 625.
        civilian.m_7678_(center.m_123341_() + 24.5D, center.m_123342_(), center.m_123343_() + 0.5D, 180.0F, 0.0F);
        guard.m_7678_(center.m_123341_() - 26.5D, center.m_123342_(), center.m_123343_() + 0.5D, 0.0F, 0.0F);
        civilian.assignPeacefulVillage("gametest:routine", center);
        guard.assignPeacefulVillageGuard("gametest:routine", center);
        helper.m_246336_(
                helper.m_177100_().m_7967_(civilian) && helper.m_177100_().m_7967_(guard),
                "could not place peaceful routine probes"
        );

        double initialCivilianDistance = civilian.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D);
        double initialGuardDistance = guard.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D);
        boolean[] civilianMovedHome = {false};
        boolean[] guardMovedHome = {false};
        boolean[] cleaned = {false};
        Runnable cleanup = () -> {
            if (cleaned[0]) {
                return;
            }
            cleaned[0] = true;
            civilian.m_146870_();
            guard.m_146870_();
            helper.m_177100_().m_8615_(previousDayTime);
        };
        // Movement counts once the squared distance drops more than 16 below its start. For the
        // civilian that means below 560, about 23.66 blocks, so a small but real step toward home
        // is enough.
        helper.m_177423_(() -> {
            civilianMovedHome[0] |= civilian.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D)
                    < initialCivilianDistance - 16.0D;
            guardMovedHome[0] |= guard.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D)
                    < initialGuardDistance - 16.0D;
        });
        // The three checks keep failing until both residents have moved; only then is the guard's
        // target checked and cleanup run.
        helper.m_177361_(() -> {
            helper.m_246336_(civilianMovedHome[0], "peaceful Civilian routine never moved a displaced resident toward home");
            helper.m_246336_(guardMovedHome[0], "peaceful Guard patrol never returned a displaced defender toward home");
            helper.m_246336_(guard.m_5448_() == null, "peaceful Guard invented a target while returning to its village");
            cleanup.run();
        });
        // Fails at 300 ticks, before the 320-tick limit, after cleanup, reporting both flags and
        // the current real distances.
        helper.m_177127_(300L, () -> {
            if (cleaned[0]) {
                return;
            }
            String diagnostic = "peaceful routine timeout: civilianMoved=" + civilianMovedHome[0]
                    + ", guardMoved=" + guardMovedHome[0]
                    + ", civilianDistance=" + Math.sqrt(civilian.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D))
                    + ", guardDistance=" + Math.sqrt(guard.m_20275_(center.m_123341_() + 0.5D, center.m_123342_(), center.m_123343_() + 0.5D));
            cleanup.run();
            helper.m_177284_(diagnostic);
        });
    }

    /**
     * Squared distance in the horizontal plane only, ignoring Y. Long arithmetic keeps the product
     * from overflowing int for far-apart coordinates. For example, blocks 16 apart in X and 0 in Z
     * give 256, exactly the 16L * 16L limit the horse placement check accepts.
     */
    private static long horizontalDistanceSqr(BlockPos first, BlockPos second) {
        long dx = first.m_123341_() - second.m_123341_();
        long dz = first.m_123343_() - second.m_123343_();
        return dx * dx + dz * dz;
    }
}
