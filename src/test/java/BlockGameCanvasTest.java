/*
 * Tests the game through a headless MicroEmulator that starts the real MIDlet once and shares it
 * across tests. Each test builds a fresh canvas that is not on the display, so only the test's own
 * paint and endFrame calls move it. Keys go in as device codes through keyPressed, followed by one
 * frame so the screen reads them. The assertions check state numbers, board rows and scores. The
 * record store and the static sound switch persist between tests, so the tests that touch them
 * restore or overwrite them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The jobs, through the real MIDlet in a headless MicroEmulator. A test builds its own canvas
 * and steps it frame by frame as the frame loop does, with the device's key codes.
 */
public class BlockGameCanvasTest {

    /**
     * Raw device codes, which the canvas maps to 14, 11, 13 and 12 and to 17 and 18 for the soft
     * keys.
     */
    private static final int SELECT = -5, UP = -1, DOWN = -2, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static GameMIDlet midlet;
    /**
     * The state of the displayed canvas, read as soon as the display shows it;
     * startShowsSplashThenMenu expects the splash, state 2.
     */
    private static int firstState;
    private Graphics g;

    /**
     * Synchronized and guarded by the current MIDlet's type, so the emulator starts only when no
     * GameMIDlet is running. After the exit test ends one, the next call starts another.
     */
    private static synchronized GameMIDlet midlet() throws InterruptedException {
        if (!(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet)) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            // The display shows the canvas on the emulator's event thread.
            while (Display.getDisplay(midlet).getCurrent() == null) {
                Thread.sleep(10);
            }
            firstState = ((BaseCanvas) Display.getDisplay(midlet).getCurrent()).state;
        }
        return midlet;
    }

    private BlockGameCanvas canvas() throws InterruptedException {
        BlockGameCanvas c = new BlockGameCanvas(midlet());
        // An off-screen image the size the screens draw on, so painting needs no display.
        g = Image.createImage(176, 208).getGraphics();
        return c;
    }

    private void frames(BlockGameCanvas c, int n) {
        for (int i = 0; i < n; i++) {
            // The same order as the frame loop, without its repaint or wait.
            c.paint(g);
            c.endFrame();
        }
    }

    private void key(BlockGameCanvas c, int code) {
        c.keyPressed(code);
        // The single frame lets the current screen read the key before endFrame clears confirmed.
        frames(c, 1);
    }

    /** A canvas past the splash, in the main menu. */
    private BlockGameCanvas menu() throws InterruptedException {
        BlockGameCanvas c = canvas();
        // Any key leaves the splash, so one select is enough.
        key(c, SELECT);
        assertEquals(3, c.state);
        return c;
    }

    /** A new game from the menu, level 1 in play. */
    private BlockGameCanvas playing() throws InterruptedException {
        BlockGameCanvas c = menu();
        key(c, SELECT);
        // Allows up to 60 frames for loading and for the board's entry, until gamePhase reaches 1,
        // the phase in which play runs.
        for (int i = 0; i < 60 && c.gamePhase != 1; i++) {
            frames(c, 1);
        }
        assertEquals(4, c.state);
        assertEquals(1, c.gamePhase);
        return c;
    }

    /** Hits the hammer's row and steps until the move is done. */
    private void hit(BlockGameCanvas c) {
        key(c, SELECT);
        // isDown stays set while the hit's move is under way.
        for (int i = 0; i < 40 && c.isDown; i++) {
            frames(c, 1);
        }
        assertFalse(c.isDown);
    }

    /** Steps through the result image and its wait; a key after the wait moves on. */
    private void dismissResult(BlockGameCanvas c) {
        // A key within these first frames is not acted on; the state is still 4 after the further
        // 60 frames, and only the key after them moves on.
        frames(c, 30);
        key(c, SELECT);
        frames(c, 60);
        assertEquals(4, c.state);
        key(c, SELECT);
    }

    private static byte[] copy(byte[] row) {
        // A copy, so later changes to the board cannot alter the expected values.
        byte[] r = new byte[row.length];
        System.arraycopy(row, 0, r, 0, row.length);
        return r;
    }

    @Test
    public void startShowsSplashThenMenu() throws InterruptedException {
        // The displayed canvas runs on its own thread, so this test waits in real time: up to 100
        // waits of 50 ms for the 41 splash frames.
        BaseCanvas shown = (BaseCanvas) Display.getDisplay(midlet()).getCurrent();
        assertTrue(shown instanceof BlockGameCanvas);
        assertEquals(2, firstState);
        for (int i = 0; i < 100 && shown.state != 3; i++) {
            Thread.sleep(50);
        }
        assertEquals(3, shown.state);
    }

    @Test
    public void menuLeadsToEveryScreenAndBack() throws InterruptedException {
        BlockGameCanvas c = menu();
        // Without a game 继续游戏 is not listed: 排行榜, 设置, 帮助, 关于, 退出 follow 开始游戏.
        byte[] screens = {8, 7, 6, 10, 12};
        for (int i = 0; i < screens.length; i++) {
            key(c, DOWN);
            key(c, SELECT);
            assertEquals(screens[i], c.state);
            if (c.state == 7) {
                // soundOn is static and shared, so toggling it twice leaves it as the other tests
                // found it.
                boolean sound = GameUtil.soundOn;
                key(c, SELECT);
                assertEquals(!sound, GameUtil.soundOn);
                key(c, SELECT);
                assertEquals(sound, GameUtil.soundOn);
            }
            key(c, RIGHT_SOFT);
            assertEquals(3, c.state);
        }
        // Five steps down reached 退出, the last of six entries, so one more step wraps to 0.
        key(c, DOWN);
        assertEquals(0, c.menuIndex);
    }

    @Test
    public void newGameLoadsThenBoardSlidesInAndTimerRuns() throws InterruptedException {
        BlockGameCanvas c = menu();
        key(c, SELECT);
        assertEquals(1, c.state);
        frames(c, 1);
        // After one frame the load has begun or is already done.
        assertTrue(c.loadStep > 0 || c.loaded);
        for (int i = 0; i < 20 && c.state == 1; i++) {
            frames(c, 1);
        }
        assertEquals(4, c.state);
        assertEquals(0, c.level);
        assertEquals(0, c.gamePhase);
        // Twenty frames let the board's entry finish and play begin.
        frames(c, 20);
        assertEquals(1, c.gamePhase);
        int time = c.time;
        frames(c, 5);
        assertEquals(time - 5, c.time);
    }

    @Test
    public void hitMovesLeftmostBlockToBottomRowAndBlocksAboveFall() throws InterruptedException {
        BlockGameCanvas c = playing();
        // The hammer starts on the bottom row, 8, so one step up puts it on row 7.
        key(c, UP);
        assertEquals(7, c.currentRow);
        byte[] row6 = copy(c.board[6]);
        byte[] row7 = copy(c.board[7]);
        hit(c);
        // Level 1, row 7 holds four blocks: the rest shift left and column 3 takes the block above.
        assertEquals(row7[0], c.lastRow[3]);
        // 9 marks an empty cell in the assertions: the row closes up to the left and keeps six
        // cells.
        assertArrayEquals(new byte[] {row7[1], row7[2], row7[3], row6[3], 9, 9}, c.board[7]);
        assertEquals(9, c.board[6][3]);
        // count is the number of blocks in the four bottom cells.
        assertEquals(1, c.count);
    }

    @Test
    public void fourAlikeClearWithTenPointsAndFourMixedRaiseTheBoard() throws InterruptedException {
        BlockGameCanvas c = playing();
        byte b = c.board[8][0];
        int blocks = c.blockN;
        // Three matching blocks already wait in the bottom cells with slot 0 free, so this hit
        // makes four alike.
        c.lastRow = new byte[] {9, b, b, b};
        c.count = 3;
        hit(c);
        assertArrayEquals(new byte[] {9, 9, 9, 9}, c.lastRow);
        assertEquals(10, c.score);
        assertEquals(blocks - 4, c.blockN);
        assertTrue(c.isAnimBomb);

        byte next = c.board[8][0];
        // Any value other than next; (next + 1) % 8 always differs from it.
        byte other = (byte) ((next + 1) % 8);
        c.lastRow = new byte[] {9, other, other, other};
        c.count = 3;
        byte[] row8 = copy(c.board[8]);
        hit(c);
        // With four mixed blocks, they become the new bottom row padded with empty cells, and the
        // old bottom row moves up to row 7 without its first block.
        assertArrayEquals(new byte[] {next, other, other, other, 9, 9}, c.board[8]);
        assertEquals(row8[1], c.board[7][0]);
        assertArrayEquals(new byte[] {9, 9, 9, 9}, c.lastRow);
        assertEquals(10, c.score);
    }

    @Test
    public void clearedLevelsLeadOnPictureEveryThirdAndMenuAfterTheLast() throws InterruptedException {
        // Indices 0, 2 and 14 cover a plain level, a level ending with its picture, and the last
        // of fifteen.
        int[] levels = {0, 2, 14};
        for (int l = 0; l < levels.length; l++) {
            BlockGameCanvas c = playing();
            c.level = levels[l];
            byte b = c.board[8][0];
            // Empties the board except one block, and blockN matches the four blocks this hit
            // clears.
            for (int y = 0; y < 9; y++) {
                for (int x = 0; x < 6; x++) {
                    c.board[y][x] = 9;
                }
            }
            c.board[8][0] = b;
            c.lastRow = new byte[] {9, b, b, b};
            c.count = 3;
            c.blockN = 4;
            hit(c);
            assertEquals(2, c.gamePhase);
            // Levels 3, 6 .. 15 (indices 2, 5 .. 14) end with their picture.
            assertEquals(levels[l] % 3 == 2, c.showMask);
            assertEquals(levels[l] % 3 == 2, c.mask != null);
            dismissResult(c);
            if (levels[l] == 14) {
                // After the last level the menu shows again, reset to level 0 and without 继续游戏.
                assertEquals(3, c.state);
                assertEquals(0, c.level);
                assertFalse(c.started);
            } else {
                assertEquals(1, c.state);
                frames(c, 1);
                assertEquals(4, c.state);
                assertEquals(levels[l] + 1, c.level);
                assertFalse(c.showMask);
                // The score goes on into the next level.
                assertEquals(10, c.score);
            }
        }
    }

    @Test
    public void blockInTopRowOrTimeOutLoses() throws InterruptedException {
        BlockGameCanvas c = playing();
        // The timer running out in play gives phase 4.
        c.time = 1;
        frames(c, 1);
        assertEquals(4, c.gamePhase);

        c = playing();
        byte b = c.board[8][0];
        // A block in row 1, which the raise from four mixed blocks pushes into the top row.
        c.board[1][0] = b;
        c.lastRow = new byte[] {9, (byte) ((b + 1) % 8), b, b};
        c.count = 3;
        hit(c);
        // Reaching the top row gives phase 3, not the time-out phase.
        assertEquals(3, c.gamePhase);
    }

    @Test
    public void lostLevelOpensNameEntryOnceThenRankingsInOrderThatAreStored() throws InterruptedException {
        BlockGameCanvas c = playing();
        String[] names = {"AAA", "BBB", "CCC", "DDD", "EEE"};
        int[] scores = {50, 30, 20, 10, 5};
        // Replaces whatever the shared store held before, so the expected table is known.
        System.arraycopy(names, 0, c.names, 0, 5);
        System.arraycopy(scores, 0, c.scores, 0, 5);
        // 25 falls between the third and fourth entries.
        c.score = 25;
        c.time = 1;
        frames(c, 1);
        dismissResult(c);
        assertEquals(3, c.state);
        frames(c, 1);
        // The first menu frame after a loss opens name entry.
        assertEquals(9, c.state);
        // These keys edit the name to AB_ and the right soft key confirms it. '5' is KEY_NUM5,
        // which the canvas maps to digit 5.
        key(c, LEFT_SOFT);
        key(c, RIGHT);
        key(c, '5');
        key(c, RIGHT_SOFT);
        assertEquals(8, c.state);
        assertArrayEquals(new String[] {"AAA", "BBB", "AB_", "CCC", "DDD"}, c.names);
        assertArrayEquals(new int[] {50, 30, 25, 20, 10}, c.scores);

        // A new canvas reads the record store in its constructor, so equal arrays show the table
        // was stored.
        BlockGameCanvas fresh = canvas();
        assertArrayEquals(c.names, fresh.names);
        assertArrayEquals(c.scores, fresh.scores);

        key(c, RIGHT_SOFT);
        frames(c, 2);
        // The menu stays in state 3, so name entry opens only once per loss.
        assertEquals(3, c.state);
        // 继续游戏 plays the lost level again.
        key(c, DOWN);
        key(c, SELECT);
        assertEquals(1, c.state);
        frames(c, 1);
        assertEquals(4, c.state);
        // The replay starts with the full timer and a score of 0.
        assertEquals(2400, c.time);
        assertEquals(0, c.score);

        // A score below the fifth entry leaves the rankings as they were.
        frames(c, 20);
        // Cuts the timer to one after the board's entry, so the next frame loses with a score of
        // 0.
        c.time = 1;
        frames(c, 1);
        dismissResult(c);
        frames(c, 1);
        key(c, '5');
        key(c, RIGHT_SOFT);
        assertEquals(8, c.state);
        // 0 is below the fifth score of 10, so the table stays the same.
        assertArrayEquals(new int[] {50, 30, 25, 20, 10}, c.scores);
    }

    @Test
    public void pauseMenuWrapsContinuesOpensSettingsAndReturnsToMenu() throws InterruptedException {
        BlockGameCanvas c = playing();
        // The right soft key in play opens the pause menu, which has three entries.
        key(c, RIGHT_SOFT);
        assertEquals(11, c.state);
        key(c, UP);
        // Up from the first entry wraps to the third.
        assertEquals(2, c.menuIndex);
        key(c, DOWN);
        assertEquals(0, c.menuIndex);
        key(c, SELECT);
        assertEquals(4, c.state);

        key(c, RIGHT_SOFT);
        key(c, DOWN);
        key(c, SELECT);
        assertEquals(7, c.state);
        key(c, RIGHT_SOFT);
        // Settings opened from the pause menu go back to it.
        assertEquals(11, c.state);

        key(c, DOWN);
        key(c, SELECT);
        frames(c, 1);
        // The third entry leads to the main menu within one more frame.
        assertEquals(3, c.state);
        int time = c.time;
        key(c, DOWN);
        key(c, SELECT);
        assertEquals(4, c.state);
        // 继续游戏 resumes the same game, and the timer did not run while play was away.
        assertEquals(time, c.time);

        // The left soft key in play goes straight to the main menu.
        key(c, LEFT_SOFT);
        assertEquals(3, c.state);
        key(c, DOWN);
        key(c, SELECT);
        assertEquals(4, c.state);
    }

    @Test
    public void exitConfirmNoGoesBackYesEndsTheMidlet() throws InterruptedException {
        // shown is the displayed canvas, whose loop the MIDlet stops; c is a separate canvas that
        // only issues the keys.
        BaseCanvas shown = (BaseCanvas) Display.getDisplay(midlet()).getCurrent();
        GameMIDlet running = midlet();
        BlockGameCanvas c = menu();
        // Up from the first of six entries wraps to 退出.
        key(c, UP);
        key(c, SELECT);
        assertEquals(12, c.state);
        key(c, RIGHT_SOFT);
        assertEquals(3, c.state);
        key(c, SELECT);
        // The left soft key confirms, which ends the MIDlet and stops shown's loop.
        key(c, LEFT_SOFT);
        assertNotSame(running, MIDletBridge.getCurrentMIDlet());
        assertFalse(shown.running);
        // midlet() then starts a new MIDlet for any later test.
        assertNotNull(midlet());
    }
}
