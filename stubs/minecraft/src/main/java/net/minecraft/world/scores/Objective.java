package net.minecraft.world.scores;

/** Stand-in of a scoreboard objective. */
public class Objective {
}
