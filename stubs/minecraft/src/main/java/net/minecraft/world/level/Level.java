package net.minecraft.world.level;

/** Stand-in of a loaded world: a name and the game time the server last sent. */
public class Level {

    public final String name;
    public long gameTime;

    public Level(String name) {
        this.name = name;
    }
}
