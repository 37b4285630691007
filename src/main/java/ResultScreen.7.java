public final class ResultScreen implements Screen, SpriteConfig, Tickable {
    public AudioPlayer audioPlayer;
    public Particle player;
    public static final int screenWidth = GameCanvas.canvasWidth;
    public static final int screenHeight = GameCanvas.canvasHeight;
    public int level;
    public UiAtlas primaryAtlas;
    public UiAtlas secondaryAtlas;
    public TalkBox talkBox;
    public String[] textLines;
    public static boolean statusFlag;
    public static boolean modeFlag;
    public int[][][] tileLayers;
    public static int globalCounter;
    public static boolean optionFlag;
    public int stateValue;
    public int counter;
    public int[][] tileGrid;
    // Quadrant of the last aimed shot relative to the player (0..3)
    public static int aimQuadrant;

    /**
     * Runs one update tick for a single enemy, picking the behaviour by sprite.type (12 to 18) and
     * then by sprite.state. attributes[2] is read as health: once it drops below zero the sprite
     * moves to its dying state, and the last dying frame plays sound 5 with soundMode and removes
     * the sprite. Other types get no behaviour here, only the final stepSprite.
     */
    private final void updateEnemy(Particle sprite, int soundMode) {
        switch (sprite.type) {
            case 12:
                {
                    // The death check sits outside the state switch and is skipped once the sprite
                    // is in state 8. That way the death state is entered once, not set again on
                    // every tick while health stays negative.
                    if (sprite.attributes[2] < 0 && sprite.state != 8) {
                        setState(sprite, 8, 0, 0);
                    }
                    // This is the per-tick countdown used by every enemy type. A positive value
                    // drops by one and anything else is pinned at -1, so 3 becomes 2, then 1, then
                    // 0, then -1, and it stays at -1.
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    int left = sprite.boxLeft(2);
                    int top = sprite.boxTop(2);
                    // PakLoader.num is taken modulo small numbers as a shared running counter.
                    // With % 40, patrol and approach run on one tick in forty.
                    boolean everyFortyTicks = PakLoader.num % 40 == 0;
                    switch (sprite.state) {
                        case 0:
                            // State 0 switches to state 1 right away, but this tick still runs the
                            // same patrol and approach checks as states 1 to 3.
                            setState(sprite, 1, 0, 0);
                            if (everyFortyTicks) {
                                patrol(sprite);
                            }
                            // Approach only happens while the sprite's y is above the bottom of
                            // the viewport (Viewport.top + Viewport.height).
                            if (everyFortyTicks && sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            break;
                        case 1:
                        case 2:
                        case 3:
                            if (everyFortyTicks) {
                                patrol(sprite);
                            }
                            if (everyFortyTicks && sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            break;
                        case 4:
                        case 5:
                        case 6:
                            // The shot fires on every tick where the frame index equals the last
                            // frame of the animation, not once per state.
                            if (sprite.frame == sprite.frames.length - 1) {
                                spawnBullet(11, left, top, (byte) 2, 0);
                            }
                            break;
                        case 7:
                        case 9:
                            // A vx of 0 and a vy of -1 move the sprite one unit toward smaller y
                            // each tick.
                            sprite.vx = 0;
                            sprite.vy = -1;
                            break;
                        case 8:
                            // Dying sprites blink, shown only when the counter mod 3 is 1. For
                            // counter values 0, 1, 2 that gives hidden, shown, hidden.
                            sprite.visible = PakLoader.num % 3 == 1;
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                removeEnemy(sprite);
                            }
                            break;
                        case 11:
                            if (sprite.frame == sprite.frames.length - 1) {
                                // State 11 spawns effect 39 and plays the sound on its last frame
                                // but does not remove the sprite.
                                spawnEffect(39, sprite.x, sprite.y, (byte) 2, 0);
                                AudioPlayer.play(5, soundMode);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 13:
                // For type 13 the countdown also drives blinking: while it is positive the sprite
                // shows only on even counter values, and once it runs out the sprite is pinned at
                // -1 and shown.
                if (sprite.attributes[3] > 0) {
                    sprite.attributes[3]--;
                    sprite.visible = PakLoader.num % 2 == 0;
                } else {
                    sprite.attributes[3] = -1;
                    sprite.visible = true;
                }
                // As with type 12, the death check is guarded by the current state, so the shake,
                // effect and setState happen once.
                if (sprite.attributes[2] < 0 && sprite.state != 5) {
                    shakeScreen((byte) 8, (byte) 8);
                    spawnEffect(35, sprite.x, sprite.y - sprite.boxHeight(1) / 2, (byte) 3, 2);
                    setState(sprite, 5, 0, 0);
                }
                switch (sprite.state) {
                    case 0:
                        // State 0 patrols every tick, while state 1 patrols and approaches only on
                        // one tick in twenty.
                        patrol(sprite);
                        break;
                    case 1:
                        if (PakLoader.num % 20 == 0) {
                            patrol(sprite);
                            approach(sprite);
                        }
                        break;
                    case 2:
                        if (PakLoader.num % 20 == 0) {
                            approach(sprite);
                        }
                        if (sprite.frame == sprite.frames.length - 1) {
                            int left = sprite.boxLeft(2);
                            int top = sprite.boxTop(2);
                            int halfWidth = sprite.boxWidth(2) / 2;
                            // Facing picks the volley: direction indices 6 to 8 when facing is 1,
                            // otherwise 0 to 2. State 4 uses the opposite mapping.
                            if (sprite.facing == 1) {
                                // All three bullets start at the same point, shifted left by half
                                // the box width; only the direction index differs. With boxLeft
                                // 100 and boxWidth 30, they spawn at x 85.
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 6);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 7);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 8);
                            } else {
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 0);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 1);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 2);
                            }
                        }
                        break;
                    case 3:
                        if (PakLoader.num % 20 == 0) {
                            approach(sprite);
                        }
                        if (sprite.frame == sprite.frames.length - 1) {
                            int left = sprite.boxLeft(2);
                            int top = sprite.boxTop(2);
                            int halfWidth = sprite.boxWidth(2) / 2;
                            // State 3 fires directions 3 to 5 whatever the facing.
                            spawnBullet(46, left - halfWidth, top, (byte) 3, 3);
                            spawnBullet(46, left - halfWidth, top, (byte) 3, 4);
                            spawnBullet(46, left - halfWidth, top, (byte) 3, 5);
                        }
                        break;
                    case 4:
                        if (PakLoader.num % 20 == 0) {
                            approach(sprite);
                        }
                        if (sprite.frame == sprite.frames.length - 1) {
                            int left = sprite.boxLeft(2);
                            int top = sprite.boxTop(2);
                            int halfWidth = sprite.boxWidth(2) / 2;
                            if (sprite.facing == 1) {
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 0);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 1);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 2);
                            } else {
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 6);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 7);
                                spawnBullet(46, left - halfWidth, top, (byte) 3, 8);
                            }
                        }
                        break;
                    case 5:
                        sprite.visible = PakLoader.num % 3 == 1;
                        if (sprite.frame == sprite.frames.length - 1) {
                            AudioPlayer.play(5, soundMode);
                            removeEnemy(sprite);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 14:
                {
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    // At health 10 or below, this type is shown only when the counter is a
                    // multiple of 5.
                    if (sprite.attributes[2] <= 10) {
                        sprite.visible = PakLoader.num % 5 == 0;
                    }
                    switch (sprite.state) {
                        case 0:
                            // This type paces on its own sprite.timer rather than the shared
                            // counter, so sprites of the same type need not act on the same tick.
                            if (sprite.timer % 20 == 0) {
                                patrol(sprite);
                            }
                            if (sprite.y < Viewport.top + Viewport.height && sprite.timer % 20 == 0) {
                                approach(sprite);
                            }
                            // Type 14 checks for death inside each of states 0, 1 and 2. State 3,
                            // the dying state, has no such check.
                            if (sprite.attributes[2] < 0) {
                                shakeScreen((byte) 8, (byte) 8);
                                spawnEffect(35, sprite.x, sprite.y - sprite.boxHeight(1) / 2, (byte) 3, 2);
                                setState(sprite, 3, 0, 0);
                            }
                            break;
                        case 1:
                            if (sprite.frame == sprite.frames.length - 1) {
                                spawnBullet(11, sprite.boxLeft(2), sprite.boxTop(2), (byte) 3, 1);
                            }
                            if (sprite.attributes[2] < 0) {
                                shakeScreen((byte) 8, (byte) 8);
                                spawnEffect(35, sprite.x, sprite.y - sprite.boxHeight(1) / 2, (byte) 3, 2);
                                setState(sprite, 3, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                int left = sprite.boxLeft(2);
                                int top = sprite.boxTop(2);
                                // The shot fires on frames 5, 8 and 11, so three times per pass
                                // through the animation.
                                if (sprite.frame == 5 || sprite.frame == 8 || sprite.frame == 11) {
                                    spawnBullet(11, left, top, (byte) 3, 2);
                                }
                                if (sprite.attributes[2] < 0) {
                                    shakeScreen((byte) 8, (byte) 8);
                                    spawnEffect(35, sprite.x, sprite.y - sprite.boxHeight(1) / 2, (byte) 3, 2);
                                    setState(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            sprite.visible = PakLoader.num % 3 == 1;
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                removeEnemy(sprite);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 15:
                {
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    switch (sprite.state) {
                        case 0:
                            sprite.vx = 0;
                            sprite.vy = 0;
                            // From idle, the chance to start walking is rolled only on every tenth
                            // counter tick.
                            if (PakLoader.num % 10 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 1, 0, 0);
                            }
                            // Unlike type 12, this approaches on every tick while above the bottom
                            // of the viewport.
                            if (sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                // The item dropped depends on the level: level 8 drops item 7 and
                                // level 11 drops item 11. Because state 5 has no health check, the
                                // drop happens only on the tick the sprite enters state 5.
                                if (level == 8) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 11);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.num % 20 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 0, 0, 0);
                            }
                            patrol(sprite);
                            if (sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                if (level == 8) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 11);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                // moveUnits runs before the dash velocity is assigned, so any vx
                                // or vy it sets this tick is replaced by the lines below.
                                moveUnits(sprite, 1, 3, 1, true, (short) 4);
                                // Dash diagonally toward the player
                                if (sprite.x < player.x) {
                                    // When x or y equals the player's, the else branches apply, so
                                    // the sprite moves toward smaller x or smaller y on that axis.
                                    if (sprite.y < player.y) {
                                        sprite.vx = scaledSpeed(sprite, 10);
                                        sprite.vy = scaledSpeed(sprite, 10);
                                    } else {
                                        sprite.vx = scaledSpeed(sprite, 10);
                                        sprite.vy = -scaledSpeed(sprite, 10);
                                    }
                                } else if (sprite.y < player.y) {
                                    sprite.vx = -scaledSpeed(sprite, 10);
                                    sprite.vy = scaledSpeed(sprite, 10);
                                } else {
                                    sprite.vx = -scaledSpeed(sprite, 10);
                                    sprite.vy = -scaledSpeed(sprite, 10);
                                }
                                // The shake is tied to the fourth-from-last frame of the dash
                                // animation.
                                if (sprite.frame == sprite.frames.length - 4) {
                                    shakeScreen((byte) 8, (byte) 8);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 8) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 7);
                                    }
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 11);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                int left = sprite.boxLeft(2);
                                int right = sprite.boxRight(2);
                                int top = sprite.boxTop(2);
                                int bottom = sprite.boxBottom(2);
                                // On frames 2, 5, 8 and 11, three projectiles are spawned: one at
                                // each top corner of the box and one at its bottom centre.
                                if (sprite.frame == 2 || sprite.frame == 5 || sprite.frame == 8 || sprite.frame == 11) {
                                    spawnProjectile(40, left, top, (byte) 2, 0, 0, 6);
                                    spawnProjectile(40, sprite.x, bottom, (byte) 2, 1, 0, 6);
                                    spawnProjectile(40, right, top, (byte) 2, 0, 0, 6);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 8) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 7);
                                    }
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 11);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            if (sprite.frame == sprite.frames.length - 1) {
                                // The four tests split the plane around the player: 0 is right of
                                // or level with the player and smaller y, 1 is left with smaller
                                // y, 2 is left with equal or larger y, and 3 is right with equal
                                // or larger y. The four bullets below are spawned only after
                                // aimQuadrant has been written.
                                if (sprite.x >= player.x && sprite.y < player.y) {
                                    aimQuadrant = 0;
                                }
                                if (sprite.x < player.x && sprite.y < player.y) {
                                    aimQuadrant = 1;
                                }
                                if (sprite.x < player.x && sprite.y >= player.y) {
                                    aimQuadrant = 2;
                                }
                                if (sprite.x > player.x && sprite.y >= player.y) {
                                    aimQuadrant = 3;
                                }
                                int left = sprite.boxLeft(2);
                                sprite.boxRight(2);
                                int top = sprite.boxTop(2);
                                sprite.boxBottom(2);
                                int halfWidth = sprite.boxWidth(2) / 2;
                                spawnBullet(41, left - halfWidth, top, (byte) 3, 0);
                                spawnBullet(41, left - halfWidth, top, (byte) 3, 1);
                                spawnBullet(41, left - halfWidth, top, (byte) 3, 2);
                                spawnBullet(41, left - halfWidth, top, (byte) 3, 3);
                            }
                            if (sprite.attributes[2] < 0) {
                                if (level == 8) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 7);
                                }
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 11);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 5:
                            sprite.visible = PakLoader.num % 3 == 1;
                            // The death sequence bursts on every third frame from 2 to 35, twelve
                            // times in all. Each burst places two effects mirrored around sprite.x
                            // at a random point inside box 1, halving the x offset.
                            if (sprite.frame == 2 || sprite.frame == 5 || sprite.frame == 8 || sprite.frame == 11 || sprite.frame == 14 || sprite.frame == 17
                                    || sprite.frame == 20 || sprite.frame == 23 || sprite.frame == 26 || sprite.frame == 29 || sprite.frame == 32 || sprite.frame == 35) {
                                int offsetX = PakLoader.randomInt(0, sprite.boxWidth(1));
                                int offsetY = PakLoader.randomInt(0, sprite.boxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnEffect(35, sprite.x - offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                                spawnEffect(35, sprite.x + offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                // The bonus passed on removal differs by type: 15 here, 20 for
                                // type 16, and 10 for types 17 and 18.
                                removeEnemyWithBonus(sprite, 15);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 16:
                {
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    switch (sprite.state) {
                        case 0:
                            sprite.vx = 0;
                            sprite.vy = 0;
                            if (PakLoader.num % 10 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 1, 0, 0);
                            }
                            if (sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                // Type 16 drops an item only on level 5.
                                if (level == 5) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 5);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.num % 20 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 0, 0, 0);
                            }
                            // While walking, the screen shakes on frames 2 and 7.
                            if (sprite.frame == 2 || sprite.frame == 7) {
                                shakeScreen((byte) 4, (byte) 4);
                            }
                            patrol(sprite);
                            if (sprite.y < Viewport.top + Viewport.height) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                if (level == 5) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 5);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                moveUnits(sprite, 2, 3, 1, true, (short) 4);
                                // The shake in states 2 and 3 is tied to the third-from-last
                                // frame.
                                if (sprite.frame == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 5) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 5);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                moveUnits(sprite, 2, 3, 1, true, (short) 4);
                                if (sprite.frame == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                // Two bullets are placed on either side of the player at the same
                                // y offset. With player.x 100 and offsetX 30, they land at x 130
                                // and x 70.
                                if (sprite.frame == sprite.frames.length - 5) {
                                    int offsetX = PakLoader.randomInt(20, 40);
                                    int offsetY = PakLoader.randomInt(-25, 25);
                                    spawnBullet(44, player.x + offsetX, player.y + offsetY, (byte) 2, 0);
                                    spawnBullet(44, player.x - offsetX, player.y + offsetY, (byte) 2, 0);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 5) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 5);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            {
                                int left = sprite.boxLeft(2);
                                int right = sprite.boxRight(2);
                                int top = sprite.boxTop(2);
                                // On frames 3, 7 and 11, a bullet spawns at each top corner. The
                                // same jitter is subtracted on the left and added on the right, so
                                // the pair widens or narrows around the box.
                                if (sprite.frame == 3 || sprite.frame == 7 || sprite.frame == 11) {
                                    int offsetX = PakLoader.randomInt(-5, 5);
                                    spawnBullet(42, left - offsetX, top, (byte) 2, 0);
                                    spawnBullet(42, right + offsetX, top, (byte) 2, 0);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 5) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 5);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 5:
                            sprite.visible = PakLoader.num % 3 == 1;
                            if (sprite.frame == 2 || sprite.frame == 5 || sprite.frame == 8 || sprite.frame == 11 || sprite.frame == 14 || sprite.frame == 17) {
                                int offsetX = PakLoader.randomInt(0, sprite.boxWidth(1));
                                int offsetY = PakLoader.randomInt(0, sprite.boxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnEffect(35, sprite.x - offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                                spawnEffect(35, sprite.x + offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                removeEnemyWithBonus(sprite, 20);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 17:
                {
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    switch (sprite.state) {
                        case 0:
                            sprite.vx = 0;
                            sprite.vy = 0;
                            if (PakLoader.num % 10 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 1, 0, 0);
                            }
                            // Type 17 approaches only while its y is less than the player's, not
                            // while above the bottom of the viewport as types 12 to 16 do.
                            if (sprite.y < player.y) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                if (level == 2) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 1);
                                }
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 9);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 1:
                            if (PakLoader.num % 20 == 0 && PakLoader.randomInt(0, 4) == 1) {
                                setState(sprite, 0, 0, 0);
                            }
                            patrol(sprite);
                            if (sprite.y < player.y) {
                                approach(sprite);
                            }
                            if (sprite.attributes[2] < 0) {
                                if (level == 2) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 1);
                                }
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 9);
                                }
                                setState(sprite, 5, 0, 0);
                            }
                            break;
                        case 2:
                            {
                                // When moveUnits returns true the sprite stops; otherwise it moves
                                // 5 units per tick toward larger y.
                                if (moveUnits(sprite, 2, 3, 1, true, (short) 4)) {
                                    sprite.vx = 0;
                                    sprite.vy = 0;
                                } else {
                                    sprite.vx = 0;
                                    sprite.vy = 5;
                                }
                                if (sprite.frame == sprite.frames.length - 3) {
                                    shakeScreen((byte) 4, (byte) 4);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 2) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 9);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            {
                                int left = sprite.boxLeft(2);
                                int top = sprite.boxTop(2);
                                sprite.vx = 0;
                                sprite.vy = 0;
                                // Two groups of four shots fire, on frames 14 to 26 and 36 to 48
                                // in steps of 4, each shot with a small random x jitter.
                                if (sprite.frame == 14 || sprite.frame == 18 || sprite.frame == 22 || sprite.frame == 26 || sprite.frame == 36 || sprite.frame == 40
                                        || sprite.frame == 44 || sprite.frame == 48) {
                                    spawnProjectile(45, left - PakLoader.randomInt(-5, 5), top, (byte) 3, 0, 0, 10);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 2) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 9);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 4:
                            {
                                sprite.vx = 0;
                                sprite.vy = 0;
                                int left = sprite.boxLeft(2);
                                int top = sprite.boxTop(2);
                                int halfWidth = sprite.boxWidth(2) / 2;
                                // These frames sit one before those of state 3 (13 to 25 and 35 to
                                // 47). Each one spawns a five-way burst with direction indices 0
                                // to 4.
                                if (sprite.frame == 13 || sprite.frame == 17 || sprite.frame == 21 || sprite.frame == 25 || sprite.frame == 35 || sprite.frame == 39
                                        || sprite.frame == 43 || sprite.frame == 47) {
                                    spawnBullet(43, left - halfWidth, top, (byte) 3, 0);
                                    spawnBullet(43, left - halfWidth, top, (byte) 3, 1);
                                    spawnBullet(43, left - halfWidth, top, (byte) 3, 2);
                                    spawnBullet(43, left - halfWidth, top, (byte) 3, 3);
                                    spawnBullet(43, left - halfWidth, top, (byte) 3, 4);
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 2) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 1);
                                    }
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 9);
                                    }
                                    setState(sprite, 5, 0, 0);
                                }
                                break;
                            }
                        case 5:
                            // Motion is cleared on every tick of the death sequence.
                            sprite.vx = 0;
                            sprite.vy = 0;
                            sprite.visible = PakLoader.num % 3 == 1;
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                removeEnemyWithBonus(sprite, 10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 18:
                {
                    sprite.attributes[3] = sprite.attributes[3] > 0 ? (short) (sprite.attributes[3] - 1) : -1;
                    switch (sprite.state) {
                        case 0:
                            patrol(sprite);
                            if (sprite.y < player.y) {
                                approach(sprite);
                            }
                            // Type 18 uses state 3 for dying instead of 5, and on level 11 it
                            // drops item 14.
                            if (sprite.attributes[2] < 0) {
                                if (level == 11) {
                                    dropItem(sprite.x, sprite.y - 10, (byte) 14);
                                }
                                setState(sprite, 3, 0, 0);
                            }
                            break;
                        case 1:
                            {
                                int left = sprite.boxLeft(2);
                                int right = sprite.boxRight(2);
                                int top = sprite.boxTop(2);
                                sprite.boxBottom(2);
                                int halfWidth = sprite.boxWidth(2) / 2;
                                // On each of frames 8, 9 and 10 a fresh roll picks either a
                                // seven-bullet fan or a flanking pair. The fan uses directions 0
                                // to 6 on frames 8 and 10 and 7 to 13 on frame 9.
                                if (sprite.frame == 8) {
                                    if (PakLoader.randomInt(1, 10) <= 5) {
                                        for (int direction = 0; direction < 7; direction++) {
                                            spawnBullet(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.randomInt(1, 25);
                                        spawnBullet(47, left - offsetX, top, (byte) 3, 0);
                                        spawnBullet(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.frame == 9) {
                                    if (PakLoader.randomInt(1, 10) <= 5) {
                                        for (int direction = 7; direction < 14; direction++) {
                                            spawnBullet(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.randomInt(1, 25);
                                        spawnBullet(47, left - offsetX, top, (byte) 3, 0);
                                        spawnBullet(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.frame == 10) {
                                    if (PakLoader.randomInt(1, 10) <= 5) {
                                        for (int direction = 0; direction < 7; direction++) {
                                            spawnBullet(48, left - halfWidth, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.randomInt(1, 25);
                                        spawnBullet(47, left - offsetX, top, (byte) 3, 0);
                                        spawnBullet(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 14);
                                    }
                                    setState(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 2:
                            {
                                int left = sprite.boxLeft(2);
                                int right = sprite.boxRight(2);
                                int top = sprite.boxTop(2);
                                sprite.boxBottom(2);
                                sprite.boxWidth(2);
                                int halfWidth = 0;
                                // On odd frames 1 to 13 a roll picks either directions 14 to 16
                                // from both top corners, six bullets in all, or a flanking pair
                                // jittered by 1 to 25.
                                if (sprite.frame == 1 || sprite.frame == 3 || sprite.frame == 5 || sprite.frame == 7 || sprite.frame == 9 || sprite.frame == 11
                                        || sprite.frame == 13) {
                                    if (PakLoader.randomInt(1, 10) <= 5) {
                                        for (int direction = 14; direction < 17; direction++) {
                                            spawnBullet(48, left, top, (byte) 3, direction);
                                            spawnBullet(48, right, top, (byte) 3, direction);
                                        }
                                    } else {
                                        int offsetX = PakLoader.randomInt(1, 25);
                                        spawnBullet(47, left - offsetX, top, (byte) 3, 0);
                                        spawnBullet(47, right + offsetX, top, (byte) 3, 0);
                                    }
                                }
                                if (sprite.attributes[2] < 0) {
                                    if (level == 11) {
                                        dropItem(sprite.x, sprite.y - 10, (byte) 14);
                                    }
                                    setState(sprite, 3, 0, 0);
                                }
                                break;
                            }
                        case 3:
                            sprite.vx = 0;
                            sprite.vy = 0;
                            sprite.visible = PakLoader.num % 3 == 1;
                            // Four effect bursts on frames 2, 5, 8 and 11 are placed the same way
                            // as the type 15 death.
                            if (sprite.frame == 2 || sprite.frame == 5 || sprite.frame == 8 || sprite.frame == 11) {
                                int offsetX = PakLoader.randomInt(0, sprite.boxWidth(1));
                                int offsetY = PakLoader.randomInt(0, sprite.boxHeight(1));
                                shakeScreen((byte) 8, (byte) 4);
                                spawnEffect(35, sprite.x - offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                                spawnEffect(35, sprite.x + offsetX / 2, sprite.y - offsetY, (byte) 3, 1);
                            }
                            if (sprite.frame == sprite.frames.length - 1) {
                                AudioPlayer.play(5, soundMode);
                                removeEnemyWithBonus(sprite, 10);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        // This runs for every sprite type after its branch has set state and velocity, so changes
        // made above take effect in this step.
        stepSprite(sprite, true);
    }
}
