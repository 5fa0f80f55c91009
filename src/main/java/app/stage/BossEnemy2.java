/*
 * Provides the shared behaviour of a boss enemy: per-tick gravity, wall clamping and state
 * handling in beforeUpdate, knockback, health refill, an on-screen health bar, and a way to
 * fast-forward the scripted entry. The integer stage selects the mode: negative values are entry
 * states, -10 refills health, 100 is the knockback slide, and idleState (set by a subclass) is
 * normal play. setPattern adjusts shape and wall bouncing before passing the new state up.
 * beforeUpdate ends by calling the empty updateBehavior hook, which subclasses fill in.
 */
package app.stage;

import app.enemy.EmptySprite;
import app.mine.BattleCharacter;
import app.mine.CreatureActor;
import app.mine.StageScene;
import app.mine.StageScene3;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.UnitConverter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.LightSource;

public class BossEnemy2 extends CreatureActor {
	/**
	 * Holds the stage value in effect before the last setPattern call that went to neither the
	 * entry state nor 100.
	 */
	protected int previousState;
	/**
	 * While true, playSound drops every effect; executeSequence sets it so that a fast-forwarded
	 * entry stays silent.
	 */
	protected boolean suppressSound;
	/**
	 * Latched once hp falls to half of maxHp during a non-negative stage; nothing in this class
	 * clears it.
	 */
	protected boolean halfHealthReached;
	/**
	 * Stage number that means normal play. Entering it re-enables the boss in setPattern, and
	 * executeSequence only ends if it is non-negative.
	 */
	protected int idleState;
	/**
	 * Row 0 and row 1 are the two coordinate lists handed to drawShape; applyIdleAnimation shows
	 * these frames while there is no target.
	 */
	protected int[][] idleFrames = new int[][] {
		{3, -10, -7, -6, -1, -1, -1, 5, -4, 4, 12},
		{11, 4, -10, 0, 2, -8, -13, 0, -9, 9, 20},
	};

	protected boolean enhanced;
	protected StageScene3 stageController;
	protected String title;
	
	protected BattleCharacter mine;
	protected ObjectList<GameSprite> mineObjects;
	protected StageScene map;
	/**
	 * When true, hitting either map limit negates vx; knockback turns it off so the boss stops at
	 * the wall instead of rebounding.
	 */
	protected boolean bounces;
	
	protected int lastAttackIndex;
	protected RgbColor bossPaint;
	protected double speed;

	protected static final int PATTERN_ENTRY = -2;
	protected static final int PATTERN_RECOVERY = -10;

	public BossEnemy2(double px, double py, boolean enhanced) {
		super(px, py, 1, 0);
		
		this.enhanced = enhanced;

		hp = 1;
		damage = 0;
		cycleLength = 100;
		// The casts throw ClassCastException unless the controller, map and player have these
		// concrete types.
		stageController = (StageScene3) game.getController();
		title = GameContext.getStrings().getString(
				"boss2_" + stageController.getWorldFromStage(game.getStage()));
		mine = (BattleCharacter) game.getMine();
		mineObjects = mine.getObjects();
		map = (StageScene) game.getMap();

		// Faces the player: mirrored is true when the boss is left of the player.
		mirrored = screenX < mine.getScreenX();
		// Stays disabled until setPattern moves it into idleState.
		disabled = true;
		bounces = true;

		lastAttackIndex = -1;
		color = bossPaint = RgbColor.black;

		setScale(1.4);
		minX = map.getLeftLimit();
		maxX = map.getBaseX();

		speed = maxSpeed;
		clearDrawn();
		// Starts in entry stage -1.
		setPattern(-1);
	}
	
	@Override
	protected void setDodging(boolean dodging) {
		// Only the false-to-true change raises the boss by one pixel; repeated calls with true
		// leave its position alone.
		if (!this.dodging && dodging) {
			setPosY(screenY -1);
		}
		super.setDodging(dodging);

	}

	@Override
	public void applyColor() {
		setColor(bossPaint);
	}

	@Override
	public boolean isExpired() {
		return isLifetimeOver();
	}

