/*
 * Gives hostile raiders one of three roles: an invasion member with an invasion id, a target
 * player and an objective; the occupier of a village; or a peaceful village guard. The assign
 * methods set the role fields and reset shared state such as the stall watchdog, the home
 * restriction and door navigation. aiStep then steers any ridden horse, removes non-guards on
 * Peaceful difficulty and asks InvasionManager every 1200 ticks whether the invasion still holds
 * this mob. It also samples progress to detect stalls, which are reported once or recovered
 * through MarchToObjectiveGoal. The targeting overrides limit guards to defending against
 * monsters, and the role state is saved and restored with the entity.
 */
package com.zalrerix.mongolians.entity;

import com.zalrerix.mongolians.Mongolians;
import com.zalrerix.mongolians.core.InvasionActivityPolicy;
import com.zalrerix.mongolians.core.PeacefulVillageRoutinePolicy;
import com.zalrerix.mongolians.entity.goal.MarchToObjectiveGoal;
import com.zalrerix.mongolians.entity.goal.PeacefulGuardPatrolGoal;
import com.zalrerix.mongolians.world.InvasionManager;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.equine.AbstractHorse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractMongolEntity extends Monster {
	/**
	 * Reuses the Avatar attachment offset as the seat position when riding any AbstractHorse;
	 * other vehicles keep the default.
	 */
	private static final Vec3 HORSE_VEHICLE_ATTACHMENT = Avatar.DEFAULT_VEHICLE_ATTACHMENT;

	private static final String TAG_INVASION = "MongoliansInvasion";
	private static final String TAG_TARGET_PLAYER = "MongoliansTargetPlayer";
	private static final String TAG_OBJECTIVE = "MongoliansObjective";
	private static final String TAG_VILLAGE_INVASION = "MongoliansVillageInvasion";
	private static final String TAG_OCCUPIED_VILLAGE = "MongoliansOccupiedVillage";
	private static final String TAG_PEACEFUL_VILLAGE_GUARD = "MongoliansPeacefulVillageGuard";
	private static final String TAG_PEACEFUL_VILLAGE = "MongoliansPeacefulVillage";
	/**
	 * Always written as true on save; a save that lacks it makes readAdditionalSaveData call
	 * upgradeLegacyVisualEquipment.
	 */
	private static final String TAG_VISUAL_EQUIPMENT_V1 = "MongoliansVisualEquipmentV1";
	private static final String TAG_STALL_TICKS = "MongoliansStallTicks";

	private UUID invasionId;
	private UUID targetPlayerId;
	private BlockPos objective;
	private boolean villageInvasion;
	private String occupiedVillageId;
	private String peacefulVillageId;
	private boolean peacefulVillageGuard;
	/**
	 * Ensures InvasionManager.onMongolDeath runs at most once even if die is entered again.
	 */
	private boolean deathProcessed;
	private boolean peacefulRemovalProcessed;
	/**
	 * Counts server ticks toward the 1200-tick check of whether the invasion is still active; it
	 * only advances while invasionId is set.
	 */
	private int orphanTicks;
	private int stalledTicks;
	/**
	 * Baseline of the previous watchdog sample; null means the next sample only records a baseline
	 * and judges nothing.
	 */
	private Vec3 lastActivitySamplePosition;
	private UUID lastActivityTargetId;
	/**
	 * NaN means the previous sample had no living target, so no approach can be measured against
	 * it.
	 */
	private double lastActivityTargetDistance = Double.NaN;
	private boolean combatActivitySinceSample;
	/**
	 * Limits InvasionManager.onInvasionMobStalled to one call until the watchdog is reset by an
	 * assignment or a load.
	 */
	private boolean stalledRemovalProcessed;
	private MarchToObjectiveGoal marchToObjectiveGoal;
	private PeacefulGuardPatrolGoal peacefulGuardPatrolGoal;
	/**
	 * Non-null only while enableHostileDoorNavigation has added this goal, which stops it from
	 * being added twice.
	 */
	private OpenDoorGoal villageDoorGoal;

	protected AbstractMongolEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		// Default reward; guards get 0 and occupiers get occupiedVillageXpReward.
		this.xpReward = 8;
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Both role goals are kept in fields: the march goal is used for stall recovery and the
		// patrol goal is reported by hasPeacefulPatrolGoal.
		this.marchToObjectiveGoal = new MarchToObjectiveGoal(this, 1.18D);
		this.goalSelector.addGoal(6, this.marchToObjectiveGoal);
		this.peacefulGuardPatrolGoal = new PeacefulGuardPatrolGoal(this);
		this.goalSelector.addGoal(7, this.peacefulGuardPatrolGoal);
		this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

		// Target goals run in priority order: retaliation first, which also alerts other
		// AbstractMongolEntity, then guard defense, the assigned player, any player, iron golems
		// and villagers. Each predicate reads the role fields when it is evaluated, so a role
		// change takes effect without registering the goals again.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(AbstractMongolEntity.class));
		// isPeacefulDefenseTarget is false for non-guards, so only guards ever pick monsters here.
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, 5, true, false,
				(target, level) -> isPeacefulDefenseTarget(target)));
		// The assigned player gets a random interval of 5 instead of 10, so it is looked for more
		// often than players in general.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, 5, true, false,
				(player, level) -> !this.peacefulVillageGuard && this.targetPlayerId != null && this.targetPlayerId.equals(player.getUUID())));
		this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
				(player, level) -> !this.peacefulVillageGuard));
		this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, IronGolem.class, 10, true, false,
				(golem, level) -> !this.peacefulVillageGuard && Mongolians.config().mongolsAttackIronGolems));
		// Villagers use mustSee false and mustReach true, and are targeted only when the config
		// allows it and the mob invades or occupies a village.
		this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, Villager.class, 10, false, true,
				(villager, level) -> !this.peacefulVillageGuard && Mongolians.config().mongolsAttackVillagers && shouldAttackVillagers()));
	}

	/**
	 * A zero drop chance keeps equipped items out of the death loot.
	 */
	protected final void equip(EquipmentSlot slot, ItemStack stack) { setItemSlot(slot, stack); setDropChance(slot, 0.0F); }

	/**
	 * Returns false without changes for guards, khans, princes, archers (including their
	 * subclasses) and for any mob whose head slot is already filled; otherwise it puts the
	 * standard on the head and returns true.
	 */
	public final boolean equipWarStandard() {
		if (this.peacefulVillageGuard || this instanceof GenghisKhanEntity || this instanceof MongolPrinceEntity
				|| this instanceof MongolArcherEntity || !this.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return false;
		equip(EquipmentSlot.HEAD, MongolWarStandard.create(this.level().registryAccess())); return true;
	}
	public final boolean hasWarStandard() { return MongolWarStandard.is(this.getItemBySlot(EquipmentSlot.HEAD)); }

	/**
	 * Clears every village field and the watchdog, lifts the home restriction so the mob can march
	 * freely, turns on door navigation and requires persistence so the raider is not despawned
	 * mid-invasion.
	 */
	public final void assignInvasion(UUID id, UUID playerId, BlockPos target, boolean targetsVillage) {
		this.invasionId = id;
		this.targetPlayerId = playerId;
		this.objective = target.immutable();
		this.villageInvasion = targetsVillage;
		this.occupiedVillageId = null;
		this.peacefulVillageId = null;
		this.peacefulVillageGuard = false;
		this.peacefulRemovalProcessed = false;
		this.orphanTicks = 0;
		resetInvasionWatchdog();
		clearHome();
		enableHostileDoorNavigation();
		this.xpReward = 8;
		setPersistenceRequired();
	}

	protected int occupiedVillageXpReward() { return 8; }

	/**
	 * With a null invasionId, the orphan check, the watchdog and discardInvasionMount all do
	 * nothing for occupiers; villageInvasion is set true so villagers become valid targets.
	 */
	public final void assignOccupiedVillage(String villageId, BlockPos center) {
		this.invasionId = null;
		this.targetPlayerId = null;
		this.objective = center.immutable();
		this.villageInvasion = true;
		this.occupiedVillageId = villageId;
		this.peacefulVillageId = null;
		this.peacefulVillageGuard = false;
		this.peacefulRemovalProcessed = false;
		this.orphanTicks = 0;
		resetInvasionWatchdog();
		clearHome();
		enableHostileDoorNavigation();
		this.xpReward = occupiedVillageXpReward();
		setPersistenceRequired();
	}

	/**
	 * Restricts the guard to GUARD_MAX_DISTANCE around the village center, turns off door use,
	 * zeroes the XP reward and drops any current target.
	 */
	public final void assignPeacefulVillageGuard(String villageId, BlockPos center) {
		this.invasionId = null;
		this.targetPlayerId = null;
		this.objective = center.immutable();
		this.villageInvasion = false;
		this.occupiedVillageId = null;
		this.peacefulVillageId = villageId;
		this.peacefulVillageGuard = true;
		this.peacefulRemovalProcessed = false;
		this.orphanTicks = 0;
		resetInvasionWatchdog();
		setHomeTo(this.objective, PeacefulVillageRoutinePolicy.GUARD_MAX_DISTANCE);
		disableHostileDoorNavigation();
		this.xpReward = 0;
		setTarget(null);
		setPersistenceRequired();
	}

	public final UUID getInvasionId() { return this.invasionId; }
	public final UUID getTargetPlayerId() { return this.targetPlayerId; }
	public final BlockPos getObjective() { return this.objective; }
	public final String getOccupiedVillageId() { return this.occupiedVillageId; }
	public final String getPeacefulVillageId() { return this.peacefulVillageId; }
	public final boolean isVillageInvasion() { return this.villageInvasion; }
	public final boolean isPeacefulVillageGuard() { return this.peacefulVillageGuard; }
	public final boolean hasPeacefulPatrolGoal() { return this.peacefulGuardPatrolGoal != null; }
	/**
	 * Returns the ridden horse when there is one, because the horse's navigation is what moves a
	 * mounted rider.
	 */
	public final Mob getInvasionPathingMob() { return this.getVehicle() instanceof AbstractHorse horse ? horse : this; }

	@Override
	public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
		return vehicle instanceof AbstractHorse ? HORSE_VEHICLE_ATTACHMENT : super.getVehicleAttachmentPoint(vehicle);
	}

	/**
	 * True for a village invasion or an occupied village, and false for a player-targeted invasion
	 * with no village.
	 */
	private boolean shouldAttackVillagers() { return this.villageInvasion || this.occupiedVillageId != null; }

	@Override
	public void aiStep() {
		// Everything below runs only on the server. The mount is driven every 10 ticks, and
		// Peaceful removal returns before the orphan check so a discarded mob does no further
		// work.
		super.aiStep();
		if (!this.level().isClientSide() && this.tickCount % 10 == 0 && this.getVehicle() instanceof AbstractHorse horse)
			driveMount(horse);
		if (!this.level().isClientSide() && this.level().getDifficulty() == Difficulty.PEACEFUL && !this.peacefulVillageGuard) { removeForPeaceful(); return; }
		// Every 1200 ticks with an invasion id, InvasionManager is asked whether this mob still
		// belongs to an active invasion; if not, its invasion mount is discarded before the mob
		// itself.
		if (!this.level().isClientSide() && this.invasionId != null && ++this.orphanTicks >= 1200) {
			this.orphanTicks = 0;
			if (!InvasionManager.isActive(this.level().getServer(), this.invasionId, this.getUUID())) {
				discardInvasionMount();
				discard();
				return;
			}
		}
		if (!this.level().isClientSide() && this.invasionId != null) tickInvasionWatchdog();
	}

	@Override
	public void checkDespawn() {
		// Guards keep noActionTime at 0 and skip the vanilla despawn rules entirely, so idle
		// guards stay in the village.
		if (!this.level().isClientSide() && this.level().getDifficulty() == Difficulty.PEACEFUL && !this.peacefulVillageGuard) {
			removeForPeaceful();
			return;
		}
		if (this.peacefulVillageGuard) {
			this.noActionTime = 0;
			return;
		}
		super.checkDespawn();
	}

	/**
	 * Guards may attack only monsters that are not guards themselves; non-guards keep the default
	 * rule.
	 */
	@Override public boolean canAttack(LivingEntity target) {
		if (!this.peacefulVillageGuard) return super.canAttack(target);
		return isPeacefulDefenseTarget(target) && super.canAttack(target);
	}
	@Override public boolean canBeSeenAsEnemy() { return !this.peacefulVillageGuard && super.canBeSeenAsEnemy(); }
	/**
	 * For guards, any target that is not a defense target is replaced by null; null and non-guard
	 * targets pass through unchanged.
	 */
	@Override public void setTarget(LivingEntity target) { super.setTarget(target != null && this.peacefulVillageGuard && !isPeacefulDefenseTarget(target) ? null : target); }

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// A successful hit counts as combat activity for the watchdog, so a mob fighting in place
		// is not treated as stalled.
		boolean hit = super.doHurtTarget(level, target);
		if (hit) markInvasionActivity();
		return hit;
	}

	/**
	 * For example, a guard against a zombie gives true, a guard against an invading Mongol gives
	 * true, a guard against another guard gives false, and a non-guard always gives false.
	 */
	private boolean isPeacefulDefenseTarget(LivingEntity target) {
		return this.peacefulVillageGuard && target instanceof Monster monster
				&& (!(monster instanceof AbstractMongolEntity mongol) || !mongol.isPeacefulVillageGuard());
	}

	@Override
	protected boolean considersEntityAsAlly(Entity other) {
		// Guards count villagers, iron golems and other guards as allies; everything else falls
		// back to the default check.
		if (this.peacefulVillageGuard && (other instanceof Villager || other instanceof IronGolem
				|| (other instanceof AbstractMongolEntity mongol && mongol.isPeacefulVillageGuard())))
			return true;
		return super.considersEntityAsAlly(other);
	}
	/**
	 * Guards neither block players from sleeping nor drop loot or experience.
	 */
	@Override public boolean isPreventingPlayerRest(ServerLevel level, Player player) { return !this.peacefulVillageGuard && super.isPreventingPlayerRest(level, player); }
	@Override protected boolean shouldDropLoot(ServerLevel level) { return !this.peacefulVillageGuard && super.shouldDropLoot(level); }
	@Override public boolean shouldDropExperience() { return !this.peacefulVillageGuard && super.shouldDropExperience(); }

	/**
	 * This can run on successive calls from aiStep and checkDespawn, so the flag makes sure
	 * InvasionManager hears about the removal only once while discarding is repeated.
	 */
	private void removeForPeaceful() {
		if (!this.peacefulRemovalProcessed) {
			this.peacefulRemovalProcessed = true;
			InvasionManager.onPeacefulRemoval(this);
		}
		discardInvasionMount();
		discard();
	}

	/**
	 * Does nothing without an invasion; the flag is consumed and cleared by the next watchdog
	 * sample.
	 */
	public final void markInvasionActivity() { if (this.invasionId != null) this.combatActivitySinceSample = true; }

	private void tickInvasionWatchdog() {
		// Samples only every SAMPLE_INTERVAL_TICKS, measuring from the vehicle when riding because
		// the vehicle is what moves.
		if (this.tickCount % InvasionActivityPolicy.SAMPLE_INTERVAL_TICKS != 0) return;
		Entity movementSource = this.getVehicle() != null ? this.getVehicle() : this;
		Vec3 currentPosition = movementSource.position();
		LivingEntity target = getTarget();
		UUID currentTargetId = target != null && target.isAlive() ? target.getUUID() : null;
		double currentTargetDistance = currentTargetId == null ? Double.NaN : currentPosition.distanceTo(target.position());
		if (this.lastActivitySamplePosition == null) {
			// The first sample after a reset or load records only a baseline; a restored stall
			// count survives it unless combat happened since.
			if (this.combatActivitySinceSample) this.stalledTicks = 0;
			this.lastActivitySamplePosition = currentPosition;
			this.lastActivityTargetId = currentTargetId;
			this.lastActivityTargetDistance = currentTargetDistance;
			this.combatActivitySinceSample = false;
			return;
		}
		boolean moved = currentPosition.distanceToSqr(this.lastActivitySamplePosition) >= InvasionActivityPolicy.MIN_MOVEMENT_SQR;
		// Progress toward a target counts only if it is the same target as in the previous sample
		// and the gap shrank by at least MIN_APPROACH_DISTANCE. For example, a drop from 20 to 17
		// blocks is a shrink of 3, which is compared against that minimum.
		boolean closedDistance = currentTargetId != null && currentTargetId.equals(this.lastActivityTargetId)
				&& !Double.isNaN(this.lastActivityTargetDistance)
				&& this.lastActivityTargetDistance - currentTargetDistance >= InvasionActivityPolicy.MIN_APPROACH_DISTANCE;
		this.stalledTicks = InvasionActivityPolicy.recordSample(this.stalledTicks, moved, closedDistance, this.combatActivitySinceSample);
		this.lastActivitySamplePosition = currentPosition;
		this.lastActivityTargetId = currentTargetId;
		this.lastActivityTargetDistance = currentTargetDistance;
		this.combatActivitySinceSample = false;
		// Once the despawn threshold is reached, the mob is reported once and recovery is skipped;
		// shouldRecover is consulted only below that threshold.
		if (InvasionActivityPolicy.shouldDespawn(this.stalledTicks)) {
			if (!this.stalledRemovalProcessed) {
				this.stalledRemovalProcessed = true;
				InvasionManager.onInvasionMobStalled(this);
			}
			return;
		}
		if (InvasionActivityPolicy.shouldRecover(this.stalledTicks)) recoverInvasionPath();
	}

	/**
	 * Drops the invasion horse so the mob paths on foot, then heads to the living target's block,
	 * or to the objective if there is no target; it does nothing if both are missing or the march
	 * goal was never created.
	 */
	private void recoverInvasionPath() {
		discardInvasionMount();
		BlockPos destination = getTarget() != null && getTarget().isAlive() ? getTarget().blockPosition() : this.objective;
		if (destination != null && this.marchToObjectiveGoal != null) this.marchToObjectiveGoal.recoverToward(destination);
	}

	/**
	 * Clearing the baseline makes the next sample start fresh instead of comparing against a
	 * position from an older role.
	 */
	private void resetInvasionWatchdog() {
		this.stalledTicks = 0;
		this.lastActivitySamplePosition = null;
		this.lastActivityTargetId = null;
		this.lastActivityTargetDistance = Double.NaN;
		this.combatActivitySinceSample = false;
		this.stalledRemovalProcessed = false;
	}

	private void enableHostileDoorNavigation() {
		// Only ground navigation can open doors; other navigation types are left unchanged and get
		// no door goal.
		if (!(this.getNavigation() instanceof GroundPathNavigation navigation)) return;
		navigation.setCanOpenDoors(true);
		navigation.getNodeEvaluator().setCanPassDoors(true);
		if (this.villageDoorGoal == null) {
			// The true argument makes the goal close doors again after passing, and priority 1
			// places it just after floating.
			this.villageDoorGoal = new OpenDoorGoal(this, true);
			this.goalSelector.addGoal(1, this.villageDoorGoal);
		}
	}

	private void disableHostileDoorNavigation() {
		if (this.getNavigation() instanceof GroundPathNavigation navigation) {
			// The current path is stopped because it may have been planned through doors that can
			// no longer be used.
			navigation.stop();
			navigation.setCanOpenDoors(false);
			navigation.getNodeEvaluator().setCanPassDoors(false);
		}
		if (this.villageDoorGoal != null) {
			this.goalSelector.removeGoal(this.villageDoorGoal);
			this.villageDoorGoal = null;
		}
	}

	private void driveMount(AbstractHorse horse) {
		// Called every 10 ticks. A ranged rider within 7 blocks (49 is 7 squared) makes the horse
		// retreat 8 blocks directly away; between 7 and 14 blocks (196 is 14 squared) with line of
		// sight, the horse halts so the rider can shoot; in every other case, melee riders
		// included, the horse closes in. For example, a bow rider 10 blocks from a visible target
		// has a squared distance of 100, so the horse stops.
		LivingEntity target = getTarget();
		if (target == null || !target.isAlive()) return;
		double distance = this.distanceToSqr(target);
		boolean ranged = this instanceof MongolArcherEntity || this.getMainHandItem().is(Items.BOW);
		if (ranged && distance < 49.0D) {
			Vec3 retreat = this.position().subtract(target.position());
			// When the rider and target share a position there is no direction to normalize, so no
			// retreat is issued.
			if (retreat.lengthSqr() > 0.01D) {
				retreat = this.position().add(retreat.normalize().scale(8.0D));
				horse.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.25D);
			}
		} else if (ranged && distance <= 196.0D && this.getSensing().hasLineOfSight(target)) {
			horse.getNavigation().stop();
		} else {
			horse.getNavigation().moveTo(target, 1.2D);
		}
	}

	public final void discardInvasionMount() {
		Entity vehicle = this.getVehicle();
		// Only horses flagged as invasion mounts are removed, and only while this mob belongs to
		// an invasion.
		if (this.invasionId != null && vehicle instanceof MongolHorseEntity mongolHorse
				&& mongolHorse.isInvasionMount()) {
			stopRiding();
			vehicle.discard();
		}
	}

	@Override
	public void remove(Entity.RemovalReason reason) {
		// Only destroying removals take the mount along; other removal reasons leave the horse in
		// place.
		if (reason.shouldDestroy() && !this.level().isClientSide()) discardInvasionMount();
		super.remove(reason);
	}

	@Override
	public void die(DamageSource source) {
		// The mount is discarded first, then the death is reported to InvasionManager at most
		// once, before the vanilla death handling.
		discardInvasionMount();
		if (!this.level().isClientSide() && !this.deathProcessed) {
			this.deathProcessed = true;
			InvasionManager.onMongolDeath(this, source);
		}
		super.die(source);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Optional fields are written only when set, and the stall count is saved only for
		// invasion members.
		if (this.invasionId != null) output.store(TAG_INVASION, UUIDUtil.CODEC, this.invasionId);
		if (this.targetPlayerId != null) output.store(TAG_TARGET_PLAYER, UUIDUtil.CODEC, this.targetPlayerId);
		if (this.objective != null) output.store(TAG_OBJECTIVE, BlockPos.CODEC, this.objective);
		output.putBoolean(TAG_VILLAGE_INVASION, this.villageInvasion);
		if (this.occupiedVillageId != null) output.putString(TAG_OCCUPIED_VILLAGE, this.occupiedVillageId);
		output.putBoolean(TAG_PEACEFUL_VILLAGE_GUARD, this.peacefulVillageGuard);
		if (this.peacefulVillageId != null) output.putString(TAG_PEACEFUL_VILLAGE, this.peacefulVillageId);
		output.putBoolean(TAG_VISUAL_EQUIPMENT_V1, true);
		if (this.invasionId != null) output.putInt(TAG_STALL_TICKS, this.stalledTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		this.invasionId = input.read(TAG_INVASION, UUIDUtil.CODEC).orElse(null);
		this.targetPlayerId = input.read(TAG_TARGET_PLAYER, UUIDUtil.CODEC).orElse(null);
		this.objective = input.read(TAG_OBJECTIVE, BlockPos.CODEC).orElse(null);
		this.villageInvasion = input.getBooleanOr(TAG_VILLAGE_INVASION, false);
		this.occupiedVillageId = input.getString(TAG_OCCUPIED_VILLAGE).orElse(null);
		this.peacefulVillageGuard = input.getBooleanOr(TAG_PEACEFUL_VILLAGE_GUARD, false);
		this.peacefulVillageId = input.getString(TAG_PEACEFUL_VILLAGE).orElse(null);
		// The restored stall count is clamped to the range 0 to STALL_TIMEOUT_TICKS; for example,
		// a stored -5 becomes 0. The sample baseline is then cleared so the next sample only
		// re-anchors.
		this.stalledTicks = this.invasionId == null ? 0
				: Math.max(0, Math.min(InvasionActivityPolicy.STALL_TIMEOUT_TICKS, input.getIntOr(TAG_STALL_TICKS, 0)));
		this.lastActivitySamplePosition = null;
		this.lastActivityTargetId = null;
		this.lastActivityTargetDistance = Double.NaN;
		this.combatActivitySinceSample = false;
		this.stalledRemovalProcessed = false;
		// The guard's home restriction and zero XP reward are not saved here, so they are rebuilt
		// from the loaded role.
		if (this.peacefulVillageGuard) {
			this.xpReward = 0;
			if (this.objective != null) setHomeTo(this.objective, PeacefulVillageRoutinePolicy.GUARD_MAX_DISTANCE);
		}
		if (!input.getBooleanOr(TAG_VISUAL_EQUIPMENT_V1, false)) upgradeLegacyVisualEquipment();
		// Door use follows the loaded role: it is on for non-guard invaders and occupiers and off
		// otherwise, which also removes any door goal.
		if (!this.peacefulVillageGuard && (this.invasionId != null || this.occupiedVillageId != null)) {
			enableHostileDoorNavigation();
		} else {
			disableHostileDoorNavigation();
		}
		// Any assigned role keeps the mob from despawning.
		if (this.invasionId != null || this.occupiedVillageId != null || this.peacefulVillageGuard) setPersistenceRequired();
	}

	/**
	 * Called from readAdditionalSaveData only when the visual-equipment flag is missing; it does
	 * nothing by default, and subclasses may override it.
	 */
	protected void upgradeLegacyVisualEquipment() {}
}
