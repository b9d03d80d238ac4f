/*
 * Runs a block puzzle on a 176 by 208 canvas: paint dispatches on the inherited state, and in the
 * game state updates logic before drawing. A key-14 press slides the hammer's row one cell left,
 * the removed block floats into a four-slot bottom row, and the column above the gap drops a cell;
 * a full bottom row clears for 10 points when all four match, otherwise the board rises a row.
 * isDown blocks input while the animation flags step frame by frame. blockN reaching 0 wins, a
 * block in row 0 or an expired timer loses, and each ends with a falling result image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Coordinates assume the 176 by 208 screen: board cell (row y, column x) is drawn at 54 + 20 * x,
 * 4 + 20 * y, so the 9 by 6 board spans x 54 to 174, and the four bottom-row slots sit at y 186.
 */
public final class BlockGameCanvas extends BaseCanvas {

    // 分数
    public int score;
    // 游戏当前大阶段(0:准备 1:进行 2:过关 3:顶行占满失败 4:超时失败)
    public byte gamePhase;
    // 棋盘数据：9x6，9表示空白
    public byte[][] board;
    // 运行时统计的方块数
    public int blockN;
    // 底部收集的方块
    public byte[] lastRow;
    // 空白行模板
    public final byte[] blankRow = {9, 9, 9, 9};

    // 背景图片
    public Image bg;
    // 遮罩图片
    public Image mask;
    // 闪光图片
    public Image blink;
    // 方块图片
    public Image[] blocks = new Image[8];
    /**
     * Drawn by drawResult with anchor 3 (HCENTER | VCENTER) at x 88 and resultY: winText for phase
     * 2, loseText for phases 3 and 4.
     */
    public Image winText;
    public Image loseText;

    // 效果精灵
    public SpriteAnimation fire;
    /**
     * Built in loadAssets steps 2 to 5; the frame indices below choose which frame drawFrame shows
     * for hammer, bomb and winfire.
     */
    public SpriteAnimation mon;
    public SpriteAnimation bomb;
    public SpriteAnimation hammer;
    public SpriteAnimation winfire;
    public SpriteAnimation winmon;
    public SpriteAnimation loseEye;

    // 锤子动画帧
    public byte hammerFrameIndex;
    // 炸弹动画帧
    public byte expFrameIndex;
    // 火焰动画帧
    public byte fireFrameIndex;
    // 锤子位置
    public int hammerX;
    /**
     * Pixel position of the hammer sprite, recomputed by updateHammerPosition after every hammer
     * move or board change.
     */
    public int hammerY;

    // 锤子是否在挥动
    public boolean isHammerAnim;
    /**
     * Set when a matching bottom row is cleared; updateBombFrame then plays five bomb frames over
     * the four slots and turns it off.
     */
    public boolean isAnimBomb;
    // 控制闪光图片绘画的标识
    public boolean needBling;
    // 是否正在处理一次操作
    public boolean isDown;
    // 胜利火焰显示
    public boolean showWinFire;
    // 胜利怪物显示
    public boolean showWinMon;
    // 怪物是否在移动
    public boolean monsterApproaching;
    // 结果图片是否在移入
    public boolean isResult;
    // 是否显示结果图片
    public boolean showResult;
    // 结果图片到位后等待
    public boolean isResultWaiting;

    // 结果到位后的等待计数
    public int resultWait;
    // 时间
    public int time;
    // 怪物的y偏移
    public int monsterY;
    // 怪物每次的位移
    public int monsterStep;
    // 结果图片y坐标
    public int resultY;
    // 结果图片每次的位移
    public int resultStep;
    // 准备时方块的y偏移
    public int readyY;
    // 是否准备开始
    public boolean isReady;

    // 所有行的偏移数据
    public byte[] rowOffset = new byte[9];
    // 所有方块的偏移数据
    public byte[][] blockOffset = new byte[9][6];
    // 锤子所在的行
    public byte currentRow;
    // 下落的列
    public byte fallColumn;
    // 下降速度
    public byte speed;
    // 行是否在左移
    public boolean isMoving;
    // 方块是否在下落
    public boolean isFalling;
    // 漂浮方块的图片索引
    public byte floatingBlock;
    // 漂浮方块的坐标
    public int offsetX;
    /**
     * offsetY runs from the knocked row down to 186, then offsetX runs right to the free bottom
     * slot.
     */
    public int offsetY;
    // 消除时，整个界面的偏移量
    public byte riseOffset;
    // 底部已放入的方块个数
    public byte count;
    // 漂浮方块动画
    public boolean isFloating;
    // 消除动画
    public boolean isRising;

    /**
     * Incremented on every cleared level and reset to 0 on levels where level % 3 == 2, the same
     * levels that set showMask.
     */
    public int stageCounter = 0;
    /**
     * While true, drawGame covers the screen with the mask picture and drawResult hides winText;
     * updateResult clears it when the result is dismissed.
     */
    public boolean showMask = false;

    public BlockGameCanvas(GameMIDlet midlet) {
        super(midlet);
    }// 构造

