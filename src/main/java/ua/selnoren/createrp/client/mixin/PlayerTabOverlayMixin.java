package ua.selnoren.createrp.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Замінює ванільні прямокутники табліста на дерев'яні спрайти. Фон розпізнаємо за
 * {@code fill(…, Integer.MIN_VALUE)}, решта fill-ів — це рядки гравців. Рядки розкладаємо
 * по стовпчиках самі: у стовпчику 10 замість ванільних 20, а навколо всього малюємо рамку.
 */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayMixin {

    /**
     * Sprite ids under the createrp namespace; each is drawn stretched to the rectangle passed to
     * blitSprite.
     */
    @Unique
    private static final ResourceLocation createrp$WOOD =
            ResourceLocation.fromNamespaceAndPath("createrp", "tab_wood");
    @Unique
    private static final ResourceLocation createrp$FRAME =
            ResourceLocation.fromNamespaceAndPath("createrp", "tab_frame");
    @Unique
    private static final ResourceLocation createrp$ROW =
            ResourceLocation.fromNamespaceAndPath("createrp", "tab_row");

    /** Наскільки рамка виступає за зібрані межі з кожного боку. */
    @Unique
    private static final int createrp$BORDER = 4;
    /** Запас, яким дерев'яний фон розширюється ліворуч і праворуч від ванільного. */
    @Unique
    private static final int createrp$PAD = 12;

    /** Горизонтальний запас спрайта рядка з кожного боку. */
    @Unique
    private static final int createrp$CELL = 6;
    /** Вертикальний запас спрайта рядка з кожного боку. */
    @Unique
    private static final int createrp$CELL_V = 2;

    /** Додатковий вертикальний зсув на кожен рядок. */
    @Unique
    private static final int createrp$EXTRA_Y = 7;
    /** Додатковий горизонтальний зсув на кожен стовпчик. */
    @Unique
    private static final int createrp$EXTRA_X = 11;

    /** Рядків у стовпчику замість ванільних 20. */
    @Unique
    private static final int createrp$ROWS = 10;

    /**
     * Union of everything drawn this frame, in unshifted screen coordinates; meaningful only once
     * createrp$any is true.
     */
    @Unique
    private int createrp$minX;
    @Unique
    private int createrp$minY;
    @Unique
    private int createrp$maxX;
    @Unique
    private int createrp$maxY;
    @Unique
    private boolean createrp$any;
    /** Чи висить зараз зсув, який треба зняти перед наступним. */
    @Unique
    private boolean createrp$pushed;
    /** Чи вже почалися рядки гравців. */
    @Unique
    private boolean createrp$inRows;
    /** Чи вже пішов фон після рядків, який треба зсунути вниз на висоту рядків. */
    @Unique
    private boolean createrp$afterRows;
    /**
     * Rows per column for this frame; 0 when there is no connection.
     */
    @Unique
    private int createrp$rows;
    /**
     * Total width added by column shifts, (cols - 1) * EXTRA_X; half of it goes to each side of
     * the background.
     */
    @Unique
    private int createrp$spread;
    /** Перший рядок задає стовпчик {@code 0}; крок дізнаюся з другого стовпчика, якщо він є. */
    @Unique
    private int createrp$firstX;
    /**
     * Zero means not known yet; with a single column it stays zero and every row counts as column
     * 0.
     */
    @Unique
    private int createrp$columnStep;
    /** Останній фон перед рядками. */
    @Unique
    private int createrp$boxX1;
    @Unique
    private int createrp$boxY1;
    @Unique
    private int createrp$boxX2;
    @Unique
    private int createrp$boxY2;

    @Unique
    private void createrp$grow(int x1, int y1, int x2, int y2) {
        if (!createrp$any) {
            createrp$minX = x1;
            createrp$minY = y1;
            createrp$maxX = x2;
            createrp$maxY = y2;
            createrp$any = true;
        } else {
            createrp$minX = Math.min(createrp$minX, x1);
            createrp$minY = Math.min(createrp$minY, y1);
            createrp$maxX = Math.max(createrp$maxX, x2);
            createrp$maxY = Math.max(createrp$maxY, y2);
        }
    }

    /**
     * Pops only a level this mixin pushed, so at most one extra pose level is open at a time.
     */
    @Unique
    private void createrp$pop(GuiGraphics graphics) {
        if (createrp$pushed) {
            graphics.pose().popPose();
            createrp$pushed = false;
        }
    }

    /**
     * На початку рендера скидаю стан і рахую, скільки рядків буде в стовпчику
     * (не більше 80 гравців, не більше 10 рядків у стовпчику).
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void createrp$begin(GuiGraphics graphics, int width, Scoreboard scoreboard,
            Objective objective, CallbackInfo ci) {
        createrp$afterRows = false;
        createrp$inRows = false;
        createrp$pushed = false;
        createrp$any = false;
        createrp$columnStep = 0;

        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        int n = connection == null ? 0 : Math.min(80, connection.getListedOnlinePlayers().size());
        // Стовпчики ділю самі: число підбираю за тим, скільки по 10 влізе, й тоді вже ширю.
        int rows = n;
        int cols = 1;
        // Adds columns until each holds at most 10 rows. With 25 players, 2 columns give 13 rows
        // and 3 give 9, so rows = 9 and spread = 22. With 80 players it ends at 8 columns of 10
        // and spread 77.
        while (rows > createrp$ROWS) {
            cols++;
            rows = (n + cols - 1) / cols;
        }
        createrp$rows = rows;
        createrp$spread = (cols - 1) * createrp$EXTRA_X;
    }

    /** Ванільні 20 рядків у стовпчику замінюю на 10. */
    @ModifyConstant(method = "render", constant = @Constant(intValue = 20))
    private int createrp$rowsPerColumn(int twenty) {
        // Without an ordinal this replaces every int 20 in render, not only the column height.
        return createrp$ROWS;
    }

    /**
     * Фон ({@code Integer.MIN_VALUE}) малюю деревом із запасом, інші fill-и — це рядки
     * гравців, їх передаю в {@link #createrp$row}. Ванільний fill не викликається.
     */
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    private void createrp$wood(GuiGraphics graphics, int x1, int y1, int x2, int y2, int colour,
            Operation<Void> original) {
        // Any colour other than Integer.MIN_VALUE is treated as a player row; the original fill is
        // called on neither path.
        if (colour != Integer.MIN_VALUE) {
            createrp$row(graphics, x1, y1, x2, y2);
            return;
        }

        // Widens by PAD plus half the spread, e.g. spread 22 moves the left edge 23 pixels left of
        // x1.
        int left = x1 - createrp$PAD - createrp$spread / 2;
        int right = x2 + createrp$PAD + createrp$spread / 2;
        int shift = 0;

        // Перший фон після рядків: знімаю зсув рядка й зсуваю все далі вниз на висоту рядків.
        if (createrp$inRows && !createrp$afterRows) {
            // Only the first background after the rows swaps the row shift for one downward shift
            // of rows * EXTRA_Y, e.g. 9 rows give 63 pixels; it stays open until render returns.
            createrp$afterRows = true;
            createrp$pop(graphics);
            graphics.pose().pushPose();
            graphics.pose().translate(0, createrp$rows * createrp$EXTRA_Y, 0);
            createrp$pushed = true;
        }
        // Межі для рамки теж враховують цей зсув.
        if (createrp$afterRows) {
            // The pose shift does not change the numbers passed in here, so the frame bounds add
            // it by hand.
            shift = createrp$rows * createrp$EXTRA_Y;
        }

        // Фон перед рядками запам'ятовую — під ним потім дотягну дерево на висоту рядків.
        if (!createrp$inRows) {
            // boxY1 becomes the origin for row indices, so only backgrounds drawn before the first
            // row may set these.
            createrp$boxX1 = left;
            createrp$boxY1 = y1;
            createrp$boxX2 = right;
            createrp$boxY2 = y2;
        }

        // Drawn under whatever pose is open, so after the rows it lands shifted down.
        graphics.blitSprite(createrp$WOOD, left, y1, right - left, y2 - y1);
        createrp$grow(left, y1 + shift, right, y2 + shift);
    }

    /**
     * Рядок гравця: зсуваю його за номером рядка й стовпчика і малюю під ним спрайт рядка.
     * Зсув лишається на час малювання вмісту рядка.
     */
    @Unique
    private void createrp$row(GuiGraphics graphics, int x1, int y1, int x2, int y2) {
        if (!createrp$inRows) {
            // Runs once per frame. It records column 0's x and fills the gap the taller rows open
            // below the last background, before any row shift is pushed.
            createrp$inRows = true;
            createrp$firstX = x1;

            // Рядки стали вищими, тож дотягую дерево під останнім фоном на додаткову висоту.
            int extra = createrp$rows * createrp$EXTRA_Y;
            graphics.blitSprite(createrp$WOOD, createrp$boxX1, createrp$boxY2,
                    createrp$boxX2 - createrp$boxX1, extra);
            createrp$grow(createrp$boxX1, createrp$boxY2, createrp$boxX2, createrp$boxY2 + extra);
            // Row index counts 9-pixel steps from here, and the increment moves the origin one
            // pixel down; afterwards y1 = boxY1 + 18 gives row 2.
            createrp$boxY1++;
        }

        // Крок стовпчика читаю з першого рядка, що стоїть не в першому стовпчику.
        if (createrp$columnStep == 0 && x1 != createrp$firstX) {
            // Learned from the first row whose x differs from firstX; rows before that all count
            // as column 0.
            createrp$columnStep = x1 - createrp$firstX;
        }

        // Math.max keeps rows above the origin at index 0.
        int row = Math.max(0, (y1 - createrp$boxY1) / 9);
        int col = createrp$columnStep == 0 ? 0 : (x1 - createrp$firstX) / createrp$columnStep;

        // The previous row's shift is removed first, so shifts never add up across rows.
        createrp$pop(graphics);
        graphics.pose().pushPose();
        // Centres the columns, e.g. 3 columns with spread 22 shift by -11, 0 and +11, matching the
        // background widened by spread / 2 on each side.
        graphics.pose().translate(col * createrp$EXTRA_X - createrp$spread / 2.0f,
                row * createrp$EXTRA_Y, 0);
        createrp$pushed = true;

        // The sprite overhangs the fill by CELL horizontally and CELL_V vertically, and moves with
        // the row because it is drawn after the push.
        graphics.blitSprite(createrp$ROW, x1 - createrp$CELL, y1 - createrp$CELL_V,
                x2 - x1 + createrp$CELL * 2, y2 - y1 + createrp$CELL_V * 2);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void createrp$frame(GuiGraphics graphics, int width, Scoreboard scoreboard,
            Objective objective, CallbackInfo ci) {
        // Closes any shift still open so the pose stack is balanced when render returns. The
        // bounds already include the shift, so the frame is drawn unshifted.
        createrp$pop(graphics);
        if (!createrp$any) {
            return;
        }
        int b = createrp$BORDER;
        // The frame extends BORDER past the bounds on every side, e.g. bounds 100 wide give a
        // 108-wide sprite.
        graphics.blitSprite(createrp$FRAME,
                createrp$minX - b, createrp$minY - b,
                createrp$maxX - createrp$minX + 2 * b, createrp$maxY - createrp$minY + 2 * b);
    }
}
