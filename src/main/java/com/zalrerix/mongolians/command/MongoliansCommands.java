/*
 * Registers the /mongolians command tree for sources with game-master permission and sends each
 * subcommand to InvasionManager. The invasion and level subcommands take a target player argument.
 * Occupy, peaceful, trader and status act on the player running the command and report a failure
 * when the source is not a player. Each handler writes its result to the source without
 * broadcasting it to operators.
 */
package com.zalrerix.mongolians.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.zalrerix.mongolians.world.InvasionManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class MongoliansCommands {
    private MongoliansCommands() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check sits on the root literal, so every subcommand inherits the
        // permission. The level argument accepts 0 to 1000 inclusive, so the parser rejects 1001
        // before setLevel runs.
        dispatcher.register(literal("mongolians")
                .requires(source -> Commands.LEVEL_GAMEMASTERS.check(source.permissions()))
                .then(literal("invasion").then(argument("player", EntityArgument.player())
                        .executes(context -> forceInvasion(context.getSource(), EntityArgument.getPlayer(context, "player")))))
                .then(literal("level").then(argument("player", EntityArgument.player())
                        .then(argument("level", IntegerArgumentType.integer(0, 1000))
                                .executes(context -> setLevel(context.getSource(), EntityArgument.getPlayer(context, "player"), IntegerArgumentType.getInteger(context, "level"))))))
                .then(literal("occupy").executes(context -> occupy(context.getSource())))
                .then(literal("peaceful").executes(context -> peaceful(context.getSource())))
                .then(literal("trader").executes(context -> trader(context.getSource())))
                .then(literal("status").executes(context -> status(context.getSource()))));
    }

    private static int forceInvasion(CommandSourceStack source, ServerPlayer player) {
        boolean started = InvasionManager.forceInvasion(player);
        source.sendSuccess(() -> Component.literal(started
                ? "Mongolians invasion started for " + player.getGameProfile().name()
                : "Could not start an invasion (check dimension, Peaceful, active invasion and target)"), false);
        // The command result is 1 when an invasion started and 0 otherwise, so the numeric outcome
        // tracks success.
        return started ? 1 : 0;
    }

    private static int setLevel(CommandSourceStack source, ServerPlayer player, int level) {
        InvasionManager.setLevel(player, level);
        source.sendSuccess(() -> Component.literal("Set " + player.getGameProfile().name()
                + " invasion level to " + level), false);
        // The result is the new level itself, so setting level 0 yields 0 even though the change
        // went through.
        return level;
    }

    private static int occupy(CommandSourceStack source) {
        try {
            // getPlayerOrException throws when the source is not a player; the catch below turns
            // that into a failure message and a result of 0.
            ServerPlayer player = source.getPlayerOrException();
            boolean occupied = InvasionManager.forceOccupation(player);
            source.sendSuccess(() -> Component.literal(occupied
                    ? "Current village marked occupied and garrison created"
                    : "No eligible nearby village, or it is already liberated"), false);
            return occupied ? 1 : 0;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command requires a player"));
            return 0;
        }
    }

    private static int status(CommandSourceStack source) {
        try {
            ServerPlayer player = source.getPlayerOrException();
            // The message component comes straight from InvasionManager.status instead of being
            // built here.
            source.sendSuccess(() -> InvasionManager.status(player), false);
            return 1;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command requires a player"));
            return 0;
        }
    }


    private static int peaceful(CommandSourceStack source) {
        try {
            // The sender is the player whose surroundings are checked for a sandy village.
            boolean established = InvasionManager.forcePeacefulVillage(source.getPlayerOrException());
            source.sendSuccess(() -> Component.literal(established
                    ? "Sandy village established as a peaceful Mongol village"
                    : "No eligible sandy village nearby, or its persistent state is incompatible"), false);
            return established ? 1 : 0;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command requires a player"));
            return 0;
        }
    }

    private static int trader(CommandSourceStack source) {
        try {
            // The caravan is attempted at the running player's position; a false result only
            // produces a message, not a failure.
            boolean spawned = InvasionManager.forceTrader(source.getPlayerOrException());
            source.sendSuccess(() -> Component.literal(spawned
                    ? "Mongol trader caravan created"
                    : "Could not create a trader caravan here"), false);
            return spawned ? 1 : 0;
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal("This command requires a player"));
            return 0;
        }
    }
}
