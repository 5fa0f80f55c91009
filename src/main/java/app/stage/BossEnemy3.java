/*
 * Runs a hovering boss that rises and sinks between two heights, lunges at the target with head
 * and arms, dashes while spraying spikes, summons minions and sweeps a long beam. The superclass
 * calls onPatternSet when a new pattern starts and updateBehavior every frame; each stage branch
 * in updateBehavior handles the pattern of the same number, stepping through phases by age.
 * Behaviors finish by calling returnToIdle, which picks the next pattern at random. The fields
 * child, bullets, minions and linkedEnemy are shared between patterns, so every pattern must
 * destroy or reposition them before another one takes over. The enhanced flag changes hit points,
 * timings, dash speed and which patterns can be drawn.
 */
package app.stage;

import app.enemy.EmptySprite;
import app.enemy.Elephant;
import app.mine.CreatureActor;
import app.stage2.SpikeBurst;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

//上下にホバリングするボスです
public class BossEnemy3 extends BossEnemy2 {
    
    /**
     * Actor added by onActivate only when not enhanced; isExpired waits for it to end.
     */
    private LetterShot effect;
    /**
     * True while ascend or descend is still moving the boss; set false once the height limit is
     * reached.
     */
    private boolean reachedTarget;
    /**
     * Set by ascend and cleared by descend at its limit; with reachedTarget it decides whether
     * swingLimbs runs after the stage logic.
     */
    private boolean canAttack;
    /**
     * finalAttack and preAttack are set only for pattern 100 entered from stage 8, and choose the
     * shaking orb that drawHead paints.
     */
    private boolean finalAttack;
    private boolean preAttack;
    /**
     * Age at which the walk in stages 4 and 7 turns into the attack; drawn from the 50 to 80 range
     * by onPatternSet.
     */
    private int nextActionTime;
    /**
     * Holds the game count from the first onPatternSet call; stays unchanged after that.
     */
    private int initialLimit;
    /**
     * Target screen position captured when the head lunge or the left arm strike starts.
     */
    private int targetX;
    private int targetY;
    /**
     * Same capture for the right arm strike, so the two overlapping arm strikes keep separate aim
     * points.
     */
    private int targetX2;
    private int targetY2;
    /**
     * Stage that was running when an elephant took over; returnToIdle resumes it from stage 6 if
     * it is 1 to 3.
     */
    private int savedState;
    /**
     * Beam rotation in radians used by drawHead; -PI/2 keeps the beam upright.
     */
    private double beamAngle;
    private Elephant linkedEnemy;
    private GameSprite child;
    /**
     * Each pose holds 11 points, x offsets in row 0 and y offsets in row 1, and fills
     * currentPoints the same way.
     */
    private int[][] idlePose = {
            { -12, -6, -13, -10, 0, 0, 0, 10, 8, 6, 12 },
            { 20, 12, -25, -15, 4, -8, -15, 1, -12, 12, 20 }
    };
    private int[][] hurtPose = {
            { -2, -3, -3, -5, 0, 0, 2, 8, 9, 4, 1 },
            { 16, 7, -29, -17, 1, -8, -12, -12, -20, 8, 20 }
    };
    private int[][] chargePose = {
            { -7, -8, -8, -6, 0, 3, 4, 10, 3, 4, 12 },
            { 20, 10, -17, -7, 9, -4, -7, 4, 1, 19, 20 }
    };
    private int[][] jumpPose = {
            { -4, -10, -11, -5, 0, 4, 8, 8, -2, 4, 0 },
            { 12, 7, -11, -3, 4, -9, -10, 0, -7, 9, 20 }
    };
    /**
     * Age in stage 4 phase 1 at which the lunge ends; 70 when enhanced, which cuts the 50 to 90
     * retraction halfway.
     */
    private int transitionFrame = 100;
    /**
     * Age in stage 0 at which returnToIdle is called after the summon.
     */
    private int idleEndFrame = 70;
    /**
     * Full beam length in stage 8; it also scales the thickness and the retraction speed.
     */
    private int maxLength = 500;//薙ぎ払いの長さ

    /**
     * Minions spawned in stage 0; pruned when their hp reaches 0, and the count limits further
     * summons.
     */
    private ObjectList<CreatureActor> minions = new ObjectList<>();
    /**
     * Spikes that ride with the boss; each frame the live ones are moved to the boss position and
     * dead ones dropped.
     */
    private ObjectList<SpikeBurst> bullets = new ObjectList<>();

    /**
     * Enhanced bosses get more hp, shorter lunge and idle timings, idleState 8 and a starting
     * height of -height/2, the same height descend stops at.
     */
    public BossEnemy3(double pX, double pY, boolean enhanced) {
        super(pX, pY, enhanced);
        if (enhanced) {
            title = GameContext.getStrings().lookupString("boss2_10_8");
            setPosY(-height / 2);
            maxHp = 19;
            lastAttackIndex = 23;
            transitionFrame = 70;
            idleEndFrame = 50;
            idleState = 8;
        } else {
            maxHp = 10;
            lastAttackIndex = 21;
            transitionFrame = 100;
            idleEndFrame = 70;
        }
        color = bossPaint = new RgbColor(120, 120, 120);
        locked = true;
        fixed = true;
        drawOffscreen = true;
        vx = 2;
    }

