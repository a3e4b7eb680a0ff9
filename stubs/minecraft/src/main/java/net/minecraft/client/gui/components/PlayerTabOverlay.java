package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

/**
 * Stand-in of the tab list: laid out as the game lays it out, up to 80 players, 20 rows a column,
 * one Integer.MIN_VALUE background and one fill of another colour per player row.
 */
public class PlayerTabOverlay {

    public void render(GuiGraphics g, int width, Scoreboard scoreboard, Objective objective) {
        Minecraft mc = Minecraft.getInstance();
        List<PlayerInfo> players = mc.getConnection().getListedOnlinePlayers().stream().limit(80).toList();
        int n = players.size();
        int rows = n;
        int cols = 1;
        while (rows > 20) {
            cols++;
            rows = (n + cols - 1) / cols;
        }
        int cell = 0;
        for (PlayerInfo p : players) cell = Math.max(cell, mc.font.width(p.getName()) + 13);
        int total = cols * cell + (cols - 1) * 5;
        int x0 = width / 2 - total / 2;
        int y0 = 10;
        g.fill(x0 - 1, y0 - 1, x0 + total + 1, y0 + rows * 9, Integer.MIN_VALUE);
        for (int i = 0; i < n; i++) {
            int x = x0 + i / rows * (cell + 5);
            int y = y0 + i % rows * 9;
            g.fill(x, y, x + cell, y + 8, 0x20FFFFFF);
            g.drawString(mc.font, players.get(i).getName(), x, y, 0xFFFFFFFF, true);
        }
    }
}
