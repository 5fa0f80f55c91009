/*
 * Runs a boss as a frame-counted state machine, with updateBehavior branching on stage and then
 * phase. setPattern leads to onPatternSet, which destroys any leftover punch or drink objects
 * before setting up the new move, and returnToIdle picks the next move at random. The moves are: a
 * dashing punch with a moving hitbox, three letter tokens that chase the player, a spinning rocket
 * dash that bounces off the screen edges and slows at each bounce, and a drink routine that ends
 * in self-damage. canHit can also take over certain incoming sprites and throw them back as a
 * punch.
 */
package app.stage;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import app.enemy.EmptySprite;
import app.enemy.SpikeBall;
import app.enemy.Turret;

public class Boss2 extends BossEnemy2
{
	/**
	 * Frame at which the stage 0 punch dash ends; set to 250 (or less) by onPatternSet and to 30
	 * by canHit.
	 */
	private int attackTimer;
	/**
	 * Serves two roles: the accumulated spin angle used to rotate the drawing, and the heading of
	 * the rocket dash.
	 */
	private double dashAngle;

	private EmptySprite punchObject;
	private EmptySprite rocketSprite;
	private SpikeBall drinkObject;

	/**
	 * Pose tables are pairs of eleven-value rows passed to setShape and interpolateLooping.
	 */
	private int[][] attackPose = { //ATTACK
			{-8, -9, -19, -12, 0, -2, -3, 11, 18, 7, 8},
			{20, 10, -19, -10, 14, -2, -5, -9, -19, 10, 20}};
	private int[][][] rocketPose = {
			{{-8, -9, -32, -14, 0, -2, -4, 7, -7, 7, 8},
			{20, 10, -10, -5, 14, -2, -4, 3, 4, 10, 20}},
			{{-8, -9, -4, 6, 0, -2, -4, 6, -7, 7, 8},
			{20, 10, 6, 6, 14, -2, -4, 6, 7, 10, 20}},
			{{-8, -9, -4, 9, 0, -2, -4, -13, -33, 7, 8},
			{20, 10, 6, 6, 14, -2, -4, 2, 3, 10, 20}},
			{{-8, -9, -4, 6, 0, -2, -4, 6, -7, 7, 8},
			{20, 10, 6, 6, 14, -2, -4, 6, 7, 10, 20}},
			{{-8, -9, -31, -16, 0, -2, -4, 8, -5, 7, 8},
			{20, 10, 12, 6, 14, -2, -4, 6, 5, 10, 20}},
			{{-8, -9, -4, 6, 0, -2, -4, 6, -7, 7, 8},
			{20, 10, 6, 6, 14, -2, -4, 6, 7, 10, 20}},
			{{-8, -9, -6, 6, 0, -2, -4, -16, -35, 7, 8},
			{20, 10, 5, 6, 14, -2, -4, -3, -3, 10, 20}},
			{{-8, -9, -4, 6, 0, -2, -4, 6, -7, 7, 8},
			{20, 10, 6, 6, 14, -2, -4, 6, 7, 10, 20}}
	};
	private int[][][] damagePose = {
			{{-8, -9, -2, 10, 0, -1, -2, -13, -3, 7, 8},
			{20, 10, -25, -14, 14, -1, -6, -13, -25, 10, 20}},
			{{-8, -9, 18, 12, 0, -1, -2, -14, -20, 7, 8},
			{20, 10, -19, -7, 14, -1, -6, -8, -17, 10, 20}},
			{{-8, -9, -10, 7, 0, -2, 0, -5, 10, 7, 8},
			{20, 10, -16, -15, 14, -2, -6, 8, 5, 10, 20}},
	};
	private int[][] pikinPose = { //ENTRY
			{-20, -12, -8, 0, -4, 8, 15, 0, -8, -12, -20},
			{2, 1, 3, 2, 0, 0, 0, -2, -3, -1, -2}};
	private int[][][] drinkPose = {
			{{-12, -6, -3, -8, 0, 2, 4, 9, 2, 6, 12},
			{20, 12, -21, -10, 4, -7, -12, 0, 3, 12, 20}},
	{{-12, -6, -2, -8, 0, 2, 4, 9, 2, 6, 12},
			{20, 12, -19, -10, 4, -7, -11, 0, 3, 12, 20}}
	};

	private int punchFrame;
	private int walkEndFrame;
	private int actionEndFrame;

