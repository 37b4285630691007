/**
 * The screen drives the player sprite each frame. Sequence state lives in the sprite's anim and
 * auxValue, and gun state lives in currentGunType.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable {

    public UiAtlas uiSprite;
    public Sprite player;
    public static final int cellWidth = GameCanvas.originY;
    public static final int screenWidth = GameCanvas.canvasWidth;
    public static final int screenHeight = GameCanvas.canvasHeight;
    public int bossMode;
    public AudioPlayer callback;
    public String[] itemNames;
    public static int diffMode;
    public int[][][] offsetTables;
    public static int lastSpeed;
    public static boolean isBossDying;
    private boolean bossAlive;
    private int currentGunType;
    public int boundLeft;
    public int boundRight;
    public int boundTop;
    public int boundBottom;
    public int playerWidthHalf;
    public int playerHeightX2;
    /**
     * Shared by all instances. It picks the stance after sequence 72 and makes the shot stances
     * loop instead of ending.
     */
    public static boolean deflected;
    public int bossActions;
    public int[][] bossOffsets;
    /**
     * Reset to 0 when sequence 75 ends.
     */
    private static int quizState;

    // Per-frame player update: hit/death animations, movement and the hit boxes of the current gun.
    private final void updatePlayer(Sprite p, int dx, int dy) {
        if (p.anim == 72) {
            p.velocityX = 0;
            p.velocityY = 0;
            if (p.nextFrame()) {
                // The deflected flag decides the stance this sequence returns to: 3 when set, 0
                // when not.
                p.auxValue = deflected ? 3 : 0;
                // Sequence ids are currentGunType * 12 + auxValue, with auxValue in 0..11. For
                // example, gun 2 in stance 3 gives 27. Gun types 0 to 5 use ids 0..71, which sit
                // just below the special sequences 72 to 75 tested above. A larger gun type or
                // stance would reach into those ids.
                p.setSequence(currentGunType * 12 + p.auxValue, 0);
                new StringBuffer("getCurPlayerGunType:  ").append(currentGunType).toString();
            }
            // Returning here skips the bounds refresh, lastSpeed and applyInputFlag. The bound
            // fields keep their values from the last frame that reached them.
            return;
        }
        if (p.anim == 73) {
            p.velocityX = 6 * dx;
            p.velocityY = 6 * dy;
            // This check runs before nextFrame, so the frame step below already applies to the new
            // sequence. The 6 * dx, 6 * dy velocity set above still stands for this frame.
            if (p.counters[1] <= 0) {
                p.setSequence(74, 0);
            }
            if (p.nextFrame()) {
                p.setSequence(currentGunType * 12 + p.auxValue, 0);
                // counters[3] is only filled when it has already run out. A running count is never
                // extended by a second pass through here.
                if (p.counters[3] <= 0) {
                    p.counters[3] = 20;
                }
                // Like the return for sequence 72, this skips the bounds, lastSpeed and
                // applyInputFlag on the frame the sequence ends. If the sequence has not ended,
                // control falls through to the stance switch.
                return;
            }
        } else if (p.anim == 74) {
            p.velocityX = 0;
            // The sprite moves down 4 px per frame except on the last two frames. For example,
            // with 6 frames it moves on frames 0 to 3 and holds still on frames 4 and 5.
            p.velocityY = p.frameIndex > p.frames.length - 3
                    ? 0
                    : 4;
            if (p.nextFrame()) {
                // With counters[1] used up, the drop goes on to sequence 75. Otherwise the player
                // goes back to the gun sequence for the stance held in auxValue.
                p.setSequence(p.counters[1] <= 0 ? 75 : currentGunType * 12 + p.auxValue, 0);
                return;
            }
        } else if (p.anim == 75) {
            // Sequence 75 has no return, so on every frame, including the last one, control
            // continues into the bounds refresh and the stance switch below.
            if (p.nextFrame()) {
                // This runs when nextFrame reports the end of sequence 75. The current gun type is
                // stored before the effect is played.
                GameCanvas.setPrimaryInt(30, currentGunType);
                ResultScreen.playEffect(3, p);
                quizState = 0;
                GameCanvas.setPendingArg(2);
            } else {
                // The sprite blinks by being visible only on even values of GameMidlet.frameCount,
                // for example frames 0, 2 and 4.
                p.visible = GameMidlet.frameCount % 2 == 0;
            }
        }

        // The bounds are refreshed every frame that reaches this point and are read by every
        // hit-box call below, so they must be set before the switch.
        this.boundLeft = p.computeLeft(2);
        this.boundRight = p.computeRight(2);
        this.boundTop = p.computeTop(2);
        this.boundBottom = p.computeBottom(2);
        this.playerWidthHalf = p.getWidth2(2) >> 1;
        this.playerHeightX2 = player.getHeight2(2) << 1;
        // The sign comes from the input and the size from the current speed. For example, dx -1
        // with velocityX 6 or -6 gives -6. A zero velocity gives 0, so the hit boxes are not
        // stretched.
        int moveX = dx * Math.abs(p.velocityX);
        int moveY = dy * Math.abs(p.velocityY);
        // stanceMask and gunMask are taken before the switch, so auxValue changes made in the
        // cases below do not change which hit-box block runs this frame. The stance masks 8, 16
        // and 32 are 1 << 3, 1 << 4 and 1 << 5, matching stance values 3 to 5. The masks 512, 1024
        // and 2048 are 1 << 9 to 1 << 11, matching 9 to 11. The gun masks 1 to 32 cover gun types
        // 0 to 5.
        int stanceMask = 1 << this.player.auxValue;
        int gunMask = 1 << this.currentGunType;
        switch (p.auxValue) {
            case 0:
            case 1:
            case 2:
                // While bossAlive is true, each stance case breaks before touching velocity or
                // animation. The sprite keeps the velocity left by the sequence branches above or
                // by the previous frame.
                if (this.bossAlive) {
                    break;
                }
                p.velocityX = 0;
                p.velocityY = 0;
                if (dx != 0 || dy != 0) {
                    // This maps an idle stance to its moving variant, for example 1 to 7. Velocity
                    // stays 0 for this frame and is set by case 6..8 on the next one.
                    p.auxValue += 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }
                break;
            case 3:
            case 4:
            case 5:
                if (this.bossAlive) {
                    break;
                }
                p.velocityX = 0;
                p.velocityY = 0;
                // When deflected is true, the shot sequence is played through animate() and
                // auxValue is not reduced here. The player stays in the shot stance until the
                // input changes it.
                if (deflected) {
                    p.animate();
                } else if (p.nextFrame()) {
                    // The modulo maps a shot stance back to its idle stance, for example 4 to 1
                    // and 10 to 1. This works because the idle, shot and move groups are each 3
                    // values wide.
                    p.auxValue %= 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                if (dx != 0 || dy != 0) {
                    // If the shot sequence ended earlier in this same frame and deflected is
                    // false, auxValue is already 0..2. In that case adding 3 lands back on 3..5,
                    // not 6..8. Otherwise 4 becomes 10 when deflected and 7 when not.
                    p.auxValue = deflected ? p.auxValue + 6 : p.auxValue + 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // Only one of the three stance blocks can run, chosen by the stance held before
                // the switch. Gun flags are tested one by one within that block.
                if (GameMidlet.hasFlag(stanceMask, 8)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1}, new int[]{this.boundRight, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundBottom + moveY},
                                new int[]{0, 0, 99, 0, 0}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        // The beam boxes for gun mask 2 are placed only on the last frame. The
                        // five-value array here uses 0..4, while the other stance blocks use 5..9
                        // and 10..14.
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{0, 1, 2, 3, 4}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        // The two type 4 boxes start at boundLeft on frames 0 and 2. The two type
                        // 5 boxes start at boundRight on frames 1 and 3. The two sides therefore
                        // alternate frame by frame.
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    // This spawns only when frameTick is 0 on the last frame, so the beam is laid
                    // down once per shot and not on every tick of that frame.
                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        // This is one spawn every 8 px upward from boundTop. For example, a
                        // canvasHeight of 320 gives 40 spawns, from 0 to 312 px above boundTop.
                        // The trailing 0, 1 or 2 in these spawnAt calls matches the stance block
                        // it sits in.
                        for (int i = 0; i < GameCanvas.canvasHeight / 8; ++i) {
                            spawnAt(8, this.boundLeft + (p.getWidth2(2) >> 1), this.boundTop - i * 8, (byte) 3, 0);
                        }

                        // The type 3 spawn marks the base of the column at boundBottom and uses
                        // the same trailing value as the column above it.
                        spawnAt(3, this.boundLeft + (p.getWidth2(2) >> 1), this.boundBottom, (byte) 3, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (GameMidlet.hasFlag(stanceMask, 16)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{1, 2, 99, 1, 1}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{5, 6, 7, 8, 9}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        // This is a diagonal line stepping 6 px toward smaller x and smaller y per
                        // spawn. For example, a canvasWidth of 240 gives 40 spawns, the last one
                        // 234 px off on each axis.
                        for (int i = 0; i < GameCanvas.canvasWidth / 6; ++i) {
                            spawnAt(8, this.boundLeft - i * 6, this.boundTop - i * 6, (byte) 3, 1);
                        }

                        spawnAt(3, this.boundRight, this.boundTop + (p.getHeight2(2) << 1), (byte) 3, 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{1, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (GameMidlet.hasFlag(stanceMask, 32)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{4, 3, 99, 2, 2}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{10, 11, 12, 13, 14}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.canvasWidth / 6; ++i) {
                            // This mirrors the line at 223, stepping 6 px toward larger x and
                            // smaller y from the bottom-right corner.
                            spawnAt(8, this.boundRight + i * 6, this.boundBottom - i * 6, (byte) 3, 2);
                        }

                        spawnAt(3, this.boundLeft + (p.getWidth2(2) >> 1), this.boundTop + (p.getHeight2(2) << 1), (byte) 3, 2);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                    }
                }
                break;
            case 6:
            case 7:
            case 8:
                if (this.bossAlive) {
                    break;
                }
                // Walking speed is a fixed 6 px per unit of input on each axis. It is the same
                // speed set for sequence 73 above.
                p.velocityX = dx * 6;
                p.velocityY = dy * 6;
                p.animate();
                if (dx == 0 && dy == 0) {
                    // This is the reverse of the step at 94, for example 7 to 1, taken as soon as
                    // both inputs are zero.
                    p.auxValue -= 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }
                break;
            case 9:
            case 10:
            case 11:
                if (this.bossAlive) {
                    break;
                }
                p.velocityX = dx * 6;
                p.velocityY = dy * 6;
                if (deflected) {
                    p.animate();
                } else if (p.nextFrame()) {
                    p.auxValue %= 3;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // This moves stance 9..11 back to the shot stances 3..5 when input stops, for
                // example 10 to 4.
                if (dx == 0 && dy == 0) {
                    p.auxValue -= 6;
                    p.setSequence(currentGunType * 12 + p.auxValue, 0);
                }

                // These hit boxes repeat the standing shot blocks for stances 3 to 5. The only
                // difference is that gun mask 8 places its first box on frame 4 instead of frame
                // 1.
                if (GameMidlet.hasFlag(stanceMask, 512)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1}, new int[]{this.boundRight, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundBottom + moveY},
                                new int[]{0, 0, 99, 0, 0}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{0, 1, 2, 3, 4}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundBottom + moveY}, new int[]{0, 99, 99, 0, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 4, 4);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.canvasHeight / 8; ++i) {
                            spawnAt(8, this.boundLeft + (p.getWidth2(2) >> 1), this.boundTop - i * 8, (byte) 3, 0);
                        }

                        spawnAt(3, this.boundLeft + (p.getWidth2(2) >> 1), this.boundBottom, (byte) 3, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{0, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (GameMidlet.hasFlag(stanceMask, 1024)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{1, 2, 99, 1, 1}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{5, 6, 7, 8, 9}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight}, new int[]{this.boundTop},
                                new int[]{this.boundRight + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{1, 99, 99, 1, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 4, 4);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.canvasWidth / 6; ++i) {
                            spawnAt(8, this.boundLeft - i * 6, this.boundTop - i * 6, (byte) 3, 1);
                        }

                        spawnAt(3, this.boundRight, this.boundTop + (p.getHeight2(2) << 1), (byte) 3, 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{1, 99, 99, 99, 99}, 1, 1);
                    }
                } else if (GameMidlet.hasFlag(stanceMask, 2048)) {
                    if (GameMidlet.hasFlag(gunMask, 1)) {
                        this.spawnHitBoxes(p, new int[]{10, 1},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{this.boundRight + moveX, this.boundLeft + moveX},
                                new int[]{this.boundBottom + moveY, this.boundTop + moveY},
                                new int[]{4, 3, 99, 2, 2}, 0, 0);
                    }

                    if (GameMidlet.hasFlag(gunMask, 2)) {
                        this.spawnHitBoxes(p, new int[]{7, 7}, new int[]{this.boundLeft, this.boundLeft, this.boundLeft},
                                new int[]{this.boundTop, this.boundTop, this.boundTop},
                                new int[]{this.boundLeft, this.boundLeft}, new int[]{this.boundTop, this.boundTop},
                                new int[]{10, 11, 12, 13, 14}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 4)) {
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 0, 0);
                        this.spawnHitBoxes(p, new int[]{4, 2}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 2, 2);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 1, 1);
                        this.spawnHitBoxes(p, new int[]{5, 2}, new int[]{this.boundRight},
                                new int[]{this.boundBottom},
                                new int[]{this.boundLeft + (p.getWidth2(2) >> 1) + moveX},
                                new int[]{this.boundTop + (p.getHeight2(2) << 1) + moveY},
                                new int[]{2, 99, 99, 2, 99}, 3, 3);
                    }

                    if (GameMidlet.hasFlag(gunMask, 8)) {
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, 4, 4);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1 >> 1, p.frames.length - 1 >> 1);
                        this.spawnHitBoxes(p, new int[]{6}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundTop}, new int[]{99}, new int[]{99},
                                new int[]{4, 99, 99, 99, 99}, p.frames.length - 1, p.frames.length - 1);
                    }

                    if (GameMidlet.hasFlag(gunMask, 16) && p.frameTick == 0 && p.frameIndex == p.frames.length - 1) {
                        for (int i = 0; i < GameCanvas.canvasWidth / 6; ++i) {
                            spawnAt(8, this.boundRight + i * 6, this.boundBottom - i * 6, (byte) 3, 2);
                        }

                        spawnAt(3, this.boundLeft + (p.getWidth2(2) >> 1), this.boundTop + (p.getHeight2(2) << 1), (byte) 3, 2);
                    }

                    if (GameMidlet.hasFlag(gunMask, 32)) {
                        this.spawnHitBoxes(p, new int[]{9}, new int[]{this.boundLeft + (p.getWidth2(2) >> 1)},
                                new int[]{this.boundBottom}, new int[]{99}, new int[]{99},
                                new int[]{2, 99, 99, 99, 99}, 1, 1);
                    }
                }
                break;
            // An auxValue outside 0..11 leaves velocity, animation and hit boxes untouched for
            // this frame.
            default:
                break;
        }

        // lastSpeed is static, so it is shared by all instances. It is written only on frames that
        // get past the early returns above.
        lastSpeed = p.velocityX;
        this.applyInputFlag(p, dx, dy, true);
    }
}
