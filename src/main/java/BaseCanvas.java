/*
 * Runs the screens around the game as a state machine on a full-screen canvas. A frame loop on its
 * own thread repaints, waits for that paint to finish and then ends the frame. Key events arrive
 * on the event thread and become small key numbers in keyPressed, keyTyped and confirmed. Each
 * draw method reads this frame's key, may call changeState, which clears them so no key carries
 * into a new screen, and then draws its screen in the fixed 176 by 208 layout. The five rankings
 * are read into names and scores when the canvas is built and written back to the record store by
 * saveRanking.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas with the frame loop, the key mapping, the state switch and the screens
 * around the game: splash, main menu, help, settings, about and exit. The rankings are kept in
 * a record store.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

    // 每帧的毫秒数
    private static final int FRAME_TIME = 50;
    // 启动画面显示的帧数
    private static final int SPLASH_FRAMES = 40;
    // 排行榜的记录库
    private static final String RANKING_STORE = "ranking";
    // 主菜单，未开始游戏时不显示"继续游戏"
    private static final String[] MENU = {"开始游戏", "继续游戏", "排行榜", "设置", "帮助", "关于", "退出"};
    /**
     * Each entry is one line for drawPage; with 14-pixel steps from 34, the top of the tenth line
     * is at 160.
     */
    private static final String[] HELP = {"上下键移动锤子", "确定键敲出该行", "最左边的方块", "上面的方块落下",
        "方块落入底部四格", "四个相同消除加10分", "四个不同棋盘上移", "方块到顶或时间用完", "则失败", "消除全部方块过关"};
    private static final String[] ABOUT = {"方块游戏", "版本 1.0", "共十五关", "MIDP 2.0"};
    // 音乐的音符
    private static final int[] MELODY = {60, 64, 67, 72, 67, 64, 62, 65};

    /**
     * Used by the exit screen to end the application.
     */
    public final GameMIDlet midlet;
    public Font font;
    // 当前状态(1:读取 2:启动 3:主菜单 4:游戏 6:帮助 7:设置 8:排行榜 9:输入名字 10:关于 11:暂停菜单 12:退出)
    public byte state;
    // 设置页返回的状态
    public byte settingsReturnState;
    // 继续游戏时返回的状态
    public byte returnState;
    /**
     * A position among the entries shown, not an index into MENU: with no game started, position 1
     * is 排行榜.
     */
    public int menuIndex;
    // 从游戏返回主菜单时为1
    public int transitionFlag;
    /**
     * Zero-based level index; starting a new game from the menu resets it to 0.
     */
    public int level;
    // 资源是否读取完成
    public boolean loaded;
    public byte loadStep;
    // 游戏是否开始过(主菜单显示"继续游戏")
    public boolean started;
    // 本关失败
    public boolean gameOver;
    // 本帧是否有按键，帧循环每帧清零
    public int confirmed;
    // 本帧的按键，paint 每帧清零
    public int keyPressed;
    // 名字输入和排行榜读的按键，refreshInput 清零
    private int keyTyped;

    // 排行榜
    public char[] playerName;
    public int nameLength;
    public int cursorIndex;
    /**
     * Parallel arrays: slot i of names goes with slot i of scores, and saveRanking keeps the pairs
     * together when it reorders them.
     */
    public String[] names = new String[5];
    public int[] scores = new int[5];

    // 帧循环是否运行
    public volatile boolean running = true;
    /**
     * Counts drawSplash calls and is never reset, so the splash runs once for each canvas.
     */
    private int splashTime;
    /**
     * Counts updateAudio calls; it decides both when a note starts and which note plays.
     */
    private int audioTime;

    public BaseCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Starts at the splash; the loading state 1 is entered only from the menu.
        state = 2;
        // Read here, so every new canvas starts with the stored table.
        loadRanking();
    }

    /**
     * The frame loop: one paint, then the step wait.
     */
    public void run() {
        while (running) {
            repaint();
            // Blocks until the paint has run, so endFrame never clears confirmed before that
            // frame's paint has read it.
            serviceRepaints();
            endFrame();
            try {
                // The wait comes on top of the paint time, so a frame lasts at least 50 ms. An
                // interrupt only shortens one wait, and the loop goes on for as long as running
                // holds.
                Thread.sleep(FRAME_TIME);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * After each paint: a key of this frame no longer confirms, and the frame is counted.
     */
    public void endFrame() {
        // A key pressed just before a paint confirms only that frame.
        confirmed = 0;
        // A shared static counter, so every canvas running a loop adds to it.
        GameUtil.frameCounter++;
    }

    /**
     * Maps the device's codes: 10 left, 11 up, 12 right, 13 down, 14 select, 17 and 18 the soft
     * keys, 19 '*', and the digits to 0..9.
     */
    protected void keyPressed(int keyCode) {
        int key;
        switch (keyCode) {
            case -3:
                key = 10;
                break;
            case -1:
                key = 11;
                break;
            case -4:
                key = 12;
                break;
            case -2:
                key = 13;
                break;
            case -5:
                key = 14;
                break;
            case -6:
                key = 17;
                break;
            case -7:
                key = 18;
                break;
            case Canvas.KEY_STAR:
                key = 19;
                break;
            default:
                // Digits map to their own value. Every other code gives 0, the value that means no
                // key, so the digit 0 also reads as no key.
                key = keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 ? keyCode - Canvas.KEY_NUM0 : 0;
                break;
        }
        // Stored for two readers: keyPressed for this frame's screen, and keyTyped until
        // refreshInput or changeState clears it.
        keyPressed = key;
        keyTyped = key;
        confirmed = 1;
    }

    public boolean isKeyPressed(byte key) {
        return keyPressed == key;
    }

    public boolean isKeyTyped(byte key) {
        return keyTyped == key;
    }

    /**
     * Whatever reads keyTyped calls this once the key is handled; otherwise the same key matches
     * again on later frames.
     */
    public void refreshInput() {
        keyTyped = 0;
    }

    /**
     * Keys pressed before the change are dropped.
     */
    public void changeState(byte newState) {
        state = newState;
        // Clearing all three means the key that caused the switch is not seen again by the new
        // screen on its first frame.
        keyPressed = 0;
        keyTyped = 0;
        confirmed = 0;
    }

    private void loadRanking() {
        // Defaults come first, so an empty, missing or unreadable store leaves five entries named
        // ___ with score 0. A read that fails partway keeps the entries read before it.
        for (int i = 0; i < 5; i++) {
            names[i] = "___";
            scores[i] = 0;
        }
        try {
            // true creates the store when it does not exist.
            RecordStore rs = RecordStore.openRecordStore(RANKING_STORE, true);
            if (rs.getNumRecords() > 0) {
                // The whole table is one record; record ids start at 1, so the first record ever
                // added is id 1.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                // Five pairs of a UTF name and an int score, in the order saveRanking writes them.
                for (int i = 0; i < 5; i++) {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Orders the five entries by score, highest first, and stores them.
     */
    public void saveRanking() {
        // Insertion sort on score that moves each name along with its score; the strict > keeps
        // equal scores in their old order. Example: 50, 30, 20, 10 with 25 in the last slot swaps
        // 25 past 10 and 20 and stops below 30, giving 50, 30, 25, 20, 10.
        for (int i = 1; i < 5; i++) {
            for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
                int s = scores[j];
                scores[j] = scores[j - 1];
                scores[j - 1] = s;
                String n = names[j];
                names[j] = names[j - 1];
                names[j - 1] = n;
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 5; i++) {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(RANKING_STORE, true);
            // The existing record is overwritten; otherwise the table is added, so it stays in a
            // single record.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Called every game frame while sound is on: plays the melody's next note every 10 frames.
     * A phone without audio keeps playing silently.
     */
    public void updateAudio() {
        // Example: audioTime 0 plays MELODY[0] and 10 plays MELODY[1]; at 80 it wraps back to
        // MELODY[0], because 80 / 10 % 8 is 0.
        if (audioTime % 10 == 0) {
            try {
                // Each tone lasts 200 ms at volume 60 of 100, shorter than the ten frames of at
                // least 50 ms between notes.
                Manager.playTone(MELODY[audioTime / 10 % MELODY.length], 200, 60);
            } catch (Exception e) {
            }
        }
        audioTime++;
    }

    public void drawSplash(Graphics g) {
        splashTime++;
        // Leaves after the 41st call or on any key. This frame is still drawn, and the menu shows
        // from the next one.
        if (splashTime > SPLASH_FRAMES || keyPressed != 0) {
            changeState((byte) 3);
        }
        g.setColor(0x006666);
        // The screen is a fixed 176 by 208 here and in the other screens, so 88 is the horizontal
        // centre.
        g.fillRect(0, 0, 176, 208);
        g.setColor(0xffffff);
        g.drawString("方块游戏", 88, 80, Graphics.TOP | Graphics.HCENTER);
        g.drawString("按任意键继续", 88, 150, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Main menu, in the pause menu's look. Coming back from the game selects the first entry,
     * and after a lost level opens the name entry first.
     */
    public void drawMenu(Graphics g) {
        // The flag is handled once and then cleared, and the selection always starts at the top.
        if (transitionFlag == 1) {
            transitionFlag = 0;
            menuIndex = 0;
            if (gameOver) {
                // A lost level goes first to name entry, with a blank three-character name and the
                // cursor at the start.
                playerName = new char[]{'_', '_', '_'};
                nameLength = 0;
                cursorIndex = 0;
                changeState((byte) 9);
                return;
            }
        }
        // Six entries without a started game, seven with one.
        int count = started ? MENU.length : MENU.length - 1;
        // Select and the left soft key both choose. Without a game, position 0 stays 0 and any
        // higher position k becomes MENU index k + 1, so position 5 is 退出 at index 6.
        if (isKeyPressed((byte) 14) || isKeyPressed((byte) 17)) {
            // 未开始游戏时跳过"继续游戏"
            activateMainMenuItem(started || menuIndex == 0 ? menuIndex : menuIndex + 1);
        } else if (isKeyPressed((byte) 11)) {
            // Adding count before subtracting keeps the result non-negative: from 0 with six
            // entries, (0 + 5) % 6 gives 5.
            menuIndex = (menuIndex + count - 1) % count;
        } else if (isKeyPressed((byte) 13)) {
            menuIndex = (menuIndex + 1) % count;
        }
        drawFrame(g);
        // y advances only for entries that are drawn, so the list has no gap where 继续游戏 is
        // skipped.
        for (int i = 0, y = 52; i < MENU.length; i++) {
            if (i == 1 && !started) {
                continue;
            }
            // n is the entry's position, in the numbering menuIndex uses. The selected entry is
            // white on the band colour, the rest black on white.
            int n = started || i == 0 ? i : i - 1;
            GameUtil.drawText(g, MENU[i], 88, y, Graphics.TOP | Graphics.HCENTER, (menuIndex == n ? 0xffffff : 0x000000), (menuIndex == n ? 0x006666 : 0xffffff));
            y += 18;
        }
    }

    /**
     * Takes a MENU index, not a menu position.
     */
    private void activateMainMenuItem(int item) {
        switch (item) {
            case 0:
                level = 0;
                gameOver = false;
                // 重新计分
                started = false;
                // Goes through loading in state 1, which leads into the game.
                changeState((byte) 1);
                break;
            case 1:
                // 失败后从读取重新开始该关
                if (gameOver) {
                    gameOver = false;
                    started = false;
                    changeState((byte) 1);
                } else {
                    // Otherwise play resumes in the state held in returnState.
                    changeState(returnState);
                }
                break;
            case 2:
                changeState((byte) 8);
                break;
            case 3:
                changeState((byte) 7);
                // Records 3, the main menu, as the place the settings screen goes back to.
                settingsReturnState = 3;
                break;
            case 4:
                changeState((byte) 6);
                break;
            case 5:
                changeState((byte) 10);
                break;
            // Index 6, 退出, asks for confirmation first in state 12.
            default:
                changeState((byte) 12);
                break;
        }
    }

    public void drawHelp(Graphics g) {
        drawPage(g, "帮助", HELP);
    }

    public void drawAbout(Graphics g) {
        drawPage(g, "关于", ABOUT);
    }

    /**
     * A page of text lines; any key goes back to the main menu.
     */
    private void drawPage(Graphics g, String title, String[] lines) {
        // Any mapped key leaves, the soft keys included. The test comes before drawing, so the
        // page still shows for this frame.
        if (keyPressed != 0) {
            changeState((byte) 3);
        }
        drawFrame(g);
        g.setColor(0xffffff);
        g.drawString(title, 88, 8, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0x000000);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 88, 34 + i * 14, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(0xffffff);
        g.drawString("返回", 164, 200, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Sound on and off with select or the left soft key; the right soft key goes back to the
     * state that opened the settings.
     */
    public void drawSettings(Graphics g, byte back) {
        // Each press flips the shared GameUtil.soundOn once, so a second press restores it.
        if (isKeyPressed((byte) 14) || isKeyPressed((byte) 17)) {
            GameUtil.soundOn = !GameUtil.soundOn;
        } else if (isKeyPressed((byte) 18)) {
            // back is chosen by the caller, so the same screen serves every menu that opens it.
            changeState(back);
        }
        drawFrame(g);
        g.setColor(0xffffff);
        g.drawString("设置", 88, 8, Graphics.TOP | Graphics.HCENTER);
        GameUtil.drawText(g, GameUtil.soundOn ? "声音：开" : "声音：关", 88, 94, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0x006666);
        g.drawString("切换", 12, 200, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 164, 200, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Select or the left soft key ends the MIDlet; the right soft key goes back to the menu.
     */
    public void drawExitConfirm(Graphics g) {
        if (isKeyPressed((byte) 14) || isKeyPressed((byte) 17)) {
            // destroyApp stops the frame loop of the canvas the MIDlet shows, and the return skips
            // drawing this screen.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        } else if (isKeyPressed((byte) 18)) {
            changeState((byte) 3);
        }
        drawFrame(g);
        g.setColor(0x000000);
        g.drawString("确定退出游戏？", 88, 94, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        g.drawString("是", 12, 200, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 164, 200, Graphics.BOTTOM | Graphics.RIGHT);
    }

    // 白底，上下两条色带
    private static void drawFrame(Graphics g) {
        // Bands 30 pixels high at the top and bottom leave y 30 to 178 for content.
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0x006666);
        g.fillRect(0, 0, 176, 30);
        g.fillRect(0, 178, 176, 30);
    }
}
