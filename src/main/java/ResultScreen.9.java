/**
 * Game screen logic: spawning sprites and ticking enemies, pickups and triggers.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable
{
    public GameConfig origin;
    public AudioPlayer callback;
    public Sprite player;
    public static final int screenWidth;
    public static final int screenHeight;
    public int count;
    public UiAtlas anchor;
    public UiAtlas scoreToText;
    public Widget messageBox;
    /**
     * spawnObject sets hasBoss for type 50.
     */
    public static boolean hasBoss;
    public int[][][] actionTable;
    private boolean isLoading;
    public static int frameCounter;
    public static int lastMoveX;
    public int boundTop;
    public static boolean paused;
    /**
     * deltaX and moveX are overwritten by each stepX and stepY call.
     */
    public int deltaX;
    public int moveX;
    public int[][] bulletOffsets;
    public int[][][] enemyPaths;
    public int[][] pathTable;
    public int[][] fallTable;
    /**
     * aiPhase selects the first index of enemyPaths for every type-41 sprite.
     */
    public static int aiPhase;
    /**
     * burstStep is shared by all type-32 sprites, not kept per sprite.
     */
    public static int burstStep;

    private final void spawnSprite(int type, int x, int y, byte layer, int sequence, int velX, int velY) {
        try {
            Sprite s;
            (s = Sprite.create(type, x, y, layer)).extraData = new short[6];
            // Type 11 stores a step towards the player's centre
            if (player != null && type == 11) {
                final int computeLeft = player.computeLeft(1);
                final int computeTop = player.computeTop(1);
                final int halfWidth = player.getWidth2(1) >> 1;
                // The heading is worked out once, at spawn, towards the point at computeTop
                // horizontally centred on the player. It does not follow later player movement.
                // Both steps lie in -4..4, so the byte cast keeps them unchanged.
                s.extraData[0] = (byte) stepX(x, y, computeLeft + halfWidth, computeTop);
                s.extraData[1] = (byte) stepY(x, y, computeLeft + halfWidth, computeTop);
            }
            s.velocityX = velX;
            s.velocityY = velY;
            (s).setSequence(sequence, 0);
            AudioPlayer.addSprite(6, s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private final void spawnAt(int type, int x, int y, byte layer, int sequence) {
        spawnSprite(type, x, y, layer, sequence, 0, 0);
    }

    // Horizontal step of at most 4 towards (n3, n4), scaled by the slope
    private final int stepX(final int n, final int n2, final int n3, final int n4) {
        // deltaX and moveX are instance fields used as scratch space. stepX and stepY both
        // overwrite them, so after a call they hold only that call's distances. From (0,0) towards
        // (3,12): deltaX is 3 and moveX is 12, so the step is 4*3/12 = 1.
        this.deltaX = Math.abs(n - n3);
        this.moveX = Math.abs(n2 - n4);
        // A zero vertical distance becomes 1 so the division below never divides by zero. deltaX
        // is then at least 1, so the full step of 4 is returned.
        if (this.moveX == 0) {
            this.moveX = 1;
        }
        int moveX;
        if (n - n3 < 0) {
            moveX = 4;
        }
        else {
            moveX = -4;
        }
        if (this.deltaX < this.moveX) {
            // Integer division truncates towards zero, so -4*3/12 gives -1. A horizontal distance
            // under a quarter of the vertical one gives 0.
            return moveX * this.deltaX / this.moveX;
        }
        return moveX;
    }

    // Vertical step of at most 4 towards (n3, n4), scaled by the slope
    private final int stepY(int n, final int n2, int n3, final int n4) {
        this.deltaX = Math.abs(n - n3);
        this.moveX = Math.abs(n2 - n4);
        // A zero horizontal distance becomes 1 so the division below never divides by zero.
        if (this.deltaX == 0) {
            this.deltaX = 1;
        }
        if (n2 - n4 < 0) {
            n3 = 4;
        }
        else {
            n3 = -4;
        }
        // This mirrors stepX: the longer axis gets the full 4. For (0,0) towards (3,12) this
        // returns 4, so stepX and stepY together give (1, 4). Equal distances give 4 on both axes.
        if (this.deltaX < this.moveX) {
            n = n3;
        }
        else {
            n = n3 * this.moveX / this.deltaX;
        }
        return n;
    }

    private final void tickSprite(final Sprite sprite, final int n) {
        // A sprite outside the area goes to callback.release and skips the rest of this tick.
        if (!isInsideArea(sprite)) {
            callback.release(sprite);
            return;
        }
        moveUnits(sprite, 2, 3, 1, true, (short)1);
        moveUnits(sprite, 2, 10, 1, true, (short)0);
        switch (sprite.spriteSet) {
            case 47: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 3;
                        // The sprite falls at 3 until the last frame of sequence 0, then switches
                        // to sequence 1, which falls at 15.
                        if (sprite.frameIndex == -1 + sprite.frames.length) {
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 15;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 44: {
                if (sprite.advanceFrame()) {
                    // Removal is by index, so n must be this sprite's current index in group 6.
                    AudioPlayer.removeSprite(6, n);
                }
                break;
            }
            case 46: {
                sprite.velocityX = this.pathTable[sprite.sequence][0];
                sprite.velocityY = this.pathTable[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 42:
            case 45:
            case 40: {
                sprite.velocityX = 0;
                sprite.velocityY = 6;
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 43: {
                sprite.velocityX = this.fallTable[sprite.sequence][0];
                sprite.velocityY = this.fallTable[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 48: {
                sprite.velocityX = this.bulletOffsets[sprite.sequence][0];
                sprite.velocityY = this.bulletOffsets[sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 41: {
                // aiPhase picks the path set shared by every type-41 sprite. Both aiPhase and
                // sequence must stay within enemyPaths.
                sprite.velocityX = this.enemyPaths[ResultScreen.aiPhase][sprite.sequence][0];
                sprite.velocityY = this.enemyPaths[ResultScreen.aiPhase][sprite.sequence][1];
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 11: {
                // Frame and move run before the velocity is set, so each tick moves with the
                // previous tick's velocity. The first tick uses the velX and velY given at spawn.
                sprite.cycleFrame();
                sprite.move();
                switch (sprite.sequence) {
                    case 0:
                    case 1: {
                        // Sequences 0 and 1 replay the step stored by spawnSprite. extraData[0]
                        // and [1] are filled only when a player existed at spawn, otherwise they
                        // stay 0.
                        sprite.velocityX = sprite.extraData[0];
                        sprite.velocityY = sprite.extraData[1];
                        break;
                    }
                    case 2: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 4;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    // Pushes the player out of the overlap with sprite
    private void separateFromPlayer(Sprite sprite, Sprite player, final int n) {
        if (AudioPlayer.collides(sprite, 1, player, 1)) {
            // This is the horizontal gap between the boxes: centre distance minus both half
            // widths, negative when they overlap. With centres 10 apart and both 20 wide the gap
            // is -10. With n = 4 that overlap is deeper than 4, so the push is vertical; a
            // shallower overlap is pushed sideways.
            if (Math.abs(sprite.posX - player.posX) - sprite.getWidth2(1) / 2 - this.player.getWidth2(1) / 2 < -Math.abs(n)) {
                if (sprite.posY < player.posY) {
                    this.player.velocityY = -(Math.abs(sprite.posY - player.posY) - this.player.getHeight2(1));
                }
                else {
                    this.player.velocityY = Math.abs(sprite.posY - player.posY) - sprite.getHeight2(1);
                }
            }
            else if (sprite.posX > player.posX) {
                Sprite player2 = this.player;
                player2.velocityX = Math.abs(sprite.posX - player.posX) - sprite.getWidth2(1) / 2 - this.player.getWidth2(1) / 2;
            }
            else {
                this.player.velocityX = -(Math.abs(sprite.posX - player.posX) - sprite.getWidth2(1) / 2 - this.player.getWidth2(1) / 2);
            }
            // The correction always moves this.player, whatever the second argument is. It moves
            // once, and its velocity is reset to 0 so the push does not carry into later ticks.
            this.player.move();
            this.player.velocityX = 0;
            this.player.velocityY = 0;
        }
    }

    private final void spawnEffect(final int n, final int n2, final int n3, final int n4, final byte b, final int sequence) {
        Sprite s;
        (s = Sprite.create(n, n2, n3, b)).extraData = new short[6];
        // extraData[2] starts at 10. The enemy ticks treat a negative value as destroyed.
        s.extraData[2] = 10;
        // Only n4 == 0 flips the sprite, and spawnDrop and spawnBurst always pass 0.
        if (n4 == 0) {
            s.toggleFlip(1);
        }
        (s).setSequence(sequence, 0);
        AudioPlayer.addSprite(10, s);
    }

    private final void tickEnemy(final Sprite sprite, final int n) {
        // Unlike tickSprite and tickTrigger, an enemy outside the area is not released, only
        // skipped for this tick.
        if (!isInsideArea(sprite)) {
            return;
        }
        switch (sprite.spriteSet) {
            case 29: {
                switch (sprite.sequence) {
                    case 0: {
                        // extraData[3] counts down. While it is positive the sprite shows only on
                        // even frameTick. Once it reaches 0 it is pinned at -1 and the sprite
                        // stays shown. The same pattern repeats for the other enemy types below.
                        if (sprite.extraData[3] > 0) {
                            final short[] extraData = sprite.extraData;
                            final int n2 = 3;
                            extraData[n2] = (short)(extraData[n2] - 1);
                            sprite.visible = (PakLoader.frameTick % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        // It drifts diagonally down at 2 per tick, to the left when not flipped.
                        sprite.velocityX = ((sprite.flipState == 0) ? -2 : 2);
                        sprite.velocityY = 2;
                        // The sprite is removed once it is 40 pixels below the bottom of the view.
                        // Otherwise a negative extraData[2] or a moveUnits hit starts sequence 1,
                        // which stands still until its animation ends.
                        if (sprite.posY > GameConfig.viewTop + GameConfig.viewHeight + 40) {
                            AudioPlayer.removeSprite(10, n);
                        }
                        else if (sprite.extraData[2] < 0 || moveUnits(sprite, 2, 3, 1, true, (short)4)) {
                            sprite.setSequence(1, 0);
                        }
                        // notifyKeyPair(4, 4) fires on one tick in five while this sprite is in
                        // sequence 0.
                        if (PakLoader.frameTick % 5 == 1) {
                            notifyKeyPair((byte)4, (byte)4);
                        }
                        sprite.cycleFrame();
                        sprite.move();
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        sprite.visible = true;
                        if (sprite.advanceFrame()) {
                            AudioPlayer.removeSprite(10, n);
                        }
                        sprite.move();
                        break;
                    }
                }
                break;
            }
            case 28: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            final short[] extraData2 = sprite.extraData;
                            final int n3 = 3;
                            extraData2[n3] = (short)(extraData2[n3] - 1);
                            sprite.visible = (PakLoader.frameTick % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            notifyKeyPair((byte)4, (byte)4);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 27:
            case 26: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            final short[] extraData3 = sprite.extraData;
                            final int n4 = 3;
                            extraData3[n4] = (short)(extraData3[n4] - 1);
                            sprite.visible = (PakLoader.frameTick % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            notifyKeyPair((byte)4, (byte)4);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 32: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            final short[] extraData4 = sprite.extraData;
                            final int n5 = 3;
                            extraData4[n5] = (short)(extraData4[n5] - 1);
                            sprite.visible = (PakLoader.frameTick % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            // Explosions around the sprite at fixed steps of the burst
                            if (ResultScreen.burstStep == 5) {
                                notifyKeyPair((byte)4, (byte)8);
                                spawnObject(35, sprite.posX, sprite.posY + sprite.getHeight2(1) / 4, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 10) {
                                notifyKeyPair((byte)4, (byte)8);
                                spawnObject(35, sprite.posX - sprite.getWidth2(1) / 4, sprite.posY, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 15) {
                                notifyKeyPair((byte)4, (byte)8);
                                spawnObject(35, sprite.posX, sprite.posY - sprite.getHeight2(1) / 4, (byte)3, 1);
                            }
                            if (ResultScreen.burstStep == 20) {
                                notifyKeyPair((byte)4, (byte)8);
                                spawnObject(35, sprite.posX + sprite.getWidth2(1) / 4, sprite.posY, (byte)3, 1);
                            }
                            // At 23 the counter resets to 0 and the sequence moves on. The
                            // increment below then makes the next burst start from 1.
                            if (ResultScreen.burstStep > 22) {
                                ResultScreen.burstStep = 0;
                                sprite.setSequence(1, 0);
                            }
                            ++ResultScreen.burstStep;
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.visible = true;
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 30: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        sprite.cycleFrame();
                        sprite.move();
                        break;
                    }
                }
                break;
            }
            case 31: {
                switch (sprite.sequence) {
                    case 0: {
                        // The sprite swaps between sequences 0 and 1 each time an animation
                        // finishes. Only sequence 1 calls moveUnits.
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        moveUnits(sprite, 2, 3, 1, true, (short)1);
                        if (sprite.advanceFrame()) {
                            sprite.setSequence(0, 0);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 20: {
                switch (sprite.sequence) {
                    case 0: {
                        if (sprite.extraData[3] > 0) {
                            final short[] extraData5 = sprite.extraData;
                            final int n6 = 3;
                            extraData5[n6] = (short)(extraData5[n6] - 1);
                            sprite.visible = (PakLoader.frameTick % 2 == 0);
                        }
                        else {
                            sprite.extraData[3] = -1;
                            sprite.visible = true;
                        }
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            sprite.setSequence(1, 0);
                            notifyKeyPair((byte)4, (byte)4);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        sprite.visible = true;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 25: {
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.frameIndex == -1 + sprite.frames.length) {
                            sprite.setSequence(0, 0);
                            break;
                        }
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 24: {
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 23: {
                if (sprite.extraData[3] > 0) {
                    final short[] extraData6 = sprite.extraData;
                    final int n7 = 3;
                    extraData6[n7] = (short)(extraData6[n7] - 1);
                    sprite.visible = (PakLoader.frameTick % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                if (sprite.extraData[2] < 0) {
                    notifyKeyPair((byte)4, (byte)4);
                    spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                    spawnDrop(sprite);
                    AudioPlayer.removeSprite(10, n);
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 19: {
                // Type 19 counts extraData[3] down but never blinks; its visibility is left as it
                // is.
                if (sprite.extraData[3] > 0) {
                    final short[] extraData7 = sprite.extraData;
                    final int n8 = 3;
                    extraData7[n8] = (short)(extraData7[n8] - 1);
                }
                else {
                    sprite.extraData[3] = -1;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                // Type 19 also runs separateFromPlayer against group-5 sprites of sets 0, 1 and 2
                // with a fixed threshold of 2. It is destroyed only while in sequence 1.
                for (int i = 0; i < AudioPlayer.spriteGroups[5].length; ++i) {
                    final Sprite sprite2;
                    switch ((sprite2 = AudioPlayer.spriteGroups[5][i]).spriteSet) {
                        case 0:
                        case 1:
                        case 2: {
                            separateFromPlayer(sprite, sprite2, 2);
                            break;
                        }
                    }
                }
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            notifyKeyPair((byte)8, (byte)8);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)2, 2);
                            spawnDrop(sprite);
                            AudioPlayer.removeSprite(10, n);
                            break;
                        }
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 22: {
                if (sprite.extraData[3] > 0) {
                    final short[] extraData8 = sprite.extraData;
                    final int n9 = 3;
                    extraData8[n9] = (short)(extraData8[n9] - 1);
                    sprite.visible = (PakLoader.frameTick % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                switch (sprite.sequence) {
                    case 0: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        if (sprite.extraData[2] < 0) {
                            notifyKeyPair((byte)4, (byte)4);
                            spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                            sprite.setSequence(1, 0);
                            break;
                        }
                        break;
                    }
                    case 1: {
                        sprite.velocityX = 0;
                        sprite.velocityY = 0;
                        break;
                    }
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            case 21: {
                if (sprite.extraData[3] > 0) {
                    final short[] extraData9 = sprite.extraData;
                    final int n10 = 3;
                    extraData9[n10] = (short)(extraData9[n10] - 1);
                    sprite.visible = (PakLoader.frameTick % 2 == 0);
                }
                else {
                    sprite.extraData[3] = -1;
                    sprite.visible = true;
                }
                separateFromPlayer(sprite, this.player, ResultScreen.lastMoveX);
                if (sprite.extraData[2] < 0) {
                    notifyKeyPair((byte)4, (byte)4);
                    spawnObject(35, sprite.posX, sprite.posY, (byte)3, 0);
                    spawnDrop(sprite);
                    AudioPlayer.removeSprite(10, n);
                }
                sprite.cycleFrame();
                sprite.move();
                break;
            }
            // default sits before cases 34 and 33, which are still reached through their own
            // labels.
            default: {
                break;
            }
            case 34: {
                // A moveUnits hit adds 2 to the player's extraData[1], capped at 24: 23 becomes
                // 25, then 24. This sprite never calls move().
                if (moveUnits(sprite, 2, 3, 1, true, (short)0)) {
                    final Sprite player = this.player;
                    player.extraData[1] += 2;
                    if (this.player.extraData[1] > 24) {
                        this.player.extraData[1] = 24;
                    }
                    AudioPlayer.removeSprite(10, n);
                }
                sprite.cycleFrame();
                break;
            }
            case 33: {
                if (moveUnits(sprite, 2, 3, 1, true, (short)0)) {
                    AudioPlayer.removeSprite(10, n);
                    // frameCounter is static and grows by 100 per pickup. Type 54 appears one
                    // player height above the player.
                    ResultScreen.frameCounter += 100;
                    spawnObject(54, this.player.posX, this.player.posY - this.player.getHeight2(1), (byte)3, 0);
                }
                sprite.cycleFrame();
                break;
            }
        }
        // This is a catch-all removal for sprites more than two view heights below viewTop.
        if (sprite.posY - GameConfig.viewTop > GameConfig.viewHeight * 2) {
            AudioPlayer.removeSprite(10, n);
        }
    }

    private void spawnDrop(Sprite sprite) {
        // A roll above 30 spawns type 33; 30 or below spawns type 34.
        if (PakLoader.randomRange(1, 100) > 30) {
            spawnEffect(33, sprite.posX, sprite.posY, 0, (byte)2, 0);
            return;
        }
        spawnEffect(34, sprite.posX, sprite.posY, 0, (byte)2, 0);
    }

    private void spawnBurst(final Sprite sprite, final int n) {
        for (int i = 0; i < n; ++i) {
            // This spawns n type-33 sprites, up to 30 pixels to either side and 10 to 40 pixels
            // above the source.
            final int randomRange = PakLoader.randomRange(-30, 30);
            spawnEffect(33, sprite.posX + randomRange, sprite.posY - PakLoader.randomRange(10, 40), 0, (byte)2, 0);
        }
    }

    private final void spawnObject(final int type, final int x, final int y, final byte layer, final int sequence) {
        final Sprite create = Sprite.create(type, x, y, layer);
        // Type 50 only sets hasBoss. The created sprite is dropped and never added to group 9.
        if (type == 50) {
            ResultScreen.hasBoss = true;
            return;
        }
        create.setSequence(sequence, 0);
        AudioPlayer.addSprite(9, create);
    }

    private final void tickTrigger(final Sprite player, final int n) {
        if (!isInsideArea(player)) {
            callback.release(player);
            return;
        }
        switch (player.spriteSet) {
            case 54: {
                player.velocityY = -5;
                if (player.advanceFrame()) {
                    AudioPlayer.removeSprite(9, n);
                }
                player.move();
            }
            case 37: {
                if (player.advanceFrame()) {
                    AudioPlayer.removeSprite(9, n);
                    return;
                }
                break;
            }
            case 51: {
                // The level ends only with a player present, a moveUnits hit, an empty group 5,
                // and the player within its own height plus 20 of the view top.
                if (this.player != null && moveUnits(player, 1, 3, 1, true, (short)0) && AudioPlayer.spriteGroups[5].length <= 0 && this.player.posY - GameConfig.viewTop < this.player.getHeight2(1) + 20) {
                    this.isLoading = true;
                    new StringBuffer("碰到过关了: ").append(this.count).toString();
                    return;
                }
                break;
            }
            case 39: {
                moveUnits(player, 2, 5, 1, true, (short)0);
                moveUnits(player, 2, 3, 1, true, (short)4);
                switch (player.sequence) {
                    case 0: {
                        // The shooter wanders during sequence 0. When sequence 1's animation
                        // finishes it is removed and leaves a drop.
                        this.updateShooter(player);
                        if (player.advanceFrame()) {
                            player.setSequence(1, 0);
                            return;
                        }
                        break;
                    }
                    case 1: {
                        if (player.advanceFrame()) {
                            AudioPlayer.removeSprite(9, n);
                            spawnDrop(player);
                            return;
                        }
                        break;
                    }
                }
                break;
            }
            case 38: {
                if (player.advanceFrame()) {
                    AudioPlayer.removeSprite(9, n);
                    return;
                }
                break;
            }
            case 50: {
                return;
            }
            case 49: {
                return;
            }
            case 36: {
                if (player.advanceFrame()) {
                    AudioPlayer.removeSprite(9, n);
                    return;
                }
                break;
            }
            case 35: {
                switch (player.sequence) {
                    case 1: {
                        moveUnits(player, 2, 5, 1, true, (short)8);
                        moveUnits(player, 2, 10, 1, true, (short)8);
                        moveUnits(player, 2, 11, 1, true, (short)8);
                        break;
                    }
                    case 2: {
                        moveUnits(player, 2, 3, 1, true, (short)4);
                        moveUnits(player, 2, 5, 1, true, (short)4);
                        moveUnits(player, 2, 10, 1, true, (short)4);
                        moveUnits(player, 2, 11, 1, true, (short)4);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (player.advanceFrame()) {
                    AudioPlayer.removeSprite(9, n);
                    return;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    // Every tenth frame picks a random direction for the shooter, then keeps it in bounds
    private void updateShooter(final Sprite sprite) {
        switch (sprite.spriteSet) {
            case 39: {
                // A new heading is rolled only when frameTick is a multiple of 10. Between rolls
                // the last heading is kept.
                if (PakLoader.frameTick % 10 == 0) {
                    switch (PakLoader.randomRange(0, 4)) {
                        case 0: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 1: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 6;
                            break;
                        }
                        case 2: {
                            sprite.velocityX = 0;
                            sprite.velocityY = -6;
                            break;
                        }
                        case 3: {
                            sprite.velocityX = -6;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 4: {
                            sprite.velocityX = 6;
                            sprite.velocityY = 0;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // Clamping runs on every call, also for sprite sets other than 39.
        this.origin.clampToBounds(sprite);
    }

    static {
        // The screen size is read once, at class initialisation. Later changes to the canvas size
        // are not picked up here.
        screenWidth = GameCanvas.canvasWidth;
        screenHeight = GameCanvas.canvasHeight;
        ResultScreen.frameCounter = 0;
    }
}