	public Boss2(final double pX, final double pY, final boolean enhanced)
	{
		super(pX, pY, enhanced);
		// The enhanced version has 2 more hp and shorter timings in every move.
		if (enhanced) {
			title = GameContext.getStrings().getString("boss2_6");
			maxHp = 11;
			bossPaint = new RgbColor(200, 200, 0);
			color = bossPaint;
			punchFrame = 20;
			walkEndFrame = 30;
			actionEndFrame = 60;
			idleState = 3;
		}
		else {
			maxHp = 9;
			lastAttackIndex = MAX_ATTACK_INDEX;
			bossPaint = new RgbColor(230, 230, 0);
			color = bossPaint;
			punchFrame = 30;
			walkEndFrame = 50;
			actionEndFrame = 90;
		}
		setShape(baseShape);
		vx = 2;
	}

	@Override
	protected int computeDamage(final int damage, final GameSprite sprite)
	{
		int flag = sprite.getFlags();
		// A Turret, or a sprite with flag 109 or 103, deals maxHp in one hit; every other sprite
		// deals the damage passed in.
		if (sprite instanceof Turret || flag == 109 || flag == 103) {
			return maxHp;
		}
		return damage;
	}

	@Override
	public boolean canHit(final GameSprite sprite)
	{
		final boolean ret = super.canHit(sprite);
		if (ret) {
			// During stage 2, outside phase 2, hits resolve normally and nothing is taken over.
			if (stage == 2 && phase != 2) {
				return ret;
			}
			//敵の攻撃を取り込んでパンチ
			int f = sprite.getFlags();
			// A sprite with flag 112 or 116 is moved from mine's children to this boss's, re-aimed
			// at mine at its own speed, and returned as false so it deals no damage.
			if (f == 112 || f == 116) {
				mine.removeChild(sprite);
				sprite.setVelocityRadians(angleToObject(mine), sprite.getScale());
				addChild(sprite);
				mirrored = screenX < sprite.getScreenX();
				mine.setDisabled(false);
				setPattern(ATTACK);
				setPhase(ENTRY_PHASE - 1);
				// This must come after setPattern, because onPatternSet(ATTACK) sets attackTimer
				// to 250. With 30, the phase 1 dash ends at age 30.
				attackTimer = 30;
				game.addSoundEffect("rocket_punch");
				return false;
			}
		}
		return ret;
	}

	@Override
	protected void renderInactive(final GraphicsPainter g)
	{
		//傾いろケース
		boolean rotated = stage == 2 && phase < 2;
		// The body is rotated about its draw point only during stage 2 phases 0 and 1. Push and
		// pop keep the rotation off everything drawn after.
		if (rotated) {
			g.pushMatrix();
			g.rotate(dashAngle, prevScreenX, prevScreenY);
		}
		super.renderInactive(g);
		if (rotated) {
			g.popMatrix();
		}

		if (drinkObject != null) {
			drinkObject.draw(g);
		}

	}

	@Override
	protected void onPatternSet(int index)
	{
		//現在のフェイズリセット
		if (punchObject != null) {
			punchObject.destroy();
			punchObject = null;
		}
		if (drinkObject != null) {
			drinkObject.destroy();
			drinkObject = null;
		}
		//初期化
		if (index >= 0) {
			disabled = false;
		}
		if (index == ATTACK) {
			setVx(0);
			setShape(attackPose);
			attackTimer = 250;
			// After half health the punch ends at a random frame from 101 to 250 instead of always
			// at 250.
			if (halfHealthReached) attackTimer -= GameContext.getRandom().nextInt(150);
		}
		else if (index == DAMAGE) {
			setVx(0);
			setShape(damagePose[1]);
		}
		else if (index == ENTRY) {
			dashAngle = 0;
			disabled = true;
			fixed = true;
			// The hitch of one pixel upward applies only when a target exists; the velocity is
			// then zeroed so the entry pose plays in place.
			if (target != null) {
				setPosY(screenY - 1);
			}
			setVelocity(0, 0);
			setShape(pikinPose);
			playSound("pikin");
		}
		else if (index == EXIT) {
			setVx(0);
			setShape(drinkPose[0]);
			drinkObject = new SpikeBall(getX(), getY(), mirrored, this);
		}
	}

	private static final int ATTACK = 0;
	private static final int DAMAGE = 1;
	private static final int ENTRY = 2;
	private static final int EXIT = 3;
	private static final int ENTRY_PHASE = 2;
	private static final int MAX_ATTACK_INDEX = 18;