    /**
     * Returns a new 2x11 pose on each call whatever page is, so callers can use it with
     * setShape without sharing a pose array.
     */
    @Override
    public int[][] getEntryFrames(int page) {
        return new int[][] {
                { -14, -6, -2, -6, 2, 0, -1, 7, 1, 7, 3 },
                { 20, 10, 1, -2, 4, -8, -14, 0, 0, 9, 20 }
        };
    }

    /**
     * Head lunge driven by pFrame: frames 0 to 29 move point 0 toward the target and point 1
     * toward the midpoint, 30 to 49 hold, 50 to 90 pull back. Frame 1 captures the target and
     * frame 50 drops the hitbox.
     */
    private final void interpolatePose(int pFrame) {
        setShape(jumpPose);
        // Capture happens at frame 1, not 0, so frame 0 interpolates toward whatever targetX and
        // targetY were left by the last strike.
        if (pFrame == 1) {
            targetX = mine.getScreenX();
            targetY = mine.getScreenY();
            playSound("boyon");
        }
        int x0 = currentPoints[0][0];
        int y0 = currentPoints[1][0];
        int x0_ = currentPoints[0][1];
        int y0_ = currentPoints[1][1];
        int mx = toShapeX(MathUtil2.toInt(targetX));
        int my = toShapeY(MathUtil2.toInt(targetY));
        // Point 1 aims at the midpoint of the start and the target, so the neck stays halfway; for
        // example x0 = -14 and mx = 100 give mx_ = 43.
        int mx_ = (mx + x0) / 2;
        int my_ = (my + y0) / 2;
        // Linear step over 30 frames; at pFrame 15 with x0 = 0 and mx = 60, point 0 sits at 30.
        if (pFrame < 30) {
            currentPoints[0][0] = x0 + MathUtil2.toInt((mx - x0) * pFrame / 30.0);
            currentPoints[1][0] = y0 + MathUtil2.toInt((my - y0) * pFrame / 30.0);
            currentPoints[0][1] = x0_ + MathUtil2.toInt((mx_ - x0_) * pFrame / 30.0);
            currentPoints[1][1] = y0_ + MathUtil2.toInt((my_ - y0_) * pFrame / 30.0);
        } else if (20 <= pFrame && pFrame < 50) {
            // Reached only for pFrame 30 to 49, because the branch above already takes frames
            // below 30.
            currentPoints[0][0] = mx;
            currentPoints[1][0] = my;
            currentPoints[0][1] = mx_;
            currentPoints[1][1] = my_;
        } else if (50 <= pFrame && pFrame <= 90) {
            // The hitbox is removed as the retraction starts, so only the outward and holding
            // frames can hit.
            if (pFrame == 50) {
                child.destroy();
                child = null;
            }
            // Retraction over 40 frames from the target back to the captured start; at pFrame 70
            // it is halfway.
            currentPoints[0][0] = mx + MathUtil2.toInt((x0 - mx) * (pFrame - 50) / 40.0);
            currentPoints[1][0] = my + MathUtil2.toInt((y0 - my) * (pFrame - 50) / 40.0);
            currentPoints[0][1] = mx_ + MathUtil2.toInt((x0_ - mx_) * (pFrame - 50) / 40.0);
            currentPoints[1][1] = my_ + MathUtil2.toInt((y0_ - my_) * (pFrame - 50) / 40.0);
        }
        // Keeps the hitbox on point 0 so it follows the lunge.
        if (child != null) {
            double x = getX(0);
            double y = getY(0);
            child.setPos(x, y);
        }
    }

