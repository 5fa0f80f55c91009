/*
 * An enemy creature built on MovingTarget whose per-frame behaviour runs in beforeUpdate. moveMode
 * picks a movement routine, such as dropping, hopping over nearby barriers, jumping, oscillating
 * or diving at the player character returned by game.getMine(), and phase tracks the steps inside
 * a routine. Outside stage 3, stage 1 and 2 fire a shot at age 20 and then return to pattern 0.
 * Stage 3 is the knockback that takeDamage starts, and it ends at age 30. clearDrawn loads
 * horizontal limits from the map and sets spawned, after which the creature bounces between those
 * limits once it is fully on screen.
 */
package app.mine;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class CreatureActor extends MovingTarget{
    /**
     * Left horizontal limit, loaded from the map's left limit in clearDrawn, used both to detect
     * full entry on screen and to bounce the creature.
     */
    protected int minX;
    /**
     * Right horizontal limit, loaded from the map's base X in clearDrawn.
     */
    protected int maxX;
    /**
     * Becomes true only in clearDrawn, and the wall bounce at the end of beforeUpdate runs only
     * after that.
     */
    protected boolean spawned;

    public CreatureActor( double posX, double posY, int colorIndex, int kind)
    {
        super(posX, posY, colorIndex, kind);
        // state is the score that maybeSpawnBonus adds when this creature dies, so every creature
        // built here is worth 1.
        state = 1;
        setScale(1.4);

        cycleLength =  60;
        // Rounds an odd height up to even so the top and bottom halves are equal, for example 15
        // becomes 16 and height/2 is exactly 8.
        if(height%2 == 1) {
            height += 1;
        }
    }

    @Override
    protected void onTargetFound(LightSource target, double fallSpeed)
    {
        super.onTargetFound( target, fallSpeed);
        // Mode 1 rises from the target by lifting the creature two fall steps and giving it an
        // upward speed of 9/10 of fallSpeed, unless dropSpeed overrides it. For example, fallSpeed
        // 10 gives vy -9.
        int type = moveMode;
        if( type == 1)
        {
            //上昇
            setPosY(UnitConverter.toInt(screenY - fallSpeed*2));
            if(dropSpeed == 0)
            {
                vy = - fallSpeed*9/10;
            }
            else
            {
                vy = dropSpeed;
            }
        }
        else if( type == 2)
        {
            // Mode 2 only gives a stationary creature the dash speed and keeps any existing
            // horizontal speed.
            if(vx == 0) vx = dashSpeed;
        }
        else if( type == 3)
        {
            setPosY(UnitConverter.toInt(screenY - fallSpeed*2));
            if(dropSpeed == 0)
            {
                // Mode 3 rises more gently at 4/10 of fallSpeed, capped at -6. For example,
                // fallSpeed 20 gives -8, which is clamped to -6.
                vy = - fallSpeed*4/10;
                if(vy < -6.0)
                {
                    vy = -6.0;
                }
            }
            else
            {
                vy = dropSpeed;
            }
            // After its first rise a mode 3 creature switches to mode 1, so later targets use the
            // stronger mode 1 rise.
            moveMode = 1;
        }
    }

    @Override
    protected void maybeSpawnBonus(int power, GameSprite attacker)
    {
        // Score is added only when hp is exactly 0, which means the hit was fatal.
        if(hp == 0)
            ((StageScene3)game.getController()).addScore(state);
    }

    //跳ね返し中は判定範囲を広げる
    @Override
    public int hitZone(double x, double y)
    {
        // While the player character is bouncing, the hit area grows to 1.5 times width and height
        // on each side. It returns 1 for the upper band, from screenY - 1.5*height to screenY, 2
        // for the band just below, and 0 for a miss.
        if(((BattleCharacter)game.getMine()).isBouncing())
        {
            double dx = width*3/2;
            if (x <= screenX - dx || screenX +dx <= x) return 0;
            dx = height*3/2;
            if (screenY - dx <= y && y <= screenY) return 1;
            if(screenY < y && y <= screenY + dx) return 2;
            return 0;
        }
        return super.hitZone( x,  y);
    }

    @Override
    public int resolveCollisions(ObjectList<LightSource> ss)
    {
        // Position, velocity and target are captured before the base collision pass so that a
        // deflection can be undone afterwards.
        Barrier savedTarget = target;
        double posX0 = posX;
        double posY0 = posY;
        double vx0 = vx;
        double vy0 = vy;
        int r = super.resolveCollisions(ss);
        // A result of -1 in mode 6 with a previous target is treated as being knocked away.
        // Dodging ends, the target is restored, the creature steps back one frame of its old
        // velocity and its horizontal direction is reversed.
        if( - 1 == r) {
            if(moveMode == 6) {
                //はじかれたとき
                if(savedTarget != null) {
                    setDodging(false);
                    target = savedTarget;
                    setPos(posX0-vx0, posY0-vy0);
                    setVx( -vx0);
                }
            }

        }
        return r;
    }

    @Override
    public boolean canHit( GameSprite enemy)
    {
        boolean r = super.canHit(enemy);
        // A charging player character that touches a damaging creature is bounced off instead of
        // being hit, and false is returned. While damage is 0, as during knockback, the normal
        // result passes through.
        if(r && enemy instanceof BattleCharacter)
        {
            BattleCharacter mine = (BattleCharacter)enemy;
            if(mine.isCharging() && damage != 0)
            {
                mine.bounceOffBarrier( enemy);
                return false;
            }
        }
        return r;
    }

    @Override
    protected void beforeUpdate()
    {
        // Gravity is added every frame unless the creature is fixed, so a grounded creature often
        // has vy equal to gravity. That is why several modes treat vy of 0 or gravity as standing.
        if(!fixed)
            vy += gravity;
        // The creature is destroyed once its top edge, screenY - height/2, falls below the screen
        // bottom.
        if( game.getScreenBottomY() < screenY - height/2) {
            destroy();
        }
        else {
            // onScreen becomes true only when the whole width lies strictly inside minX..maxX.
            // Nothing here resets it.
            if( !onScreen)
            {
                if( minX+width/2 < screenX && screenX  < maxX - width/2)
                {
                    onScreen = true;
                }
            }
            GameSprite mine = game.getMine();

            updateDirection();
            // Movement modes and the proximity attack are skipped during stage 3, so a
            // knocked-back creature does not move by itself.
            if (stage != 3) {
                switch (moveMode) {
                    case 13: {
                        // Mode 13 jumps whenever it is standing. It is lifted one pixel before
                        // dropSpeed is applied, as the other jump starts also do.
                        if (vy == 0.0 || vy == gravity) {
                            setPosY(screenY - 1);
                            vy = dropSpeed;
                        }
                        break;
                    }
                    case 12: {
                        // 近くに壁があるか
                        int min_dist = -10000;
                        Barrier target_barrier = null;
                        // Looks for a barrier whose top is above the creature and less than 200 px
                        // higher, and whose near edge lies 1 to 99 px ahead in the direction of
                        // vx. For example, screenX 300, vx > 0 and a barrier left edge of 350
                        // gives a gap of 50, which qualifies.
                        for (int i = mapLayer.size() - 1; 0 <= i; --i) {
                            LightSource ls = mapLayer.get( i);
                            if (ls instanceof Barrier) {
                                // 地面に立っているときだけ
                                if (vy != 0.0 && vy != gravity) {
                                    continue;
                                }
                                Barrier barrier2 = (Barrier)ls;
                                int box_l = barrier2.getLeft();
                                int box_r = barrier2.getRight();
                                int box_t = barrier2.getTop();
                                if (box_t < this.screenY && this.screenY - box_t < 200) {
                                    if (((vx > 0) && (box_l - this.screenX > 0) && (box_l - this.screenX < 100)) || ((vx < 0) && (this.screenX - box_r > 0) && (this.screenX - box_r < 100))) {
                                        // Keeps the largest box_t, the nearest top above, but only
                                        // whether some barrier matched decides the jump.
                                        if (target_barrier == null || min_dist < box_t) {
                                            target_barrier = barrier2;
                                            min_dist = box_t;
                                        }
                                    }
                                }
                            }
                        }
                        if (target_barrier != null) {
                            setPosY(screenY - 1);
                            vy = dropSpeed;
                        }
                        break;
                    }
                    case 11: {
                        if (this.phase == 0) {
                            // Phase 0 waits until the creature moves toward the player character
                            // and the horizontal gap is under 100 frames of its current speed, for
                            // example 200 px at vx 2. It then moves vertically at speed 3 toward
                            // the character's height.
                            if (((vx > 0.0) && (this.screenX < mine.getScreenX())) || ((vx < 0.0) && (mine.getScreenX() < this.screenX))) {
                                if (MathUtil.abs(this.screenX - mine.getScreenX()) < MathUtil.abs( vx) * 100) {
                                    setVy(((screenY < mine.getScreenY()) ? 1 : -1) * 3);
                                    setPhase(1);
                                }
                            }
                        } else if (this.phase == 1) {
                            // In phase 1 the previous shot is destroyed and a new one fired every
                            // 10 frames of age, so at most one shot from here exists at a time.
                            if((this.age % 10) == 0) {
                                if (this.currentShot != null) {
                                    this.currentShot.destroy();
                                }
                                this.fireShot(0);
                            }
                            if (0 < vy) {
                                if (-height/2 < screenY) {
                                    setPosY(-height/2);
                                    vy += -1;
                                }
                            }
                            //すれ違い
                            if( ((vx > 0.0) && (mine.getScreenX() < this.screenX)) || ((vx < 0.0) && (this.screenX < mine.getScreenX())))
                            {
                                // Once the character is behind the creature, it heads back toward
                                // startY at speed 3, removes its shot and enters phase 2.
                                int d = (screenY < startY) ? 1 : -1;
                                setVy(d * 3);
                                if( currentShot != null)
                                {
                                    currentShot.destroy();
                                }
                                setPhase(2);
                            }
                        }
                        else if( this.phase == 2)
                        {
                            // Phase 2 ends when startY is reached or crossed in the direction of
                            // travel, then snaps there and stops vertically.
                            if (((0 < vy) && (startY < screenY)) ||
                                    ((vy < 0) && (screenY < startY)))
                            {
                                setPosY(startY);
                                setVy(0);
                                setPhase(0);
                            }
                        }
                        break;
                    }
                    case 10: {
                        // Mode 10 oscillates between startY - delay and startY by reversing vy
                        // whenever it leaves that band.
                        if((startY < this.screenY) || (this.screenY < startY - delay)) {
                            vy *= -1;
                        }
                        break;
                    }
                    case 9:
                        if( age == 40)
                        {
                            setPattern(1);
                        }
                        break;
                    case 8: //ジャンプ
                        // Mode 8 jumps at age 20 while vy is 0, upward if at startY and downward
                        // otherwise, with speed 1+|vx|. For example, vx 2 gives vy -3. The
                        // horizontal speed is parked in savedSpeed.
                        if( vy == 0 )
                        {
                            if(age == 20)
                            {
                                int sign;
                                if(this.posY == startY)
                                    sign = -1;
                                else
                                    sign = 1;
                                vy = sign*(1 + MathUtil.abs(vx));
                                savedSpeed = vx;
                                vx = 0;
                            }
                        }
                        else if(vy < 0)
                        {
                            // The climb stops at startY - delay and the descent at startY. Each
                            // restores the horizontal speed and resets age, so the next jump comes
                            // 20 frames later.
                            if(posY <= startY - delay)
                            {
                                setPosY(startY - delay);
                                setVelocity(savedSpeed, 0);
                                age = 0;
                            }
                        }
                        else
                        {
                            if(startY <= posY)
                            {
                                setPosY(startY);
                                setVelocity(savedSpeed, 0);
                                age = 0;
                            }
                        }
                        break;
                    case 7:
                        // Mode 7 counts waitTimer down after landing. When it reaches 0 the
                        // creature jumps with its saved horizontal speed and dropSpeed, so timer
                        // 30 jumps on the 30th frame.
                        if( waitTimer > 0)
                        {
                            waitTimer--;
                            if( 0 == waitTimer)
                            {
                                setVelocity( savedSpeed, dropSpeed);
                                setPosY(screenY - 1);
                            }
                        }
                        else
                        {
                            // When it lands, the creature stops and starts the wait.
                            if( vy == 0 || vy == gravity)
                            {
                                savedSpeed = vx;
                                setVelocity(0, 0);
                                waitTimer = timer;
                            }
                        }
                        break;
                    case 5:
                        // counter is incremented at the end of each update, so mode 5 tries a jump
                        // once every 100 frames, when counter%100 is 99, and only while a target
                        // is set.
                        if (counter % 100 == 99) {
                            if (null != target) {
                                vy = dropSpeed;
                            }
                        }
                        break;
                    case 14: {
                        switch (this.phase) {
                            case 0: {
                                // Jumps when the player character is within 100 px horizontally
                                // and 50 px vertically, and the two are moving toward each other
                                // or either is stopped, which makes the product of their vx values
                                // at most 0.
                                if ((MathUtil.abs(this.screenX - mine.getScreenX()) < 100) &&
                                        (this.vx * mine.getVx() <= 0) &&
                                        ((MathUtil.abs(this.screenY - mine.getScreenY()) < 50))) {
                                    setPosY(screenY - 1);
                                    vy = dropSpeed;
                                    setPhase(1);
                                }
                                break;
                            }
                            case 1: {
                                // On landing the creature reverses and speeds up by 1 in its new
                                // direction. For example, vx 2 becomes -2 and then -3.
                                if ((vy == 0.0) || (vy == 0.1)) {
                                    vx *= -1.0;
                                    double dx = 1.0;
                                    if( vx <= 0.0)
                                    {
                                        dx = -1.0;
                                    }
                                    vx += dx;
                                    setPhase(2);
                                }
                                break;
                            }
                            case 2: {
                                if( age == 100)
                                {
                                    setPhase(0);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 15: {
                        switch (this.phase) {
                            case 0: {
                                // Jumps when the player character is within 200 px horizontally
                                // and 50 px vertically, and keeps the horizontal speed for later.
                                if ((MathUtil.abs( this.screenX - mine.getScreenX()) < 200) &&
                                        ((MathUtil.abs(this.screenY - mine.getScreenY()) < 50))) {
                                    setPosY(screenY - 1);
                                    vy = dropSpeed;
                                    savedSpeed = vx;
                                    setPhase(1);
                                }
                                break;
                            }
                            case 1: {
                                // Near the top of the jump, when |vy| is under 0.2 and the
                                // character is more than 50 px below, the creature dives toward it
                                // at speed 7. If the condition fails there is no break, so the
                                // phase 2 landing check below also runs.
                                if( MathUtil.abs(vy) < 0.2 && screenY + 50 < mine.getScreenY())
                                {
                                    setVelocityRadians( angleToMine(), 7);
                                    setPhase(2);
                                    break;
                                }
                            }
                            case 2: {
                                // On landing after the dive the saved horizontal speed returns,
                                // then phase 3 waits until age 100 to rearm.
                                if ((vy == 0.0) || (vy == 0.1)) {
                                    vx = savedSpeed;
                                    setPhase(3);
                                }
                                break;
                            }
                            case 3: {
                                if( age == 100)
                                {
                                    setPhase(0);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // In mode 0, while not dodging, the creature switches to pattern 1 when the
                // character is within range horizontally and more than 20 frames have passed.
                if (!dodging && moveMode == 0) {
                    int dx = MathUtil.abs( mine.getScreenX() - this.screenX);
                    if ((dx < range) && (20 < age)) {
                        setPattern(1);
                    }
                }
            }
            switch (stage) {
                case 3:
                    break;

                case 2:
                    // Stage 2 fires shot type 1 at age 20 and returns to pattern 0 at age 35.
                    // Stage 1 fires type 0 at age 20 and returns at 30.
                    if (20 == age) {
                        fireShot( 1);
                    }
                    if (35 <= age) {
                        setPattern(0);
                    }
                    break;

                case 1:
                    if (20 == age) {
                        fireShot( 0);
                    }
                    if (30 <= age) {
                        setPattern(0);
                    }
                    break;
            }
            switch( stage)
            {
                case 2:
                case 1:
                    break;
                case 3:
                    // Knockback lasts 30 frames. onPatternSet restores the saved damage and speed
                    // while stage is 3.
                    if( age == 30)
                    {
                        setPattern(0);
                    }
                    break;

            }
            // Keeps the creature inside its limits by placing it 1 px inside and reversing vx. For
            // example, maxX 800 and width 40 move any screenX of 780 or more to 779.
            if (onScreen && spawned)
            {
                if (maxX - width / 2 <= screenX)
                {
                    int newX = maxX - width / 2 - 1;
                    setPosX(newX);
                    setVx(-getVx());
                } else if (screenX <= minX + width / 2) {
                    int newX = minX + width / 2 + 1;
                    setPosX(newX);
                    setVx(-getVx());
                }
            }
            updateImage();
            counter++;
        }
    }
    /**
     * Two rows of eleven values passed to setShape, used while diving in mode 15 phase 2.
     */
    private int[][] stompPath = {
            {  -19,   -10,    5,   -6,    0,   0,   -2,  6,   16,   11,   2},
            {   13,     8,   -8,   -2,    4,  -8,  -12, -2,   -1,    1,   9},
    };
    /**
     * Two rows of eleven values passed to setShape, used for the whole of stage 3.
     */
    private int[][] knockbackPath = {
            {  -10,   -6,   -7,   -4,    3,   -1,   -2,  7,   -2,    2,   12},
            {   20,    11,  -3,    5,    6,  -4,    -5,  7,    3,   14,   20},
    };
    @Override
    protected void updateImage()
    {
        if(stage == 3)
        {
            setShape( knockbackPath);
        }
        else
        {
            switch (moveMode)
            {
                case 15:
                    if( phase == 2)
                    {
                        setShape( stompPath);
                        break;
                    }
                    super.updateImage();
                    break;
                case 11:
                    // In mode 11 phase 1 the creature shows patternC for 8 of every 10 frames and
                    // idleShape for the other 2. Other phases fall through to the default image.
                    if(phase == 1)
                    {
                        int t = age % 10;
                        if( t < 8)
                        {
                            setShape(patternC);
                        }
                        else
                        {
                            setShape(idleShape);
                        }
                        break;
                    }
                default:
                    super.updateImage();
            }
        }
    }
    /**
     * damage and vx are saved here during knockback and restored in onPatternSet.
     */
    protected int savedDamage;
    protected double savedSpeed2;
    //ダメージ処理
    protected void startKnockback(int amount, GameSprite me)
    {
        // damage is set to 0 so that canHit lets a charging player character through instead of
        // bouncing it during knockback.
        savedDamage = damage;
        damage = 0;
        savedSpeed2 = vx;
        setVelocity(0, 0);
        int r = 1;
        // Sources with flags below 100 push the creature away from the player character, and
        // others push it away from the source itself. Either way the push is 14 to the side
        // opposite that X.
        if(me.getFlagsWithoutStopBit() < 100)
        {
            if(screenX < game.getMine().getScreenX())
            {
                r = -1;
            }
        }
        else if(screenX < me.getScreenX())
        {
            r = -1;
        }
        setPushX(r*14);
        setPattern(3);
    }

    @Override
    protected void onPatternSet( int pattern)
    {
        super.onPatternSet( pattern);
        if(stage == 3)
        {
            damage = savedDamage;
            vx = savedSpeed2;
        }
    }

    private boolean flagSaved;
    public void setFlagged( boolean b)
    {
        // True stores the current locked value and locks. False restores the stored value instead
        // of unlocking. Two true calls in a row overwrite the stored value with true.
        if( b)
        {
            flagSaved = locked;
        }
        else
        {
            b = flagSaved;
        }
        locked = b;
    }

    @Override
    public void takeDamage( int amount, GameSprite attacker)
    {
        super.takeDamage( amount, attacker);
        // Knockback starts only when the hit was not fatal.
        if(hp != 0)
        {
            startKnockback(amount, attacker);
        }
    }

    @Override
    public void clearDrawn() {
        super.clearDrawn();
        // Limits are reloaded from the current map each time, and the saved lock flag and the lock
        // itself are cleared.
        StageScene map = (StageScene)game.getMap();
        minX = map.getLeftLimit();
        maxX = map.getBaseX();
        flagSaved = false;
        locked     = false;
        spawned = true;
    }
}
