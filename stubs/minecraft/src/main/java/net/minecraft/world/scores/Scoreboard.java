package net.minecraft.world.scores;

/** Stand-in of the scoreboard. */
public class Scoreboard {
}
