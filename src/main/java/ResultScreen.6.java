/**
 * Drives the effect sprites in AudioPlayer list 4 and the weapon sprites in list 5.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable
{
    public GameConfig     origin;
    public AudioPlayer    callback;
    public Sprite         player;
    /**
     * Copied from GameCanvas.canvasWidth when the class is initialised.
     */
    public static final int    screenWidth   = GameCanvas.canvasWidth;
    public int    count;
    public UiAtlas   bulletSprite;
    public UiAtlas   anchor;
    public UiAtlas   bossSprite;
    public static boolean hasBoss;
    public int[][][] actionTable;
    public static int    lastMoveX;
    /**
     * Gates the threshold check of sprite set 7.
     */
    private boolean        bossAlive;
    public int     boundLeft;
    public int     boundTop;
    public int     boundRight;
    public int     boundBottom;
    public int     bonusCount;
    public int     hitOffsetY;
    public int     moveX;
    public int[][] bulletOffsets;
    
    /**
     * Static, so all instances share it. clampToBounds sets it and sprite set 3 reads it.
     */
    public static boolean musicPlaying;

    // Spawns up to five sprites while the given sprite is on a frame in [firstFrame, lastFrame];
    // a sequence value of 99 marks an unused slot.
    private final void spawnDamageZones(final Sprite sprite, final int[] spriteInfos, final int[] xs, final int[] ys, final int[] extraXs, final int[] extraYs, final int[] sequences, final int firstFrame, final int lastFrame) {
        // Spawning happens only on a tick where frameTicks is 0. Example: with firstFrame 2 and
        // lastFrame 4, frames 2, 3 and 4 each spawn; frames 1 and 5 do not.
        if (sprite.frameTicks != 0) {
            return;
        }
        if (sprite.frameIndex < firstFrame) {
            return;
        }
        if (sprite.frameIndex > lastFrame) {
            return;
        }
        // Slot 0 is always spawned, even if sequences[0] is 99. So xs, ys and spriteInfos must be
        // non-empty and sequences needs at least five entries. Only xs and extraXs lengths are
        // checked; ys and extraYs must be at least as long. Slots 3 and 4 need spriteInfos[1].
        this.spawnSpriteAt(spriteInfos[0], xs[0], ys[0], (byte)3, sequences[0]);
        if (sequences[1] != 99 && xs.length >= 2) {
            this.spawnSpriteAt(spriteInfos[0], xs[1], ys[1], (byte)3, sequences[1]);
        }
        if (sequences[2] != 99 && xs.length >= 3) {
            this.spawnSpriteAt(spriteInfos[0], xs[2], ys[2], (byte)3, sequences[2]);
        }
        if (sequences[3] != 99 && extraXs.length >= 1) {
            this.spawnSpriteAt(spriteInfos[1], extraXs[0], extraYs[0], (byte)3, sequences[3]);
        }
        if (sequences[4] != 99 && extraXs.length >= 2) {
            this.spawnSpriteAt(spriteInfos[1], extraXs[1], extraYs[1], (byte)3, sequences[4]);
        }
    }

    private final void spawnSpriteAt(final int spriteInfo, final int x, final int y, final byte facing, final int sequence) {
        try {
            // The sprite is added to list 4 before its sequence is set. If setSequence throws, the
            // sprite stays listed with its initial sequence. Exceptions are printed and swallowed,
            // so the caller goes on with its remaining spawns.
            final Sprite sprite = Sprite.create(spriteInfo, x, y, facing);
            AudioPlayer.addSprite(4, sprite);
            sprite.setSequence(sequence, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Per-tick update for a sprite in list 4, where index is its position for removeSprite. It
     * branches on spriteSet and then sequence; sequences not listed for a set are left untouched.
     */
    private final void updateSpriteType(final Sprite sprite, final int index) {
        if (this.player == null || !isInsideArea(sprite)) {
            ResultScreen.isInsideArea(sprite);
            return;
        }
        switch (sprite.spriteSet) {
            case 1:
            case 2: {
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // Sets 1 and 2 play once and are removed from list 4 when advanceFrame
                        // returns true.
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // The move runs before the position reset, so only its vertical part
                        // survives. The next line overwrites posX each tick. Example: player posX
                        // 100, getLeft(2) -8, getWidth2(2) 16 gives 100 - 8 + 8 = 100.
                        sprite.move();
                        // keep the sprite horizontally centred on the player
                        sprite.setPosition(this.player.posX + this.player.getLeft(2) + this.player.getWidth2(2) / 2, sprite.posY);
                        // The sprite follows the player's velocity only while the static
                        // musicPlaying is true, and clampToBounds is what sets it. Otherwise the
                        // sprite is stopped on both axes.
                        if (musicPlaying) {
                            if (this.player != null) {
                                sprite.velocityX = this.player.velocityX;
                                sprite.velocityY = this.player.velocityY;
                            }
                        }
                        else {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 4: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)2);
                this.moveUnits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityY = -15;
                        // Sequence 0 sets velocity before move, so this tick already moves at -15.
                        // Sequences 1 and 2 move first, so their first tick uses whatever velocity
                        // the sprite already had.
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = 20;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 5: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)2);
                this.moveUnits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityY = -15;
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = 20;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 6: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)8);
                this.moveUnits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0: {
                        // Sequences 0, 2 and 4 are slow lead-ins at speed 3. When advanceFrame
                        // reports the end, they hand over to 1, 3 or 5, which loop with cycleFrame
                        // at speed 15.
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(1, 0);
                        }
                        sprite.velocityY = -3;
                        return;
                    }
                    case 1: {
                        sprite.velocityY = -15;
                        sprite.cycleFrame();
                        sprite.move();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(3, 0);
                        }
                        sprite.velocityY = -3;
                        sprite.velocityX = -3;
                        return;
                    }
                    case 3: {
                        sprite.move();
                        sprite.velocityY = -15;
                        sprite.velocityX = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(5, 0);
                        }
                        sprite.move();
                        sprite.velocityY = -3;
                        sprite.velocityX = 3;
                        return;
                    }
                    case 5: {
                        sprite.move();
                        sprite.velocityY = -15;
                        sprite.velocityX = 15;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 7: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)2);
                this.moveUnits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        sprite.move();
                        // Threshold example: canvasHeight 321 gives 321 * 3 / 4 = 240, since the
                        // multiply comes first. With player posY 1000 the test passes below 760.
                        // The test applies only while bossAlive is false.
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = -4;
                        sprite.velocityY = -10;
                        sprite.cycleFrame();
                        return;
                    }
                    case 1: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = -2;
                        sprite.velocityY = -11;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 3: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -11;
                        sprite.velocityX = 2;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -10;
                        sprite.velocityX = 4;
                        sprite.cycleFrame();
                        return;
                    }
                    case 5: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = -15;
                        sprite.velocityY = -6;
                        sprite.cycleFrame();
                        return;
                    }
                    case 6: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = -13;
                        sprite.velocityY = -9;
                        sprite.cycleFrame();
                        return;
                    }
                    case 7: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -12;
                        sprite.velocityX = -12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 8: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -13;
                        sprite.velocityX = -9;
                        sprite.cycleFrame();
                        return;
                    }
                    case 9: {
                        // Unlike the other sequences, this one tests before moving, so it judges
                        // the previous tick's position.
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -15;
                        sprite.velocityX = -6;
                        sprite.cycleFrame();
                        return;
                    }
                    case 10: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = 6;
                        sprite.velocityY = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 11: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityX = 9;
                        sprite.velocityY = -13;
                        sprite.cycleFrame();
                        return;
                    }
                    case 12: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -12;
                        sprite.velocityX = 12;
                        sprite.cycleFrame();
                        return;
                    }
                    case 13: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -9;
                        sprite.velocityX = 13;
                        sprite.cycleFrame();
                        return;
                    }
                    case 14: {
                        sprite.move();
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4 && !this.bossAlive && sprite != null) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.velocityY = -6;
                        sprite.velocityX = 15;
                        sprite.cycleFrame();
                        break;
                    }
                }
                break;
            }
            case 8: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)8);
                this.moveUnits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0:
                    case 1:
                    case 2: {
                        // The player's velocity is copied before move, so the sprite moves with
                        // the player on the same tick.
                        sprite.velocityX = this.player.velocityX;
                        sprite.velocityY = this.player.velocityY;
                        sprite.move();
                        if (sprite.advanceFrame()) {
                            ResultScreen.isInsideArea(sprite);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 9: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)8);
                this.moveUnits(sprite, 2, 10, 1, true, (short)8);
                switch (sprite.sequence) {
                    case 0: {
                        // Each sequence is pinned to a position built from the bound fields. It is
                        // removed as soon as the player's sequence leaves its pair (63/69, 64/70,
                        // 65/71) or its animation ends.
                        sprite.setPosition(this.boundLeft + this.bonusCount, this.boundBottom);
                        if (this.player.sequence != 63 && this.player.sequence != 69) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        sprite.setPosition(this.boundTop, this.boundRight + this.hitOffsetY);
                        if (this.player.sequence != 64 && this.player.sequence != 70) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                    case 2: {
                        sprite.setPosition(this.boundLeft + this.bonusCount, this.boundRight + this.hitOffsetY);
                        if (this.player.sequence != 65 && this.player.sequence != 71) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(4, index);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 10: {
                this.moveUnits(sprite, 2, 5, 1, true, (short)2);
                this.moveUnits(sprite, 2, 10, 1, true, (short)2);
                switch (sprite.sequence) {
                    case 0: {
                        // Spawns object 38 at the sprite's position once it is more than three
                        // quarters of the canvas height above the player. There is no boss test
                        // here. The test runs before move, so it uses last tick's position.
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -15;
                        sprite.cycleFrame();
                        return;
                    }
                    case 1: {
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 2: {
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -10;
                        sprite.velocityX = -20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 3: {
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -20;
                        sprite.velocityX = 20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 4: {
                        if (sprite.posY < this.player.posY - GameCanvas.canvasHeight * 3 / 4) {
                            this.spawnObject(38, sprite.posX, sprite.posY, (byte)3, 0);
                            ResultScreen.isInsideArea(sprite);
                        }
                        sprite.move();
                        sprite.velocityY = -10;
                        sprite.velocityX = 20;
                        sprite.cycleFrame();
                        return;
                    }
                    case 5: {
                        // Sequence 5 has no movement; it only plays its frames.
                        if (sprite.advanceFrame()) {
                            ResultScreen.isInsideArea(sprite);
                        }
                        break;
                    }
                }
                return;
            }
        }
    }

    // Flips the sprite when it faces against the given horizontal velocity.
    private static boolean bounceOffWall(final Sprite sprite, final int velocity) {
        // Flips only when flipState is 0 with negative velocity, or flipState is 1 with positive
        // velocity. Zero velocity and any other flipState never flip. Returns true only when a
        // flip happened.
        if ((sprite.flipState != 0 || velocity >= 0) && (sprite.flipState != 1 || velocity <= 0)) {
            return false;
        }
        sprite.toggleFlip(1);
        return true;
    }

    private final boolean clampSprite(final Sprite sprite, final int x, final int y, final boolean flag) {
        // Always returns true.
        return this.clampToBounds(sprite, true);
    }

    // On level 1 the sprite is held vertically inside the play area.
    private final boolean clampToBounds(final Sprite sprite, final boolean applyOrigin) {
        // origin.updateSprite runs first, so the level-1 checks see the sprite as that call leaves
        // it. On other levels nothing is clamped and the result is still true.
        if (applyOrigin) {
            this.origin.updateSprite(sprite);
        }
        if (GameCanvas.currentLevel == 1) {
            // Tests the position one velocity step ahead, before the sprite moves. It snaps to the
            // edge and zeroes velocityY so the next move cannot cross it. Example: areaTop 40,
            // areaHeight 200 gives bottom 240; player height 30 gives top 70.
            final int nextY = sprite.posY + sprite.velocityY;
            final int bottom = GameConfig.areaTop + GameConfig.areaHeight;
            // The top edge uses the player's height even when another sprite is clamped, so player
            // must be non-null on level 1. If top is at or below bottom, both tests can hit and
            // the top snap, which runs second, wins.
            final int top = GameConfig.areaTop + this.player.getHeight2(1);
            if (nextY >= bottom) {
                sprite.setPosition(sprite.posX, bottom);
                sprite.velocityY = 0;
                // Sets the shared static flag and never clears it here.
                musicPlaying = true;
            }
            if (nextY <= top) {
                sprite.setPosition(sprite.posX, top);
                sprite.velocityY = 0;
                musicPlaying = true;
            }
        }
        return true;
    }

    private final void spawnWeapon(final int type, final int x, final int y, final int flip, final byte facing, final short defaultValue) {
        final Sprite sprite;
        (sprite = Sprite.create(type, x, y, facing)).extraData = new short[6];
        short value = defaultValue;
        // Values: 12 is 20, 13 and 14 are 30, 17 is 500, and 15, 16 and 18 are 1000.
        switch (type) {
            case 12: {
                value = 20;
                sprite.extraData[3] = -1;
                break;
            }
            case 13: {
                value = 30;
                sprite.extraData[3] = -1;
                // Nothing here catches exceptions, so a failure in Sprite.create reaches the
                // caller, unlike spawnSpriteAt.
                break;
            }
            case 14: {
                value = 30;
                sprite.extraData[3] = -1;
                break;
            }
            case 15: {
                value = 1000;
                sprite.extraData[3] = -1;
                break;
            }
            case 16: {
                value = 1000;
                sprite.extraData[3] = -1;
                break;
            }
            case 17: {
                value = 500;
                sprite.extraData[3] = -1;
                break;
            }
            case 18: {
                value = 1000;
                sprite.extraData[3] = -1;
                break;
            }
        }
        sprite.extraData[2] = value;
        // Only a flip of exactly 1 mirrors the sprite; any other value leaves it as created.
        if (flip == 1) {
            sprite.toggleFlip(1);
        }
        AudioPlayer.addSprite(5, sprite);
    }
   

    private final void updateSpriteOffscreen(final Sprite sprite, final int index) {
        // Flags and state are updated before the removal test, so the test uses the position after
        // updateState. Example: areaTop 40, areaHeight 200 removes the sprite once posY exceeds
        // 260.
        this.applySpriteFlags(sprite, 0, 0);
        this.updateState(sprite, index);
        // drop the sprite once it has fallen 20 pixels below the play area
        if (sprite.posY - GameConfig.areaTop > GameConfig.areaHeight + 20) {
            AudioPlayer.removeSprite(5, index);
        }
    }
}
