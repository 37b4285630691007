/**
 * Screen whose sprite animation depends on the current slot. Slot 0 is always available, and slots
 * 1 to 5 only when itemPurchased holds 1 for them.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public GameConfig origin;
    public AudioPlayer callback;

    public static final int cellWidth = GameCanvas.originY;
    public static final int screenWidth = GameCanvas.canvasWidth;

    public int count;
    private int currentGunType;
    public static boolean altMode;
    private static int[] itemPurchased;
    public static int drawFrames;

    // Spawns four marks across the given row, each jittered by a random offset.
    private void drawMarks(int row) {
        // This always runs the backward search from slot 4, so currentGunType becomes 3, 2 or 1
        // (whichever purchased slot comes first), or else 0. Any nonzero dir counts as backward.
        chooseSlot((byte)4, (byte)8);
        // Each offset is drawn once, between minus and plus a tenth of the canvas size. Mark n
        // gets offXn/offYn whichever row is chosen. With a 240-wide canvas, x shifts by up to 24.
        int offX1 = PakLoader.randomInRange(-GameCanvas.canvasWidth / 10, GameCanvas.canvasWidth / 10);
        int offX2 = PakLoader.randomInRange(-GameCanvas.canvasWidth / 10, GameCanvas.canvasWidth / 10);
        int offX3 = PakLoader.randomInRange(-GameCanvas.canvasWidth / 10, GameCanvas.canvasWidth / 10);
        int offX4 = PakLoader.randomInRange(-GameCanvas.canvasWidth / 10, GameCanvas.canvasWidth / 10);
        int offY1 = PakLoader.randomInRange(-GameCanvas.canvasHeight / 10, GameCanvas.canvasHeight / 10);
        int offY2 = PakLoader.randomInRange(-GameCanvas.canvasHeight / 10, GameCanvas.canvasHeight / 10);
        int offY3 = PakLoader.randomInRange(-GameCanvas.canvasHeight / 10, GameCanvas.canvasHeight / 10);
        int offY4 = PakLoader.randomInRange(-GameCanvas.canvasHeight / 10, GameCanvas.canvasHeight / 10);

        // The columns sit at 1/5 to 4/5 of the width, and row r sits at (r+1)/6 of the height.
        // With 240x320 that gives columns 48, 96, 144, 192 and row 0 at y 53. Any row outside
        // 0..3, negatives included, falls to the 5/6 line.
        if (row == 0) {
            spawnObject(35, GameConfig.originX + GameCanvas.canvasWidth / 5 + offX1, GameConfig.originY + GameCanvas.canvasHeight / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 2) / 5 + offX2, GameConfig.originY + GameCanvas.canvasHeight / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 3) / 5 + offX3, GameConfig.originY + GameCanvas.canvasHeight / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 4) / 5 + offX4, GameConfig.originY + GameCanvas.canvasHeight / 6 + offY4, (byte)3, 1);
        } else if (row == 1) {
            spawnObject(35, GameConfig.originX + GameCanvas.canvasWidth / 5 + offX1, GameConfig.originY + (GameCanvas.canvasHeight * 2) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.canvasHeight * 2) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.canvasHeight * 2) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.canvasHeight * 2) / 6 + offY4, (byte)3, 1);
        } else if (row == 2) {
            spawnObject(35, GameConfig.originX + GameCanvas.canvasWidth / 5 + offX1, GameConfig.originY + (GameCanvas.canvasHeight * 3) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.canvasHeight * 3) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.canvasHeight * 3) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.canvasHeight * 3) / 6 + offY4, (byte)3, 1);
        } else if (row == 3) {
            spawnObject(35, GameConfig.originX + GameCanvas.canvasWidth / 5 + offX1, GameConfig.originY + (GameCanvas.canvasHeight * 4) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.canvasHeight * 4) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.canvasHeight * 4) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.canvasHeight * 4) / 6 + offY4, (byte)3, 1);
        } else {
            spawnObject(35, GameConfig.originX + GameCanvas.canvasWidth / 5 + offX1, GameConfig.originY + (GameCanvas.canvasHeight * 5) / 6 + offY1, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 2) / 5 + offX2, GameConfig.originY + (GameCanvas.canvasHeight * 5) / 6 + offY2, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 3) / 5 + offX3, GameConfig.originY + (GameCanvas.canvasHeight * 5) / 6 + offY3, (byte)3, 1);
            spawnObject(35, GameConfig.originX + (GameCanvas.canvasWidth * 4) / 5 + offX4, GameConfig.originY + (GameCanvas.canvasHeight * 5) / 6 + offY4, (byte)3, 1);
        }

    }

    /**
     * auxValue 0..2 are base states and 3..5 their alternates. Each slot owns 12 consecutive
     * sequences, so the sequence is currentGunType * 12 + auxValue. For example, slot 2 with
     * auxValue 4 plays sequence 28. The highest of these is 5 * 12 + 5 = 65, so sequence 72 never
     * collides with a slot sequence.
     */
    private final void updateSprite(Sprite sprite) {
        switch (sprite.auxValue) {
            case 0:
            case 1:
            case 2:
                // While altMode is set, a base state is shifted to its alternate without reading
                // any key. Without altMode, a sprite already in 3..5 ignores keys 2, 8 and 262176.
                if (altMode) {
                    sprite.auxValue += 3;
                    sprite.setSequence(this.currentGunType * 12 + sprite.auxValue, 0);
                } else if (GameCanvas.isPressed(2)) {
                    sprite.setSequence(this.currentGunType * 12 + 4, 0);
                    sprite.auxValue = 4;
                } else if (GameCanvas.isPressed(8)) {
                    sprite.setSequence(this.currentGunType * 12 + 5, 0);
                    sprite.auxValue = 5;
                } else if (GameCanvas.isPressed(262176)) {
                    sprite.setSequence(this.currentGunType * 12 + 3, 0);
                    sprite.auxValue = 3;
                }
                break;
            case 3:
            case 4:
            case 5:
                if (altMode) {
                    // The != checks stop a held key from calling setSequence again on a sequence
                    // that is already playing.
                    if (GameCanvas.isPressed(2) && sprite.auxValue != 4) {
                        sprite.setSequence(this.currentGunType * 12 + 4, 0);
                        sprite.auxValue = 4;
                    } else if (GameCanvas.isPressed(8) && sprite.auxValue != 5) {
                        sprite.setSequence(this.currentGunType * 12 + 5, 0);
                        sprite.auxValue = 5;
                    } else if (GameCanvas.isPressed(262176) && sprite.auxValue != 3) {
                        sprite.setSequence(this.currentGunType * 12 + 3, 0);
                        sprite.auxValue = 3;
                    }
                }
                break;
        }
        // Key 128 steps forward only when sequence 72 is not already showing. Key 512 has no such
        // check, so every press sets 72 again. Both keys set drawFrames back to 0.
        if (GameCanvas.isPressed(128) && sprite.sequence != 72) {
            this.chooseSlot(this.currentGunType, 0);
            drawFrames = 0;
            sprite.setSequence(72, 0);
        }
        if (GameCanvas.isPressed(512)) {
            this.chooseSlot(this.currentGunType, 1);
            drawFrames = 0;
            sprite.setSequence(72, 0);
        }
    }

    // Moves to the next (dir 0) or previous purchased slot, falling back to slot 0.
    private void chooseSlot(int gunType, int dir) {
        switch (gunType) {
            case 0:
                // The forward search only looks above gunType and then wraps straight to 0, never
                // to a lower purchased slot. From slot 5, forward always gives 0.
                if (dir == 0) {
                    if (itemPurchased[1] == 1) {
                        this.currentGunType = 1;
                    } else if (itemPurchased[2] == 1) {
                        this.currentGunType = 2;
                    } else if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[5] == 1) {
                    this.currentGunType = 5;
                } else if (itemPurchased[4] == 1) {
                    this.currentGunType = 4;
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 1:
                if (dir == 0) {
                    if (itemPurchased[2] == 1) {
                        this.currentGunType = 2;
                    } else if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else {
                    // Slot 0 needs no purchase check, so from slot 1 backward always lands on it.
                    this.currentGunType = 0;
                }
                break;
            case 2:
                if (dir == 0) {
                    if (itemPurchased[3] == 1) {
                        this.currentGunType = 3;
                    } else if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 3:
                if (dir == 0) {
                    if (itemPurchased[4] == 1) {
                        this.currentGunType = 4;
                    } else if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 4:
                if (dir == 0) {
                    if (itemPurchased[5] == 1) {
                        this.currentGunType = 5;
                    } else {
                        this.currentGunType = 0;
                    }
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
                break;
            case 5:
                if (dir == 0) {
                    this.currentGunType = 0;
                } else if (itemPurchased[4] == 1) {
                    this.currentGunType = 4;
                } else if (itemPurchased[3] == 1) {
                    this.currentGunType = 3;
                } else if (itemPurchased[2] == 1) {
                    this.currentGunType = 2;
                } else if (itemPurchased[1] == 1) {
                    this.currentGunType = 1;
                } else {
                    this.currentGunType = 0;
                }
        }

    }
}
