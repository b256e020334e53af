// Stand-in for Minecraft's Commands (none is served); written from the mod's calls and the stand-in console's needs.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Locale;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;

/** The server's command dispatcher with the few vanilla commands the stand-in console offers. */
public class Commands {
    public static final PermissionCheck LEVEL_GAMEMASTERS = new PermissionCheck(2);
    public static final PermissionCheck LEVEL_OWNERS = new PermissionCheck(4);
    /**
     * Fixed here, where vanilla reads this limit from the commandModificationBlockLimit game rule,
     * whose default is 32768.
     */
    private static final int FILL_LIMIT = 32768;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Which kind of server the commands are built for (handed to the loaders' command events). */
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    public Commands() {
        registerVanilla();
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    private static LiteralArgumentBuilder<CommandSourceStack> op(String name) {
        return literal(name).requires(source -> LEVEL_GAMEMASTERS.check(source.permissions()));
    }

    private static String xyz(double x, double y, double z) {
        return String.format(Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z);
    }

    private static String xyz(BlockPos pos) { return pos.getX() + ", " + pos.getY() + ", " + pos.getZ(); }

    private static String nameOf(Entity entity) {
        return entity instanceof ServerPlayer ? ((ServerPlayer) entity).getGameProfile().name() : entity.getName().getString();
    }

    private static int ok(CommandSourceStack source, String message, int result) {
        source.sendSuccess(() -> Component.literal(message), false);
        return result;
    }

    private void registerVanilla() {
        dispatcher.register(op("tp")
                .then(argument("location", Vec3Argument.vec3()).executes(c -> teleport(c.getSource(),
                        c.getSource().getEntityOrException(), Vec3Argument.getVec3(c, "location"))))
                .then(argument("target", EntityArgument.entity()).then(argument("location", Vec3Argument.vec3())
                        .executes(c -> teleport(c.getSource(), EntityArgument.getEntity(c, "target"), Vec3Argument.getVec3(c, "location"))))));
        dispatcher.register(op("setblock").then(argument("pos", BlockPosArgument.blockPos())
                .then(argument("block", BlockStateArgument.block()).executes(c -> {
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    // This stub sets with flag 3 and reports success even when the block is
                    // unchanged; vanilla places with flag 2, then sends a block update, and fails
                    // when nothing changed.
                    c.getSource().getLevel().setBlock(pos, BlockStateArgument.getBlock(c, "block"), 3);
                    return ok(c.getSource(), "Changed the block at " + xyz(pos), 1);
                }))));
        dispatcher.register(op("fill").then(argument("from", BlockPosArgument.blockPos())
                .then(argument("to", BlockPosArgument.blockPos()).then(argument("block", BlockStateArgument.block())
                        .executes(c -> fill(c.getSource(), BlockPosArgument.getBlockPos(c, "from"),
                                BlockPosArgument.getBlockPos(c, "to"), BlockStateArgument.getBlock(c, "block")))))));
        dispatcher.register(op("spawnpoint").then(argument("player", EntityArgument.player())
                .then(argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    ServerPlayer player = EntityArgument.getPlayer(c, "player");
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    player.setRespawnPosition(Level.OVERWORLD, pos);
                    return ok(c.getSource(), "Set spawn point to " + xyz(pos) + " in minecraft:overworld for " + nameOf(player), 1);
                }))));
        // Vanilla places any registered structure; this stub passes the id to the level's
        // placeVillage and turns its IllegalArgumentException into a command error.
        dispatcher.register(op("place").then(literal("structure").then(argument("structure", IdentifierArgument.id())
                .then(argument("pos", BlockPosArgument.blockPos()).executes(c -> {
                    Identifier type = IdentifierArgument.getId(c, "structure");
                    BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
                    try {
                        c.getSource().getLevel().placeVillage(type, pos);
                    } catch (IllegalArgumentException e) {
                        throw new CommandSyntaxException("Could not place structure " + type + ": " + e.getMessage());
                    }
                    return ok(c.getSource(), "Generated structure " + type + " at " + xyz(pos), 1);
                })))));
        LiteralArgumentBuilder<CommandSourceStack> timeSet = literal("set")
                .then(argument("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c.getSource(), IntegerArgumentType.getInteger(c, "time"))));
        String[] names = {"day", "noon", "night", "midnight"};
        int[] ticks = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            int time = ticks[i];
            timeSet.then(literal(names[i]).executes(c -> setTime(c.getSource(), time)));
        }
        dispatcher.register(op("time").then(timeSet).then(literal("query")
                .then(literal("daytime").executes(c -> { int t = (int) (c.getSource().getLevel().getDayTime() % 24000L); return ok(c.getSource(), "The time is " + t, t); }))
                .then(literal("gametime").executes(c -> { int t = (int) c.getSource().getLevel().getGameTime(); return ok(c.getSource(), "The time is " + t, t); }))));
        LiteralArgumentBuilder<CommandSourceStack> difficulty = op("difficulty").executes(c ->
                ok(c.getSource(), "The difficulty is " + c.getSource().getServer().getDifficulty().name().toLowerCase(Locale.ROOT),
                        c.getSource().getServer().getDifficulty().ordinal()));
        for (Difficulty value : Difficulty.values()) {
            String name = value.name().toLowerCase(Locale.ROOT);
            difficulty.then(literal(name).executes(c -> {
                if (c.getSource().getServer().getDifficulty() == value) throw new CommandSyntaxException("The difficulty did not change; it is already set to " + name);
                c.getSource().getServer().setDifficulty(value, true);
                return ok(c.getSource(), "The difficulty has been set to " + name, 0);
            }));
        }
        dispatcher.register(difficulty);
        dispatcher.register(op("tick").then(literal("sprint").then(argument("time", IntegerArgumentType.integer(1)).executes(c -> {
            int n = IntegerArgumentType.getInteger(c, "time");
            c.getSource().getServer().tickSprint(n);
            return ok(c.getSource(), "Sprinted " + n + " ticks", 1);
        }))));
        // Unlike vanilla /damage, which takes an optional damage type before by, this tree has no
        // damage type and puts by right after the amount.
        dispatcher.register(op("damage").then(argument("target", EntityArgument.entity())
                .then(argument("amount", FloatArgumentType.floatArg(0.0F))
                        .executes(c -> damage(c.getSource(), EntityArgument.getEntity(c, "target"), FloatArgumentType.getFloat(c, "amount"), null))
                        .then(literal("by").then(argument("attacker", EntityArgument.entity())
                                .executes(c -> damage(c.getSource(), EntityArgument.getEntity(c, "target"),
                                        FloatArgumentType.getFloat(c, "amount"), EntityArgument.getEntity(c, "attacker"))))))));
        dispatcher.register(op("kill").executes(c -> kill(c.getSource(), c.getSource().getEntityOrException()))
                .then(argument("target", EntityArgument.entity()).executes(c -> kill(c.getSource(), EntityArgument.getEntity(c, "target")))));
        dispatcher.register(op("give").then(argument("player", EntityArgument.player()).then(argument("item", IdentifierArgument.id())
                .executes(c -> give(c.getSource(), EntityArgument.getPlayer(c, "player"), IdentifierArgument.getId(c, "item"), 1))
                .then(argument("count", IntegerArgumentType.integer(1)).executes(c -> give(c.getSource(),
                        EntityArgument.getPlayer(c, "player"), IdentifierArgument.getId(c, "item"), IntegerArgumentType.getInteger(c, "count")))))));
        // Vanilla has no interact command; it exists only in this stub.
        dispatcher.register(op("interact").then(argument("target", EntityArgument.entity())
                .executes(c -> interact(c.getSource(), c.getSource().getPlayerOrException(), EntityArgument.getEntity(c, "target")))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = op("gamemode");
        for (GameType mode : GameType.values()) {
            gamemode.then(literal(mode.getName()).executes(c -> setGameMode(c.getSource(), c.getSource().getPlayerOrException(), mode))
                    .then(argument("player", EntityArgument.player()).executes(c -> setGameMode(c.getSource(), EntityArgument.getPlayer(c, "player"), mode))));
        }
        dispatcher.register(gamemode);
        dispatcher.register(op("data").then(literal("get").then(literal("entity").then(argument("target", EntityArgument.entity())
                .executes(c -> {
                    Entity entity = EntityArgument.getEntity(c, "target");
                    TagValueOutput output = TagValueOutput.createWithoutContext();
                    entity.saveWithoutId(output);
                    return ok(c.getSource(), nameOf(entity) + " has the following entity data: " + output.buildResult(), 1);
                })))));
        dispatcher.register(literal("save-all").requires(s -> LEVEL_OWNERS.check(s.permissions())).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Saving the game (this may take a moment!)"), false);
            c.getSource().getServer().saveAll();
            return ok(c.getSource(), "Saved the game", 1);
        }));
        dispatcher.register(literal("stop").requires(s -> LEVEL_OWNERS.check(s.permissions())).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), false);
            c.getSource().getServer().stop();
            return 1;
        }));
        // Vanilla execute is a full command tree with many subcommands; this stub takes the rest
        // of the line as one greedy string and parses only as, at and run.
        dispatcher.register(op("execute").then(argument("clauses", StringArgumentType.greedyString())
                .executes(c -> execute(c.getSource(), c.getInput(), StringArgumentType.getString(c, "clauses")))));
    }

    private static int teleport(CommandSourceStack source, Entity entity, Vec3 to) {
        entity.teleportTo(to.x, to.y, to.z);
        return ok(source, "Teleported " + nameOf(entity) + " to " + xyz(to.x, to.y, to.z), 1);
    }

    private static int fill(CommandSourceStack source, BlockPos a, BlockPos b, BlockState state) throws CommandSyntaxException {
        int x0 = Math.min(a.getX(), b.getX()), y0 = Math.min(a.getY(), b.getY()), z0 = Math.min(a.getZ(), b.getZ());
        int x1 = Math.max(a.getX(), b.getX()), y1 = Math.max(a.getY(), b.getY()), z1 = Math.max(a.getZ(), b.getZ());
        long volume = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (volume > FILL_LIMIT) throw new CommandSyntaxException("Too many blocks in the specified area (maximum " + FILL_LIMIT + ", specified " + volume + ")");
        ServerLevel level = source.getLevel();
        int changed = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.getBlockState(pos) != state && level.setBlock(pos, state, 2)) changed++;
                }
            }
        }
        if (changed == 0) throw new CommandSyntaxException("No blocks were filled");
        return ok(source, "Successfully filled " + changed + " block(s)", changed);
    }

    private static int setTime(CommandSourceStack source, int time) {
        // Only the overworld changes here, while vanilla time set changes the day time of every
        // level.
        source.getServer().overworld().setDayTime(time);
        return ok(source, "Set the time to " + time, time);
    }

    private static int damage(CommandSourceStack source, Entity target, float amount, Entity attacker) throws CommandSyntaxException {
        ServerLevel level = (ServerLevel) target.level();
        DamageSource damage = target.damageSources().attackBy(attacker);
        if (!target.hurtServer(level, damage, amount)) throw new CommandSyntaxException("Target either cannot take damage or it is already dead");
        return ok(source, "Applied " + amount + " damage to " + nameOf(target), 1);
    }

    private static int kill(CommandSourceStack source, Entity target) {
        target.kill((ServerLevel) target.level());
        return ok(source, "Killed " + nameOf(target), 1);
    }

    /** Puts the stack in the player's main hand, replacing what it held. */
    private static int give(CommandSourceStack source, ServerPlayer player, Identifier id, int count) throws CommandSyntaxException {
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) throw new CommandSyntaxException("Unknown item '" + id + "'");
        ItemStack stack = new ItemStack(item, count);
        String name = stack.getHoverName().getString();
        // Vanilla /give allows up to 100 stacks and adds to the inventory, dropping what does not
        // fit; since this stub only fills the main hand, one stack is the limit.
        if (count > stack.getMaxStackSize()) throw new CommandSyntaxException("Can't give more than " + stack.getMaxStackSize() + " of [" + name + "] into one hand");
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return ok(source, "Gave " + count + " [" + name + "] to " + nameOf(player), count);
    }

    /** A right click with the main hand: the target within 3 blocks of the player's eyes; spectators only pass. */
    private static int interact(CommandSourceStack source, ServerPlayer player, Entity target) throws CommandSyntaxException {
        if (!target.getBoundingBox().inflate(3.0).contains(player.getEyePosition())) throw new CommandSyntaxException(nameOf(target) + " is out of " + nameOf(player) + "'s reach");
        InteractionResult result = player.isSpectator() || !(target instanceof Mob mob) ? InteractionResult.PASS : mob.interact(player, InteractionHand.MAIN_HAND);
        ItemStack held = player.getMainHandItem();
        return ok(source, nameOf(player) + " interacted with " + nameOf(target) + ": " + result + " (holding "
                + (held.isEmpty() ? "nothing" : held.getCount() + " [" + held.getHoverName().getString() + "]") + ")", result.consumesAction() ? 1 : 0);
    }

    private static int setGameMode(CommandSourceStack source, ServerPlayer player, GameType mode) {
        boolean changed = player.setGameMode(mode);
        String name = Character.toUpperCase(mode.getName().charAt(0)) + mode.getName().substring(1) + " Mode";
        return ok(source, (source.getEntity() == player ? "Set own" : "Set " + nameOf(player) + "'s") + " game mode to " + name, changed ? 1 : 0);
    }

    /** execute [as <target>] [at <target>] ... run <command>: each clause changes the source, then the rest runs. */
    private int execute(CommandSourceStack source, String line, String clauses) throws CommandSyntaxException {
        StringReader reader = new StringReader(line);
        reader.setCursor(line.length() - clauses.length());
        CommandSourceStack current = source;
        while (reader.canRead()) {
            int start = reader.getCursor();
            String word = reader.readUnquotedString();
            reader.skipWhitespace();
            if (word.equals("run")) {
                if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Expected a command after run");
                return dispatcher.execute(reader.getRemaining(), current);
            }
            if (!word.equals("as") && !word.equals("at")) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown execute clause '" + word + "' (expected as, at or run)");
            }
            Entity entity = EntityArgument.entity().parse(reader).findSingleEntity(current);
            reader.skipWhitespace();
            // Vanilla at also copies the entity's rotation; here only level and position change.
            current = word.equals("as") ? current.withEntity(entity)
                    : current.withLevel((ServerLevel) entity.level()).withPosition(entity.position());
        }
        throw CommandSyntaxException.at(reader, "Expected run <command>");
    }
}