	@Override
	protected void updateBehavior()
	{
		if (stage == -1) {
			//接近
			if (phase == 0) {
				// Walks in until the screen position reaches 100 px past the left screen edge,
				// snaps to exactly that point, then waits 100 frames before setPattern(-2).
				if ((game.getScreenLeftX() + 100) <= screenX) {
					setPosX(game.getScreenLeftX() + 100);
					setVx(0);
					setPhase(1);
				}
			}
			else if (phase == 1) {
				if (age == 100) {
					setPattern(PATTERN_ENTRY);
				}
			}
		}
		else if (stage == 0) {
			if (phase == 0) {
				if (age == 30) {
					mirrored = (screenX < mine.getScreenX());
					int dx = mirrored ? 1 : -1;
					double rate = enhanced ? 1.5 : 1;
					double speed = halfHealthReached ? 4 : 2;
					// Horizontal dash speed is the direction times 1 or 1.5 times 2 or 4. For
					// example, enhanced at half health moving left gives -1 * 1.5 * 4 = -6.
					vx = dx * rate * speed;
					setPhase(1);
				}
			}
			else if (phase == 1) {
				if (punchObject == null) {
					// The 80x40 hitbox is made once per dash and kept 60 px ahead of the body on
					// the facing side.
					punchObject = new EmptySprite(screenX, screenY, 80, 40, 0, 0, 0, this);
					addChild(punchObject);
				}

				interpolateLooping(rocketPose, age, 3, true);

				punchObject.setPos(screenX + (mirrored ? 1 : -1) * 60, screenY);

				if (age % 6 == 0) {
					game.addSoundEffect("punch");
				}
				// The test is for equality, so the dash ends on exactly this frame.
				if (age == attackTimer) {
					vx = 0;
					setShape(rocketPose[1]);
					punchObject.destroy();
					punchObject = null;
					setPhase(2);
				}
			}
			else if (phase == 2) {
				if (age == punchFrame) {
					returnToIdle();
				}
			}
		}
		else if (stage == 1) {
			if (phase == 0) {
				// Offsets of +2 at age%4 == 0 and -2 at age%4 == 2 make a shake with no net drift.
				if (age % 4 == 0) {
					setPosX(screenX + 2);
				}
				else if (age % 4 == 2) {
					setPosX(screenX - 2);
				}
				if (age == walkEndFrame) {
					setPhase(1);
				}
			}
			else if (phase == 1) {
				if (age == 1 || age == 21 || age == 41) {
					// Ages 1, 21 and 41 give c = 0, 1, 2, which places the tokens at 1/6, 1/2 and
					// 5/6 of the draw width from the left screen edge, 150 to 249 px above the
					// boss.
					int c = UnitConverter.toInt((age - 1) / 20);
					int sw = game.getDrawWidth();
					double left = game.getScreenLeftX();
                    if (c != 0) {
                        if (c == 1) {
                            left += sw / 2;
                        } else if (c == 2) {
                            left += (sw * 5) / 6;
                        }
                    } else {
                        left += sw / 6;
                    }
					double top = screenY - 150 - GameContext.getRandom().nextInt(100);
					//GO-SU
					double scale = halfHealthReached ? 7 : 4;
					// Tokens fly at speed 4, or 7 after half health. Passing enhanced cuts their
					// wait from 79 to 49 frames.
					game.addEnemy(new ComboWordEffect(left, top, scale, c, enhanced));
					playSound("my_damage");
					setShape(damagePose[c]);
				}
				// actionEndFrame (60 or 90) falls after age 41, so all three tokens spawn before
				// the move ends.
				if (age == actionEndFrame) {
					returnToIdle();
				}
			}
		}
		else if (stage == 2) {
			if (phase == 0) {
				// The spin builds by 0.8 rad per frame for 50 frames before launch.
				dashAngle += 0.8 * (mirrored ? 1 : -1);
				if (age == 50) {
					double rate = enhanced ? 1.2 : 1;
					double speed = halfHealthReached ? 20 : 14;
					// Launch speed is 14 or 20, times 1.2 when enhanced. For example, enhanced at
					// half health gives 24.
					scale = rate * speed;
					rocketSprite = new EmptySprite(screenX, screenY, 50, 40, 0, 0, 118, this);
					addChild(rocketSprite);
					game.addSoundEffect("rocket");
					setVelocityRadians(dashAngle = angleToMine(), scale);
					setPhase(1);
				}
			}
			else if (phase == 1) {

				double dx = vx;
				double dy = vy;
				double screenLeft = game.getScreenLeftX();
				double screenRight = game.getScreenRightX();
				double screenTop = game.getScreenTopY();
				// The floor is the controller's level, not the bottom of the screen.
				double screenBottom = stageController.getLevel();
				double halfWidth = width / 2;
				double halfHeight = height / 2;
				boolean isCrush = false;
				mirrored = false;
				// Each edge check tests the next position against the bounds inset by half the
				// body. On contact it places the body 1 px inside and reflects that velocity
				// component.
				if ((posX + dx) <= screenLeft + halfWidth) {
					setPosX(screenLeft + halfWidth + 1);
					vx *= -1;
					isCrush = true;
				}
				else if (screenRight - halfWidth < (posX + dx)) {
					setPosX(screenRight - halfWidth - 1);
					vx *= -1;
					isCrush = true;
				}
				if ((posY + dy) <= screenTop + halfHeight) {
					setPosY(screenTop + halfHeight + 1);
					vy *= -1;
					isCrush = true;
				}
				else if (screenBottom - halfHeight <= (posY + dy)) {
					setPosY(screenBottom - halfHeight - 1);
					vy *= -1;
					isCrush = true;
				}
				if (isCrush) {
					double theta = MathUtil.atan2(vy, vx);
					dashAngle = theta;
					// After a bounce, the speed is reset to scale along the reflected heading and
					// scale then drops by 1, so a launch at 14 ends after at most 14 bounces.
					setVelocityRadians(theta, scale);
					scale -= 1;
				}
				if (rocketSprite != null) {
					rocketSprite.setPos(posX + vx, posY + vy);
				}
				if (age == 250 || scale <= 0) {
					// Facing is read from vx before setVelocity zeroes it.
					mirrored = 0 < vx;
					fixed = false;
					disabled = false;
					setVelocity(0, 0);
					if (rocketSprite != null) {
						rocketSprite.destroy();
					}
					setShape(rocketPose[1]);
					setPhase(2);
				}
			}
			else if (phase == 2) {
				if (age == 80) {
					returnToIdle();
				}
			}
		}
		else if (stage == 3) {
			//待機中ドリンク移動
			if (drinkObject != null) {
				drinkObject.update(null);
			}
			if (phase == 0) {
				// In each 35-frame cycle the boss raises the drink at frame 0 and sips at frame
				// 31, consuming 10. At age 140 a flash starts at shape point 6.
				int f = age % 35;
				if (f == 0) {
					setShape(drinkPose[0]);
				}
				else if (f == 31) {
					drinkObject.takeDamage(10);
					playSound("drink");
					setShape(drinkPose[1]);
				}
				if (age == 140) {
					drinkObject.startFlash(UnitConverter.toInt(getX(6)), UnitConverter.toInt(getY(6)));
					playSound("bushuu");
					setPhase(1);
				}
			}
			else if (phase == 1) {
				if (age == 60) {
					// The drink routine ends with the boss taking 1 damage credited to mine.
					takeDamage(1, mine);
				}
			}
		}
	}