	@Override
	protected void beforeUpdate() {
		if (!fixed) {
			vy += gravity;
		}
		if (!halfHealthReached && stage >= 0 && hp <= UnitConverter.toInt(maxHp / 2)) {
			halfHealthReached = true;
		}
		// onScreen turns true once the centre is at least half a width inside both screen edges;
		// wall clamping applies only from then on.
		if (!onScreen) {
			if (game.getScreenLeftX() + width / 2 < screenX && screenX < game.getScreenRightX() - width / 2) {
				onScreen = true;
			}
		}
		if (onScreen) {
			// Clamps with a one-pixel margin inside the limit; with bounces set, the negated vx
			// sends the boss back inward.
			if (screenX < map.getLeftLimit() + width / 2) {
				setPosX(map.getLeftLimit() + width / 2 + 1);
				if (bounces) {
					vx *= -1;
				}
			} else if (map.getBaseX() - width / 2 < screenX) {
				setPosX(map.getBaseX() - width / 2 - 1);
				if (bounces) {
					vx *= -1;
				}
			}
		}
		followHeldTarget();
		// Knockback keeps the facing it had when hit.
		if (stage != 100) {
			updateDirection();
		}
		// The recovery stage only refills health and skips both the slide and updateBehavior.
		if (stage == PATTERN_RECOVERY) {
			tickEnergy();
			return;
		} else if (stage == 100) {
			// vx decays by 0.1 per tick and is clamped at zero, e.g. 0.25 becomes 0.15, then 0.05,
			// then 0 instead of -0.05.
			if (0 < vx) {
				vx -= 0.1;
				if (vx < 0) {
					vx = 0;
				}
			} else if (vx < 0) {
				vx += 0.1;
				if (0 < vx) {
					vx = 0;
				}
			}
			if (age == 30) {
				returnToIdle();
			}
		} else if (stage < 0) {
			applyIdleAnimation();
		}
		updateBehavior();
	}

	@Override
	protected void renderInactive(GraphicsPainter painter) {
		// blink while invincible
		if (hp != 0 && isAnimating() && age % 20 < 5) {
			return;
		}
		applyColor(painter);
		int[][] shape = currentPoints;
		drawShapeAt(painter, shape[0], shape[1]);
	}

	@Override
	protected void startKnockback(int hitDamage, GameSprite attack) {
		// setVelocityRadians sets both axes, so restoring vy leaves only the horizontal part of
		// the push. For an EmptySprite the angle is taken from its owner, and adding PI points
		// away from the attacker.
		double savedVy = vy;
		setVelocityRadians(angleToObject(attack instanceof EmptySprite ? ((EmptySprite) attack).getOwner() : attack) + Math.PI, 8.0);
		vy = savedVy;
		setPattern(100);
	}

	protected void updateBehavior() {
	}

