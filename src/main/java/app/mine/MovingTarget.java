/*
 * A ground enemy sprite. Each tick, beforeUpdate applies gravity and handles landing or bouncing
 * on the controller's ground line according to moveMode. Once the sprite has entered the screen it
 * bounces off the side edges, and it switches to an attack pattern when the player sprite comes
 * within range. onPatternSet saves velocity before an attack and restores it afterwards.
 * takeDamage launches a defeated target away from whoever hit it. clearDrawn resets every field so
 * WaveSpawner can reuse one instance for each wave, so it must run before setMoveMode, which it
 * overwrites.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import app.enemy.BowlingCharacter;
import app.stage2.HitEffect;

public class MovingTarget extends TrackingUnit
{	private static final RgbColor DARK_GREEN = new RgbColor(0,60,0);
    /**
     * Static and shared by every instance: when false, update skips super.update, so all targets
     * freeze together.
     */
    private static boolean enabled = true;

    protected boolean onScreen;
    protected boolean fixed; //重力を受けない
    protected boolean attached;
    /**
     * Chooses the landing reaction in beforeUpdate: 0 stops, 1 bounces, 2 stops and starts
     * dashing, 3 bounces once and then becomes 1.
     */
    protected int moveMode;
    protected int counter;
    protected int waitTimer;
    protected int timer; //その他のタイマー
    protected int delay;
    protected int range; //隣にきたとき殴りかかる範囲
    protected double startY; // 初期状態のy座標
    /**
     * Rotation per shift applied in drawShape; pattern 90 sets it to a random 10 to 30 degrees in
     * radians.
     */
    protected double spin;
    /**
     * Multiplies spin. clearDrawn sets it to 1, and takeDamage raises it to 2 when a powered
     * BattleCharacter lands the final hit.
     */
    protected double spinScale;
    /**
     * Velocity stored by patterns 1 and 2 when the target halts to attack, restored by pattern 0.
     */
    protected double savedSpeed;
    protected double savedVertical;
    protected double dashSpeed; //ダッシュ速度
    protected double dropSpeed; //落ちる速度
    protected ObjectList<LightSource> mapLayer;

    /**
     * Five frames of 11 x and 11 y points, used with age and period 30 while an attached target
     * moves; the first and last frames are identical.
     */
    protected int[][][] patternA = {
            {{-8, -9, -10, 3, 0, -2, -3, 6, -7, 7, 8},
                    {20, 10, 8, 8, 14, -2, -5, 8, 7, 10, 20}},
            {{-1, -8, -5, 3, 0, -2, -3, 2, -6, -2, 2},
                    {20, 10, 9, 9, 14, -2, -5, 9, 9, 10, 20}},
            {{8, 7, -7, 6, 0, -2, -3, 3, -10, -9, -8},
                    {20, 10, 7, 8, 14, -2, -5, 8, 8, 10, 20}},
            {{2, -2, -6, 2, 0, -2, -3, 3, -5, -8, -1},
                    {20, 10, 9, 9, 14, -2, -5, 9, 9, 10, 20}},
            {{-8, -9, -10, 3, 0, -2, -3, 6, -7, 7, 8},
                    {20, 10, 8, 8, 14, -2, -5, 8, 7, 10, 20}}
    };

    private int[][] patternB = {
            {-8, -9, -23, -4, 0, -2, -3, 7, -7, 7, 8},
            {20, 10, 0, 0, 14, -1, -3, 7, 7, 10, 20}};
    /**
     * Alternate walking shape, shown during the second half of each 30-tick cycle while an
     * unattached target moves in stage 0.
     */
    protected int[][] patternC =
            {{0, -2, -10, -6, 1, 0, -1, 4, -5, 1, 4},{20, 10, -8, -1, 3, -7, -14, 0, -8, 12, 20}};
    /**
     * Overlay drawn after the base shape in drawShape, under the spin rotation.
     */
    protected int[][] patternD =
            {{-14, -8, -12, -6, 0, 0, 0, 6, 12, 8, 14}, {20, 7, -16, -11, 5, -6, -13, -11, -16, 7, 20}};


    protected int kind; //種類
    protected BattleView game;
    protected double gravity; //重力
    protected boolean active2;

    /**
     * コンストラクター
     */
    public MovingTarget(double x, double y, int colorIndex, int kind) {
        super(x, y, colorIndex);
        setSceneState(1, 1);
        this.kind = kind;
        // The current scene must be a BattleView when a target is built, or this cast throws.
        game = (BattleView) GameContext.getGame();
        gravity = 0.1;
        active2 = true;
        setShape(attackShape);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        MovingTarget.enabled = enabled;
    }

    @Override
    public void setPos(double x, double y) {
        super.setPos(x, y);
        // Every move through setPos also records the new y as startY.
        startY = y;
    }

    public void clearFinished(){
        // Walks backwards so that removing an element does not skip the one after it; only entries
        // whose flags are below 100 are destroyed.
        for (int i = children.size() - 1; i >= 0; i--) {
            GameSprite gs = children.get(i);
            if (null != gs) {
                if (gs.getFlagsWithoutStopBit() < 100){
                    gs.destroy();
                    children.remove(gs);
                }
            }
        }
    }

    protected void maybeSpawnBonus(int power,GameSprite attacker){
        StageScene2 sc2 = (StageScene2) game.getController();
        // Only in controller mode 1. A bonus is claimed when stage*285 plus the dead-enemy count
        // is a multiple of 2850, e.g. stage 9 with 285 dead gives 2565+285 = 2850.
        if (sc2.getMode() == 1) {
            int delta = 2850;
            int a = game.getStage() * 285 +
                    game.getDeadEnemyNum();
            if (a % delta == 0) sc2.claimBonus();
        }
    }

    /**
     * 指定座標が上側の当たり範囲なら1、下側なら2、それ以外は0を返す
     *
     * @param x x座標
     * @param y y座標
     * @return 上側なら1、下側なら2、それ以外は0
     */
    public int hitZone(double x, double y) {
        // Defeated, animating or disabled targets never report a hit.
        if (hp == 0 || isAnimating() || disabled) return 0;

        // The hit box is 1.5 times the sprite size: for width 40, half is 30, so x must lie
        // strictly inside screenX±30.
        double room = 1.5;
        double half = width * room / 2.0;
        if (x <= screenX - half || screenX + half <= x) return 0;
        half = height * room / 2.0;
        // The centre line y == screenY counts as the upper zone; the lower zone starts just below
        // it.
        if (screenY - half <= y && y <= screenY) return 1;
        if (screenY < y && y <= screenY + half) return 2;
        return 0;
    }

    public int getKind() {
        return kind;
    }

    public boolean isActive() {
        return active2;
    }

    public void setAnimFrame(int frame) {
        age = frame;
    }

    public void setActive(boolean b) {
        active2 = b;
    }

    public void applyColor() {
        // state 0 gives the dark green colour; any other value gives red.
        setColor(state == 0 ? DARK_GREEN : RgbColor.red);
    }

    @Override
    public boolean isExpired() {
        // A target that has finished still stays alive while it is visible.
        return super.isExpired() && isOffScreen();
    }

    protected void updateDirection() {
        // When vx is zero, mirrored is left unchanged, so the target keeps facing the way it last
        // moved.
        if (vx < 0) {
            mirrored = false;
        } else if (0 < vx) {
            mirrored = true;
        }
    }

    public void setAttached(boolean a) {
        attached = a;
    }

    public void setFixed(boolean b) {
        fixed = b;
    }

    public void setGravity(double g) {
        gravity = g;
    }

    public void setDropSpeed(double s) {
        dropSpeed = s;
    }

    public void setSpeedLimit(int limit) {
        timer = limit;
    }

    public void setMoveMode(int state) {
        // Apart from storing the state, some values preset motion: 7 launches with vx 5, vy -7,
        // timer 70 and gravity 0.4. States 8 and 10 add a 60-tick delay and pin the target, 11
        // pins it with no delay, and 12 to 15 set a drop speed of -5.5.
        this.moveMode = state;
        if (state == 2 || state == 3) {
            dashSpeed = 2;
        } else if (state == 5) {
            dropSpeed = -4;
        } else if (state == 7) {
            vx = 5;
            vy = -7;
            dropSpeed = -7;
            timer = 70;
            gravity = 0.4;
        } else if (state == 8 || state == 10) {
            delay = 60;
            setFixed(true);
            locked = true;
        } else if (state == 11) {
            setFixed(true);
            locked = true;
        } else if (state == 12 || state == 13
                || state == 14 || state == 15) {
            dropSpeed = -5.5;
        }
    }


    public void setRange(int r) {
        range = r;
    }

    @Override
    public void update(ObjectList<LightSource> lights) {
        if (isEnabled()) super.update(lights);
    }

    public void setDashSpeed(double dashSpeed) {
        this.dashSpeed = dashSpeed;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    @Override
    protected void beforeUpdate() {
        StageScene2 scene = (StageScene2) game.getController();
        int groundY = scene.getGroundY();
        // Gravity is added first, so the landing test below sees this tick's final vy.
        if (!fixed) vy += gravity;
        if (0 != vy) {
            //地面に接した
            if (groundY - height / 2 < screenY + vy &&
                    screenY < groundY - height / 2 + vy * 2 &&
                    !scene.isStageReady()) {
                switch (moveMode) {
                    case 0:
                        vy = 0;
                        setPosY(groundY - this.height / 2);
                        break;
                    case 2:
                        if(vx == 0) vx = dashSpeed;
                        vy = 0;
                        setPosY(groundY - this.height/ 2);
                        break;
                    case 1: //跳ねる
                        // The bounce steps back by vy and reverses at 90% speed, e.g. vy 5 becomes
                        // -4.5.
                        setPosY(UnitConverter.toInt(screenY-vy));
                        vy = -(vy*9.0/10.0);
                        break;
                    case 3: //跳ねる
                        if(vx == 0) vx = 2;
                        setPosY(UnitConverter.toInt(screenY-vy));
                        // Keeps 40% of the speed, capped at 6 upward: vy 20 gives -8, capped to
                        // -6. Later landings then use the state 1 rule.
                        vy =-(vy*4.0/10.0);
                        if(vy < -6) vy = -6;
                        moveMode = 1;
                        break;
                }
            }
        }

        if (scene.isStageReady()) clearFinished();
        int drawHeight = game.getDrawHeight();
        // Once the top edge drops below the drawable height, the target is destroyed and the rest
        // of the tick is skipped.
        if (drawHeight < screenY - height / 2) {
            destroy();
            return;
        }
        // onScreen latches once the target is fully inside horizontally. Until then the side walls
        // are ignored, so targets can walk in from off screen.
        if (!onScreen) {
            if (width / 2 < screenX && screenX < game.getDrawWidth() -
                    width / 2) onScreen = true;
        }
        if (onScreen) {
            int drawWidth = game.getDrawWidth();
            if (screenX < width / 2) {
                setPosX(width / 2);
                vx *= -1;
            } else if (drawWidth - width / 2 < screenX) {
                setPosX(drawWidth - width / 2);
                vx *= -1;
            }
        }
        followHeldTarget();

        GameSprite mine = game.getMine();
        updateDirection();

        // The attack starts only from state 0, with the player horizontally within range (40 after
        // clearDrawn) and age past 20. Stage 1 fires shot 0 at age 20 and returns to pattern 0 at
        // 30; stage 2 fires shot 1 at age 20 and returns at 35.
        if(moveMode == 0 &&
                MathUtil.abs(mine.getScreenX() - screenX) < range &&
                20 < age) setPattern(1);
            switch(stage) {
                default:
                case 0:
                    break;
                case 1:
                    if (20 == age) fireShot(0);
                    if (30 <= age) setPattern(0);
                    break;
                case 2:
                    if (20 == age) fireShot(1);
                    if (35 <= age) setPattern(0);
                    break;
            }
        updateImage();
    }

    protected void updateImage(){
        int[][] current = attackShape;
        switch(stage) {
            case 0:
                if(attached){
                    if(vx != 0) {
                        // An attached, moving target returns here, so setShape below is not called
                        // for it.
                        interpolate(patternA,age,30);
                        return;
                    } else current = patternA[0];
                } else if(vx != 0 && age%30 >= 15) {
                    current = patternC;
                }
                break;
            case 1:
                if(attached){
                    current = 20 <= age ? patternB :
                            patternA[0];
                } else current = 20 <= age ? dodgeShape: attackShape;
                break;
            case 2:
                current = idleShape;
                break;
        }
        setShape(current);
    }

    @Override
    protected void renderInactive(GraphicsPainter x_) {
        x_.setColorStyle(color);
        drawShapeAt(x_,currentPoints[0],currentPoints[1]);
    }

    @Override
    protected void drawShape(GraphicsPainter x_, int shift) {
        super.drawShape(x_, shift);
        x_.setColorStyle(color);
        // The rotation grows with shift: shift*spin*spinScale about the previous screen position.
        x_.rotate(shift * spin*spinScale,prevScreenX,prevScreenY);
        drawShapeAt(x_,patternD[0],patternD[1]);
    }

    @Override
    protected void onPatternSet(int pat) {
        switch (pat) {
            case 0:
                currentShot = null;
                clearFinished();
                vx = savedSpeed;
                vy = savedVertical;
                break;
            case 1:
            case 2:
                // Only non-zero values are saved, so a second stop does not overwrite the stored
                // velocity with zero.
                if (vx != 0) savedSpeed = vx;
                if(0 != vy) savedVertical = vy;
                vx = vy = 0;
                break;
            case 90:
                spin = GameContext.getRandom().nextIntRange(
                        10, 30)*(Math.PI/180);
                break;
        }
    }

    @Override
    public void takeDamage(int damage, GameSprite attacker) {
        super.takeDamage(damage, attacker);
        if(0 == hp){
            // The launch is aimed away from the player, or away from a BowlingCharacter attacker.
            GameSprite m = game.getMine();
            if(attacker instanceof BowlingCharacter)
                m = attacker;
            RandomHelper r = GameContext.getRandom();
            double angle = m.angleToObject(this);
            // Adds -10 to +30 degrees to the angle; the speed is 5 to 8, tripled for a powered
            // BattleCharacter.
            angle+=r.nextIntRange(-10000,30000)/1000.0*(Math.PI/180);
            scale = r.nextIntRange(5000,8000)/1000.0;
            if(m instanceof BattleCharacter
                    && ((BattleCharacter) m).isPowered()){
                scale *= 3; spinScale = 2;
            }
            vx = scale*MathUtil.cos(angle);
            vy = scale*MathUtil.sin(angle);
            // If both components are under 1 in magnitude, the target is forced to move left at
            // full speed so it always flies off.
            if(1 > MathUtil.abs(vx) && 1 > MathUtil.abs(vy)) vx = -scale;
            // The hit effect is placed 13 px up and 13 px toward the side away from the attacker,
            // with ±5 px of jitter.
            int x = UnitConverter.toInt(screenX+r.nextIntRange(-5,5))+13*((screenX < attacker.getScreenX()) ? -1:1);
            int y = UnitConverter.toInt(screenY+r.nextIntRange(-5,5))-13;
            game.addEffect(new HitEffect(x,y));
            maybeSpawnBonus(damage,attacker);
            clearFinished();
            setPattern(90);
        }
    }

    @Override
    protected void playHitEffect(GameSprite attacker) {
        boolean bowling = game.getSeries() == 2;
        // Parsed as a BowlingCharacter attacker, or (series 2 and flag 118).
        String name = attacker instanceof BowlingCharacter || bowling &&
                attacker.getFlagsWithoutStopBit() == 118 ? "bowling" : "hit";
        if(name.equals("bowling")){
            // The bowling sound plays only on ages that are multiples of 20 unless the controller
            // has a player; otherwise nothing plays.
            if(age %20 != 0 && game.getController().getPlayer() == null) return;
        }
        hitSound = name;
        super.playHitEffect(attacker);
    }

    @Override
    protected void onAnimate() {
        moveByVelocity();
    }

    @Override
    public void clearDrawn() {
        super.clearDrawn();
        reset();
        persistent = true;
        onScreen = false;
        fixed = false;
        attached = false;
        locked = false;
        stage = 0;
        phase = 0;
        moveMode = 0;
        counter = 0;
        waitTimer = 0;
        timer = 0;
        range = 40;
        spin = 0;
        vy = 0;
        vx = 0;
        savedVertical = 0;
        savedSpeed = 0;
        spinScale = 1;
        dashSpeed = 0;
        gravity = 0.1;
        dropSpeed = 0;
        age = GameContext.getRandom().nextInt(20);
        mapLayer = game.getMap().getObstacles();
        applyColor();
        updateImage();
    }
}
