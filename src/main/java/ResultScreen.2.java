import javax.microedition.lcdui.Image;

/**
 * Loads a level's resources for each game state, moves the camera, triggers map objects as they
 * come into view, and applies per-sprite action and state tables.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public GameConfig origin;

    public AudioPlayer callback;

    public Sprite player;

    public static final int originY = GameCanvas.originY;
    public static final int canvasWidth = GameCanvas.canvasWidth;                //游戏区域宽度
    public static final int canvasHeight = GameCanvas.canvasHeight;              //游戏区域高度

    public boolean cameraFollow = false;

    public int count;

    public int bestLevel;

	public  UiAtlas 项图标;
	public  UiAtlas 主角图标;

	public   UiAtlas 轮眩卖场;

	public UiAtlas 角色;

	public UiAtlas 边框;

    public UiAtlas 头像;

    private Widget backGround;

    public Widget optionBox;

    public Widget promptBox;

    public Widget menuBox;

    private Widget backGround2;

    public  String[] itemNames2;//项目名称表

    private short step;

    public static boolean confirmed;

    public static int lastStage;

    public static boolean hasBoss;

    public int[][][] actionTable;

    public final int[][][] stateTable;

    private boolean isLoading;

    public static int lastMoveX;

    private int currentGunType;

    public int moveX;

    public static boolean altSequence;

    public int boundLeft;

    public int[][] bulletOffsets;

    private static int gameTick;

    private int margin;

    private int bottomY;//底部纵坐标


    /**
     * Returns true when the object lies in the view widened by 15 horizontally and 5 vertically,
     * whether or not it fired. Spawning and removal happen only when active is true.
     */
    private boolean handleObjectTrigger(int idx, boolean active) {
		//对象位于视野范围（含边距）内时才触发
        if (GameConfig.objects[idx].x >= GameConfig.viewLeft - 15
                && GameConfig.objects[idx].x <= GameConfig.viewLeft + GameConfig.viewWidth + 15
                && GameConfig.objects[idx].y >= GameConfig.viewTop - 5
                && GameConfig.objects[idx].y <= GameConfig.viewTop + GameConfig.viewHeight + 5) {
            if (active) {
                if (GameConfig.objects[idx].name.equals("wuzhuangzhanshi")) {
                    // For these actors, kind 8 maps to 0 and the value comes from argA. The props
                    // further down invert this (kind 8 gives 1) and pass argB.
                    spawnEffect(12, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);
                } else if (GameConfig.objects[idx].name.equals("jeep")) {
                    spawnEffect(13, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss1")) {
                    spawnEffect(15, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss2")) {
                    spawnEffect(16, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss3")) {
                    spawnEffect(17, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("boss4")) {
                    spawnEffect(18, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);

                } else if (GameConfig.objects[idx].name.equals("spider")) {
                    spawnEffect(14, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 0 : 1, (byte) 2, GameConfig.objects[idx].argA);
                } else if (GameConfig.objects[idx].name.equals("tong")) {
                    spawnEffect(19, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan1")) {
                    spawnEffect(20, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan2")) {
                    spawnEffect(21, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan3")) {
                    spawnEffect(22, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan4")) {
                    spawnEffect(23, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan5")) {
                    spawnEffect(24, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan6")) {
                    spawnEffect(25, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan7")) {
                    spawnEffect(26, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan8")) {
                    spawnEffect(27, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan9")) {
                    spawnEffect(28, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan10")) {
                    spawnEffect(29, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan11")) {
                    spawnEffect(30, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("jiguan12")) {
                    spawnEffect(31, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("house")) {
                    spawnEffect(32, GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].kind == 8 ? 1 : 0, (byte) 2, GameConfig.objects[idx].argB);

                } else if (GameConfig.objects[idx].name.equals("stop")) {
                    spawnObject(49, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
                } else if (GameConfig.objects[idx].name.equals("stopscreen")) {
                    spawnObject(50, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
                } else if (GameConfig.objects[idx].name.equals("stage")) {
                    spawnObject(51, GameConfig.objects[idx].x, GameConfig.objects[idx].y, (byte) 2, GameConfig.objects[idx].argB);
				}
                else if (GameConfig.objects[idx].name.equals("dailog")) {
                    spawnDialog(GameConfig.objects[idx].x, GameConfig.objects[idx].y, GameConfig.objects[idx].argA);
                }
                // Removal happens whenever active is true, even if the name matched none of the
                // branches above, so each map object fires at most once.
                GameConfig.objects = GameConfig.removeAt(GameConfig.objects, idx, -1);
            }
            return true;
        }
        return false;
    }


    private void processAllObjects() {
        // Walks from the end because handleObjectTrigger removes the entry it visits; going
        // downward keeps every lower, still unvisited index in place.
        for (int idx = GameConfig.objects.length - 1; idx >= 0; idx--) {
            handleObjectTrigger(idx, true);
        }
    }//遍历所有地图对象，触发视野内的对象并将其从数组中移除


    /**
     * Clears hotspots and unpauses, then builds what the current GameCanvas.gameState needs.
     */
    public final void updateState() {
        GameCanvas.clearHotspots();
        GameCanvas.paused = false;

        switch (GameCanvas.gameState) {
			case 0:
                 // Only state 0 drops GameCanvas.uiAtlas; state 3 rebuilds the game screen and
                 // keeps it.
                 if (GameCanvas.uiAtlas != null) {
                    GameCanvas.uiAtlas.release();
                    GameCanvas.uiAtlas = null;
                }
                releaseUiPanels();
                
                initGameScreen();

                break;

            case 1:

                break;
			case 2:
                // Width is canvasWidth minus both margins and 8; with canvasWidth 240 and margin
                // 10 it is 212.
                menuBox = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY - 10, -44032, -1, 0, 0);
            	break;

            case 3:

            	releaseUiPanels();
                initGameScreen();
                break;
			case 4:
            	break;
			case 5:
            	break;
            case 6:
            	releaseUiPanels();
                backGround = new Widget(2, canvasWidth, canvasHeight, 0xffffffff, 0xffff0000, 0, 0);
                backGround.setImage(PakLoader.readEntry(PakLoader.openEntry("/talk.pak",17)));
            	break;
			case 7:

            	GameConfig.paused = false;
                GameConfig.immediate = false;
                // Restarts step whenever state 7 is entered.
                step = 0;
                backGround2 = new Widget(1, canvasWidth-8, 42, -1, 0xffff0000, 0, 0);
                backGround2.delay=8;

            	break;
            case 9:
                optionBox = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY - 10, -44032, -1, 0, 0);
            	break;
            case 10:
                promptBox = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY - 10, -44032, -1, 0, 0);
            	break;
			case 11:
                promptBox = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY - 10, -44032, -1, 0, 0);
            	break;

            case 19:
            	break;
            default:
                break;
        }

    }//状态机，按当前游戏状态加载资源


    private final void loadSceneResources(int levelIndex) {
        try {

            // The current spriteSet's images are kept; every other slot is cleared before the
            // level's sets are loaded.
            for (int j = GameCanvas.spriteImages.length - 1; j >= 0; j--) {
                if (j == GameCanvas.spriteSet) {
                    continue;
                }

                GameCanvas.spriteImages[j] = null;
                new StringBuffer("\u6e05\u7a7a\u7cbe\u7075:  ").append(j).toString();
            }//保留主角精灵，其余清空

            for (int k = 0; k < SpriteConfig.levelSpriteIndices[levelIndex].length; k++) {
                // The kept set is skipped so it is not loaded twice.
                if (SpriteConfig.levelSpriteIndices[levelIndex][k] != GameCanvas.spriteSet) {
                    PakLoader.openPak(new StringBuffer("/sprite/").append(SpriteConfig.spriteNamesAlt[SpriteConfig.levelSpriteIndices[levelIndex][k]]).append(".pak").toString());
                    // Sized from the entries of the pak just opened; each pak is closed before the
                    // next one is opened.
                    GameCanvas.spriteImages[SpriteConfig.levelSpriteIndices[levelIndex][k]] = new Image[PakLoader.entries.length];
                    new StringBuffer("\u8bfb\u53d6\u9700\u8981\u7cbe\u7075 :   /").append(SpriteConfig.spriteNamesAlt[SpriteConfig.levelSpriteIndices[levelIndex][k]])
                            .append(".pak").toString();
                    
                    for (int n = 0; n < PakLoader.entries.length; n++) {
                        GameCanvas.spriteImages[SpriteConfig.levelSpriteIndices[levelIndex][k]][n] = PakLoader.loadImage(n);
                    }
                    new StringBuffer("\u8bfb\u53d6\u9700\u8981\u7cbe\u7075 :   ").append(k).toString();
                    
                    PakLoader.closePak();
                }
            }
            PakLoader.progress += 10;
            PakLoader.openPak(new StringBuffer("/scene/").append(Tickable.sceneNames[levelIndex]).toString());
            origin.mapRes = new Image[PakLoader.entries.length];
            for (int l = 0; l < origin.mapRes.length; l++) {
                origin.mapRes[l] = PakLoader.loadImage(l);
                new StringBuffer("worldMain.mapRes[").append(l).append("]").append(l).toString();
            }
            PakLoader.closePak();
        } catch (Exception exception) {
            Exception caught = exception;
            exception.printStackTrace();
        }
        System.gc();

    }//加载关卡所需精灵与地图图片


    private final void initGameScreen() {
        if (this.origin != null) {
            this.origin.reset();
        }
        PakLoader.progress += 2;

        this.isLoading = false;

        // Secondary slot 1 is the level index used to build GameConfig and to pick sprites and
        // scene; slot 0 goes to bestLevel.
        count = GameCanvas.getSecondaryInt(1);
        bestLevel = GameCanvas.getSecondaryInt(0);
        confirmed = true;
        lastStage = count;
        PakLoader.progress += 10;


        // Atlases load only when null, so releaseUiPanels must run first to force a reload. All
        // four come from one open rungameui.pak by fixed entry ranges 0-10, 11-21, 22-31 and
        // 32-37, and the pak is closed only after the last.
        if (项图标 == null) {
            PakLoader.openPak("/rungameui.pak");
            项图标 = new UiAtlas();
            for (int i = 0; i <= 10; i++) {
                项图标.addImage(PakLoader.loadImage(0 + i));
                new StringBuffer().append(i).toString();
            }

            主角图标 = new UiAtlas();
            for (int m = 11; m <= 21; m++) {
                主角图标.addImage(PakLoader.loadImage(0 + m));
                new StringBuffer().append(m).toString();
            }

            PakLoader.progress += 20;
            GameCanvas.beginLoading();

            轮眩卖场 = new UiAtlas();
            for (int i2 = 22; i2 <= 31; i2++) {
                轮眩卖场.addImage(PakLoader.loadImage(0 + i2));
                new StringBuffer().append(i2).toString();
            }
            角色 = new UiAtlas();
            for (int i3 = 32; i3 <= 37; i3++) {
                角色.addImage(PakLoader.loadImage(0 + i3));
                new StringBuffer().append(i3).toString();
            }
            PakLoader.closePak();
        }

        if (头像 == null) {
            PakLoader.openPak("/talk.pak");
            头像 = new UiAtlas();
            for (int i = 0; i <= 1; i++) {
            	头像.addImage(PakLoader.loadImage(0 + i));
                new StringBuffer().append(i).toString();
            }
            PakLoader.closePak();
        }

        PakLoader.progress += 20;

        loadSettings();

        if (边框 == null) {

            PakLoader.openPak("/kuangui.pak");

            边框 = new UiAtlas();
            for (int i = 0; i <= 11; i++) {

            	边框.addImage(PakLoader.loadImage(0 + i));
                new StringBuffer().append(i).toString();

            }
            PakLoader.closePak();
		}
        loadProgress();

        if (this.origin != null) {
            this.origin = null;
        }
        try {
            this.origin = new GameConfig(count);

        } catch (Exception exception1) {

        }
        loadSceneResources(count);
        PakLoader.progress += 10;
        this.callback = new AudioPlayer();
        this.origin.setSize(GameCanvas.canvasWidth, GameCanvas.canvasHeight);


        for (int k = GameConfig.objects.length - 1; k >= 0; k--) {
            if (GameConfig.objects[k].name.equals("player")) {
                spawnPlayer(0, GameConfig.objects[k].x, GameConfig.objects[k].y, (byte) 2);//按玩家初始位置创建玩家

                if (this.player != null) {

                    if (GameCanvas.getPrimaryByte(4) == 0) {
                        altSequence = true;
                        currentGunType = GameCanvas.getPrimaryInt(30);
                        this.player.auxValue += 3;
                        // Sequences come in blocks of 12 per gun type; gun type 2 with auxValue 3
                        // gives sequence 27.
                        this.player.setSequence((this.currentGunType * 12) + this.player.auxValue, 0);
                    } else {
                        altSequence = false;
                        this.currentGunType = GameCanvas.getPrimaryInt(30);
                        this.player.setSequence(this.currentGunType * 12, 0);
                    }
                }
            }
        }
        prepareLevel();
        PakLoader.progress += 5;

        gameTick = 0;

        if (this.cameraFollow) {
            applyCameraFollow();
        }
        // Needs player to be non-null here, which spawnPlayer above provides when the map has a
        // "player" object.
        this.origin.follow(this.player.posX, this.player.posY, 100,100);
        // Progress is forced to 100 here whatever the earlier increments added up to.
        PakLoader.progress = 100;
    }


    /**
     * Nulls each atlas so that initGameScreen reloads it next time.
     */
    private final void releaseUiPanels() {
        if (项图标 != null) {
            项图标.release();
            项图标 = null;
        }
        if (主角图标 != null) {
            主角图标.release();
            主角图标 = null;
        }
        if (轮眩卖场 != null) {
            轮眩卖场.release();
            轮眩卖场 = null;
        }
        if (角色 != null) {
            角色.release();
            角色 = null;
        }
        if (边框 != null) {
            边框.release();
            边框 = null;
        }

        if (头像 != null) {
        	头像.release();
        	头像 = null;
        }
        if(backGround2!=null){
        backGround2.dispose();}

        System.gc();
    }


    private final void updateCamera() {
        if (this.player != null) {
            if (this.hasBoss) {
                // While a boss is present, the vertical target stays at the view centre, so only x
                // follows the player.
                this.origin.follow(this.player.posX, GameConfig.viewTop + (GameConfig.viewHeight / 2), 25, 100);


                // Leaves hasBoss true only if some sprite in layer 5 has spriteSet 13. Each
                // non-matching sprite sets it false, but the first match sets it true and stops
                // the scan.
                int n = AudioPlayer.spriteLayers[5].length;
                while (--n >= 0) {
                    Sprite turn;
                    if ((turn = AudioPlayer.spriteLayers[5][n]).spriteSet == 13) {
                        this.hasBoss = true;
                        break;
                    }
                    this.hasBoss = false;
                }
                // An empty layer skips the loop entirely, so the flag is cleared here instead.
                if (AudioPlayer.spriteLayers[5].length <= 0) {
                    this.hasBoss = false;
                }
            } else if (this.player.posY - GameConfig.viewTop < (GameConfig.viewHeight * 7) / 8) {
                this.origin.follow(this.player.posX, this.player.posY - ((GameConfig.viewHeight * 3) / 8), 25, 25);
            } else {
                this.origin.follow(this.player.posX, GameConfig.viewTop + (GameConfig.viewHeight / 2), 25, 100);
            }
          // Object triggers run after the follow call on each update, and only while a player
          // exists.
          processAllObjects();
       }
    }//镜头跟随玩家


    /**
     * Starts action actionId on obj from frame 0 and applies that action's movement row; always
     * returns true.
     */
    private final boolean applyActionFlags(Sprite obj, int actionId, int dir, int horizon) {
        obj.frameIndex = 0;
        obj.setSequence(actionId, 0);

        int[] segments;
        int n = 1;
        // The action row holds flags at [0], then one value per set flag among 2/4 and 8, read in
        // order through n. With flags 2|8 and row {10, 3, 5}, velocityX is ±3 by facing and
        // velocityY is horizon*5.
        if (PakLoader.hasFlag((segments = this.actionTable[obj.spriteSet][actionId])[0], 1)) {
            this.steerPlayer(obj, dir);
        }
        if (PakLoader.hasFlag(segments[0], 2)) {
            obj.velocityX = (obj.flipState == 0 ? 1 : -1) * segments[n++];
        } else if (PakLoader.hasFlag(segments[0], 4)) {
            obj.velocityX = dir * segments[n++];
        }

        if (PakLoader.hasFlag(segments[0], 8)) {
            obj.velocityY = horizon * segments[n++];
        }
        // Flag 16 reads segments[n] without advancing n and overwrites any velocityY set by flag
        // 8.
        if (PakLoader.hasFlag(segments[0], 16)) {
            obj.velocityY = segments[n];
        }
        return true;
    }

    /**
     * Runs obj's state row: it may chain to a new action, then steps frames.
     */
    private final void applySpriteFlags(Sprite obj, int dir, int horizon) {
        int[] segments;
        int n;
        // The state row holds flags at [0] and the next action id at [1]. Flag 1 chains to that
        // action on the last frame. Flag 16 chains on frame 0 and is checked only when flag 1 is
        // absent.
        if (PakLoader.hasFlag((segments = this.stateTable[obj.spriteSet][obj.sequence])[0], 1)) {
            if (obj.frameIndex == obj.frames.length - 1) {
                this.applyActionFlags(obj, segments[1], dir, horizon);
            }
        } else if (PakLoader.hasFlag(segments[0], 16) && (n = obj.frameIndex) == 0) {
            this.applyActionFlags(obj, segments[1], dir, horizon);
        }

        // These frame steps use the row fetched before any chain above. After applyActionFlags
        // resets frameIndex to 0, they move the new sequence by the old row's flags.
        if (PakLoader.hasFlag(segments[0], 2)) {
            obj.advanceFrame();
        }
        if (PakLoader.hasFlag(segments[0], 4)) {
            obj.cycleFrame();
        }
    }


}
