// ResultScreen - 关卡中的游戏逻辑、复活、商店与短信购买流程
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public GameConfig origin;
    public AudioPlayer callback;
    /** 玩家精灵 */
    public Sprite player;
    public static final int cellWidth = GameCanvas.originY;
    public static final int screenWidth = GameCanvas.canvasWidth;
    public static final int screenHeight = GameCanvas.canvasHeight;
    public boolean cameraFollow = false;
    /** 当前关卡编号 */
    public int count;
    /** 最远到达的关卡 */
    public int bestLevel;
    public UiAtlas bulletSprite;
    public UiAtlas enemySprite;
    public UiAtlas shopPanel;
    public UiAtlas anchor;
    public UiAtlas bossSprite;
    private Widget cachedSprite;
    public Widget coinSprite;
    public Widget healthBar;
    public Widget messageBox;
    public String[] itemNames2;
    public static boolean confirmed;
    public static int lastStage;
    public int[][][] actionTable;
    private boolean isLoading;
    private int mapWidth;
    /** 金钱数量 */
    public static int frameCounter = 0;
    public static boolean paused;
    private boolean bossAlive;
    private static boolean cheatEnabled;
    private int currentGunType;
    public int boundTop;
    public int boundRight;
    public int boundBottom;
    public int bonusCount;
    public static boolean altMode;
    /** 已复活次数 */
    private static int gameTick;
    private static boolean canReviveWithItem;
    private int[][] stagePrices;
    private String[][] weaponDescriptions;
    /** 对话框中的选项光标（0或1） */
    private static int choice;
    private String[] menuTexts;
    private static int dialogState;
    /** 各武器是否已购买 */
    private static int[] itemPurchased;
    private static int coinBalance;
    private static int bulletCount;
    private int margin;
    private int bottomY;
    private static int menuRow;
    public int endX;
    public int endY;
    private boolean shopOpen;
    private boolean inventoryOpen;
    private boolean showBadgeBlink;
    private boolean showAmmoBlink;
    public static boolean hasLoadedSave;
    public static boolean hasLevelUnlock;
    public static int lives;
    public static int savedSlot15;
    public static int gems;
    public static int keys;
    public static int energyPurchases;
    public static int credits;
    public static Widget messagePopup;
    public static boolean isGameOver;

    /**
     * 游戏逻辑更新入口
     */
    public final void update() {
        if ((GameCanvas.currentLevel == 0 || GameCanvas.currentLevel == 3) && !GameCanvas.resumePending) {
            SoundManager.stop();
            SoundManager.play(1);
            confirmed = false;
            GameCanvas.setPendingArgAndSwitch(1);
        }
        if (!GameCanvas.paused) {
            if (GameCanvas.menuCells == null) {
                if (PakLoader.tick % 30 == 0 && GameCanvas.getPrimaryByte(5) == 1) {
                    SoundManager.play(1);
                }
                switch (GameCanvas.currentLevel) {
                    case 1:
                        // 菜单键：打开暂停菜单
                        if (GameCanvas.isPressed(65536) || GameCanvas.hasHotspotOfKind(Hotspot.menu)) {
                            GameCanvas.openMenu(2, 0, 0);
                            // 保存当前武器数据
                            GameCanvas.setPrimaryInt(30, currentGunType);
                            GameConfig.moveActive = false;
                            GameConfig.actionActive = false;
                            return;
                        } else if (GameCanvas.isPressed(131072) || GameCanvas.hasHotspotOfKind(Hotspot.back)) {
                            // 进入商店
                            GameCanvas.setPendingArg(8);
                        }
                        if (!paused) {
                            updateCamera();
                        }
                        if (cameraFollow && count == 1 && GameCanvas.getPrimaryInt(19) < 2) {
                            messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                            isGameOver = true;
                            purchaseItem(5);
                        }
                        // 检查关卡结束
                        checkStageEnd();
                        updateScene();
                        break;
                    case 2:
                        if (frameCounter < (gameTick + 1) * 1000 && gameTick <= 9) {
                            if (cameraFollow) {
                                messageBox.setText("金钱不足，不能复活。是否要购买金钱");
                                if (choice == 0) {
                                    if (GameCanvas.isPressed(262176)) {
                                        messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                                        canReviveWithItem = true;
                                        purchaseItem(0);
                                    }
                                } else if (GameCanvas.isPressed(262176)) {
                                    GameCanvas.switchScreen(2);
                                    SoundManager.stop();
                                    SoundManager.play(0);
                                }
                            } else {
                                messageBox.setText("金钱不足，不能复活。");
                                if (GameCanvas.isPressed(262176)) {
                                    GameCanvas.switchScreen(2);
                                    SoundManager.stop();
                                    SoundManager.play(0);
                                }
                            }
                        } else if (gameTick > 9) {
                            messageBox.setText("已经到达最大复活次数，不能复活。");
                            if (GameCanvas.isPressed(262176)) {
                                GameCanvas.switchScreen(2);
                                SoundManager.stop();
                                SoundManager.play(0);
                            }
                        } else {
                            messageBox.setText(new StringBuffer("复活人物，扣除").append((gameTick + 1) * 1000).append("金钱。").toString());
                            if (choice == 0) {
                                if (GameCanvas.isPressed(262176)) {
                                    frameCounter -= (gameTick + 1) * 1000;
                                    gameTick++;
                                    GameCanvas.setPendingArg(1);
                                    GameCanvas.setPrimaryInt(31, frameCounter);
                                    GameCanvas.saveData(0);
                                    spawnPlayer(0, player.posX, player.posY, (byte) 2);
                                    currentGunType = GameCanvas.getPrimaryInt(30);
                                    player.animOffset += 3;
                                    player.setSequence(currentGunType * 12 + player.animOffset, 0);
                                }
                            } else if (GameCanvas.isPressed(262176)) {
                                GameCanvas.switchScreen(2);
                                SoundManager.stop();
                                SoundManager.play(0);
                                GameCanvas.setPrimaryInt(31, frameCounter);
                                GameCanvas.saveData(0);
                            }
                        }
                        if (GameCanvas.isPressed(16384)) {
                            choice--;
                        }
                        if (choice < 0) {
                            choice = 1;
                        }
                        if (GameCanvas.isPressed(32768)) {
                            choice++;
                        }
                        if (choice > 1) {
                            choice = 0;
                            return;
                        }
                        break;
                    case 5:
                        return;
                    case 6:
                        if (!cachedSprite.isDone() && !GameCanvas.isPressed(262176) && !GameCanvas.isPressed(131072) && !GameCanvas.isPressed(65536)) {
                            break;
                        }
                        GameCanvas.setPendingArgAndSwitch(20);
                        return;
                    case 7:
                        advanceTalk();
                        break;
                    case 8:
                        if (GameCanvas.isPressed(131072) || GameCanvas.hasHotspotOfKind(Hotspot.back)) {
                            GameCanvas.setPaused(false);

                            GameCanvas.setPendingArg(1);

                        }

                        if (cameraFollow) {
                            if (GameCanvas.isPressed(16384)) {
                                coinBalance--;
                            }

                            if (coinBalance < 0) {
                                coinBalance = 1;
                            }

                            if (GameCanvas.isPressed(32768)) {
                                coinBalance++;
                            }

                            if (coinBalance > 1) {
                                coinBalance = 0;
                            }
                        } else {
                            coinBalance = 0;
                        }

                        if (coinBalance == 0) {
                            if (GameCanvas.isPressed(4096)) {
                                bulletCount--;
                            }

                            if (bulletCount < 0) {
                                bulletCount = 5;
                            }

                            if (GameCanvas.isPressed(8192)) {
                                bulletCount++;
                            }

                            if (bulletCount > 5) {
                                bulletCount = 0;
                            }

                            if (GameCanvas.isPressed(262176) && bulletCount != 0) {
                                if (itemPurchased[bulletCount] == 0) {
                                    GameCanvas.setPendingArg(9);
                                } else {
                                    dialogState = 4;
                                    GameCanvas.setPendingArg(10);
                                }
                                return;
                            }
                        } else {
                            if (GameCanvas.isPressed(4096)) {
                                menuRow--;
                            }

                            if (menuRow < 0) {
                                menuRow = 4;
                            }

                            if (GameCanvas.isPressed(8192)) {
                                menuRow++;
                            }

                            if (menuRow > 4) {
                                menuRow = 0;
                            }

                            if (GameCanvas.isPressed(262176)) {
                                // 已购买过的服务只提示，不再购买
                                ownedCheck:
                                {
                                    if (menuRow == 1) {
                                        if (GameCanvas.getPrimaryInt(15) == 2) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 2) {
                                        if (GameCanvas.getPrimaryInt(16) == 1) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 3) {
                                        if (GameCanvas.getPrimaryInt(17) == 1) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else if (menuRow == 4) {
                                        if (GameCanvas.getPrimaryInt(18) == 2) {
                                            GameCanvas.setPendingArg(18);
                                            messagePopup = new Widget(0, GameCanvas.canvasWidth - margin * 2 - 8, bottomY, -44032, -1, 0, 0);
                                            return;
                                        }
                                    } else {
                                        break ownedCheck;
                                    }
                                }

                                choice = 0;
                                purchaseItem(menuRow);
                            }
                        }
                        break;
                    case 9:
                        if (coinBalance == 0) {
                            coinSprite.setText(weaponDescriptions[bulletCount][0]);

                            if (GameCanvas.isPressed(131072) || GameCanvas.hasHotspotOfKind(Hotspot.back)) {
                                GameCanvas.setPendingArg(8);
                            }

                            if (GameCanvas.isPressed(16384)) {
                                choice--;
                            }

                            if (choice < 0) {
                                choice = 1;
                            }

                            if (GameCanvas.isPressed(32768)) {
                                choice++;
                            }

                            if (choice > 1) {
                                choice = 0;
                            }

                            if (choice == 0) {
                                if (GameCanvas.isPressed(262176)) {
                                    if (itemPurchased[bulletCount] == 0) {
                                        if (frameCounter >= stagePrices[bulletCount][0]) {
                                            frameCounter -= stagePrices[bulletCount][0];

                                            itemPurchased[bulletCount] = 1;
                                            switch (bulletCount) {
                                                case 1:
                                                    GameCanvas.setPrimaryInt(24, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 2:
                                                    GameCanvas.setPrimaryInt(25, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 3:
                                                    GameCanvas.setPrimaryInt(26, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 4:
                                                    GameCanvas.setPrimaryInt(27, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                case 5:
                                                    GameCanvas.setPrimaryInt(28, 1);
                                                    GameCanvas.saveData(0);
                                                    break;
                                                default:
                                                    break;
                                            }

                                            dialogState = 0;
                                            GameCanvas.setPendingArg(10);
                                        } else {
                                            dialogState = 2;
                                            GameCanvas.setPendingArg(11);
                                        }
                                    } else {
                                        dialogState = 4;
                                        GameCanvas.setPendingArg(10);
                                    }
                                    return;
                                }
                            } else if (GameCanvas.isPressed(262176)) {
                                choice = 0;
                                GameCanvas.setPendingArg(8);
                                return;
                            }
                        }

                        return;
                    case 10:
                        healthBar.setText(menuTexts[dialogState]);

                        if (GameCanvas.isPressed(262176) || GameCanvas.isPressed(131072) || GameCanvas.hasHotspotOfKind(Hotspot.back) || GameCanvas.isPressed(65536) || GameCanvas.hasHotspotOfKind(Hotspot.menu)) {
                            GameCanvas.setPrimaryInt(31, frameCounter);
                            GameCanvas.saveData(0);
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 11:
                        healthBar.setText(menuTexts[dialogState]);

                        if (GameCanvas.isPressed(262176) || GameCanvas.isPressed(131072) || GameCanvas.hasHotspotOfKind(Hotspot.back) || GameCanvas.isPressed(65536) || GameCanvas.hasHotspotOfKind(Hotspot.menu)) {
                            GameCanvas.setPrimaryInt(31, frameCounter);
                            GameCanvas.saveData(0);
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 12:
                        messagePopup.setText("购买成功");
                        if (GameCanvas.isPressed(458784)) {
                            if (canReviveWithItem) {
                                canReviveWithItem = false;
                                GameCanvas.setPendingArg(2);
                            } else if (isGameOver) {
                                isGameOver = false;
                                GameCanvas.setPendingArg(1);
                            } else {
                                GameCanvas.setPendingArg(8);
                            }
                        }
                        return;
                    case 13:
                        int response;
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买金钱成功");
                            GameCanvas.paused = false;
                            lives++;
                            GameCanvas.setPrimaryInt(14, lives);
                            if (lives < 1) {
                                purchaseItem(0);
                            } else {
                                lives = 0;
                                frameCounter += 10000;
                                if (frameCounter > 999999999) {
                                    frameCounter = 999999999;
                                }
                                GameCanvas.setPrimaryInt(14, lives);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            if (canReviveWithItem) {
                                GameCanvas.switchScreen(2);
                            } else {
                                GameCanvas.setPendingArg(8);
                            }
                        }
                        return;
                    case 14:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买武器成功");
                            GameCanvas.paused = false;
                            savedSlot15++;
                            GameCanvas.setPrimaryInt(15, savedSlot15);
                            GameCanvas.saveData(0);
                            if (savedSlot15 < 2) {
                                purchaseItem(1);
                            } else {
                                for (int i = 0; i < itemPurchased.length; ++i) {
                                    itemPurchased[i] = 1;
                                }

                                GameCanvas.setPrimaryInt(15, savedSlot15);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 15:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买生命成功");
                            GameCanvas.paused = false;
                            gems++;
                            GameCanvas.setPrimaryInt(16, gems);
                            GameCanvas.saveData(0);
                            if (gems < 1) {
                                purchaseItem(2);
                            } else {
                                hasLoadedSave = true;
                                GameCanvas.setPrimaryInt(16, gems);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 16:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买弹药成功");
                            GameCanvas.paused = false;
                            keys++;
                            GameCanvas.setPrimaryInt(17, keys);
                            GameCanvas.saveData(0);
                            if (keys < 1) {
                                purchaseItem(3);
                            } else {
                                GameCanvas.setPrimaryInt(17, keys);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 17:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信购买能量成功");
                            GameCanvas.paused = false;
                            energyPurchases++;
                            GameCanvas.setPrimaryInt(18, energyPurchases);
                            GameCanvas.saveData(0);
                            if (energyPurchases < 2) {
                                purchaseItem(4);
                            } else {
                                player.stats[2] = (short) endX;
                                GameCanvas.setPrimaryInt(18, energyPurchases);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 18:
                        messagePopup.setText("已经购买过此项服务");
                        if (GameCanvas.isPressed(458784)) {
                            GameCanvas.setPendingArg(8);
                        }
                        return;
                    case 19:
                        if ((response = resolveChoice()) == 1) {
                            messagePopup.setText("发送短信激活游戏成功");
                            GameCanvas.paused = false;
                            credits++;
                            GameCanvas.setPrimaryInt(19, credits);
                            GameCanvas.saveData(0);
                            if (credits < 2) {
                                purchaseItem(5);
                            } else {
                                GameCanvas.setPrimaryInt(19, credits);
                                GameCanvas.saveData(0);
                                GameCanvas.setPendingArg(12);
                            }
                        } else if (response == 2) {
                            GameCanvas.switchScreen(2);
                        }
                        return;
                    case 20:
                        // 任意键返回主界面
                        if (GameCanvas.isPressed(-1)) {
                            GameCanvas.queueScreen(2);
                            SoundManager.stop();
                            SoundManager.play(0);
                        }
                        return;
                    default:
                        return;
                }
            } else {
                if (PakLoader.tick % 30 == 0 && GameCanvas.getPrimaryByte(5) == 1) {
                    SoundManager.play(0);
                }
                switch (GameCanvas.updateMenu()) {
                    case -2:
                        GameCanvas.clearMenu();
                        altMode = GameCanvas.getPrimaryByte(4) == 0;
                        if (player != null) {
                            if (altMode) {
                                currentGunType = GameCanvas.getPrimaryInt(30);
                            } else {
                                player.animOffset = 0;
                            }

                            player.setSequence(currentGunType * 12 + player.animOffset, 0);
                        }

                        SoundManager.stop();
                        SoundManager.play(1);
                        break;
                    case -1:
                    default:
                        break;
                    case 0:
                        GameCanvas.clearMenu();
                        if (GameCanvas.uiAtlas != null) {
                            GameCanvas.uiAtlas.release();
                            GameCanvas.uiAtlas = null;
                            System.gc();
                        }

                        GameCanvas.menuCells = null;
                        break;
                    case 1:
                        saveProgress();
                        GameCanvas.switchScreen(2);
                        SoundManager.stop();
                        SoundManager.play(0);
                }

            }
        }
    }

    /**
     * 检查关卡结束
     * 第5层没有剩余对象时，进入下一阶段
     */
    private final void checkStageEnd() {
        if (AudioPlayer.layers[5].length <= 0 && isLoading) {
            if (count++ >= 11) {
                GameCanvas.setPendingArgAndSwitch(6);
                count = 11;
            } else {
                GameCanvas.setPendingArgAndSwitch(3);
            }
            isLoading = false;
            SoundManager.stop();
            GameConfig.moveActive = false;
            GameConfig.actionActive = false;
            GameCanvas.setSecondaryInt(1, count);
            saveProgress();
            isLoading = false;
            currentGunType = 0;
            cheatEnabled = false;
        }
    }

    private final void saveProgress() {
        // ========== 保存关卡信息和角色状态 ==========
        GameCanvas.setSecondaryInt(1, count);  // 保存当前关卡号


        if (count >= bestLevel) {
            bestLevel = count;  // 更新最远到达的关卡
            GameCanvas.setSecondaryInt(0, bestLevel);
            new StringBuffer("存档成功SaveDataDefine.SAVE_GAME_INT_最远到达的关卡").append(bestLevel).toString();
            GameCanvas.setSecondaryInt(2, player.stats[1]);  // 保存血量
            GameCanvas.setSecondaryInt(4, player.stats[2]);  // 保存能量
        }

        GameCanvas.saveData(1);

        mapWidth = GameCanvas.getPrimaryInt(32);

        if (count >= mapWidth) {
            mapWidth = count;
            GameCanvas.setPrimaryInt(32, mapWidth);
        }
        GameCanvas.setPrimaryInt(31, frameCounter);     // 保存金钱
        GameCanvas.setPrimaryInt(30, currentGunType);   // 保存当前GunType索引

        GameCanvas.saveData(0);
    }


    private final void updateScene() {
        origin.update();
        updateGroupThree();
        updateGroupTen();
        updateGroupFour();
        if (!paused) {
            updateGroupFive();
        }

        updateGroupSix();
        updateGroupNine();
    }

    private final void loadProgress() {
        if (GameCanvas.getSecondaryInt(2) != 0 && count != 0 && count != 3 && count != 6 && count != 9 && count != 12) {
            player.stats[1] = (short) GameCanvas.getSecondaryInt(2);
        }

        player.stats[2] = (short) GameCanvas.getSecondaryInt(4);

        frameCounter = GameCanvas.getPrimaryInt(31);// 恢复金钱
        itemPurchased[1] = GameCanvas.getPrimaryInt(24);
        itemPurchased[2] = GameCanvas.getPrimaryInt(25);
        itemPurchased[3] = GameCanvas.getPrimaryInt(26);
        itemPurchased[4] = GameCanvas.getPrimaryInt(27);
        itemPurchased[5] = GameCanvas.getPrimaryInt(28);
    }

    private final void spawnPlayer(int type, int posX, int posY, byte layer) {
        Sprite sprite = Sprite.create(type, posX, posY, layer);
        sprite.stats = new short[4];
        sprite.stats[1] = 24;
        sprite.stats[2] = 0;
        sprite.stats[3] = -1;
        player = sprite;
        AudioPlayer.add(3, sprite);
    }

    private final void updatePlayer(Sprite sprite) {
        // 无敌时间内闪烁
        if (--sprite.stats[3] > 0) {
            sprite.visible = PakLoader.tick % 2 == 0;
        } else {
            sprite.stats[3] = 0;
            sprite.visible = true;
        }

        bossAlive = sprite.action == 75 || sprite.action == 74 || sprite.action == 73;
        if (hasLoadedSave) {
            sprite.stats[1] = 24;
        }

        if (!bossAlive) {
            if (GameCanvas.isPressed(1) && player.stats[2] == endX) {
                cheatEnabled = true;
                sprite.stats[3] = 60;
            }
        }
        if (cheatEnabled) {
            player.stats[2] -= 4;
            if (player.stats[2] < 0) {
                player.stats[2] = (short) (hasLevelUnlock ? endX : 0);
                cheatEnabled = false;
            }
            // 能量递减到固定刻度时触发对应效果
            if (player.stats[2] == 232) {
                drawMarks(4);
            }
            if (player.stats[2] == 208) {
                drawMarks(3);
            }
            if (player.stats[2] == 184) {
                drawMarks(2);
            }
            if (player.stats[2] == 160) {
                drawMarks(1);
            }
            if (player.stats[2] == 136) {
                drawMarks(0);
            }
            if (player.stats[2] == 112) {
                drawMarks(4);
            }
            if (player.stats[2] == 88) {
                drawMarks(3);
            }
            if (player.stats[2] == 64) {
                drawMarks(2);
            }
            if (player.stats[2] == 40) {
                drawMarks(1);
            }
            if (player.stats[2] == 16) {
                drawMarks(0);
            }
        }
        int newX = (GameCanvas.isPressedOrHeld(16400) ? -1 : 0) + (GameCanvas.isPressedOrHeld(32832) ? 1 : 0);
        int newY = (GameCanvas.isPressedOrHeld(4100) ? -1 : 0) + (GameCanvas.isPressedOrHeld(8448) ? 1 : 0);
        try {
            updateSprite(sprite);
        } catch (Exception e) {
            e.printStackTrace();
        }
        movePlayer(sprite, newX, newY);
        shopOpen = sprite.stats[1] <= 12;
        if (sprite.stats[1] != 24 && GameCanvas.getPrimaryInt(20) == 0 && count == 0) {
            sendCommand(player.posX, player.posY - 10, (byte) 16);
            GameCanvas.setPrimaryInt(20, 1);
            GameCanvas.saveData(0);
            shopOpen = true;
        } else if (sprite.stats[2] == endY && GameCanvas.getPrimaryInt(21) == 0 && count == 0) {
            sendCommand(player.posX, player.posY - 10, (byte) 17);
            GameCanvas.setPrimaryInt(21, 1);
            GameCanvas.saveData(0);
            inventoryOpen = true;
        } else if (GameCanvas.getPrimaryInt(22) == 0 && (itemPurchased[1] != 0 || itemPurchased[2] != 0 || itemPurchased[3] != 0 || itemPurchased[4] != 0 || itemPurchased[5] != 0)) {
            sendCommand(player.posX, player.posY - 10, (byte) 19);
            GameCanvas.setPrimaryInt(22, 1);
            GameCanvas.saveData(0);
            showAmmoBlink = true;
        } else if (frameCounter >= 2000 && GameCanvas.getPrimaryInt(23) == 0) {
            sendCommand(player.posX, player.posY - 10, (byte) 18);
            GameCanvas.setPrimaryInt(23, 1);
            GameCanvas.saveData(0);
            showBadgeBlink = true;
        }
    }

}
