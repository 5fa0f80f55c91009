/*
 * Runs a boss enemy as a state machine keyed on the inherited stage, phase and age counters. Each
 * tick, updateBehavior advances the current pattern: it poses the 11-point stick figure from the
 * frame tables, spawns waves, bullets, pots and helper sprites, and ends by calling returnToIdle,
 * which picks the next attack at random. onPatternSet runs on every pattern change to reset shared
 * state and set up the new pattern. canHit and computeDamage decide which sprites may hurt the
 * boss, and some sprites instead switch it into a counter pattern. The drawing overrides use the
 * same alpha, aura and dropPoints fields that the behaviour code updates.
 */
package app.stage;

import app.enemy.BowlingCharacter;
import app.enemy.Damageable;
import app.enemy.Elephant;
import app.enemy.EmptySprite;
import app.enemy.RingShooter;
import app.enemy.RocketPunch2;
import app.enemy.RotatingGuard;
import app.enemy.ShrinkingBlock;
import app.enemy.UfoBoss;
import app.stage2.FadingCircle;
import jp.ne.valrevex.util.andr_applet.DropPoint;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.game.Camera;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class BossStage extends BossEnemy2 {
    /**
     * Looping walk cycle for the normal walk-in. Each frame is a pair of rows holding 11 x offsets
     * and 11 y offsets, the same layout as every table below.
     */
    private final int[][][] walkFrames =
            {
                    {
                            {-4, -6, -14, -7, 7, -2, -5, -5, -14, 1, 6},
                            {20, 13, 6, 7, 5, 1, 0, 8, 6, 13, 20},
                    },
                    {
                            {-2, -3, -14, -5, 5, -3, -6, -3, -14, -1, 0},
                            {20, 12, 6, 6, 2, -2, -3, 5, 6, 13, 20},
                    },
                    {
                            {6, 1, -14, -7, 7, -2, -5, -5, -14, -6, -4},
                            {20, 13, 6, 7, 5, 1, 0, 8, 6, 13, 20},
                    },
                    {
                            {0, -1, -14, -5, 5, -3, -6, -3, -14, -3, -2},
                            {20, 13, 6, 6, 2, -2, -3, 5, 6, 12, 20},
                    },
                    {
                            {-4, -6, -14, -7, 7, -2, -5, -5, -14, 1, 6},
                            {20, 13, 6, 7, 5, 1, 0, 8, 6, 13, 20},
                    },
            };

    /**
     * Entry 0 is left empty here and is filled in onPatternSet(-3) with the pose current at that
     * moment, so the interpolation starts from wherever the body already is.
     */
    private final int[][][] startFrames =
            {
                    {},
                    {
                            {-9, -10, -18, -15, 1, -6, -7, 2, 10, -1, 9},
                            {20, 12, 3, -2, 9, 2, 1, 1, 5, 17, 20},
                    },
                    {
                            {-11, -10, -19, -16, -3, -7, -5, 5, 12, 1, 10},
                            {20, 11, -17, -8, 7, -2, -7, -4, -11, 14, 20},
                    },
            };

    private final int[][][] windupFrames =
            {
                    {
                            {-9, -11, -3, -13, -2, -7, -9, 3, -2, 0, 8},
                            {20, 12, 6, 6, 7, -1, -2, -2, 5, 13, 20},
                    },
                    {
                            {-9, -12, -20, -15, -4, -7, -10, 2, -3, -1, 8},
                            {20, 12, 12, 6, 6, -2, -3, -2, 5, 12, 20},
                    },
            };
    private final int[][] kickFrames =
            {
                    {-1, -1, -20, -7, 0, 0, 2, 10, 6, -9, -4},
                    {20, 12, -8, -8, 4, -8, -12, -11, -23, 3, 12},
            };

    private final int[][][] swayFrames =
            {
                    {
                            {-7, -6, -16, -7, 0, 0, -1, 8, 15, 2, 8},
                            {20, 12, -6, -4, 4, -8, -13, -5, 1, 13, 20},
                    },
                    {
                            {0, -1, -16, -7, 0, 0, -1, 1, -3, -1, 0},
                            {20, 12, -6, -2, 4, -10, -14, 0, 8, 12, 20},
                    },
                    {
                            {8, 2, -16, -7, 0, 0, -1, -4, -8, -6, -7},
                            {20, 13, -6, -4, 4, -8, -13, 1, 7, 12, 20},
                    },
                    {
                            {0, -1, -16, -7, 0, 0, -1, 1, -3, -1, 0},
                            {20, 12, -6, -2, 4, -10, -14, 0, 8, 12, 20},
                    },
                    {
                            {-7, -6, -16, -7, 0, 0, -1, 8, 15, 2, 8},
                            {20, 12, -6, -4, 4, -8, -13, -5, 1, 13, 20},
                    },
            };
    private final int[][] restFrames =
            {
                    {-10, -10, 6, 7, -2, -3, -7, -4, 6, 8, 8},
                    {20, 12, -5, 3, 10, 0, -1, 6, -5, 12, 20},
            };

    /**
     * Three frames interpolated once per sword wave in stage 0.
     */
    private final int[][][] attackFrames =
            {
                    {
                            {-3, -11, 5, 6, -3, -5, -6, 4, 4, -1, 6},
                            {12, 4, -14, -5, 5, -4, -8, -4, -13, 11, 18},
                    },
                    {
                            {-3, -11, -9, -15, -3, -6, -8, -16, -8, -1, 6},
                            {12, 4, -23, -12, 5, -4, -7, -12, -22, 11, 18},
                    },
                    {
                            {-3, -11, -22, -14, -3, -7, -9, -15, -21, -1, 6},
                            {12, 4, 9, 3, 5, -4, -5, 3, 9, 11, 18},
                    },
            };

    /**
     * Interpolated in stages 1, 3, 50 and 51, each with its own tick count per frame.
     */
    private final int[][][] jumpFrames =
            {
                    {
                            {-10, -9, 10, 11, -2, -1, -1, 9, 9, 7, 8},
                            {20, 12, -10, -2, 11, 0, -3, 2, -10, 12, 20},
                    },
                    {
                            {-10, -9, 10, 5, -3, -3, -3, 1, 8, 7, 8},
                            {20, 12, -17, -11, 9, -1, -5, -12, -17, 12, 20},
                    },
                    {
                            {-10, -13, -22, -19, -4, -9, -10, -18, -23, 5, 8},
                            {20, 12, -16, -7, 8, 0, -1, -4, -16, 12, 20},
                    },
                    {
                            {-10, -17, -28, -25, -8, -17, -17, -24, -28, -1, 8},
                            {20, 16, 22, 15, 9, 0, 3, 14, 21, 14, 20},
                    },
                    {
                            {-10, -17, -3, -9, -8, -17, -19, -9, -4, -1, 8},
                            {20, 16, 15, 11, 9, 2, 2, 11, 14, 14, 20},
                    },
            };

    /**
     * Slot 1 is filled with restFrames by the constructor. Stage 3 phase 1 shows the last slot
     * while it waits for attackOffset.
     */
    private final int[][][] sequenceFrames =
            {
                    {
                            {-10, -10, -17, -11, -4, -6, -10, -14, -17, 8, 8},
                            {20, 12, 20, 9, 9, 1, 2, 12, 19, 12, 20},
                    },
                    {},
            };

    private final int[][] dashFrames =
            {
                    {-4, -13, -30, -14, -4, -9, -10, -18, -30, 3, 10},
                    {20, 15, 7, 6, 12, 6, 2, 7, 7, 16, 20},
            };

    private final int[][][] spinFrames =
            {
                    {
                            {-9, -9, -15, -15, 1, -1, -3, -15, -15, 8, 12},
                            {20, 11, -4, -1, 10, -2, -5, -1, -4, 12, 20},
                    },
                    {
                            {-9, -9, -12, -12, 1, -1, -3, -12, -12, 8, 12},
                            {20, 11, -4, -1, 10, -2, -5, -1, -4, 12, 20},
                    },
            };

    private final int[][] fallFrames =
            {
                    {-12, -6, -18, -9, 0, 0, 0, 11, 0, 6, 12},
                    {20, 12, -8, -8, 4, -8, -15, -4, 1, 12, 20},
            };

    /**
     * Used both as the tick at which the chaser is launched in stage -3 and as the y term of the
     * reference vector in drawWarning.
     */
    private static final int FRAME_SPAN = 20;

    /**
     * Marks which of the 7 pot positions in stage 4 are taken. It is created on first use and
     * cleared in onPatternSet(4).
     */
    private boolean[] spawnedSlots;
    /**
     * Set in stage 2 when the boss lands on the left of the player. Stage 2 phase 1 compares it
     * with mirrored to end the dash.
     */
    private boolean facingLeft;
    private boolean enterFromRight;

    /**
     * When this is set, canHit lets through only sprites whose flags match it. Stage 50 defeats it
     * and clears it.
     */
    private Damageable targetObject;
    private UfoBoss playerObject;
    private EmptySprite wall;
    private Elephant rollingBall;
    private int lastAttackTick;
    private int attackOffset;
    private double startX;
    private Bubble chaser;
    private FadingCircle flash;
    private int tickCount;
    private int attackType;
    private SwordIcon aura;
    private int alpha;
    /**
     * Holds the bullets spawned in stage 3 phase 0 until they are fired or released. Both paths
     * empty the list afterwards.
     */
    private ObjectList<RotatingGuard> bullets;
    private ObjectList<DropPoint> dropPoints;

    /**
     * Hard mode raises maxHp from 12 to 16, shortens stage 0's return tick from 30 to 24,
     * and cuts the stage 3 release offset from 30 to 20 ticks.
     */
    public BossStage(double x, boolean hard) {
        super(x, 0.0, hard);
        int offset;

        if (hard) {
            title = GameContext.getStrings().getString("boss2_9");
            maxHp = 16;
            lastAttackTick = 24;
            offset = 20;
        } else {
            maxHp = 12;
            lastAttackIndex = 22;
            offset = 30;
            lastAttackTick = 30;
        }
        attackOffset = offset;
        color = bossPaint = new RgbColor(170, 70, 40);
        setShape(idleFrames);
        // Initial walk-in speed. In normal mode stage -1 pauses this speed periodically and then
        // restores it.
        vx = hard ? 2 : 0.4;
        gravity = 0.2;
        sequenceFrames[1] = restFrames;
        alpha = 255;
        bullets = new ObjectList<>();
        dropPoints = new ObjectList<>();
    }

    /**
     * Freezes a newly built bullet in place, spawns its child, and registers it both in bullets
     * and as a child sprite. Type 1 bullets are tinted blue, which matches the blue-leaning circle
     * shown when pattern 3 picks type 1.
     */
    private final void holdBullet(RotatingGuard bullet) {
        bullet.setVelocity(0, 0);
        bullet.spawnChild();
        if (attackType == 1) {
            bullet.setTint(RgbColor.blue);
        }
        bullets.add(bullet);
        addChild(bullet);
    }

    /**
     * Drawn only during the entry stages -1 and -2.
     */
    private final void drawWarning(GraphicsPainter painter) {
        if (stage != -1 && stage != -2) {
            return;
        }
        // Setting the stroke to 5 when the scale falls below 2 keeps the outline thin on small
        // screens. All pixel sizes below are multiplied by this scale.
        double scale = figureScale / 2.09;
        int strokeWidth = 12;
        if (scale < 2.0) {
            strokeWidth = 5;
        }
        int spriteW = 29;
        spriteW = UnitConverter.toInt(spriteW * scale);
        int posX = 0;
        int posY = 0;
        if (enhanced) {
            posX = UnitConverter.toInt(getPosX());
            posY = UnitConverter.toInt(getPosY()) + spriteW / 2;
        } else {
            posX = screenX + UnitConverter.toInt(28 * scale);
            posY = screenY + height / 2;
        }

        // In the normal entry the figure follows joint 2 of the current pose. The angle is
        // measured from the reference vector (-12, 20) and shifted by a quarter turn. The enhanced
        // entry uses a fixed tilt of 0.1 radians instead.
        double angle1 = 2 * Math.PI / 4
                + MathUtil.getAngle(-12, FRAME_SPAN, currentPoints[0][2], currentPoints[1][2]);
        double angle2 = 0.1;

        RgbColor k = new RgbColor(180, 130, 40);
        painter.setColorStyle(k);
        painter.pushStrokeWidth();
        painter.setStrokeWidth(strokeWidth);

        // The matrix and stroke width are both pushed, and they are popped in reverse order, so
        // the caller's painter state is restored.
        painter.pushMatrix();
        painter.translate(posX, 0);
        if (enhanced) {
            painter.rotate(angle2, 0, posY);
        } else {
            painter.rotate(angle1, 0, posY);
        }
        int arcW = UnitConverter.toInt(6 * scale);
        int y = posY - spriteW;
        painter.drawArcOutline(-arcW, y, arcW * 2, UnitConverter.toInt(10 * scale), 30, 240);
        painter.drawLine(0, posY - strokeWidth + 3, 0, y + UnitConverter.toInt(scale * 11));
        painter.popMatrix();

        painter.popStrokeWidth();
    }

    @Override
    protected int computeDamage(int damage, GameSprite s) {
        int result;
        if (s instanceof RocketPunch2) {
            RocketPunch2 rocket = (RocketPunch2) s;
            if (rocket.isHeld()) {
                result = damage;
            } else {
                result = maxHp;
            }
        } else {
            result = damage;
            if (s.getFlagsWithoutStopBit() == 110) {
                result = maxHp;
            }
        }
        return result;
    }

    @Override
    protected void drawShape(GraphicsPainter painter) {
        drawWarning(painter);
        super.drawShape(painter);
    }

    @Override
    public void drawShapeAt(GraphicsPainter painter, int[] x, int[] y) {
        drawWarning(painter);
        applyColor(painter);
        super.drawShapeAt(painter, x, y);
        if (aura != null && hp != 0) {
            aura.draw(painter);
        }

        // During the first 25 ticks of the stage 2 vanish, each drop point is drawn as a 40-pixel
        // vertical yellow streak. The points themselves are refreshed in updateBehavior.
        if (stage == 2 && phase == 0 && age < 26) {
            painter.pushStrokeWidth();
            painter.setStrokeWidth(2.0F);
            painter.setColorStyle(RgbColor.yellow);

            for (int i = (dropPoints.size() - 1); i >= 0; i--) {
                DropPoint p = dropPoints.get(i);
                int x2 = UnitConverter.toInt(p.getX());
                int y2 = UnitConverter.toInt(p.getY());
                int h = 40;
                painter.drawLine(x2, y2, x2, y2 + h);
            }
            painter.popStrokeWidth();
        }
    }

    @Override
    public boolean canHit(GameSprite s) {
        int flags;
        // While a counter target is pending, every sprite with different flags is ignored, so only
        // that target can interact with the boss.
        if (targetObject != null) {
            if (s.getFlagsWithoutStopBit() != ((GameSprite) targetObject).getFlagsWithoutStopBit()) {
                return false;
            }
        }

        boolean hittable = super.canHit(s);
        if (!hittable) {
            return false;
        }
        flags = s.getFlagsWithoutStopBit();
        // Bowling characters, held rocket punches and rotating guards become the counter target,
        // and pattern 50 destroys them two ticks later.
        if (s instanceof BowlingCharacter) {
            targetObject = (BowlingCharacter) s;
            setPattern(50);
            return false;
        } else if ((s instanceof RocketPunch2) && ((RocketPunch2) s).isHeld()) {
            targetObject = (RocketPunch2) s;
            setPattern(50);
            return false;
        } else if (s instanceof RotatingGuard) {
            targetObject = (RotatingGuard) s;
            setPattern(50);
            return false;
        } else if ((flags == 100) || (flags == 106)) {
            if (s instanceof ShrinkingBlock) {
                ((ShrinkingBlock) s).setGameHandler(this);
            } else if (s instanceof RingShooter) {
                ((RingShooter) s).setTarget(this);
            } else {
                flags = -1;
            }
            if (flags >= 0) {
                if (stage != 52) {
                    setPattern(52);
                }
            }
            return false;
        } else if (flags == 114) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPatternSet(int next) {
        disabled = false;
        damage = 0;
        alpha = 255;
        if (aura != null) {
            aura.setAlpha(255);
        }
        if ((0 <= next) && (next < 90)) {
            setVelocity(0, 0);
        }

        // release the bullets that are still held when the bullet attack is interrupted
        if (stage == 3) {
            if (phase == 0) {
                RandomHelper random = GameContext.getRandom();
                // The player-side object is re-enabled if it is inactive, since the spin in
                // pattern 52 runs until that object goes inactive.
                if (!mine.isActive()) {
                    mine.setDisabled(false);
                }

                RotatingGuard bullet;

                for (int i = (bullets.size() - 1); i >= 0; i--) {
                    bullet = bullets.get(i);
                    double angle = bullet.angleToMine();
                    // Each bullet is aimed at the player with a random signed offset in degrees
                    // from nextSigned(30), converted to radians, and sent off at speed 15.
                    angle += (random.nextSigned(30)) * (Math.PI / 180);
                    bullet.setAngle(angle);
                    bullet.setVelocityRadians(angle, 15);
                }
            } else if (phase == 1) {
                RotatingGuard bullet;

                for (int i = (bullets.size() - 1); i >= 0; i--) {
                    bullet = bullets.get(i);
                    bullet.activate();
                }
            }
            bullets.clear();
        }

        if (next == -3) {
            // Saves the current pose as frame 0 of startFrames, and stage -3 interpolates away
            // from it. The Bubble is prepended to the enemy list and also updated manually while
            // the stage is negative.
            startFrames[0] = currentPoints;
            chaser = new Bubble(getPosX(), getPosY());
            game.prependEnemy(chaser);
        } else if (next == 1) {
            setShape(jumpFrames[0]);
        } else if (next == 2) {
            setShape(restFrames);
            disabled = true;
            dropPoints.clear();
        } else if (next == 3) {
            bullets.clear();
            // Decides the release pattern for stage 3 phase 1. Type 0 shows a circle coloured
            // (255, 255, 0) and fires straight at the player. Type 1 shows a circle coloured (0,
            // 0, 200) and fires each bullet pi/8 to one side.
            int flag = GameContext.getRandom().nextInt(2);
            attackType = flag;
            int a = (flag == 0 ? 255 : 0);
            int c = (flag == 0 ? 0 : 200);
            game.addEffect(new FadingCircle(screenX, screenY, 6, 6, 5, a, a, c));
            playSound("gouda_kenbu");
        } else if (next == 4) {
            // Frees all 7 pot slots, since the stage 4 spawn loop relies on finding a free slot on
            // each of its 7 spawns.
            if (spawnedSlots != null) {
                for (int i = spawnedSlots.length - 1; i >= 0; i--) {
                    spawnedSlots[i] = false;
                }
            }
            game.addEffect(new FadingCircle(screenX, screenY, 6, 6, 5, 255, 255, 120));
            playSound("gouda_kenbu");
        } else if (next == 51) {
            disabled = true;
            setShape(restFrames);
        } else if (next == 52) {
            disabled = true;
            playSound("freeze");
        } else if (next == 53) {
            disabled = true;
            faceMine();
            // The ball starts 200 pixels beyond the screen edge on the side the incoming sprite
            // came from and rolls inward at speed 2. For example, with enterFromRight true it
            // starts at the right edge plus 200 with vx of -2.
            double x = 100.0 * (enterFromRight ? 2 : -2);
            x += enterFromRight ? game.getScreenRightX() : game.getScreenLeftX();
            rollingBall = new Elephant(x, 0, (enterFromRight ? -1 : 1) * 2, 114, this);
            rollingBall.setActive(true, false);
            addChild(rollingBall);
            setShape(fallFrames);
        }
    }

    @Override
    protected void updateBehavior() {
        int a, c, d;

        if (stage == -1) {
            if (phase == 0) {
                if (enhanced) {
                    tickCount++;
                } else {
                    // walk in with pauses
                    c = age % 120;
                    if (c == 60) {
                        vx = 0;
                    } else if (c == 80) {
                        vx = 0.4;
                    }
                    if (vx != 0) {
                        tickCount++;
                    }
                }
                // The walk-in ends once the boss is at least 140 pixels inside the left screen
                // edge.
                if (game.getScreenLeftX() + 140 <= screenX) {
                    vx = 0;
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (enhanced) {
                    if (age == 80) {
                        setPattern(PATTERN_ENTRY);
                    }
                } else {
                    if (age == 40) {
                        if (!suppressSound) {
                            // Records a preference flag before the boss moves on to pattern -2,
                            // unless suppressSound is set.
                            GameContext.getSettings().putBoolean("stage_gouda", true);
                        }
                        setPattern(PATTERN_ENTRY);
                    }
                }
            }
        } else if (stage == -3) {
            if (phase == 0) {
                interpolate(startFrames, age, 10);

                // For the first 20 ticks the chaser sticks to the boss. At tick 20 it is launched
                // upward at -10, with a horizontal speed that covers the x gap to the player in
                // 220 ticks.
                if (age < FRAME_SPAN) {
                    chaser.setPos(getPosX(), getPosY());
                } else if (age == FRAME_SPAN) {
                    chaser.setVelocity((mine.getScreenX() - screenX) / 220.0, -10);
                    flash = new FadingCircle(screenX, screenY, 3, 10, 4, 255, 0, 0);
                    game.addEffect(flash);
                    playSound("yooo");
                } else if (age == 80) {
                    setPhase(1);
                }
            } else if (phase == 1) {
                interpolate(windupFrames, age, 10);
                if (age == 1) {
                    aura = new SwordIcon();
                } else if (age == 10) {
                    flash = new FadingCircle(screenX, screenY, 3, 10, 4, 255, 0, 0);
                    game.addEffect(flash);
                    playSound("yooo");
                } else if (age == 80) {
                    setPattern(PATTERN_RECOVERY);
                }
            }
        } else if (stage == 0) {
            if (phase == 0) {
                if (50 <= age) {
                    faceMine();
                }
                // The boss jumps twice, at ages 1 and 35, and each jump gets a random signed
                // horizontal speed. The enhanced jump is slightly lower, at -7 instead of -8.
                if ((age == 0) || (age == 34)) {
                    setShape(restFrames);
                } else if ((age == 1) || (age == 35)) {
                    setShape(attackFrames[0]);
                    c = GameContext.getRandom().nextSigned(4);
                    d = -8;
                    if (enhanced) {
                        d = -7;
                    }
                    setVelocity(c, d);
                } else {
                    c = 50;
                    d = 5;
                    a = 15;
                    if (enhanced) {
                        c = 45;
                        d = 3;
                        a = 10;
                    }

                    // three sword waves while in the air
                    if ((c <= age) && (age < (c + a * 3))) {
                        int frame = (age - c) % a;
                        interpolate(attackFrames, frame, d);
                        if (frame == UnitConverter.toInt(a / 2) + 1) {
                            double x = getPosX() + vx;
                            double y = getPosY() + vy;
                            double x2 = mine.getScreenX();
                            double y2 = mine.getScreenY();
                            double angle = angleBetween(x, y, x2, y2);
                            addChild(new SwordWave(x, y, angle, childSpeed, this));
                            playSound("kick");
                        }
                    }
                }
                // When the boss is no longer busy after tick 2, it drops into phase 1 and waits
                // until lastAttackTick.
                if (age > 2 && !dodging) {
                    setShape(restFrames);
                    setVelocity(0, 0);
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (age == lastAttackTick) {
                    returnToIdle();
                }
            }
        } else if (stage == 1) {
            // Normal timing covers ages 40 to 99 in 20-tick cycles and fires one wave at frame 10
            // of each, which is ages 50, 70 and 90. The pattern ends at age 150. Enhanced timing
            // is 30 to 74 in 15-tick cycles, ending at 120.
            int start = 40;
            c = 20;
            d = 5;
            a = 150;
            if (enhanced) {
                start = 30;
                c = 15;
                d = 3;
                a = 120;
            }
            if ((start <= age) && (age < (start + c * 3))) {
                faceMine();
                int frame = (age - start) % c;
                interpolate(jumpFrames, frame, d);
                if (frame == UnitConverter.toInt(c / 2)) {
                    double x = getPosX();
                    double y = getPosY();
                    double x2 = mine.getScreenX();
                    double y2 = mine.getScreenY();
                    double angle = angleBetween(x, y, x2, y2);
                    addChild(new SwordWave(x, y, angle, childSpeed, this));
                    playSound("kick");
                }
            } else if (age == a) {
                returnToIdle();
            }
        } else if (stage == 2) {
            if (phase == 0) {
                // Alpha drops by 15 per tick and is clamped at 0, so the boss fades from 255 to
                // fully clear in 17 ticks.
                if (alpha > 0) {
                    alpha -= 15;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                }
                aura.setAlpha(alpha);
                // Three fresh drop points are rolled every third tick before age 40. They scatter
                // within a quarter of the width either side of the boss and rise higher as age
                // increases.
                if (age < 40 && age < 50 && age % 3 == 0) {
                    dropPoints.clear();
                    RandomHelper random = GameContext.getRandom();
                    for (int i = 0; i < 3; i++) {
                        DropPoint p = new DropPoint(screenX + random.nextSigned(width / 4),
                                screenY - random.nextInt(height / 2) - age / 4);
                        dropPoints.add(p);
                    }
                }

                // reappear beside the player and dash
                if (age == 80) {
                    // The target spot is 100 pixels to a random side of the player. If that lands
                    // within 100 pixels of a screen edge, the boss switches to the other side. For
                    // example, with the player 50 pixels from the right limit, the boss goes to
                    // the player's left.
                    double destinationX = mine.getScreenX() + (GameContext.getRandom().nextInt(2) == 0 ? 1 : -1) * 100;
                    if (game.getScreenRightX() - 100 < destinationX) {
                        destinationX = mine.getScreenX() - 100
                                ;
                    } else if (destinationX < game.getScreenLeftX() + 100) {
                        destinationX = mine.getScreenX() + 100
                                ;
                    }

                    setPosX(destinationX);
                    facingLeft = destinationX < mine.getScreenX();

                    // The dash always heads toward the player at speed 20, or 24 in enhanced mode.
                    // The wall sprite created here travels with the boss and acts as its leading
                    // edge.
                    setVx((facingLeft ? 1 : -1) * (enhanced ? 24 : 20));
                    setShape(dashFrames);
                    alpha = 255;
                    aura.setAlpha(255);
                    disabled = false;
                    wall = new EmptySprite(screenX, screenY, 100, 40, 0, 0, 0, this);
                    addChild(wall);
                    playSound("freeze");
                    setPhase(1);
                }
            } else if (phase == 1) {
                approachZero(0.5);
                // The wall is kept 60 pixels ahead of the boss in the facing direction, including
                // this tick's velocity.
                wall.setPos(screenX + vx + 60 * (mirrored ? 1 : -1), screenY);
                // If mirrored no longer matches the dash side, the dash stops at once. Either
                // way, the wall is destroyed as soon as vx reaches 0.
                if (mirrored != facingLeft) {
                    mirrored = facingLeft;
                    speed = 0;
                    vx = 0;
                }
                if (vx == 0) {
                    wall.destroy();
                    wall = null;
                    returnToIdle();
                }
            }
        } else if (stage == 3) {
            if (phase == 0) {
                interpolate(sequenceFrames, age, 70);
                // a is 15 here, and c is half the draw width split into 15 steps. A bullet spawns
                // every 6 ticks from age 1 to 91. Age 1 places a single bullet at the camera x.
                // Each later spawn k, from 1 to 15, places a pair at plus and minus k times c,
                // giving 31 bullets that reach half the draw width on each side.
                a = 15;
                if (age <= 91) {
                    if ((age - 1) % 6 == 0) {
                        Camera camera = game.getViewCamera();
                        c = game.getDrawWidth() / 2 / a;
                        double y = game.getScreenTopY() + 80;
                        double bulletSpeed = enhanced ? 28 : 24;
                        if (age == 1) {
                            startX = camera.getX();
                            holdBullet(new RotatingGuard(startX, y, Math.PI / 2,
                                    bulletSpeed, 122, this));
                        } else {
                            a = UnitConverter.toInt((age - 1) / 6);
                            c = c * a;
                            holdBullet(new RotatingGuard(startX + c, y, Math.PI / 2,
                                    bulletSpeed, 122, this));
                            holdBullet(new RotatingGuard(startX - c, y, Math.PI / 2,
                                    bulletSpeed, 122, this));
                        }
                    }
                }

                if (age == 100) {
                    setPhase(1);
                }
            } else if (phase == 1) {
                // Ticks are counted from attackOffset, so hard mode releases sooner. Until then
                // the rest pose stored in the last sequenceFrames slot is shown.
                int i = age - attackOffset;
                if (i < 0) {
                    setShape(sequenceFrames[sequenceFrames.length - 1]);
                } else {
                    interpolate(jumpFrames, i, 5);
                }

                // The kick sound plays 10 ticks before the bullets are fired at i equal to 30. The
                // list is then cleared, so the release in onPatternSet no longer touches these
                // bullets.
                if (i == 20) {
                    playSound("kick");
                } else if (i == 30) {
                    if (attackType == 0) {
                        for (int j = (bullets.size() - 1); j >= 0; j--) {
                            RotatingGuard bullet = bullets.get(j);
                            double angle = bullet.angleToMine();
                            bullet.setAngle(angle);
                            bullet.setVelocityRadians(angle, 15);
                        }
                    } else if (attackType == 1) {
                        RandomHelper random = GameContext.getRandom();
                        for (int j = (bullets.size() - 1); j >= 0; j--) {
                            RotatingGuard bullet = bullets.get(j);
                            double angle = bullet.angleToMine();
                            angle += (random.nextInt(2) == 0 ? 1 : -1) * Math.PI / 8;
                            bullet.setAngle(angle);
                            bullet.setVelocityRadians(angle, 15);
                        }
                    }
                    bullets.clear();
                }

                if (i == (!enhanced ? 100 : 80)) {
                    returnToIdle();
                }
            }
        } else if (stage == 4) {
            if (phase == 0) {
                interpolate(sequenceFrames, age, 70);
                // Slot 3 is the centre of 7. Pots are placed at startX plus (slot - 3) times 130,
                // covering -390 to +390. Spawns fall at ages 1, 16, 31, 46, 61, 76 and 91, which
                // is exactly 7, so a free slot always exists for the random pick.
                a = 3;
                if (spawnedSlots == null) {
                    spawnedSlots = new boolean[7];
                }
                if ((age <= 91) && ((age - 1) % 15 == 0)) {
                    Camera camera = game.getViewCamera();
                    double y = game.getScreenTopY() + 80;
                    if (age == 1) {
                        startX = camera.getX();
                        game.prependEnemy(new Pot(startX, y));
                        spawnedSlots[a] = true;
                    } else {
                        // pick a free slot at random
                        ObjectList<Integer> slots = new ObjectList<>();
                        for (int j = spawnedSlots.length - 1; j >= 0; j--) {
                            if (!spawnedSlots[j]) {
                                slots.add(j);
                            }
                        }
                        RandomHelper random = GameContext.getRandom();
                        int slotIndex = slots.get(random.nextInt(slots.size()));
                        game.prependEnemy(new Pot(startX + (slotIndex - a) * 130, y));
                        spawnedSlots[slotIndex] = true;
                    }
                }

                if (age == 140) {
                    setShape(kickFrames);
                    game.playSound("kick");
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (age == 60) {
                    returnToIdle();
                }
            }
        } else if (stage == 50) {
            // Counter strike. The boss poses for two ticks, then destroys the pending target and
            // clears it, which lifts the filter in canHit.
            interpolate(jumpFrames, age, 2);
            if (age == 2) {
                double x = getPosX();
                double y = getPosY();
                game.addEffect(new FadingCircle(x, y, 6, 5, 6, 255, 255, 0));
                targetObject.dismiss();
                targetObject = null;
                playSound("freeze");
            } else if (age == 50) {
                returnToIdle();
            }
        } else if (stage == 51) {
            if (phase == 0) {
                // The boss waits 60 ticks, fades out over the next phase, then reappears at age 40
                // of phase 1.
                if (age == 60) {
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (alpha > 0) {
                    alpha -= 15;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                }
                aura.setAlpha(alpha);
                // reappear behind the player's UFO
                if (age == 40) {
                    alpha = 255;
                    aura.setAlpha(255);
                    // The boss is placed 70 pixels from the UFO on the side its x velocity points
                    // to, and turned to face the UFO.
                    if (0.0 < playerObject.getVx()) {
                        setPos(playerObject.getScreenX() + 70, playerObject.getScreenY());
                        mirrored = false;
                    } else {
                        setPos(playerObject.getScreenX() - 70, playerObject.getScreenY());
                        mirrored = true;
                    }
                    setPhase(2);
                }
            } else if (phase == 2) {
                interpolate(jumpFrames, age, 3);
                if (age == 2) {
                    double x = getPosX();
                    double y = getPosY();
                    game.addEffect(new FadingCircle(x, y, 6, 5, 6, 255, 255, 0));
                    // Clearing playerObject lets the check at the end of this method look for a
                    // new UFO on later ticks.
                    playerObject.dismiss();
                    playerObject = null;
                    playSound("freeze");
                }
                if (2 < age && !dodging) {
                    returnToIdle();
                }
            }
        } else if (stage == 52) {
            faceMine();
            // The two spin poses alternate every 3 ticks. Each tick adds 4 sparks, aimed away from
            // the player with a random spread in degrees.
            setShape(spinFrames[age % 6 < 3 ? 0 : 1]);
            RandomHelper random = GameContext.getRandom();
            double x = getPosX();
            double y = getPosY();
            for (int i = 3; i >= 0; i--) {
                game.addEffect(new SparkParticle(x, y - 20 + random.nextSigned(20),
                        angleToMine() + Math.PI + random.nextSigned(40) * (Math.PI / 180)));
            }
            if (!mine.isActive()) {
                returnToIdle();
            }
        } else if (stage == 53) {
            if (age == 150) {
                returnToIdle();
            }
        }

        // The chaser and flash are updated directly here only while the stage is negative. After
        // that they are left to whatever owns them in the game.
        if (stage < 0) {
            if (chaser != null) {
                chaser.update(null);
            }
            if (flash != null) {
                flash.update();
            }
        }

        if (aura != null) {
            double x = getPosX();
            double y = getPosY();
            double x2 = mine.getScreenX();
            double y2 = mine.getScreenY();
            // The aura is placed one velocity step ahead of the boss and angled along the line
            // from the target point to the boss.
            aura.setPosition(x + vx, y + vy, angleBetween(x2, y2, x, y));
            aura.setFlipped(mirrored);
        }

        if (playerObject == null && stage >= 0) {
            playerObject = mine.getUfoBoss();
            if (playerObject != null) {
                // A UFO with 0 hp is dropped again, so it is looked up afresh on the next tick
                // instead of triggering pattern 51.
                if (playerObject.getHp() == 0) {
                    playerObject = null;
                } else {
                    setPattern(51);
                }
            }
        }

        // Only pattern 53 assigns rollingBall, and nothing in this class clears it, so once the
        // ball exists this check stops running.
        if (rollingBall == null) {
            GameSprite obj = mine.getElephant();
            if (obj != null) {
                // A positive x velocity on the incoming sprite sets enterFromRight, which decides
                // the side the ball comes from in pattern 53.
                enterFromRight = 0.0 < obj.getVx();
                setPattern(53);
            }
        }
    }

    @Override
    public int[][] getEntryFrames(int page) {
        if (enhanced) {
            return kickFrames;
        }
        return walkFrames[0];
    }

    @Override
    public void returnToIdle() {
        int i;
        while (true) {
            i = GameContext.getRandom().nextInt(enhanced ? 5 : 4);

            if (i != 2) {
                break;
            }
            if (stage != 2) {
                break;
            }
        }
        setPattern(i);
    }

    @Override
    protected void applyColor(GraphicsPainter painter) {
        RgbColor k = new RgbColor(color.getRed(), color.getGreen(), color.getBlue(), alpha);
        painter.setColorStyle(k);
    }

    @Override
    protected void applyIdleAnimation() {
        if (stage == -1) {
            if (enhanced) {
                if (vx != 0) {
                    interpolateLooping(swayFrames, tickCount, 15, true);
                }
            } else {
                interpolateLooping(walkFrames, tickCount, FRAME_SPAN * 3, true);
                // For the first 14 ticks of every 20, the x values of points 2, 3, 7 and 8 are
                // shifted one pixel after interpolation. These are the same points that move
                // together in the frame tables.
                int c = age % 20;

                if (c < 14) {
                    currentPoints[0][2] += 1;
                    currentPoints[0][3] += 1;
                    currentPoints[0][7] += 1;
                    currentPoints[0][8] += 1;
                }
            }
        }
    }

    @Override
    public void startRecovery() {
        setPattern(-3);
    }

}