    /**
     * Arm strike for the left arm (points 2 and 3) or the right arm (points 8 and 7), using the
     * same 30, 20 and 40 frame timing as interpolatePose.
     */
    private final void interpolateArmPose(boolean pLeft, int pFrame) {
        // Frame 0 aims the arm and makes a new 50x50 hitbox; overlapping strikes in stage 2
        // replace each other's hitbox, so only the newest arm carries one.
        if (pFrame == 0) {
            int tx = mine.getScreenX();
            if (pLeft) {
                targetX = tx;
                targetY = mine.getScreenY();
            } else {
                targetX2 = tx;
                targetY2 = mine.getScreenY();
            }
            if (child != null) {
                child.destroy();
            }
            child = new EmptySprite(getHipX(), getHipY(), 50, 50, 0, 0, 0, this);
            addChild(child);
            playSound("boyon");
        }
        // a is the moving end point and b the joint that is kept halfway between the start and the
        // target.
        int a = pLeft ? 2 : 8;
        int b = pLeft ? 3 : 7;
        int x0 = currentPoints[0][a];
        int y0 = currentPoints[1][a];
        int x0_ = currentPoints[0][b];
        int y0_ = currentPoints[1][b];
        int mx = pLeft ? targetX : targetX2;
        int my = pLeft ? targetY : targetY2;
        int tx = toShapeX(MathUtil2.toInt(mx));
        int ty = toShapeY(MathUtil2.toInt(my));
        // The joint is aimed at the midpoint of the captured end point and the target.
        int mx_ = (tx + x0) / 2;
        int my_ = (ty + y0) / 2;
        if (pFrame < 30) {
            currentPoints[0][a] = x0 + MathUtil2.toInt((tx - x0) * pFrame / 30.0);
            currentPoints[1][a] = y0 + MathUtil2.toInt((ty - y0) * pFrame / 30.0);
            currentPoints[0][b] = x0_ + MathUtil2.toInt((mx_ - x0_) * pFrame / 30.0);
            currentPoints[1][b] = y0_ + MathUtil2.toInt((my_ - y0_) * pFrame / 30.0);
        } else if (20 <= pFrame && pFrame < 50) {
            // Holding frames 30 to 49 keep the arm fully extended.
            currentPoints[0][a] = tx;
            currentPoints[1][a] = ty;
            currentPoints[0][b] = mx_;
            currentPoints[1][b] = my_;
        } else if (50 <= pFrame && pFrame <= 90) {
            // Pulls the arm back over 40 frames; stage 2 stops calling at frame 79, so the last
            // step is 29/40 of the way.
            currentPoints[0][a] = tx + MathUtil2.toInt((x0 - tx) * (pFrame - 50) / 40.0);
            currentPoints[1][a] = ty + MathUtil2.toInt((y0 - ty) * (pFrame - 50) / 40.0);
            currentPoints[0][b] = mx_ + MathUtil2.toInt((x0_ - mx_) * (pFrame - 50) / 40.0);
            currentPoints[1][b] = my_ + MathUtil2.toInt((y0_ - my_) * (pFrame - 50) / 40.0);
        }
        // Hitbox follows the moving end point a.
        if (child != null) {
            double x = getX(a);
            double y = getY(a);
            child.setPos(x, y);
        }
    }

    /**
     * Moves down 5 per call and stops at -height/2; reachedTarget stays true while moving.
     */
    private final void descend() {
        if (age == 1) {
            playSound("boyon");
        }
        reachedTarget = true;
        // Lower stop: for height 200 the limit is -100.
        int limit = -MathUtil2.toInt(height / 2);
        // At or past the limit nothing moves, and reachedTarget and canAttack are cleared, which
        // ends stage 3 and stage -1 phase 3.
        if (limit <= screenY) {
            reachedTarget = false;
            canAttack = false;
        } else {
            // The clamp keeps a step of 5 from overshooting: screenY -98 with limit -100 becomes
            // -93, then is reset to -100.
            setPosY(screenY + 5);
            if (limit < screenY) {
                setPosY(limit);
            }
        }
    }

    /**
     * Scales the limb offsets around points 4 and 5 by height, so the limbs stretch as the boss
     * rises; each limb's outer point keeps its offset from the inner point it had before scaling.
     */
    private final void swingLimbs() {
        // rate is 1 at the descend limit; with height 200 the divisor is 100, so at posY -320 the
        // rate is 3.2.
        double rate = -posY / MathUtil2.toInt(height / 2);
        int old01 = currentPoints[0][1];
        int old11 = currentPoints[1][1];
        // The old inner point is saved first because the outer point is placed relative to its old
        // offset after the inner point has moved.
        currentPoints[0][1] = currentPoints[0][4] + MathUtil2.toInt((currentPoints[0][1] - currentPoints[0][4]) * rate);
        currentPoints[0][0] = currentPoints[0][1] + MathUtil2.toInt((currentPoints[0][0] - old01) * rate);
        currentPoints[1][1] = currentPoints[1][4] + MathUtil2.toInt((currentPoints[1][1] - currentPoints[1][4]) * rate);
        currentPoints[1][0] = currentPoints[1][1]
                + MathUtil2.toInt((currentPoints[1][0] - old11 + currentPoints[1][4]) * rate - currentPoints[1][4]);
        int old03 = currentPoints[0][3];
        int old13 = currentPoints[1][3];
        currentPoints[0][3] = currentPoints[0][5] + MathUtil2.toInt((currentPoints[0][3] - currentPoints[0][5]) * rate);
        currentPoints[0][2] = currentPoints[0][3] + MathUtil2.toInt((currentPoints[0][2] - old03) * rate);
        currentPoints[1][3] = currentPoints[1][5] + MathUtil2.toInt((currentPoints[1][3] - currentPoints[1][5]) * rate);
        currentPoints[1][2] = currentPoints[1][3] + MathUtil2.toInt((currentPoints[1][2] - old13) * rate);
        int old07 = currentPoints[0][7];
        int old17 = currentPoints[1][7];
        currentPoints[0][7] = currentPoints[0][5] + MathUtil2.toInt((currentPoints[0][7] - currentPoints[0][5]) * rate);
        currentPoints[0][8] = currentPoints[0][7] + MathUtil2.toInt((currentPoints[0][8] - old07) * rate);
        currentPoints[1][7] = currentPoints[1][5] + MathUtil2.toInt((currentPoints[1][7] - currentPoints[1][5]) * rate);
        currentPoints[1][8] = currentPoints[1][7] + MathUtil2.toInt((currentPoints[1][8] - old17) * rate);
        int old09 = currentPoints[0][9];
        int old19 = currentPoints[1][9];
        currentPoints[0][9] = currentPoints[0][4] + MathUtil2.toInt((currentPoints[0][9] - currentPoints[0][4]) * rate);
        currentPoints[0][10] = currentPoints[0][9] + MathUtil2.toInt((currentPoints[0][10] - old09) * rate);
        currentPoints[1][9] = currentPoints[1][4] + MathUtil2.toInt((currentPoints[1][9] - currentPoints[1][4]) * rate);
        currentPoints[1][10] = currentPoints[1][9]
                + MathUtil2.toInt((currentPoints[1][10] - old19 + currentPoints[1][4]) * rate - currentPoints[1][4]);
    }

