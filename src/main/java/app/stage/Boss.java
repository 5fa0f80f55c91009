/*
 * Runs a boss enemy as a state machine: onPatternSet prepares the pattern held in stage,
 * updateBehavior advances its phases frame by frame using age, and returnToIdle picks the next
 * pattern at random when one ends. A separate hand actor is placed beside the body every frame,
 * drawn with it and given a pose per pattern. Four SpikeBurst orbs follow the body and are drawn
 * after it, while alpha fades the body out and back in around the rocket attack. Attacks are child
 * sprites added through addChild, and any punch or rocket left over is destroyed when a new
 * pattern starts.
 */
package app.stage;

import app.enemy.RingShooter;
import app.enemy.SpikeBall;
import app.mine.CreatureActor;
import app.mine.StageScene;
import app.stage2.SpikeBurst;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class Boss extends BossEnemy2 {
    /**
     * Each pose is a pair of 11-value rows handed to setShape; poseIdle is the shape the body
     * returns to after most patterns.
     */
    private int poseIdle[][] = {
        { 1, -2, -16, -8, 0, 0, 2, 6, 14, 2, -2},
        { 20, 12, -9, -4, 4, -8, -12, -5, -10, 10, 20},
    };
    /**
     * Differs from poseIdle in only a few values; swapping the two every 3 frames makes the body
     * flicker while it fades in pattern 2.
     */
    private int poseFlicker[][] = {
        { 1, -2, -16, -8, 0, 0, 1, 6, 14, 2, -2},
        { 20, 12, -9, -4, 4, -6, -11, -5, -10, 10, 20},
    };
    /**
     * Default hand pose, also returned by getEntryFrames for pages 5, 6 and 10.
     */
    private int poseAngry[][] = {
        { -2, -6, -16, -8, -1, -1, 0, 6, 14, -2, 2},
        { 21, 15, -10, -2, 9, 2, -3, -3, -10, 16, 26},
    };
    /**
     * Index 0 is set when the ring attack of pattern 1 starts and index 1 at age 40 of that phase;
     * strikePoses uses the same indices for the hand.
     */
    private int attackPoses[][][] = {
            { { 1, -6, 15, 8, -1, 0, -2, 6, 14, 1, 8},
                    { 15, 11, -1, 1, 4, -8, -11, -5, -10, 12, 19} },
            {  { 1, -6, -19, -3, 2, 0, -2, 6, 14, 1, 8},
                    { 15, 11, -7, -7, 4, -8, -11, -5, -10, 12, 19} },
    };
    private int strikePoses[][][] = {
            { { -6, -8, -16, -8, -3, -1, 0, -12, -17, 6, 3},
                    { 20, 13, -10, -2, 9, 2, -3, -1, -6, 13, 21} },
            {  { 7, -4, -16, -8, 2, -1, 0, -12, -21, 6, 15},
                    { 19, 14, -10, -2, 9, 2, -3, 2, 2, 13, 14} }
    };
    private int specialPose[][] = { { -10, -6, -8, -9, 3, -1, 5, 8, -2, 7, -2},
            { 15, 6, -7, 3, 6, -4, -10, 6, 3, 15, 20} };
    /**
     * Body opacity from 0 to 255, applied in applyColor; at 0 the orbs are not drawn either.
     */
    private int alpha;
    private RingShooter punch;
    /**
     * Value of stage captured in onPatternSet and read by returnToIdle for the pattern 100 case.
     */
    private int lastState;
    private CreatureActor hand;
    private PunchRocket rocket;
    private ObjectList<SpikeBurst> orbs;
    private int centerX;
    /**
     * The posY that pattern 1 moves to, either -290 or -90.
     */
    private double targetY;

    public Boss(double x, double y, boolean isMirrored) {
        super(x, y, isMirrored);
        title = GameContext.getStrings().lookupString("boss2_10_7");
        maxHp = 13;
        bossPaint = new RgbColor(240, 230, 0);
        color = bossPaint;
        setShape(poseIdle);
        vx = 2;
        fixed = true;
        locked = true;
        orbs = new ObjectList<>();

        // Four orb offsets around the body; with width 60 and height 120 they are x = -25, 15, 25,
        // -15 and y = -20, 20, -20, 20.
        int[][] points = { {-width / 3 -5, width / 3 -5, width / 3 + 5, -width / 3+5},
            {-height / 6, height / 6, -height / 6, height / 6}};
        for (int i = 0; i < 4; i++) {
            SpikeBurst spike = new SpikeBurst(points[0][i], points[1][i]);
            // Frames 0, 9, 18 and 27 keep the orbs out of step with each other.
            spike.setFrame(i * 9);
            orbs.add(spike);
        }
        StageScene scene = (StageScene) game.getMap();
        // Midpoint of the stage's left limit and base x; with 0 and 400 it is 200.
        centerX = (scene.getLeftLimit() + scene.getBaseX()) / 2;
        // The hand starts 90 to the left and is repositioned every frame at the end of
        // updateBehavior.
        hand = new CreatureActor(x - 90, y, 0, 0);
        hand.setColor(new RgbColor(200, 200, 0));
        hand.setShape(poseAngry);
    }

    @Override
    protected int computeDamage(int value, GameSprite target) {
        // Hits from targets with either of these two flag values deal maxHp (13) instead of the
        // incoming value.
        int tFlags = target.getFlagsWithoutStopBit();
        if (tFlags == 107
                || tFlags == 122) {
            return maxHp;
        }
        return value;
    }

    @Override public void draw(GraphicsPainter painter) {
        super.draw(painter);
        // The hand is drawn only while the boss still has hp.
        if (hp > 0) {
            hand.draw(painter);
        }
    }

    @Override
    protected void render(GraphicsPainter painter) {
        super.render(painter);
        // Replaces the transform left by super.render with a fresh one and rotates it about the
        // hand's position by age * spin * spinScale before drawing the hand.
        painter.popMatrix();
        painter.pushMatrix();
        painter.rotate(age * spin * spinScale,
                hand.getPosX(), hand.getPosY());
        hand.draw(painter);
    }

    @Override
    protected void onPatternSet(int pattern) {
        lastState = stage;
        // Only one ring shooter and one rocket exist at a time, so any from the previous pattern
        // are destroyed first.
        if (punch != null) {
            punch.destroy();
        }
        if (rocket != null) {
            rocket.destroy();
        }
        if (hand != null) {
            hand.setVisible(true);
            if (pattern == 100) {
                hand.setShape(specialPose);
            } else {
                hand.setShape(poseAngry);
            }
        }

        if (stage >= 0) {
            setDisabled(false);
        }
        // Every pattern starts fully opaque, undoing a fade left by pattern 2.
        alpha = 255;
        if (pattern >= 0) {
            if (pattern != 100) {
                setShape(poseIdle);
            }
        }
        // Pattern 0 dashes at speed 10 toward centerX; updateBehavior then swings it around that
        // point.
        if (pattern == 0) {
            setVelocity(screenX < centerX ? 10 : -10, 0);
        } else if (pattern == 1) {
            // Pattern 1 picks -290 when the player's screen y is above -190, else -90, and starts
            // a slow vertical drift toward it.
            if (mine.getScreenY() < -190) {
                targetY = -290;
            } else {
                targetY = -90;
            }
            setVelocity(0, posY < targetY ? 0.1 : -0.1);
        } else if (pattern == 2) {
            setVelocity(0, 0);
            hand.setVisible(false);
            // After half health the rocket size is 20 * 1.2 = 24 instead of 14 * 1.2 = 16.8; the
            // hand stays hidden for this pattern.
            double r = halfHealthReached ? 20 : 14;
            rocket = new PunchRocket(getFootX(), getFootY(), r * 1.2, this);
            addChild(rocket);
            playSound("pikin");
        } else if (pattern == 3) {
            // Pattern 3 walks toward the player at speed 4 while throwing spike balls.
            setVelocity(screenX < mine.getScreenX() ? 4 : -4, 0);
        }
    }

    @Override
    protected void onPhaseChanged(int phase) {
        // Phase 1 of pattern 1 starts when the target height is reached: attack poses are set and
        // a ring shooter is spawned at the hip.
        if (stage == 1 && phase == 1) {
            setShape(attackPoses[0]);
            hand.setShape(strikePoses[0]);
            punch = new RingShooter(getHipX(), getHipY(), 0, 0, 100, 2, this);
            addChild(punch);
        }
    }

    @Override
    public void returnToIdle() {
        // Pattern 100 is followed by pattern 1 unless lastState was 1.
        if (stage == 100 && lastState != 1) {
            setPattern(1);
            return;
        }
        if (stage == 0) {
            // After pattern 0 the next is 2 or 3 (nextInt(2) + 2).
            setPattern(GameContext.getGame().getRandom().nextInt(2) + 2);
        } else {
            // nextInt(3) yields 0, 1 or 2 and 1 becomes 3, so 0, 2 and 3 each have a one-third
            // chance; here pattern 1 is chosen only through the pattern 100 branch.
            int r = GameContext.getGame().getRandom().nextInt(3);
            if (r == 1) {
                r = 3;
            }
            setPattern(r);
        }
    }

    @Override
    protected void updateBehavior() {
        int size = orbs.size();
        // Orbs track the body's screen position; onAnimate repeats this update.
        for (int i = size - 1; i >= 0; i--) {
            SpikeBurst spike = orbs.get(i);
            spike.setPosition(screenX, screenY);
            spike.update();
        }

        // Entrance: walk until 100 px inside the left screen edge, clamp there and stop, then
        // switch to pattern -2 at age 100 of the next phase.
        if (stage == -1) {
            if (phase == 0) {
                if (game.getScreenLeftX() + 100 <= screenX) {
                    setPosX(game.getScreenLeftX() + 100);
                    setVx(0);
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (age == 100) {
                    setPattern(PATTERN_ENTRY);
                }
            }
        } else if (stage == 0) {
            if (phase == 0) {
                // Phase 0 ends once the boss crosses centerX in its direction of travel.
                if ((0 < vx && centerX <= screenX) || (vx < 0 && screenX <= centerX)) {
                    setPhase(1);
                }
            } else if (phase == 1) {
                // Velocity shifts 0.1 per frame toward centerX, so the boss oscillates around it
                // until age 200.
                vx = (centerX <= screenX ? vx - 0.1 : vx + 0.1);
                if (age == 200) {
                    returnToIdle();
                }
            }
        } else if (stage == 1) {
            if (phase == 0) {
                // Moving down, vy grows by 0.1 per frame; moving up, it falls by 0.1 per frame;
                // either way the boss is clamped onto targetY once it reaches or passes it, which
                // starts phase 1.
                if (0 < vy) {
                    if (targetY <= posY) {
                        setPosY(targetY);
                        setVy(0);
                        setPhase(1);
                    } else {
                        vy += 0.1;
                    }
                } else if (vy < 0) {
                    if (posY <= targetY) {
                        setPosY(targetY);
                        setVy(0);
                        setPhase(1);
                    } else {
                        vy -= 0.1;
                    }
                }
            } else if (phase == 1) {
                if (age < 40) {
                    // For 40 frames the boss keeps turning to face the player; at 40 its facing
                    // locks and the second attack poses are set.
                    mirrored = screenX < mine.getScreenX();
                }
                if (age == 40) {
                    setShape(attackPoses[1]);
                    hand.setShape(strikePoses[1]);
                }
                // The pattern ends when the ring shooter is gone or expired; until then it is
                // pinned to the hip and aimed at angle 0 when mirrored, PI otherwise.
                if (punch == null || punch.isExpired()) {
                    returnToIdle();
                } else {
                    punch.setPos(getHipX(), getHipY());
                    punch.setAngle(mirrored ? 0 : Math.PI);
                }
            }
        } else if (stage == 2) {
            if (phase == 0) {
                // Wind-up: rocket spin grows 0.8 per frame of age until launch at age 80, when the
                // boss is also disabled.
                rocket.setSpin(age * 0.8);
                if (age == 80) {
                    rocket.setActive(true);
                    setDisabled(true);
                    game.playSound("rocket_punch");
                    setPhase(1);
                }
            } else if (phase == 1) {
                // Fading by 5 per frame leaves the body invisible after 51 frames (255 / 5),
                // flickering between poses every 3 frames meanwhile.
                if (alpha > 0) {
                    alpha -= 5;
                    if (alpha <= 0) {
                        alpha = 0;
                        setShape(poseIdle);
                    } else {
                        setShape(age % 6 < 3 ? poseFlicker : poseIdle);
                    }
                }
                // dx and dy are the foot's offset from posX and posY, so the boss is placed with
                // its foot at the rocket's screen position.
                if (rocket.getFinished()) {
                    double dx = getFootX() - posX;
                    double dy = getFootY() - posY;
                    setPos(rocket.getScreenX() - dx, rocket.getScreenY() - dy);
                    setPhase(2);
                    game.playSound("yooo");
                }
            } else if (phase == 2) {
                // Fading back in by 10 per frame from 0 passes 255 after 26 frames (260), is
                // clamped, and phase 3 then waits 50 frames.
                alpha += 10;
                if (alpha > 255) {
                    alpha = 255;
                    setShape(poseIdle);
                    setPhase(3);
                } else {
                    setShape(age % 6 < 3 ? poseFlicker : poseIdle);
                }
            } else if (phase == 3) {
                if (age == 50) {
                    returnToIdle();
                }
            }
        } else if (stage == 3) {
            if (phase == 0) {
                // Balls are thrown at ages 70, 140 and so on to 420, six in all before phase 1 at
                // 450; the y speed sign follows the walking direction.
                if (60 <= age && age % 70 == 0) {
                    double footX = hand.getFootX();
                    double footY = hand.getFootY();
                    SpikeBall ball = new SpikeBall(footX, footY, hand.isMirrored(), this);
                    ball.setSpinSpeed(0 < vx ? -1 * 0.08 : 1 * 0.08);
                    ball.setFallAcceleration(0.05);
                    ball.setPaint(RgbColor.gray);
                    ball.takeDamage(50);
                    addChild(ball);
                    game.playSound("boyon");
                }
                if (age == 450) {
                    setPhase(1);
                }
            } else if (phase == 1) {
                if (age == 40) {
                    returnToIdle();
                }
            }
        }
        hand.setMirrored(mirrored);
        int handDY = (age % 8) < 4? -1 : 1;
        // The hand sits 64 px left of the body when mirrored and right otherwise, jittering by 1
        // px every 4 frames and shifted by the current velocity.
        hand.setPos(posX + (mirrored ? -1: 1) * 64 + handDY + vx, posY + vy);
    }

    @Override protected void onActivate() {
        super.onActivate();
        // The hand gets the body's velocity scaled by a random factor of about 0.8 to 1.2, so it
        // drifts apart from the body.
        hand.setVelocity(vx * GameContext.getGame().getRandom().nextIntRange(80, 120) / 100,
                vy * GameContext.getGame().getRandom().nextIntRange(80, 120) / 100);
    }

    @Override
    public int[][] getEntryFrames(int page) {
        if (page == 5 || page == 6 || page == 10) {
            return poseAngry;
        } else {
            return poseIdle;
        }
    }

    @Override
    protected void onAnimate() {
        super.onAnimate();
        hand.moveByVelocity();
        int size = orbs.size();
        for (int i = size - 1; i >= 0; i--) {
            SpikeBurst spike = orbs.get(i);
            spike.setPosition(screenX, screenY);
            spike.update();
        }
    }

    @Override
    public void drawShape(GraphicsPainter g, int[] xy1, int[] xy2,
                          int length, int displayType, double spin,
                          boolean height) {
        super.drawShape(g, xy1, xy2, length, displayType, spin, height);

        // Orbs are skipped once the body has faded to alpha 0.
        if (alpha == 0) {
            return;
        }
        for (int i = orbs.size() - 1; i >= 0; i--) {
            orbs.get(i).draw(g);
        }
    }

    public void updateSprite(boolean usesChildColor) {
        // Takes the hand's colour when asked, else bossPaint; with no hand a request for the
        // hand's colour is ignored.
        if (usesChildColor && hand == null) {
            return;
        }
        color = usesChildColor ? hand.getColor() : bossPaint;
    }

    @Override
    protected void applyColor(GraphicsPainter painter) {
        RgbColor paint;
        // Full opacity reuses color as it is; any other alpha builds a new colour carrying that
        // alpha.
        if (alpha == 255) {
            paint = color;
        } else {
            paint = new RgbColor(color.getRed(),
                    color.getGreen(), color.getBlue(), alpha);
        }
        painter.setColorStyle(paint);
    }

    @Override
    protected void applyIdleAnimation() {
        // Only stages below 1 reset to the idle pose; higher patterns keep the poses they set.
        if (stage < 1) {
            setShape(poseIdle);
        }
    }
}