	/**
	 * Moves vx toward zero by joinSpeed. Returns true only on the tick it reaches zero, and false
	 * if vx is already zero; e.g. vx 0.3 with speed 0.2 gives 0.1 (false), then 0 (true).
	 */
	protected boolean approachZero(double joinSpeed) {
		if (0 < vx) {
			vx -= joinSpeed;
			if (vx <= 0) {
				vx = 0;
				return true;
			}
		} else if (vx < 0) {
			vx += joinSpeed;
			if (0 <= vx) {
				vx = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Sound plays on every third tick. hp is overwritten with toInt(age / 3), not raised by it, so
	 * with maxHp 5, age 15 gives hp 5 and the next tick returns to idle.
	 */
	protected void tickEnergy() {
		if (hp < maxHp) {
			if (age % 3 == 1) {
				playSound("energy");
			}
			int mod = UnitConverter.toInt(age / 3);
			if (1 <= mod && mod <= maxHp) {
				hp = mod;
			}
		} else {
			if (stage != idleState) {
				setPattern(idleState);
			}
		}
	}

	@Override
	protected void onActivate() {
		super.onActivate();
		// Picks a random whole-degree angle from nextIntRange(10, 30) and converts it to radians.
		spin = GameContext.getRandom().nextIntRange(10, 30) * 0.017453292519943295;
	}

	/**
	 * Returns null here; setPattern(PATTERN_ENTRY) passes this to setShape, so subclasses must
	 * override it.
	 */
	public int[][] getEntryFrames(int page) {
		return null;
	}

	public int[][] getMovingFrames() {
		return new int[][] {
			{-12, -5, -5, -6, 5, 3, 0, -11, -8, 1, 10},
			{20, 10, -10, 4, 5, -6, -9, 3, -7, 14, 20},
		};
	}

	public int getLastAttackIndex() {
		return lastAttackIndex;
	}
	
	/**
	 * True for every negative stage, including recovery; executeSequence loops on it.
	 */
	public boolean isBusy() {
		return stage < 0;
	}
	
	public boolean isRecovering() {
		return (stage == PATTERN_RECOVERY || stage >= 0);
	}
	
	public boolean isCharging() {
		return (stage == PATTERN_ENTRY);
	}

	/**
	 * Leaps off with the given velocity, lifted one pixel so that the boss counts as airborne.
	 */
	public void jump(double speedX, double speedY) {
		setVelocity(speedX, speedY);
		dodging = true;
		target = null;
		setPosY(getScreenY() - 1);
	}
	
	public void drawStatus(GraphicsPainter painter) {
		int w = 16;
		// Boxes 16 px apart end at the right edge of the draw width; the title is right-aligned 8
		// px before the first box.
		int left = game.getBaseDrawWidth() - maxHp * w;
		painter.applyPaintStyle(new FontStyle(FontStyle.BOLD, 16));
		painter.drawStrokedTextAt(title, left - 8 - painter.measureText(title), 60, RgbColor.white, RgbColor.black, 2);
		for (int i = 0; i < maxHp; i++) {
			// True for indexes at or above maxHp - hp, so remaining health fills from the right;
			// e.g. maxHp 5, hp 3 lights boxes 2, 3 and 4.
			boolean damaged = ((maxHp - hp) <= i);
			// Three rectangles per box: an offset black shadow, an orange rim, then the yellow
			// face.
			painter.setColorStyle(RgbColor.black);
			painter.fillRect(left + 1, 45, 12, 20);
			painter.setColorStyle(damaged ? RgbColor.orange : RgbColor.black);
			painter.fillRect(left - 1, 43, 12, 20);
			painter.setColorStyle(damaged ? RgbColor.yellow : RgbColor.black);
			painter.fillRect(left, 44, 12, 20);
			left += w;
		}

	}
	
	protected void playSound(String str) {
		if (!suppressSound) {
			game.playSound(str);
		}
	}

	/**
	 * Runs update synchronously until the stage is non-negative. Each time the entry state is
	 * reached it is forced into recovery, which ends once tickEnergy sets idleState.
	 */
	public void executeSequence() {
		suppressSound = true;
		ObjectList<LightSource> obstacles = game.getMap().getObstacles();
		while (isBusy()) {
			update(obstacles);
			if (isCharging()) {
				startRecovery();
			}
		}
		suppressSound = false;
		hp = maxHp;
		setPattern(idleState);
	}

	public void faceMine() {
		mirrored = screenX < mine.getScreenX();
	}

	@Override
	public void setPattern(int newState) {
		if (newState == idleState) {
			disabled = false;
		}
		if (newState == PATTERN_ENTRY) {
			setShape(getEntryFrames(0));
		} else if (newState == 100) {
			// clearFinished runs only when coming from a stage below 100, so a repeat knockback does
			// not reset it.
			if (stage < 100) {
				clearFinished();
			}
			setShape(getMovingFrames());
			bounces = false;
		} else {
			previousState = stage;
			bounces = true;
		}
		super.setPattern(newState);
	}
	
	public void returnToIdle() {
		setPattern(idleState);
	}
	
	@Override
	protected void applyColor(GraphicsPainter painter) {
		painter.setColorStyle(color);
	}
	
	protected void applyIdleAnimation() {
		// The entry stage keeps whatever shape setPattern gave it.
		int[][] data = attackShape;
		if (stage == PATTERN_ENTRY) {
			return;
		}		
		if (target == null) {
			data = idleFrames;
		} else if (vx != 0 && age % 30 >= 15) {
			data = patternC;
		}
		setShape(data);
	}
	
	public void startRecovery() {
		setPattern(PATTERN_RECOVERY);
	}


}