    /**
     * Called once per frame; each state reads its own keys and draws itself, and a key press only
     * lasts the frame it arrives in.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(font);
            // The clip is reset to the full screen every frame before any state draws.
            g.setClip(0, 0, 176, 208);
            switch (state) {
                case 1:
                    // A game begun from the menu starts at zero; the pass through state 1
                    // between levels keeps the score. runLoading sets started again.
                    if (!started) {
                        score = 0;
                    }
                    runLoading(g);
                    break;
                case 2:
                    drawSplash(g);
                    break;
                case 3:
                    drawMenu(g);
                    break;
                case 4:
                    runGame(g);
                    break;
                case 6:
                    drawHelp(g);
                    break;
                case 7:
                    drawSettings(g, settingsReturnState);
                    break;
                case 8:
                    drawRankings(g);
                    break;
                case 9:
                    drawNameEntry(g);
                    break;
                case 10:
                    drawAbout(g);
                    break;
                case 11:
                    drawPauseMenu(g);
                    break;
                case 12:
                    drawExitConfirm(g);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        } finally {
            // keyPressed is cleared even when a state throws, so a press is acted on in at most
            // one frame; an exception is swallowed and that frame is simply lost.
            keyPressed = 0;
        }
    }

    /**
     * Three-item pause menu: key codes 11 and 13 move menuIndex with wraparound between 0 and 2,
     * 14 or 17 activates the item, and the menu is redrawn after the key is handled.
     */
    private void drawPauseMenu(Graphics g) {
        if (isKeyPressed((byte) 14) || isKeyPressed(
                (byte) 17)) {
            activatePauseMenuItem();
        } else if (isKeyPressed((byte) 11)) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 2;
            }
        } else if (isKeyPressed(
                (byte) 13)) {
            menuIndex++;
            if (menuIndex == 3) {
                menuIndex = 0;
            }
            
        }

        // White background with two teal bars; the selected item is drawn white on teal, the
        // others black on white.
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        // 绘画菜单
        g.setColor(0x006666);
        g.fillRect(0, 0, 176, 30);
        g.fillRect(0, 178, 176, 30);
        GameUtil.drawText(g, "继续游戏", 88, 80, 17,  (menuIndex == 0 ? 0xffffff : 0x000000),  (menuIndex == 0 ? 0x006666 : 0xffffff));
        GameUtil.drawText(g, "设置", 88, 94, 17,  (menuIndex == 1 ? 0xffffff : 0x000000),  (menuIndex == 1 ? 0x006666 : 0xffffff));
        GameUtil.drawText(g, "返回菜单", 88, 108, 17,  (menuIndex == 2 ? 0xffffff : 0x000000),  (menuIndex == 2 ? 0x006666 : 0xffffff));
    }

    /**
     * Acts on menuIndex: 0 resumes the state stored in returnState, 1 opens state 7 (drawSettings
     * in paint), 2 goes to state 3.
     */
    private void activatePauseMenuItem() {
        switch (menuIndex) {
            case 0:
                changeState(returnState);
                break;
            case 1:
                changeState((byte) 7);
                // Set so paint passes 11, this pause menu's state, to drawSettings.
                settingsReturnState = 11;
                break;
            case 2:
                changeState((byte) 3);
                transitionFlag = 1;// 返回主菜单
                break;
        }
    }

    //<editor-fold defaultstate="collapsed" desc="游戏相关方法">
    /**
     * 游戏初始化.
     *
     */
    private void initLevel() {

        //大阶段：0-准备.
        gamePhase = 0;
        //随机抽取8个不重复的图片索引
        byte[] array = new byte[8];
        // Fills array with values from GameUtil.randomInt(0, 7), rejecting any value equal to an
        // earlier slot; the boards below use these values as indices into blocks, so the block
        // images are reshuffled on every initLevel.
        for (int i = 0; i < array.length; i++) {
            array[i] = (byte) GameUtil.randomInt(0, 7);
            //不要和之前的数组随机的值重复.
            for (int j = 0; j < i; j++) {
                if (array[i] == array[j]) {
                    // On a repeat, i-- with j = i ends the inner loop, and the outer i++ then
                    // draws the same slot again.
                    i--;
                    j = i;
                }
            }
        }


        //各关卡的棋盘数据.
        byte[][][] s = new byte[][][]{
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[2], array[3], array[1], 9, 9, 9},
                    {array[3], array[0], array[0], array[0], 9, 9},
                    {array[3], array[3], array[1], array[1], 9, 9},
                    {array[0], array[2], array[2], array[2], array[1], 9},},
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[3], 9, 9, 9, 9, 9},
                    {array[1], 9, 9, 9, 9, 9},
                    {array[0], array[0], 9, 9, 9, 9},
                    {array[1], array[2], array[3], array[2], 9, 9},
                    {array[0], array[0], array[1], array[3], 9, 9},
                    {array[2], array[1], array[3], array[2], 9, 9}
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[3], array[4], array[4], array[4], 9, 9},
                    {array[2], array[2], array[3], array[3], 9, 9},
                    {array[3], array[1], array[2], array[4], 9, 9},
                    {array[1], array[1], array[1], array[2], 9, 9},},
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[1], array[1], array[1], 9, 9, 9},
                    {array[6], array[2], array[6], array[4], array[2], 9},
                    {array[3], array[5], array[6], array[5], array[1], 9},
                    {array[3], array[3], array[6], array[5], array[3], 9},
                    {array[7], array[7], array[7], array[5], array[7], 9},
                    {array[2], array[2], array[4], array[4], array[4], 9},},
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[4], array[3], 9, 9, 9, 9},
                    {array[6], array[7], array[7], 9, 9, 9},
                    {array[5], array[6], array[6], array[7], 9, 9},
                    {array[3], array[5], array[5], array[4], array[5], 9},
                    {array[4], array[3], array[4], array[2], array[6], 9},
                    {array[2], array[3], array[2], array[2], array[7], 9},},
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[7], array[5], 9, 9, 9, 9},
                    {array[7], array[5], array[0], array[0], 9, 9},
                    {array[4], array[4], array[3], array[3], 9, 9},
                    {array[0], array[1], array[4], array[4], 9, 9},
                    {array[0], array[1], array[5], array[1], 9, 9},
                    {array[3], array[2], array[5], array[1], array[2], 9},
                    {array[3], array[2], array[7], array[7], array[2], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], 9, 9, 9, 9},
                    {array[1], array[2], array[3], array[4], 9, 9},
                    {array[4], array[0], array[1], array[0], 9, 9},
                    {array[3], array[4], array[3], array[5], 9, 9},
                    {array[5], array[3], array[1], array[2], array[0], 9},
                    {array[2], array[5], array[5], array[2], array[4], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], 9, 9, 9, 9, 9},
                    {array[1], array[0], array[2], array[1], 9, 9},
                    {array[3], array[1], array[4], array[3], 9, 9},
                    {array[5], array[0], array[5], array[3], 9, 9},
                    {array[4], array[1], array[6], array[2], array[6], 9},
                    {array[5], array[2], array[6], array[5], array[0], 9},
                    {array[3], array[4], array[2], array[6], array[4], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], array[2], array[3], 9, 9},
                    {array[4], array[3], array[5], array[1], 9, 9},
                    {array[2], array[5], array[0], array[3], array[6], 9},
                    {array[4], array[0], array[6], array[4], array[0], 9},
                    {array[1], array[5], array[6], array[2], array[4], 9},
                    {array[6], array[5], array[2], array[1], array[3], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], array[2], 9, 9, 9},
                    {array[3], array[4], array[5], 9, 9, 9},
                    {array[1], array[5], array[6], array[2], 9, 9},
                    {array[3], array[4], array[0], array[2], 9, 9},
                    {array[1], array[5], array[6], array[2], 9, 9},
                    {array[5], array[6], array[3], array[4], array[0], 9},
                    {array[1], array[0], array[4], array[3], array[6], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], 9, 9, 9, 9},
                    {array[2], array[3], array[4], 9, 9, 9},
                    {array[3], array[4], array[0], array[1], 9, 9},
                    {array[2], array[3], array[4], array[5], 9, 9},
                    {array[5], array[5], array[1], array[6], array[2], 9},
                    {array[2], array[6], array[3], array[4], array[0], 9},
                    {array[0], array[6], array[5], array[1], array[6], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[2], array[3], array[3], 9, 9},
                    {array[4], array[1], array[5], array[6], 9, 9},
                    {array[1], array[5], array[0], array[2], 9, 9},
                    {array[4], array[1], array[5], array[6], array[7], 9},
                    {array[3], array[6], array[2], array[7], array[4], 9},
                    {array[4], array[7], array[1], array[5], array[0], 9},
                    {array[0], array[3], array[6], array[2], array[7], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {array[0], 9, 9, 9, 9, 9},
                    {array[0], array[2], array[2], 9, 9, 9},
                    {array[3], array[1], array[4], array[5], 9, 9},
                    {array[1], array[6], array[2], array[4], 9, 9},
                    {array[0], array[4], array[7], array[5], array[3], 9},
                    {array[6], array[1], array[6], array[5], array[6], 9},
                    {array[5], array[7], array[1], array[2], array[7], 9},
                    {array[0], array[3], array[4], array[3], array[7], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], array[2], 9, 9, 9},
                    {array[3], array[4], array[5], 9, 9, 9},
                    {array[1], array[6], array[6], 9, 9, 9},
                    {array[0], array[5], array[3], array[3], 9, 9},
                    {array[4], array[7], array[2], array[4], 9, 9},
                    {array[2], array[0], array[6], array[5], array[7], 9},
                    {array[2], array[4], array[7], array[1], array[7], 9},
                    {array[6], array[5], array[1], array[0], array[3], 9},
                },
                {
                    {9, 9, 9, 9, 9, 9},
                    {array[0], array[1], array[2], 9, 9, 9},
                    {array[3], array[4], array[3], array[5], 9, 9},
                    {array[2], array[7], array[1], array[5], 9, 9},
                    {array[5], array[4], array[3], array[6], 9, 9},
                    {array[4], array[0], array[6], array[3], 9, 9},
                    {array[7], array[1], array[2], array[7], 9, 9},
                    {array[1], array[6], array[4], array[0], 9, 9},
                    {array[2], array[7], array[6], array[5], array[0], 9},
                },};

        //9 表示空白.
        board = new byte[9][6];
        // Copies s[level] cell by cell into a new 9 by 6 board; s holds fifteen boards, for level
        // 0 to 14, and every row in them leaves column 5 blank.
        for (byte y = 0; y < board.length; y++) {
            for (byte x = 0; x < board[y].length; x++) {
                board[y][x] = s[level][y][x];
            }
        }
        // The bottom row starts as four blanks copied from blankRow, so later clears of lastRow
        // never touch the template.
        this.lastRow = new byte[4];
        for (byte k = 0; k < 4; k++) {
            lastRow[k] = blankRow[k];
        }

        // Fresh offset arrays drop any slide, fall or rise offset left from the previous level.
        this.rowOffset = new byte[9];
        this.blockOffset = new byte[9][6];

        // count is how many bottom slots are filled; slots fill from index 3 leftward.
        count = 0;

        //怪物的位置由time产生.
        time = 2400;
        // The timer starts at 2400 frames; monsterY = 2400 / 24 = 100 and shrinks to 0 as time
        // runs out.
        monsterY = time / 24;

        // readyY 200 makes drawBoard draw the board 200 pixels above its place; countDown lowers
        // it 10 per frame.
        isReady = true;
        readyY = 200;

        // blockN must be zeroed before countBlocks adds to it; currentRow 8 puts the hammer on the
        // bottom board row.
        blockN = 0;
        currentRow = 8;

        // The result image starts above the screen at y -45 and falls to 104; resultWait is the
        // 60-frame wait before a key can dismiss it.
        resultY = -45;
        resultStep = 0;
        resultWait = 60;

        // countBlocks needs the new board and updateHammerPosition reads board[currentRow], so
        // both must follow the copy.
        countBlocks();
        //锤子的位置初始化
        updateHammerPosition();
        // All animation frames and flags are reset so nothing from the last level keeps running.
        hammerFrameIndex = 0;
        expFrameIndex = 0;
        fireFrameIndex = 0;
        isHammerAnim = false;
        isAnimBomb = false;
        needBling = false;
        isDown = false;
        showWinFire = false;
        showWinMon = false;
        monsterApproaching = false;
        isMoving = false;
        isFalling = false;
        isFloating = false;
        isRising = false;
        isResult = false;
        showResult = false;
        isResultWaiting = false;

    }

    /**
     * Loads one group of images per call, chosen by loadStep, so the loading bar can redraw
     * between groups; steps 7 to 11 load nothing and step 12 marks loading done.
     */
    private void loadAssets() {
        switch (loadStep) {
            case 0:
                this.bg = GameUtil.loadImage("/sence.png");
                this.blink = GameUtil.loadImage("/flash.png");
                break;
            case 1:
                for (byte n = 0; n < blocks.length; n++) {
                    blocks[n] = GameUtil.loadImage("/b" + n + ".png");
                }
                break;
            case 2:
                this.bomb = new SpriteAnimation("/bomb.png", 5, 0, 0);
                break;
            case 3:
                this.fire = new SpriteAnimation("/fire.png", 4, 0, 51);
                this.mon = new SpriteAnimation("/monster.png", 2, 15, 19);
                this.loseEye = new SpriteAnimation("/losemonstereye.png", 1, 7, 0);
                this.winmon = new SpriteAnimation("/winmonster.png", 2, 15, 19);
                break;
            case 4:
                this.hammer = new SpriteAnimation("/hammer.png", 4, 5, 2);
                break;
            case 5:
                this.winfire = new SpriteAnimation("/winfire.png", 4, 15, 49);
                break;
            case 6:
                this.winText = GameUtil.loadImage("/win.png");
                this.loseText = GameUtil.loadImage("/lose.png");
                break;
            case 7:
                break;
            case 12:
                loaded = true;
                break;
            default:
                break;
        }

    }

    /**
     * One call per frame in state 1. While loading, step loadStep runs and loadStep then goes up,
     * so steps 0 to 12 take thirteen frames; on the next frame, with loaded true, the level is
     * built and state 4 begins.
     */
    private void runLoading(Graphics g) {
        if (loaded) {
            // loadStep is reset so a later load would start again from step 0.
            loadStep = 0;
            started = true;
            initLevel();
            changeState((byte) 4);
        } else {
            loadAssets();
            loadStep++;
            drawLoadingBar(g, loadStep);

        }
    }

    /**
     * Bar width grows 10 pixels per step and stops at step 10: step 1 gives 56 pixels, step 10 or
     * more gives 146. The narrower 4-pixel-high and wider 2-pixel-high rectangles overlap to round
     * the bar's ends.
     */
    private static void drawLoadingBar(Graphics g, byte now) {

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);
        //处理进度条与读取文字的显示.
        g.setColor(0xffffff);
        g.fillRect(15, 185, (now > 10 ? 10 : now) * 10 + 46, 4);
        g.fillRect(14, 186, (now > 10 ? 10 : now) * 10 + 48, 2);
        GameUtil.drawText(g, "读取中", 22, 169, 20, 0x737373, 0xffffff);
    }

    /**
     * 处理游戏中的菜单按键
     * 
     * @return true 如果处理了按键，false 否则
     */
    private boolean handleNavigation() {
        // Nothing pressed this frame means there is nothing to handle.
        if (keyPressed == 0){
            return false;
        }
        boolean handled = false;
        // Both branches save the current state in returnState before leaving, so a later return
        // can come back to the game.
        if (isKeyPressed((byte) 17)) {
            // 返回主菜单
            returnState = state;
            changeState((byte) 3);
            transitionFlag = 1;// 主菜单
            handled = true;
        } else if (isKeyPressed((byte) 18)) {
            // 打开暂停菜单
            
            menuIndex = 0;
            returnState =  state;
            changeState((byte) 11);
            handled = true;
        }
        return handled;
    }

    private void runGame(Graphics g) {
        updateGame();
        drawGame(g);
    }

    private void updateGame() {
        // When a key has switched state, the rest of this frame's game logic is skipped.
        if (handleNavigation()) {
            return;
        }// 处理游戏中的菜单按键
        // 开启声音时更新声音.
        if (GameUtil.soundOn) {
            updateAudio();
        }
        // 游戏内逻辑处理.
        switch (gamePhase) {
            // Phase 0 runs the drop-in, 1 the play, 2 the win sequence, 3 and 4 the two loss
            // result screens.
            case 0:
                countDown();
                break;//准备中.
            case 1:
                tickTimer();
                //一次操作进行中时不响应按键.
                if (isDown) {
                    // When the row slide finishes, moveRow starts both the column fall and
                    // the floating block, so animFall and animFloating also step in that same
                    // frame.
                    if (isMoving) {
                        moveRow(currentRow);
                    }
                    if (isFalling) {
                        animFall(fallColumn);
                    }
                    if (isRising) {
                        animRise();
                    }
                    if (isFloating) {
                        animFloating();
                    }
                } else {

                    // Keys are read only when no move is in progress: code 14 starts a knock on
                    // currentRow, 11 and 13 move the hammer.
                    if (isKeyPressed((byte) 14)) {
                        startDrop(currentRow);
                        // The swing plays even when startDrop finds the row empty and starts
                        // nothing.
                        isHammerAnim = true;
                    } else if (isKeyPressed((byte) 11)) {
                        moveHammerUp();
                    } else if (isKeyPressed((byte) 13)) {
                        moveHammerDown();
                    }
                }
                break;
            case 2:
                updateMonsterPhase();
                // 胜利.
                break;
            case 3:
                updateTopRowLose();
                break;
            case 4:
                updateLose();
                // 失败.
                break;
            default:
                break;
        }


        // Hammer and bomb frames advance after the phase logic in every phase, one frame per
        // update.
        if (isHammerAnim) {
            updateHammerFrame();
        }

        if (isAnimBomb) {
            updateBombFrame();
        }

    }

    /**
     * Draw order sets layering: board, floating block, bottom row, result image, explosions,
     * hammer, fire, monster, and last the mask while showMask.
     */
    private void drawGame(Graphics g) {
        drawBackground(g);
        drawBoard(g);
        if (isFloating) {
            drawFloating(g);
        }
        drawLastRow(g);
        if (showResult) {
            drawResult(g);
        }

        if (isAnimBomb) {
            drawBombExp(g);
        }

        drawHammer(g);
        if (showWinFire) {
            drawFire(g);
        }
        drawMonsters(g);
        // The mask is drawn with anchor 0, which MIDP treats as top-left, after the clip is
        // widened to the full screen.
        if (showMask) {
            g.setClip(0, 0, 176, 208);
            g.drawImage(mask, 0, 0, 0);
        }
    }

    /**
     * readyY falls 200, 190, ... 0 over 20 frames; the equality test works because 200 is a
     * multiple of 10.
     */
    private void countDown() {
        if (isReady) {
            readyY -= 10;
            if (readyY == 0) {
                isReady = false;
                gamePhase = 1;
            }
        }
    }

    private void moveHammerUp() {
        // The hammer can go up to row 1 but not row 0, so currentRow stays between 1 and 8.
        if (currentRow > 1) {
            currentRow--;
        }
        updateHammerPosition();
        System.out.println(currentRow);


    }

    private void moveHammerDown() {
        // Stops at the last row, index 8.
        if (currentRow < board.length - 1) {
            currentRow++;
        }
        updateHammerPosition();
        System.out.println(currentRow);


    }

    /**
     * Four swing frames, 0 to 3; after the fourth the index returns to 0 and the swing ends.
     */
    private void updateHammerFrame() {
        hammerFrameIndex++;
        if (hammerFrameIndex > 3) {
            hammerFrameIndex = 0;
            isHammerAnim = false;
        }

    }

    /**
     * The hammer sits in the first blank cell of its row, just right of the row's blocks; a row
     * with 3 blocks gives hammerX = 54 + 3 * 20 = 114. With no blank cell hammerX keeps its old
     * value.
     */
    private void updateHammerPosition() {
        for (byte y = 0; y < board[currentRow].length; y++) {
            if (board[currentRow][y] == 9) {
                hammerX = 54 + y * 20;
                break;
            }
        }
        // hammerY follows the row directly: row 8 gives 4 + 8 * 20 = 164.
        hammerY = 4 + currentRow * 20;
    }



    //</editor-fold>
    //============================================================================================
    //================================游戏逻辑的实现==============================================>>
    //============================================================================================
    /*
     * 按下确定键后，若该行有方块，开始移动该行.
     */
    private void startDrop(byte x) {

        // A row whose first cell is blank starts nothing, leaving isDown false so keys stay live.
        if (board[x][0] != 9) {
            isDown = true;
            isMoving = true;
        }

    }

    /*
     * 固定行移动
     * */
    private void moveRow(byte x) {
        // Slides the row left 4 pixels per frame; after 5 frames (20 pixels, one cell) the
        // leftmost block leaves the row. startFloating must read board[x][0] before removeLeftBlock
        // overwrites it.
        rowOffset[x] += 4;
        // Five frames of 4 pixels reach 20, one cell width; the >= test also covers any overshoot.
        if (rowOffset[x] >= 20) {
            isMoving = false;
            rowOffset[x] = 0;
            startFloating(board[x][0]);
            removeLeftBlock(x);
            findFallColumn(x);
        }
    }

    /*
     * 去掉该行最左边的方块，其余方块左移
     * */
    private void removeLeftBlock(byte x) {

        // Shifts the row in place: {3, 5, 9, 9, 9, 9} becomes {5, 9, 9, 9, 9, 9}, and the last
        // cell is always set blank.
        byte[] column = board[x];
        for (byte n = 0; n < column.length; n++) {
            if (n + 1 < column.length) {
                //取代他
                column[n] = board[x][n + 1];
            } else {
                column[n] = 9;
            }
        }
        board[x] = column;
    }

    /*
     * 找出该行第一个空位，上面的方块从这一列落下.
     *
     * */
    private void findFallColumn(byte x) {
        // With row 0 there is nothing above to fall. Otherwise fallColumn becomes the first blank
        // column of this row, where the blocks above drop one cell.
        if (currentRow == 0) {
            return;
        }
        // removeLeftBlock always blanks the last cell, so this loop always finds a blank column in
        // the knocked row.
        for (byte k = 0; k < board[x].length; k++) {
            if (board[x][k] == 9) {
                fallColumn = k;
                break;
            }
        }

        if (currentRow - 1 != 9) {
            // speed 1 is the start value that animFall raises before using it.
            speed = 1;
            isFalling = true;
        } else {
            isDown = false;
        }
        System.out.println("fallColumn=" + fallColumn);

    }

    private void animFall(byte x) {

        // Accelerating fall: speed goes 2, 3, 4, 5, 6, moving rows 0 to currentRow - 1 of this
        // column down 2 + 3 + 4 + 5 + 6 = 20 pixels, one cell; at speed 7 the board data drops and
        // the offsets return to 0, so the drawing meets the new data exactly.
        speed++;
        if (speed > 6) {
            dropColumn(x);
            isFalling = false;
            //恢复该列的偏移数据
            for (byte k = 0; k < currentRow; k++) {
                blockOffset[k][x] = 0;
            }
        } else {
            for (byte k = 0; k < currentRow; k++) {
                blockOffset[k][x] += speed;
            }
        }


    }

    private void dropColumn(byte x) {
        // Walks from currentRow upward, copying each cell from the one above, so the blank at
        // (currentRow, x) is filled and row 0 of that column becomes blank.
        for (byte k = currentRow; k >= 0; k--) {
            if (k > 0) {
                board[k][x] = board[k - 1][x];
            } else {
                board[k][x] = 9;
            }
        }

    }

    /*
     * 被敲出的方块开始漂浮到底部.
     * */
    private void startFloating(byte floatingBlock) {
        this.floatingBlock = floatingBlock;
        isFloating = true;
        // Starts just left of the board at x 32, level with the hammer's row.
        offsetX = 32;
        offsetY = 4 + currentRow * 20;
    }

    /*
     * 漂浮的动画
     * 到达底部后放入底行.
     *
     * */
    private void animFloating() {

        // Each frame moves the block 20 pixels down until it passes 186, clamps it to the bottom
        // row, then moves it 20 pixels right per frame. With count 0 the target is 54 + 3 * 20 =
        // 114: from 32 it goes 52, 72, 92, 112 and clamps to 114.
        offsetY += 20;
        if (offsetY > 186) {
            offsetY = 186;
            offsetX += 20;
            if (offsetX > 54 + (3 - count) * 20) {
                offsetX = 54 + (3 - count) * 20;
                //放入底部的数据.
                if (!isFalling) {
                    // While the column drop is still animating, the block waits at its slot and
                    // the placement is retried on the next frame.
                    putDownBottomRow(floatingBlock);
                }
            }
        }
    }

    private void putDownBottomRow(byte x) {
        // Slots fill right to left: the first block goes to index 3, the fourth to index 0.
        lastRow[3 - count] = x;
        count++;
        // After the fourth block count wraps to 0. A matching row is cleared, scored and exploded
        // with isDown released at once; otherwise isDown stays set until animRise ends.
        if (count > 3) {
            count = 0;
            if (!isLastRowSame()) {
                //底行不一致，整个棋盘上移.
                isRising = true;
            } else {
                //全部都是同一种方块，消除.
                clearLastRow();
                // blockN drops by the four cleared blocks; blocks in the bottom row stay counted
                // until cleared.
                blockN -= 4;
                isAnimBomb = true;
                score += 10;
                isDown = false;

                // Keys are freed at once after a clear or a partly filled row; the rise path keeps
                // isDown set until the rise ends.
                updateHammerPosition();
            }
        } else {
            isDown = false;
            updateHammerPosition();
        }
        // checkResult runs on the board as it stands now, before any rise.
        checkResult();
        //复位.
        isFloating = false;
    }

    /**
     * Returns true only when each slot equals its left neighbour, so all four hold the same value;
     * it is only called once all four slots are filled.
     */
    private boolean isLastRowSame() {
        boolean same = false;
        for (byte k = 1; k < lastRow.length; k++) {
            if (lastRow[k] != lastRow[k - 1]) {
                same = false;
                break;
            }
            same = true;
        }
        return same;
    }

    private void clearLastRow() {

        // Resets every slot to the blank value 9.
        for (byte k = 0; k < lastRow.length; k++) {
            lastRow[k] = 9;
        }
    }

    /**
     * Any block in row 0 ends the level through startTopRowLose (phase 3); a block in row 1 turns
     * on the flash. An empty board starts the monster phase, and after every third level
     * (level % 3 == 2) a picture is loaded: level 2 gives "/plmm0.png", 5 gives 1, up to 14
     * giving 4.
     */
    private void checkResult() {

        // Row 0 holding any block ends the level; the row-1 flash check runs only when row 0 is
        // empty, so needBling keeps its last value in the losing case.
        if (checkRowStatus((byte) 0)) {
            startTopRowLose();
        } else {
            //闪光动画的控制
            if (checkRowStatus((byte) 1)) {
                System.out.println("Win");
                needBling = true;
            } else {
                needBling = false;
            }
        }
        //方块全部消除，过关.
        if (blockN==0) {
            startMonsterPhase();

            stageCounter++;
            if (level%3==2) {
                stageCounter = 0;
                showMask = true;
                mask = GameUtil.loadImage("/plmm"+(level-1)/3 + ".png");

            }
        }
        System.out.println("blockN = " + blockN);
    }

    /**
     * Returns true as soon as any cell in row x is not 9, false for an all-blank row.
     */
    private boolean checkRowStatus(byte x) {

        boolean n = false;
        for (byte y = 0; y < board[x].length; y++) {
            if (board[x][y] != 9) {
                n = true;
                break;
            } else {
                n = false;
            }
        }
        return n;
    }

    private void countBlocks() {
        // Adds one to blockN for each non-blank cell; it does not reset blockN itself.
        for (byte y = 0; y < board.length; y++) {
            for (byte x = 0; x < board[y].length; x++) {
                if (board[y][x] != 9) {
                    blockN++;
                }
            }
        }
    }

    /*
     * 整个棋盘上移的动画
     * */
    private void animRise() {
        // riseOffset steps 4, 8, 12, 16, 20; blockOffset in columns 0 to 3 drops 4 on each of the
        // first four frames, reaching -16, and at 20 finishRise writes the shifted data and zeroes
        // the offsets.
        riseOffset += 4;
        if (riseOffset >= 20) {
            //动画完成.
            isRising = false;
            riseOffset = 0;
            isDown = false;

            finishRise();
        } else {
            for (byte y = 0; y < board.length; y++) {
                for (byte x = 0; x < 4; x++) {
                    blockOffset[y][x] -= 4;

                }
            }
        }
    }

    private void finishRise() {
        // shiftRowsUp has to copy lastRow into the board before clearLastRow blanks it.
        shiftRowsUp();
        clearLastRow();
        riseOffset = 0;
        // Zeroes the offsets of columns 0 to 3, the only ones animRise moved.
        for (byte y = 0; y < board.length; y++) {
            for (byte x = 0; x < 4; x++) {
                blockOffset[y][x] = 0;
            }
        }
        isDown = false;
        // The rise can push a block into row 0, so checkResult runs here to catch that loss.
        checkResult();
        updateHammerPosition();
    }

    private void shiftRowsUp() {
        //全体的行上移，底行放入最后一行
        for (byte y = 0; y < board.length; y++) {
            // Only columns 0 to 3 move; each row takes the row below it and row 8 takes the four
            // bottom-row blocks, so row 0's old contents are dropped.
            for (byte x = 0; x < 4; x++) {
                if (y + 1 < board.length) {
                    board[y][x] = board[y + 1][x];
                } else {
                    board[y][x] = lastRow[x];
                }
            }
        }
    }

    //============================================================================================
    //================================时间的逻辑======================================================>>
    //============================================================================================
    private void tickTimer() {

        // One tick per play frame, so a level gives 2400 frames of play. At 0 the loss starts;
        // monsterY follows time / 24, so time 1200 gives 50.
        time--;
        if (time <= 0) {
            startLose();
        }
        monsterY = time / 24;
    }

    private void updateBombFrame() {
        // Five explosion frames, 0 to 4, then the bomb stops.
        expFrameIndex++;
        if (expFrameIndex > 4) {

            expFrameIndex = 0;
            isAnimBomb = false;

        }
    }

    //============================================================================================
    //================================怪物的变化======================================================>>
    //============================================================================================
    private void startMonsterPhase() {

        // Phase 2 ends play input; monsterStep restarts at 0 for updateMonsterPhase's
        // acceleration.
        gamePhase = 2;
        monsterStep = 0;
        monsterApproaching = true;
    }
    private void updateMonsterPhase() {
        if (monsterApproaching) {
            // monsterY grows by 2, 4, 6, ... per frame from wherever the timer left it; once the
            // next step would reach 140 it is clamped to 140 and the win fire starts. From 100 it
            // goes 102, 106, 112, 120, then 140.
            monsterStep += 2;
            monsterY += monsterStep;

            if (monsterY + monsterStep + 2 >= 140) {
                monsterY = 140;
                monsterApproaching = false;
                showWinFire = true;
            }
        } else {

            // Stops at 5, once the fire has ended.
            if (fireFrameIndex <= 4) {
                fireFrameIndex++;
            }
            if (fireFrameIndex > 4) {
                showWinFire = false;
                isResult = true;
                showResult = true;
            }
            // The winning monster replaces the normal one from fire frame 3.
            if (fireFrameIndex == 3) {
                showWinMon = true;
            }
        }

        // The result image only starts falling once isResult has been set after the fire.
        updateResult();
    }

    //============================================================================================
    //================================游戏胜负======================================================>>
    //============================================================================================
    /**
     * 顶行被占满，游戏失败.
     *
     */
    private void startTopRowLose() {
        // Phases 3 and 4 only set the result image moving; the board and timer stop because
        // updateGame no longer runs phase 1.
        gamePhase = 3;
        isResult = true;
        showResult = true;

    }
    private void updateTopRowLose() {
        updateResult();
    }

    /**
     * 时间用完，游戏失败.
     *
     */
    private void startLose() {
        // Same as startTopRowLose but phase 4, which also makes drawMonsters add the lose eye.
        gamePhase = 4;
        isResult = true;
        showResult = true;
    }
    private void updateLose() {
        updateResult();
    }

    /**
     * Falls with growing steps 2, 4, 6, ...: from -45 it goes -43, -39, -33, -25, -15, -3, 11, 27,
     * 45, 65, 87 and is clamped to 104 in that eleventh frame. resultWait counts 60 down from the
     * same frame, so a key is accepted from the 61st waiting frame.
     */
    private void updateResult() {
        //结果图片移入.
        if (isResult) {
            resultStep += 2;
            resultY += resultStep;
            if (resultY + resultStep + 2 >= 104) {
                resultY = 104;
                isResult = false;
                isResultWaiting = true;
            }
        }

        if (isResultWaiting) {
            resultWait--;
            //等待结束并按键后继续.
            if (resultWait < 0 && confirmed != 0) {
                isResultWaiting = false;
                showMask = false;
                switch (gamePhase) {
                    case 2:
                        //最后一关通关后返回主菜单.
                        if (level == 14) {
                            // After level 14, the last board, level goes back to 0 with started
                            // false and the game returns to state 3.
                            transitionFlag = 0;
                            started = false;
                            level = 0;
                            changeState((byte) 3);
                            return;
                        }
                        // Otherwise level advances and state 1 runs runLoading, which, with loaded
                        // true, calls initLevel for the new level; started stays true, so score
                        // carries over.
                        initLevel();
                        level++;
                        changeState((byte) 1);
                        break;
                    default:
                        // Both loss phases return to state 3 with gameOver set.
                        started = true;
                        gameOver = true;
                        transitionFlag = 1;
                        changeState((byte) 3);
                        break;
                }
            }
        }
    }

    //============================================================================================
    //================================绘画方法======================================================>>
    //============================================================================================
    private void drawBackground(Graphics g) {

        // Anchor 20 is TOP | LEFT in MIDP.
        g.drawImage(bg, 0, 0, 20);


        // The flash image shows every frame in phase 3, and otherwise only on frames where
        // GameUtil.frameCounter is a multiple of 20.
        if (needBling) {
            switch (gamePhase) {
                case 3:

                    g.drawImage(blink, 0, 0, 20);
                    break;
                default:
                    if (GameUtil.frameCounter % 20 == 0) {
                        g.drawImage(blink, 0, 0, 20);
                    }
            }
        }

        g.setColor(0x000000);

        // Shows level + 1, so level 0 reads as stage 1, centred at x 88 on baseline 15.
        g.drawString("第"+(level+1)+"关", 88, 15, Graphics.HCENTER|Graphics.BASELINE);
    }

    /**
     * Phase 0 slides the whole board down from 200 pixels above. Later phases apply the per-row
     * slide (rowOffset) and the per-cell fall or rise (blockOffset).
     */
    private void drawBoard(Graphics g) {
        switch (gamePhase) {
            case 0:
                for (byte y = 0; y < board.length; y++) {
                    for (byte x = 0; x < board[y].length; x++) {
                        if (board[y][x] == 9) {
                            continue;
                        } else {
                            // Cell (y, x) is drawn at 54 + 20 * x, 4 - readyY + 20 * y; with
                            // readyY 200 the bottom row sits at y -36, off screen.
                            g.drawImage(blocks[board[y][x]], 54 + 20 * x, 4 - readyY + 20 * y, 20);
                        }
                    }
                }
                break;
            default:
                for (byte y = 0; y < board.length; y++) {
                    for (byte x = 0; x < board[y].length; x++) {
                        if (board[y][x] == 9) {
                            continue;
                        } else {
                            // rowOffset slides a whole row left and blockOffset moves single cells
                            // vertically; both are 0 when idle.
                            g.drawImage(blocks[board[y][x]], 54 - rowOffset[y] + 20 * x, 4 + blockOffset[y][x] + 20 * y, 20);
                        }
                    }
                }
                break;
        }

    }

    private void drawHammer(Graphics g) {

        // hammerFrameIndex 0 to 3 selects the swing frame.
        hammer.drawFrame(hammerFrameIndex, g, hammerX, hammerY);

    }

    /*
     * 漂浮的方块绘画
     * */
    private void drawFloating(Graphics g) {

        g.drawImage(blocks[floatingBlock], offsetX, offsetY, 20);

    }

    private void drawLastRow(Graphics g) {

        // 底行空的位置不绘画
        for (byte i = 0; i < lastRow.length; i++) {
            // Blank slots are skipped, so a partly filled row shows gaps on the left.
            if (lastRow[i] == 9) {
                continue;
            } else {
                // The bottom row rises with the board during animRise through riseOffset.
                g.drawImage(blocks[lastRow[i]], 54 + 20 * i, 186 - riseOffset, 20);
            }


        }
    }

    private void drawBombExp(Graphics g) {
        for (byte i = 0; i < lastRow.length; i++) {
            // One explosion at each of the four bottom slots, following riseOffset like
            // drawLastRow.
            bomb.drawFrame(expFrameIndex, g, 54 + 20 * i, 186 - riseOffset);
        }
    }

    private void drawMonsters(Graphics g) {

        // From fire frame 3 of the win sequence only the winning monster is drawn; otherwise the
        // normal monster is drawn, plus the lose eye 11 pixels higher in phase 4.
        if (showWinMon) {
            winmon.draw(g, 15, 24 + monsterY, 4);

        } else {
            switch (gamePhase) {
                case 4:
                    loseEye.drawFrame(0, g, 15, 13 + monsterY);

                    break;
                default:
                    break;
                }

            mon.draw(g, 15, 24 + monsterY, 4);
        }

        if (showWinFire) {
            drawFire(g);
        }
        // The fire sprite at the screen bottom is drawn every frame in every phase.
        fire.draw(g, 0, 208, 4);

    }


    private void drawFire(Graphics g) {
        // fireFrameIndex 0 to 4 selects the win fire frame; it stops at 5, when showWinFire is
        // already false.
        winfire.drawFrame(fireFrameIndex, g, 15, 200);
    }




    /**
     * 绘制胜负结果图片.
     *
     */
    private void drawResult(Graphics graphics) {

        // Phase 2 shows winText unless the mask picture is up; phases 3 and 4 share loseText.
        switch (gamePhase) {
            case 2:

                if (!showMask) {
                    graphics.drawImage(winText, 88, resultY, 3);

                }

                break;
            default:
                graphics.drawImage(loseText, 88, resultY, 3);
                break;

        }

    }

    private void drawNameEntry(Graphics g) {
        // handleNameInput runs first; once it finishes the entry the state has already changed, so
        // nothing is drawn here that frame.
        if (handleNameInput()) {
            return;
        }

        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 208);

        g.setColor(255, 157, 17);// 启用状态颜色

        // The three name characters are drawn 15 pixels apart from x 100.
        for (int i = 0; i < 3; i++) {

            g.drawChar(playerName[i], 100 + i * 15, 15, 20);
        }

        // 字母表
        for (int i = 0; i < 28; i++) {
            // 28 cells in 7 columns and 4 rows: cell i is at column i % 7, row i / 7, so cell 27
            // sits at column 6, row 3. Cells 0 to 25 are the letters A to Z, 26 an underscore and
            // 27 the back item.
            if (i == cursorIndex) {
                // 高亮当前选中项
                g.setColor(0xffffff);
            }

            switch (i) {
                case 26:
                    g.drawChar('_', 15 + (i % 7) * 22, 50 + (i / 7) * 30, 20);
                    break;
                case 27:
                    g.drawString("后退", 9 + (i % 7) * 22, 50 + (i / 7) * 30, 20);
                    break;
                default:
                    g.drawChar((char) ('A' + i), 15 + (i % 7) * 22, 50 + (i / 7) * 30, 20);
            }

            if (i == cursorIndex) {
                // 恢复原始颜色
                g.setColor(255, 157, 17);
            }
        }

        g.setColor(0xffff00);// yellow
        // Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, putting the labels in the two
        // bottom corners.
        g.drawString("选择", 12, 200, 36);
        g.drawString("确定", 176 - 12, 200, 40);
    }

    // 名字输入的按键处理
    private boolean handleNameInput() {
        // Typed-key handling: codes 17, 19 or 5 enter the highlighted cell, 18 finishes, 10 and 12
        // step one cell, 11 and 13 one row, each wrapping within 28 cells.
        boolean finished = false;
        if (isKeyTyped((byte) 17) ||
                isKeyTyped((byte) 19) ||
                isKeyTyped((byte) 5)) {
            switch (cursorIndex) {
                case 26:// 输入空格
                    // nameLength stops at 2, so after three characters each further entry
                    // overwrites the third.
                    playerName[nameLength] = '_';
                    if (nameLength < 2) {
                        nameLength++;
                    }
                    break;
                case 27:// 后退一个字符

                    // Back only moves nameLength down; the removed character stays in playerName
                    // and on screen until overwritten.
                    if (nameLength > 0) {
                        nameLength--;
                    }
                    break;
                default:// 输入字母
                    playerName[nameLength] = (char) ('A' + cursorIndex);
                    if (nameLength < 2) {
                        nameLength++;
                    }
                    break;
            }

        } else if (isKeyTyped((byte) 18)) {
            // 输入完成
            changeState((byte) 8);
            // A result not below the last ranking slot replaces it before saveRanking. playerName is
            // then set to null, so it must be reallocated before the next name entry.
            if (score >= scores[scores.length - 1]) {
                names[names.length - 1] = String.valueOf(playerName);
                scores[scores.length - 1] = score;
            }
            saveRanking();
            playerName = null;
            finished = true;


        } else if (isKeyTyped((byte) 10)) {
            cursorIndex--;
            if (cursorIndex < 0) {
                cursorIndex = 27;
            }
        } else if (isKeyTyped((byte) 12)) {
            cursorIndex++;
            if (cursorIndex >= 28) {
                cursorIndex = 0;
            }
        } else if (isKeyTyped((byte) 11)) {// 上移一行
            // Row moves wrap: cell 3 up gives -4, then 24 in the last row; cell 24 down gives 31,
            // then 3.
            cursorIndex -= 7;
            if (cursorIndex < 0) {
                cursorIndex += 28;
            }
        } else if (isKeyTyped((byte) 13)) {// 下移一行
            cursorIndex += 7;
            if (cursorIndex >= 28) {
                cursorIndex -= 28;
            }
        }
        // refreshInput runs after every call, whichever branch was taken.
        refreshInput();
        return finished;
    }

    private void drawRankings(Graphics g) {
        // Codes 18, 17 or 14 all return to state 3; the table is drawn only on frames without
        // them.
        if (isKeyTyped((byte) 18)) {
            changeState((byte) 3);


        } else if (isKeyTyped((byte) 17) || isKeyTyped((byte) 14)) {
            changeState((byte) 3);


        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 208);
            g.setColor(0xffffff);

            // 绘制标题
            g.drawString("排行榜", getWidth() >> 1, 4, Graphics.TOP | Graphics.HCENTER);
            g.drawString("名次", 10, 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("姓名", 50, 30, Graphics.TOP | Graphics.LEFT);
            g.drawString("分数", 166, 30, Graphics.TOP | Graphics.RIGHT);

            // 绘制排行榜数据
            for (int i = 0; i < 5; i++) {
                // Five rows 15 pixels apart from y 55: rank, name and score, with scores
                // right-aligned at x 166.
                g.drawString((i + 1) + "", 10, 55 + i * 15, Graphics.TOP | Graphics.LEFT);
                g.drawString(names[i], 50, 55 + i * 15, Graphics.TOP | Graphics.LEFT);
                g.drawString(scores[i] + "", 166, 55 + i * 15, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
}