    /**
     * Moves up 5 per call to -320 and marks the boss able to attack while it does.
     */
    private final void ascend() {
        if (age == 1) {
            playSound("boyon");
        }
        reachedTarget = true;
        canAttack = true;
        // Equality is tested here, so the clamp below must land exactly on -320 for the rise to be
        // seen as finished.
        int limit = -320;
        if (screenY == limit) {
            reachedTarget = false;
        } else {
            setPosY(screenY - 5);
            if (screenY < limit) {
                setPosY(limit);
            }
        }
    }

    /**
     * Hits from sources whose flags, without the stop bit, are 100, 106 or 113 deal maxHp at once;
     * every other hit deals pAmount.
     */
    @Override
    protected int computeDamage(int pAmount, GameSprite pSource) {
        int flags = pSource.getFlagsWithoutStopBit();
        if (flags == 100 || flags == 106 || flags == 113) {
            return maxHp;
        }
        return pAmount;
    }

    /**
     * Removal waits for the super check and, when the effect exists, for the effect to finish or
     * expire.
     */
    @Override
    public boolean isExpired() {
        if (super.isExpired()) {
            if ((effect == null) || effect.isFinished() || effect.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prepares each new pattern: zeroes velocity for patterns 0 to 89, drops the old hitbox, sets
     * the orb flags, sets disabled for rising, falling and elephant patterns, then runs the
     * pattern's own setup.
     */
    @Override
    protected void onPatternSet(int pPattern) {
        // The game count of the first pattern is kept; later calls leave it alone.
        if (initialLimit == 0) {
            initialLimit = game.getCount();
        }
        if (0 <= pPattern && pPattern < 90) {
            setVelocity(0, 0);
        }
        // The old child is destroyed but the field stays set until a branch below or a later stage
        // replaces it.
        if (child != null) {
            child.destroy();
        }
        finalAttack = false;
        preAttack = false;
        // For pattern 100 from stage 8, phases 0 and 1 choose the pre-attack orb and later phases
        // the final one.
        if (stage == 8 && pPattern == 100) {
            if (phase < 2) {
                preAttack = true;
            } else {
                finalAttack = true;
            }
        }
        // disabled is recomputed on every pattern change, so stage 7 must set it again when it
        // starts its dash.
        disabled = (pPattern == 1 || pPattern == 3 || pPattern == 6);
        RandomHelper random = GameContext.getRandom();
        if (pPattern == 1) {
            ascend();
        } else if (pPattern == 2) {
            age = 0;
        } else if (pPattern == 3) {
            descend();
        } else if (pPattern == 4) {
            // Walks away from the target at speed 4; a boss left of the target moves left.
            setVx(4 * (screenX < mine.getScreenX() ? -1 : 1));
            nextActionTime = random.nextIntRange(50, 80);
        } else if (pPattern == 5) {
            setShape(hurtPose);
            playSound("himei");
        } else if (pPattern == 7) {
            // Walks toward the target at speed 8 before the dash.
            setVx(8 * (screenX >= mine.getScreenX() ? -1 : 1));
            nextActionTime = random.nextIntRange(50, 80);
        } else if (pPattern == 8) {
            age = 0;
            setVelocity(0, 0);
            // The beam starts as a tiny hitbox of radius figureScale*5 at point 6; its hp of 10000
            // keeps it from being destroyed by hits during the sweep.
            int r = MathUtil2.toInt(figureScale * 5);
            child = new EmptySprite(getX(6), getY(6), r, r, 0, 0, 0, this);
            child.setDamage(2);
            child.setHp(10000);
            addChild(child);
            setShape(this.idlePose);
            playSound("boyon");
        }
    }

    /**
     * Runs every frame: prunes minions and spikes, handles the current stage by phase and age,
     * checks for an elephant, and finally stretches the limbs when hovering. The stage checks and
     * setPattern calls made here depend on this order.
     */
    @Override
    protected void updateBehavior() {
        int minionCount = minions.size();
        // Loops run backward so removing an entry does not skip the one after it.
        for (int i = minionCount - 1; i >= 0; i--) {
            CreatureActor minion = minions.get(i);
            if (minion.getHp() == 0) {
                minions.remove(minion);
            }
        }
        int bullets_ = bullets.size();
        for (int i = bullets_ - 1; i >= 0; i--) {
            SpikeBurst bullet = bullets.get(i);
            if (bullet.isDead()) {
                bullets.remove(bullet);
            } else {
                // Live spikes are repositioned on the boss each frame, keeping their spawn offsets
                // around the body.
                bullet.setPosition(screenX, screenY);
            }
        }
        // Being in the target's range forces the hurt pattern from any stage; the stage 5 check
        // keeps it from restarting every frame.
        if (stage != 5 && mine.isInRange()) {
            setPattern(5);
        }
        // Entrance: walk in to 200 px from the left screen edge, then the normal boss bobs down,
        // up and down again before waiting; the enhanced boss goes straight to the wait in phase
        // 4.
        if (stage == -1) {
            if (phase == 0) {
                if (!enhanced) {
                    ascend();
                }
                // Stops exactly at the 200 px mark even if the step went past it.
                if (game.getScreenLeftX() + 200 <= screenX) {
                    setPosX(game.getScreenLeftX() + 200);
                    setVx(0);
                    if (!enhanced) {
                        setPhase(1);
                    } else {
                        setPhase(4);
                    }
                }
            } else if (phase == 1) {
                descend();
                if (age == 90) {
                    setPhase(2);
                }
            } else if (phase == 2) {
                ascend();
                if (age == 70) {
                    setPhase(3);
                }
            } else if (phase == 3) {
                descend();
                if (!reachedTarget) {
                    setPhase(4);
                }
            } else if (phase == 4) {
                // After 80 frames of waiting the entrance ends with pattern -2; the return skips
                // the elephant check and limb swing this frame.
                if (age == 80) {
                    setPattern(PATTERN_ENTRY);
                    return;
                }
            }
            // Walk or stand poses are used while entering; later phases hover in the idle pose.
            if (this.phase < 2) {
                setShape(vx == 0 ? attackShape : ((age % 30 < 15) ? attackShape : patternC));
            } else {
                setShape(this.idlePose);
            }
        } else if (stage == 0) {
            // Summon pattern: at age 1 four spikes appear around the body, at age 30 minions
            // spawn, and at idleEndFrame the boss returns to idle.
            if (age == 1) {
                setShape(age % 30 < 15 ? attackShape : patternC);
                playSound("kuchibue");
                setShape(idlePose);
                // Offsets of the four spikes: two on the left and two on the right, alternating
                // above and below centre by height/6.
                int[][] posList = { { -width / 3 - 5, width / 3 - 5, width / 3 + 5, -width / 3 + 5 },
                        { -height / 6, height / 6, -height / 6, height / 6 } };
                for (int i = 0; i < 4; i++) {
                    SpikeBurst bullet = new SpikeBurst(posList[0][i], posList[1][i]);
                    // Start frames 0, 9, 18 and 27 stagger the spikes, and all trigger at frame
                    // 70.
                    bullet.setFrame(i * 9);
                    bullet.setTriggerFrame(70);
                    game.addEffect(bullet);
                    bullets.add(bullet);
                }
            } else if (age == 30) {
                RandomHelper random = GameContext.getRandom();
                // First minion spawns 80 px off the left edge, at y 0 or the screen top chosen at
                // random.
                CreatureActor minion = new CreatureActor(-80, random.nextInt(2) == 0 ? 0 : game.getScreenTopY(), 0, 0);
                minion.clearDrawn();
                minion.setState(0);
                minion.setActive(false);
                minion.setHp(2);
                minion.setColor(RgbColor.red.darken());
                minion.setVx(-3);
                minion.setMirrored(false);
                minion.setMoveMode(random.nextInt(2) == 0 ? 9 : 12);
                game.addEnemy(minion);
                minions.add(minion);//仲間に加える
                // A second minion from the right side is added only while fewer than two are
                // alive, so at most two are kept by this step.
                if (minions.size() < 2) {
                    minion = new CreatureActor(game.getDrawWidth() + 80,
                            random.nextInt(2) == 0 ? 0 : game.getScreenTopY(), 0, 0);
                    minion.clearDrawn();
                    minion.setState(0);
                    minion.setActive(false);
                    minion.setHp(2);
                    minion.setColor(RgbColor.red.darken());
                    minion.setVx(3);
                    minion.setMirrored(true);
                    minion.setMoveMode(random.nextInt(2) == 0 ? 9 : 12);
                    game.addEnemy(minion);
                    minions.add(minion);//仲間に加える
                }
            } else if (age == idleEndFrame) {
                returnToIdle();
            }
        } else if (stage == 1) {
            // Rising pattern: once ascend stops moving, the arm strikes of pattern 2 begin.
            setShape(this.idlePose);
            ascend();
            if (!reachedTarget) {
                setPattern(2);
            }
        } else if (stage == 2) {
            // swingLimbs runs on the stand pose before the arm strikes so the strikes overwrite
            // the arm points it stretched.
            faceMine();
            setShape(attackShape);
            swingLimbs();
            // Four 80-frame strikes, left at 20 and 110 and right at 60 and 150, each overlapping
            // the next by 40 frames.
            if (20 <= age && age < 100) {
                interpolateArmPose(true, age - 20);
            }
            if (60 <= age && age < 140) {
                interpolateArmPose(false, age - 60);
            }
            if (110 <= age && age < 190) {
                interpolateArmPose(true, age - 110);
            }
            if (150 <= age && age < 230) {
                interpolateArmPose(false, age - 150);
            }
            // At age 250 returnToIdle either repeats the strikes or sinks with pattern 3.
            if (age == 250) {
                returnToIdle();
            }
        } else if (stage == 3) {//下降のみ
            setShape(this.idlePose);
            descend();
            if (!reachedTarget) {
                returnToIdle();
            }
        } else if (stage == 4) {
            // Head lunge: walk until nextActionTime, then stop facing the target, make a 30x30
            // hitbox and run interpolatePose.
            if (this.phase == 0) {
                setShape(age % 30 < 15 ? attackShape : patternC);
                if (nextActionTime < age) {
                    mirrored = screenX < mine.getScreenX();
                    setVx(0);
                    setShape(getEntryFrames(0));
                    child = new EmptySprite(getX(0), getY(1), 30, 30, 0, 0, 0, this);
                    addChild(child);
                    setPhase(1);
                }
            } else if (this.phase == 1) {
                // age is used as the lunge frame, so the hitbox is dropped at age 50.
                interpolatePose(age);
                if (age == transitionFrame) {
                    returnToIdle();
                }
            }
        } else if (stage == 5) {
            // Hurt fall: gravity adds 0.2 to vy each frame until the boss drops below the screen
            // bottom and is destroyed.
            setShape(hurtPose);
            vy += 0.2;
            if (game.getScreenBottomY() < screenY) {
                target = null;
                destroy();
            }
        } else if (stage == 6) {
            // Elephant pattern: the boss faces the linked elephant, spawns four spikes 30 px lower
            // than in stage 0, then launches the elephant toward the target.
            mirrored = (screenX < linkedEnemy.getScreenX());
            if (phase == 0) {
                if (age < 30) {
                    setShape(attackShape);
                } else if (age == 30) {
                    setShape(this.chargePose);
                    int[][] posList = { { -width / 3 - 5, width / 3 - 5, width / 3 + 5, -width / 3 + 5 },
                            { -height / 6, height / 6, -height / 6, height / 6 } };
                    for (int i = 0; i < 4; i++) {
                        SpikeBurst bullet = new SpikeBurst(posList[0][i], posList[1][i] + 30);
                        bullet.setFrame(i * 9);
                        bullet.setTriggerFrame(70);
                        game.addEffect(bullet);
                        bullets.add(bullet);
                    }
                    playSound("yooo");
                    setPhase(1);
                }
            } else if (phase == 1) {
                setShape(chargePose);
                if (age < 30) {
                    mirrored = (screenX < linkedEnemy.getScreenX());
                }
                // At age 30 the elephant is activated, given this boss as its handler and sent
                // toward the target at its old speed; a sprite made by the target is added as a
                // child.
                if (age == 30) {
                    linkedEnemy.setActive(true, true);
                    linkedEnemy.setGameHandler(this);
                    // The sign points at the target while MathUtil.abs keeps the speed; vx
                    // -3 with the target on the right becomes 3.
                    linkedEnemy.setVx((linkedEnemy.getScreenX() >= mine.getScreenX() ? -1 : 1)
                            * MathUtil.abs(linkedEnemy.getVx()));
                    addChild(mine.removeChild(linkedEnemy));
                } else if (age == 70) {
                    returnToIdle();
                }
            }
        } else if (stage == 7) {
            // Dash: walk until nextActionTime, then charge with a hitbox 40 px wider and 20 px
            // shorter than the body.
            if (phase == 0) {
                setShape(age % 30 < 15 ? attackShape : patternC);
                if (nextActionTime < age) {
                    disabled = true;
                    boolean rightward = 0 < vx;
                    // The dash keeps the current walking direction, at 10, or 13 when enhanced.
                    setVx((enhanced ? 13 : 10) * (rightward ? 1 : -1));
                    child = new EmptySprite(screenX, screenY, width + 40, height - 20, 0, 0, 0, this);
                    addChild(child);
                    setShape(getEntryFrames(0));
                    playSound("engine");
                    setPhase(1);
                }
            } else if (phase == 1) {
                // A spike is fired every 8 frames (ages 1, 9, 17, and so on) from a random offset
                // within the body box.
                if (age % 8 == 1) {
                    RandomHelper random = GameContext.getRandom();
                    int xx = random.nextSigned(width);
                    int yy = random.nextSigned(height);
                    SpikeBurst bullet = new SpikeBurst(xx, yy);
                    bullet.setPosition(screenX, screenY);
                    // The spike travels at speed 8 in the direction given by mine.angleToPoint
                    // for the spike's spawn point.
                    bullet.setVelocity(mine.angleToPoint(screenX + xx, screenY + yy), 8);
                    bullet.setTriggerFrame(30);
                    game.addEffect(bullet);
                }
                child.setPos(screenX, screenY);
                // The dash ends when approachZero(0.1) returns true.
                if (approachZero(0.1)) {
                    returnToIdle();
                }
            }
        } else if (stage == 8) {
            // Beam pattern: grow upright, wobble, sweep down to horizontal with a flash, wait,
            // shrink back to the head and end.
            GameSprite beam = child;
            if (beam == null) {
                returnToIdle();
            }
            // r is the radius of the orb at point 6, and yy is the point just below the orb where
            // the beam's bottom end sits.
            int r = MathUtil2.toInt(figureScale * 5);
            double yy = getY(6) + r;
            if (phase == 0) {
                // 縦に伸ばしていく
                int length = age * 9 + r;
                // The length grows 9 per frame from r; with r = 10 it is 190 at age 20 and reaches
                // 500 at age 55.
                if (maxLength < length) {
                    length = maxLength;
                }
                // Thickness grows with length up to 4r; with r = 10 and length 190 it is 7600/500
                // = 15.
                int thickness = r * 4 * length / maxLength;
                beam.setHeight(length);
                beam.setHitHeight(MathUtil2.toInt(length));
                beam.setWidth(thickness);
                beam.setHitWidth(thickness * 2);
                beam.setPos(screenX, yy - length / 2);
                if (length == maxLength) {
                    // Once full length is reached the rotation is reset to straight up before the
                    // wobble.
                    beamAngle = -Math.PI * 0.5;
                    faceMine();
                    setPhase(1);
                }
            } else if (phase == 1) {
                // Wobble of at most 0.04 radians with a 40-frame period, mirrored with facing, for
                // 60 frames.
                double ratio = (mirrored ? -1 : 1) * 0.04 * MathUtil.sin(age * Math.PI / 20);
                beamAngle = -Math.PI * 0.5 + ratio;
                if (age == 60) {
                    beamAngle = -Math.PI * 0.5;
                    setPhase(2);
                }
            } else if (phase == 2) {
                boolean horizontal = false;
                // Sweep angle grows with age squared; at age 19 it is 1.444, and at age 20 it is
                // 1.6, which is capped at PI/2, so the sweep lasts 20 frames.
                double ratio = 0.004 * age * age;
                if (Math.PI * 0.5 < ratio) {
                    ratio = Math.PI * 0.5;
                    horizontal = true;
                }
                beamAngle = -Math.PI * 0.5 + (mirrored ? 1 : -1) * ratio;
                // The hitbox follows the rotating beam's bounding box, 500 sin by 500 cos, with
                // minimums of r and 4r.
                int w = MathUtil2.toInt(maxLength * MathUtil.sin(ratio));
                if (w < r) {
                    w = r;
                }
                int h = MathUtil2.toInt(maxLength * MathUtil.cos(ratio));
                if (h < 4 * r) {
                    h = 4 * r;
                }
                // Below 67.5 degrees the hit width is halved and the height kept; after that the
                // full width and double height are used.
                boolean steep = (ratio < 0.375 * Math.PI);
                beam.setWidth(w);
                beam.setHeight(h);
                beam.setHitWidth(MathUtil2.toInt((steep ? 0.5 : 1.0) * 0.95 * w));
                beam.setHitHeight(MathUtil2.toInt((steep ? 1 : 2) * h));
                beam.setPosX(screenX + (mirrored ? 1 : -1) * w / 2);
                beam.setPosY(yy - r - h / 2);
                // At horizontal the box is lowered to the beam line, and the flash and sound mark
                // the impact.
                if (horizontal) {
                    beam.setPosY(yy - r);
                    game.playSound("drink");
                    game.setScreenShakeState(true, 1);
                    setPhase(3);
                }
            } else if (phase == 3) {//待機
                // Holds the horizontal beam for 120 frames.
                if (120 < age) {
                    game.playSound("boyon");
                    setPhase(4);
                }
            } else if (phase == 4) {
                // Shrinks 30 per frame toward the body; with r = 10 the width is 20 at age 16 and
                // hits the r floor at age 17.
                int w = maxLength - 30 * age;
                if (w < r) {
                    w = r;
                }
                int h = 4 * r * w / maxLength;
                beam.setWidth(w);
                beam.setHitWidth(MathUtil2.toInt(0.9 * w));
                beam.setHeight(h);
                beam.setHitHeight(2 * h);
                beam.setPos(screenX + (mirrored ? 1 : -1) * w / 2, yy - r);
                // When fully shrunk the hitbox is destroyed, but child is kept until phase 5 so
                // drawHead can still paint the shaking orb.
                if (w == r) {
                    beam.destroy();
                    setPhase(5);
                }
            } else if (phase == 5) {
                // child is cleared only after the 60-frame orb shake has finished.
                if (age == 60) {
                    child = null;
                    returnToIdle();
                }
            }
        }
        // An elephant from the target interrupts any stage; the current stage is saved for
        // returnToIdle and pattern 6 takes over.
        Elephant elephant = mine.getElephant();
        if (elephant != null) {
            linkedEnemy = elephant;
            savedState = stage;
            setPattern(6);
        }
        // Hovering or attack-ready bosses stretch their limbs by height; stage 2 already did this
        // before its arm strikes.
        if (stage != 2 && (reachedTarget || canAttack)) {
            if (stage == 100) {
                setShape(getMovingFrames());
            }
            swingLimbs();
        }
    }

    /**
     * Only the normal boss adds a LetterShot at the camera x and the screen top.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        if (!enhanced) {
            effect = new LetterShot(game.getViewCamera().getX(), game.getScreenTopY());
            game.addEnemy(effect);
        }
    }

    /**
     * Paints the beam and the orb at point 6 in place of the head during the beam and orb
     * patterns; otherwise the superclass draws the head.
     */
    @Override
    protected void drawHead(GraphicsPainter pPainter, int[] pPointList_x, int[] pPointList_y, double pRatio) {
        // The beam is painted only when game.getPhase() is 2 and a beam child exists.
        if (stage == 8 && child != null && game.getPhase() == 2) {
            if (phase == 1 || phase == 2) {
                int r = MathUtil2.toInt(pRatio * 5);
                int yy = MathUtil2.toInt(getY(6)) + r;
                pPainter.pushMatrix();
                // Rotates around the beam base, so beamAngle = -PI/2 draws the oval straight up
                // from yy.
                pPainter.rotate(beamAngle, prevScreenX, yy);
                pPainter.fillOval(prevScreenX, yy - 2 * r, maxLength, 4 * r);
                pPainter.popMatrix();
            } else if (phase != 5) {
                // Phases 0, 3 and 4 paint the oval from the hitbox's own size and centre.
                int w = child.getWidth() / 2;
                int h = child.getHeight() / 2;
                pPainter.fillOval(child.getScreenX() - w, child.getScreenY() - h, 2 * w, 2 * h);
            } else {
                // Horizontal shake whose amplitude fades from 6 to 0 over 60 frames with a
                // 10-frame period; at age 12 it is 4.8 times sin(2.4 PI), about 4.6 before toInt.
                int shake = (mirrored ? 1 : -1) * MathUtil2.toInt(0.1 * (60 - age) * MathUtil.sin(age * Math.PI / 5));
                int r = MathUtil2.toInt(pRatio * 5);
                pPainter.fillOval(pPointList_x[6] - r + shake, pPointList_y[6] - r, 2 * r, 2 * r);
            }

        } else if (finalAttack) {
            // Same fading shake for the final attack, sign set by facing.
            int shake = (mirrored ? 1 : -1) * MathUtil2.toInt(0.1 * (60 - age) * MathUtil.sin(age * Math.PI / 5));
            int r = MathUtil2.toInt(pRatio * 5);
            pPainter.fillOval(pPointList_x[6] - r + shake, pPointList_y[6] - r, 2 * r, 2 * r);
        } else if (preAttack) {
            // Pre-attack shakes the orb vertically instead, with no mirroring.
            int shake = MathUtil2.toInt(0.1 * (60 - age) * MathUtil.sin(age * Math.PI / 5));
            int r = MathUtil2.toInt(pRatio * 5);
            int xx = pPointList_x[6] - r;
            int yy = pPointList_y[6] - r + shake;
            pPainter.fillOval(xx, yy, 2 * r, 2 * r);
        } else {
            super.drawHead(pPainter, pPointList_x, pPointList_y, pRatio);
        }
    }

    /**
     * Picks the next pattern: elephant and special stages resume or follow on first, then a random
     * draw weighted by enhanced and the minion count.
     */
    @Override
    public void returnToIdle() {
        // After the elephant pattern, a saved rising, striking or sinking stage is resumed as it
        // was.
        if (stage == 6 && 1 <= savedState && savedState <= 3) {
            setPattern(savedState);//元の行動に戻る
            return;
        }
        else if (stage == 100 && (canAttack || reachedTarget)) {
            // Pattern 100 while hovering sinks first with pattern 3.
            setPattern(3);
            return;
        } else if (stage == 2) {
            // After arm strikes, a draw of 0 out of four sinks; otherwise the strikes repeat.
            if (GameContext.getRandom().nextInt(4) == 0) {
                setPattern(3);
            } else {
                setPattern(2);
            }
            return;
        }
        // Enhanced draw from 0 to 10: below 4 head lunge, 4 to 5 rise, 6 to 7 beam, 8 to 10 dash.
        int rd;
        if (enhanced) {
            rd = GameContext.getRandom().nextInt(11);
            if (rd < 4) {
                setPattern(4);
            } else if (rd < 6) {
                setPattern(1);
            } else if (rd < 8) {
                setPattern(8);
            } else {
                setPattern(7);
            }
        } else {
            // With fewer than two minions the summon (pattern 0) is possible on draws 9 and 10;
            // below 4 lunge, 4 to 5 rise, 6 to 8 dash.
            if (minions.size() < 2) {
                rd = GameContext.getRandom().nextInt(11);
                if (rd < 4) {
                    setPattern(4);
                } else if (rd < 6) {
                    setPattern(1);
                } else if (rd < 9) {
                    setPattern(7);
                } else {
                    setPattern(0);
                }
            } else {
                // With two minions alive no summon is drawn: 0 to 1 lunge, 2 to 4 dash, 5 rise.
                rd = GameContext.getRandom().nextInt(6);
                if (rd < 2) {
                    setPattern(4);
                } else if (rd < 5) {
                    setPattern(7);
                } else {
                    setPattern(1);
                }
            }
        }
    }
}