	@Override
	public int[][] getEntryFrames(final int page)
	{
		int[][] entryFrames = { //ENTRY
				{-8, -9, -23, -4, 0, -2, -3, 5, 0, 7, 8},
				{20, 10, 0, 0, 14, -1, -3, 7, 3, 10, 20}};
		// A new array is returned on every call, so callers can change it freely.
		return entryFrames;
	}

	@Override
	public void returnToIdle()
	{
		// With 6 outcomes the odds are ATTACK 2/6, DAMAGE 3/6 and ENTRY 1/6. EXIT can only come up
		// from the 8 outcomes of the enhanced version, as r 6 or 7.
		int r = GameContext.getRandom().nextInt(enhanced ? 8 : 6);
		int pattern;
		if (r < 2) {
			pattern = ATTACK;
		}
		else if (r < 5) {
			pattern = DAMAGE;
		}
		else if (r < 6) {
			pattern = ENTRY;
		}
		else {
			pattern = EXIT;
		}
		setPattern(pattern);
	}

	@Override
	protected void applyIdleAnimation()
	{
		if (stage == PATTERN_ENTRY) {
			return;
		}
		else if (target == null) {
			setShape(idleFrames);
		}
		else {
			// Cycles the patternA frames over 35 frames while moving, and holds the first frame
			// when stopped.
			if (vx != 0)
				interpolateLooping(patternA, age, 35, true);
			else {
				setShape(patternA[0]);
			}
		}
	}

}
