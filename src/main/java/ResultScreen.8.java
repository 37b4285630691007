/**
 * Per-tick behaviour for enemy sprites, selected by spriteSet 12 to 18 and mostly driven by where
 * the sprite is relative to player. player must be set before these methods run, because most
 * branches read its position.
 */
public final class ResultScreen implements Screen, SpriteConfig, Tickable
{
    public GameController controller;
    public GameState state;
    public Sprite player;
    /**
     * Holds the value canvasWidth had when this class was initialized. Later changes to
     * canvasWidth are not seen here.
     */
    public static final int SCREEN_WIDTH = GameCanvas.canvasWidth;
    public int count;

    /**
     * Returns 10 only for frameIndex 7 through 11. Every other frame gives 0, whatever the
     * difficulty.
     */
    private static int speedBonus(Sprite sprite, int difficulty) {
        return (sprite.frameIndex > 6 && sprite.frameIndex < 12) ? 10 : 0;
    }

    // Switches the sprite's action sequence depending on where the player is, then picks a direction.
    private final void steer(final Sprite sprite) {
        // Spritesets other than 12 and 13 go straight to chooseDirection.
        switch (sprite.spriteSet) {
            case 12: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                // absDist and j are distX and distY with the sign flipped, so positive absDist
                // means the player is to the left.
                final int absDist = sprite.posX - player.posX;
                final int j = sprite.posY - player.posY;
                // These tests are not exclusive. A later match overwrites the sequence set by an
                // earlier one, so the last matching test decides this tick. Each sequence guard
                // stops applyActionFlags from being called again for a sequence that is already
                // running. The 100 here is a fixed distance, not a fraction of the view.
                if (distY > 100 && sprite.sequence != 1) {
                    this.applyActionFlags(sprite, 1, 0, 0);
                }
                if (distY <= 100 && Math.abs(distX) < GameController.viewWidth / 6 && distY > 0 && sprite.sequence != 1) {
                    this.applyActionFlags(sprite, 1, 0, 0);
                }
                if (distY <= 100 && distX > GameController.viewWidth / 6 && Math.abs(distY) < GameController.viewHeight / 8 && sprite.sequence != 3) {
                    // Facing rule for sequence 3: flipState is 1 while the player is to the right
                    // and 0 while the player is to the left. toggleFlip runs only when the current
                    // state is the wrong one.
                    if (sprite.flipState == 0) {
                        sprite.toggleFlip(1);
                    }
                    this.applyActionFlags(sprite, 3, 0, 0);
                }
                if (distY <= 100 && absDist > GameController.viewWidth / 6 && Math.abs(distY) < GameController.viewHeight / 8 && sprite.sequence != 3) {
                    if (sprite.flipState == 1) {
                        sprite.toggleFlip(1);
                    }
                    this.applyActionFlags(sprite, 3, 0, 0);
                }
                if (j > GameController.viewHeight / 8 && sprite.sequence != 2) {
                    this.applyActionFlags(sprite, 2, 0, 0);
                }
                if (j > 0 && j < GameController.viewHeight / 8 && Math.abs(distX) < GameController.viewWidth / 6 && sprite.sequence != 2) {
                    this.applyActionFlags(sprite, 2, 0, 0);
                }
                break;
            }
            case 13: {
                if (sprite.sequence == 0) {
                    // Heads for the horizontal middle of the world. In a world 400 wide, a sprite
                    // at posX 100 gets +3 and one at 300 gets -3. Exactly at 200 it counts as the
                    // right half and gets -3.
                    sprite.velocityX = ((sprite.posX < controller.worldWidth / 2) ? 3 : -3);
                    sprite.velocityY = 0;
                    this.moveUnits(sprite, 1, 9, 1, false, (short) 0);
                    // chooseDirection returns at once for spriteSet 13, so the velocities set in
                    // this case are the ones that stand.
                    this.chooseDirection(sprite);
                    return;
                }
                if (sprite.sequence == 1) {
                    sprite.velocityX = 0;
                    sprite.velocityY = 0;
                    this.chooseDirection(sprite);
                    return;
                }
                this.chooseDirection(sprite);
                return;
            }
            default:
                break;
        }
        this.chooseDirection(sprite);
    }

    // Sets the sprite's velocity from its position relative to the player.
    private final void chooseDirection(final Sprite sprite) {
        // Spritesets without a case here keep their current velocity.
        switch (sprite.spriteSet) {
            case 12: {
                // Any sprite that passes this test also has distY below viewHeight / 8, since
                // distY is negative here. So the branch below always runs as well and returns.
                // velocityX ends the same either way, and velocityY stays -3 only if the second
                // roll does not set it to -6.
                if (sprite.posY - player.posY > GameController.viewHeight / 10) {
                    if (sprite.posX < player.posX) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    if (GameUtil.roll(1, 10) > 5) {
                        sprite.velocityY = -3;
                    }
                }
                int distX = player.posX - sprite.posX;
                int distY = player.posY - sprite.posY;
                int i = sprite.posX - player.posX;
                int j = sprite.posY - player.posY;
                if (distY < GameController.viewHeight / 8) {
                    if (i < 0) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    if (GameUtil.roll(1, 10) > 5) {
                        sprite.velocityY = -6;
                    }
                    return;
                }
                // Reached only when player.posY exceeds sprite.posY by at least viewHeight / 8.
                if (sprite.posY < GameController.topBound) {
                    if (i < 0) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    sprite.velocityY = 2;
                    return;
                }
                // With a view width of 240, the sprite closes in horizontally once it is more than
                // 80 away. The vertical step then moves it toward the player's side of posY.
                if (distX > GameController.viewWidth / 3) {
                    sprite.velocityX = 2;
                    if (j < 0) {
                        sprite.velocityY = 2;
                        return;
                    }
                    sprite.velocityY = -2;
                    return;
                } else if (i > GameController.viewWidth / 3) {
                    sprite.velocityX = -2;
                    if (j < 0) {
                        sprite.velocityY = 2;
                        return;
                    }
                    sprite.velocityY = -2;
                    return;
                } else {
                    // Velocity is re-rolled only on ticks divisible by 20. Between rolls the last
                    // velocity is kept, so the sprite keeps drifting the same way.
                    if (GameUtil.ticks % 20 == 0) {
                        // Results 0, 5, 6 and 7 all stop the sprite. Any value not listed leaves
                        // the current velocity as it is.
                        switch (GameUtil.roll(1, 7)) {
                            case 1: {
                                sprite.velocityX = 0;
                                sprite.velocityY = 2;
                                break;
                            }
                            case 2: {
                                sprite.velocityX = 0;
                                sprite.velocityY = -2;
                                break;
                            }
                            case 3: {
                                sprite.velocityX = -2;
                                sprite.velocityY = 0;
                                break;
                            }
                            case 4: {
                                sprite.velocityX = 2;
                                sprite.velocityY = 0;
                                break;
                            }
                            case 0:
                            case 5:
                            case 6:
                            case 7: {
                                sprite.velocityX = 0;
                                sprite.velocityY = 0;
                                break;
                            }
                        }
                    }
                    return;
                }
            }
            case 13:
                return;
            case 14: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // When stats[2] is above 10, the sprite keeps a position relative to the player.
                // At 10 or below it charges diagonally at speed 3, and applyBehavior runs its
                // moveUnits check instead of the random switches.
                if (sprite.stats[2] > 10) {
                    // The band between viewHeight / 8 and viewHeight / 6 is tested first. The next
                    // test then catches every distY below viewHeight / 8, including all negative
                    // values.
                    if (GameController.viewHeight / 6 > distY && distY > GameController.viewHeight / 8) {
                        if (distX > 0) {
                            sprite.velocityX = 2;
                        } else {
                            sprite.velocityX = -2;
                        }
                        sprite.velocityY = -3;
                        return;
                    }
                    if (distY < GameController.viewHeight / 8) {
                        if (distX > 0) {
                            sprite.velocityX = 2;
                        } else {
                            sprite.velocityX = -2;
                        }
                        if (GameUtil.roll(1, 10) > 5) {
                            sprite.velocityY = -6;
                        }
                        return;
                    }
                    if (distY > GameController.viewHeight / 2) {
                        sprite.velocityX = 0;
                        sprite.velocityY = 3;
                        return;
                    }
                    if (distX > GameController.viewWidth / 3) {
                        sprite.velocityX = 3;
                        sprite.velocityY = 0;
                        return;
                    }
                    if (absDist > GameController.viewWidth / 3) {
                        sprite.velocityX = -3;
                        sprite.velocityY = 0;
                        return;
                    }
                    // Same 20-tick rule: velocity changes only on the roll and holds in between.
                    if (GameUtil.ticks % 20 == 0) {
                        switch (GameUtil.roll(0, 4)) {
                            case 0: {
                                sprite.velocityX = 0;
                                sprite.velocityY = 0;
                                break;
                            }
                            case 1: {
                                sprite.velocityX = 0;
                                sprite.velocityY = 3;
                                break;
                            }
                            case 2: {
                                sprite.velocityX = 0;
                                sprite.velocityY = -3;
                                break;
                            }
                            case 3: {
                                sprite.velocityX = -3;
                                sprite.velocityY = 0;
                                break;
                            }
                            case 4: {
                                sprite.velocityX = 3;
                                sprite.velocityY = 0;
                                break;
                            }
                        }
                    }
                    return;
                }
                // Ties go to the negative side: distX == 0 gives velocityX -3, and distY == 0
                // gives velocityY -3.
                if (distX > 0) {
                    if (distY > 0) {
                        sprite.velocityX = 3;
                        sprite.velocityY = 3;
                        return;
                    }
                    sprite.velocityX = 3;
                    sprite.velocityY = -3;
                    return;
                } else if (distY > 0) {
                    sprite.velocityX = -3;
                    sprite.velocityY = 3;
                    return;
                } else {
                    sprite.velocityX = -3;
                    sprite.velocityY = -3;
                    return;
                }
            }
            case 15: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // This test covers every sprite level with or below the player, because distY is
                // then zero or negative.
                if (distY < GameController.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    sprite.velocityY = -3;
                    return;
                }
                // Multiplying before dividing keeps precision. With a view height of 320, 320 * 2
                // / 3 is 213, whereas 320 / 3 * 2 would be 212.
                if (distY > GameController.viewHeight * 2 / 3) {
                    sprite.velocityX = 0;
                    sprite.velocityY = 3;
                    return;
                }
                if (distX > GameController.viewWidth / 3) {
                    sprite.velocityX = 3;
                    sprite.velocityY = 0;
                    return;
                }
                if (absDist > GameController.viewWidth / 3) {
                    sprite.velocityX = -3;
                    sprite.velocityY = 0;
                    return;
                }
                if (GameUtil.ticks % 20 == 0) {
                    switch (GameUtil.roll(0, 4)) {
                        case 0: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 1: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 3;
                            break;
                        }
                        case 2: {
                            sprite.velocityX = 0;
                            sprite.velocityY = -3;
                            break;
                        }
                        case 3: {
                            sprite.velocityX = -3;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 4: {
                            sprite.velocityX = 3;
                            sprite.velocityY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 16: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // Spriteset 16 holds a tighter vertical band than 15, 17 and 18: from viewHeight /
                // 4 to viewHeight / 3, instead of from viewHeight / 3 to two thirds.
                if (distY < GameController.viewHeight / 4) {
                    if (sprite.posX < player.posX) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    sprite.velocityY = -3;
                    return;
                }
                if (distY > GameController.viewHeight / 3) {
                    sprite.velocityX = 0;
                    sprite.velocityY = 3;
                    return;
                }
                if (distX > GameController.viewWidth / 3) {
                    sprite.velocityX = 3;
                    sprite.velocityY = 0;
                    return;
                }
                if (absDist > GameController.viewWidth / 3) {
                    sprite.velocityX = -3;
                    sprite.velocityY = 0;
                    return;
                }
                if (GameUtil.ticks % 20 == 0) {
                    switch (GameUtil.roll(0, 4)) {
                        case 0: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 1: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 3;
                            break;
                        }
                        case 2: {
                            sprite.velocityX = 0;
                            sprite.velocityY = -3;
                            break;
                        }
                        case 3: {
                            sprite.velocityX = -3;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 4: {
                            sprite.velocityX = 3;
                            sprite.velocityY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 17: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                // Unlike 15 and 18, velocityY changes only on a roll above 5. Otherwise the
                // previous velocityY is kept.
                if (distY < GameController.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    if (GameUtil.roll(1, 10) > 5) {
                        sprite.velocityY = -6;
                    }
                    return;
                }
                if (distY > GameController.viewHeight * 2 / 3) {
                    sprite.velocityX = 0;
                    sprite.velocityY = 3;
                    return;
                }
                if (distX > GameController.viewWidth / 3) {
                    sprite.velocityX = 3;
                    sprite.velocityY = 0;
                    return;
                }
                if (absDist > GameController.viewWidth / 3) {
                    sprite.velocityX = -3;
                    sprite.velocityY = 0;
                    return;
                }
                if (GameUtil.ticks % 20 == 0) {
                    switch (GameUtil.roll(0, 4)) {
                        case 0: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 1: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 3;
                            break;
                        }
                        case 2: {
                            sprite.velocityX = 0;
                            sprite.velocityY = -3;
                            break;
                        }
                        case 3: {
                            sprite.velocityX = -3;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 4: {
                            sprite.velocityX = 3;
                            sprite.velocityY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            case 18: {
                final int distX = player.posX - sprite.posX;
                final int distY = player.posY - sprite.posY;
                final int absDist = sprite.posX - player.posX;
                if (distY < GameController.viewHeight / 3) {
                    if (sprite.posX < player.posX) {
                        sprite.velocityX = 2;
                    } else {
                        sprite.velocityX = -2;
                    }
                    sprite.velocityY = -3;
                    return;
                }
                if (distY > GameController.viewHeight * 2 / 3) {
                    sprite.velocityX = 0;
                    sprite.velocityY = 3;
                    return;
                }
                if (distX > GameController.viewWidth / 3) {
                    sprite.velocityX = 3;
                    sprite.velocityY = 0;
                    return;
                }
                if (absDist > GameController.viewWidth / 3) {
                    sprite.velocityX = -3;
                    sprite.velocityY = 0;
                    return;
                }
                if (GameUtil.ticks % 20 == 0) {
                    switch (GameUtil.roll(0, 4)) {
                        case 0: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 1: {
                            sprite.velocityX = 0;
                            sprite.velocityY = 3;
                            break;
                        }
                        case 2: {
                            sprite.velocityX = 0;
                            sprite.velocityY = -3;
                            break;
                        }
                        case 3: {
                            sprite.velocityX = -3;
                            sprite.velocityY = 0;
                            break;
                        }
                        case 4: {
                            sprite.velocityX = 3;
                            sprite.velocityY = 0;
                            break;
                        }
                    }
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    // Randomly switches the sprite's action sequence, partly depending on how close the player is.
    private final void applyBehavior(final Sprite sprite) {
        // Spritesets 12 and 14 switch only from particular current sequences, while 15 to 18 roll
        // whatever sequence is running.
        switch (sprite.spriteSet) {
            case 12: {
                if (sprite.sequence == 1) {
                    // Switches are considered only on ticks divisible by 10. On other ticks the
                    // current sequence is left alone.
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    break;
                }
                if (sprite.sequence == 2) {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 5, 0, 0);
                    }
                    break;
                }
                if (sprite.sequence == 3) {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 6, 0, 0);
                    }
                    break;
                }
                break;
            }
            case 14: {
                if (sprite.sequence != 0) {
                    break;
                }
                if (sprite.stats[2] > 10) {
                    // The near test here and in 15 to 18 sums the full getWidth2(1) values, twice
                    // the half-width band used by spriteSet 13.
                    if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) + player.getWidth2(1)) {
                        // Both rolls can pass on the same tick. When they do, the second call
                        // replaces sequence 1 with 2.
                        if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 1) {
                            this.applyActionFlags(sprite, 1, 0, 0);
                        }
                        if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 2) {
                            this.applyActionFlags(sprite, 2, 0, 0);
                            break;
                        }
                        break;
                    } else {
                        if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                            this.applyActionFlags(sprite, 1, 0, 0);
                        }
                        if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 2) {
                            this.applyActionFlags(sprite, 2, 0, 0);
                            break;
                        }
                        break;
                    }
                } else {
                    // Runs only while sequence is 0. When moveUnits returns true, the notification
                    // and spawn happen, and then sequence 3 stops this branch from repeating until
                    // the sequence returns to 0.
                    if (this.moveUnits(sprite, 1, 3, 1, true, (short) 0)) {
                        this.notifyKeyPair((byte) 8, (byte) 8);
                        // The object spawns half of getHeight2(1) above posY. For example, height
                        // 40 at posY 200 puts it at 180.
                        this.spawnObject(35, sprite.posX, sprite.posY - sprite.getHeight2(1) / 2, (byte) 3, 2);
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 13: {
                if (sprite.sequence == 3) {
                    // The side tests use <= and >=, while the overlap test uses <. A gap of
                    // exactly the half-width sum therefore counts as clear, and at most one of
                    // these tests matches.
                    if (sprite.posX + sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2 <= player.posX) {
                        // With the player fully to the right, flipState 1 picks sequence 2 and
                        // flipState 0 picks 4. The left-side test below mirrors this.
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 2 : 4, 0, 0);
                    }
                    if (sprite.posX - sprite.getWidth2(1) / 2 - player.getWidth2(1) / 2 >= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 4 : 2, 0, 0);
                        break;
                    }
                    break;
                } else if (sprite.sequence == 2) {
                    // This needs a strict gap and flipState 1. In sequence 2 with flipState 0, the
                    // sprite leaves only through the overlap test.
                    if (sprite.posX - sprite.getWidth2(1) / 2 - player.getWidth2(1) / 2 > player.posX && sprite.flipState == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else if (sprite.sequence == 4) {
                    if (sprite.posX + sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2 <= player.posX && sprite.flipState == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (sprite.sequence != 1) {
                        break;
                    }
                    if (sprite.posX + sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2 <= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 2 : 4, 0, 0);
                    }
                    if (sprite.posX - sprite.getWidth2(1) / 2 - player.getWidth2(1) / 2 >= player.posX) {
                        this.applyActionFlags(sprite, (sprite.flipState == 1) ? 4 : 2, 0, 0);
                    }
                    if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) / 2 + player.getWidth2(1) / 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 15: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) + player.getWidth2(1)) {
                    // Each check rolls separately, so several can pass on one tick. The last
                    // passing call sets the sequence.
                    int diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 16: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) + player.getWidth2(1)) {
                    int diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 17: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) + player.getWidth2(1)) {
                    int diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 1) {
                        this.applyActionFlags(sprite, 4, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 3, 0, 0);
                        break;
                    }
                    break;
                }
            }
            case 18: {
                if (Math.abs(sprite.posX - player.posX) < sprite.getWidth2(1) + player.getWidth2(1)) {
                    int diff = GameUtil.ticks % 10;
                    if (diff == 0 && GameUtil.roll(0, 6) == 1) {
                        this.applyActionFlags(sprite, 1, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 4) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                } else {
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 8) == 1) {
                        this.applyActionFlags(sprite, 1, 0, 0);
                    }
                    if (GameUtil.ticks % 10 == 0 && GameUtil.roll(0, 6) == 2) {
                        this.applyActionFlags(sprite, 2, 0, 0);
                        break;
                    }
                    break;
                }
            }
            default:
                break;
        }
    }

}
