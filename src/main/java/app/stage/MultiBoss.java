/*
 * Implements a blue boss that walks up and punches, jumps, and fires TissueSprite shots from a
 * sweep-and-dash attack. The enhanced main boss (variant 0, no parent) builds two clones with
 * variants 1 and 2 that point back to it. The main boss updates the clones during its entry,
 * fast-forwards and activates them, and alone draws the status bar. onPatternSet gives each new
 * stage its velocity and shape; updateBehavior advances the stage per tick and calls returnToIdle.
 * returnToIdle chooses the next stage at random, with more options for higher variants.
 */
package app.stage;

import app.enemy.EmptySprite;
import app.enemy.TissueSprite;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RandomHelper;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

public class MultiBoss extends BossEnemy2 {
	/**
	 * False until the first enhanced shot; that shot uses a fixed offset, and every later one uses
	 * the randomized aim.
	 */
	private boolean alternate;
	/**
	 * Width before stage 101 widened it by 60. onPatternSet restores it first on every call, so
	 * the widening lasts only through stage 101.
	 */
	private int savedWidth;
	private int[][][] punchFrames = new int[][][] {
		{
			{-5, -6, -16, -7, 0, 4, 2, 18, 10, 6, 12},
			{20, 12, -8, -5, 4, -6, -10, -4, -10, 12, 20},
		},
		{
			{-5, -9, -8, -2, 0, 0, -2, -13, -23, 3, 12},
			{20, 12, -3, 7, 5, -3, -4, -1, 0, 13, 20},
		},
	};
	private int[][][] sweepFrames = new int[][][] {
		{
			{-3, -2, -1, -5, 0, 0, -1, 4, -1, 1, 2},
			{20, 12, -1, 3, 3, -9, -11, 3, -3, 12, 20},
		},
		{
			{-3, -2, -1, -5, 0, 0, -1, 4, -1, 1, 2},
			{20, 12, -2, 3, 3, -9, -11, 3, 2, 12, 20},
		},
		{
			{-3, -2, -1, -5, 0, 0, -1, 4, -1, 1, 2},
			{20, 12, -1, 3, 3, -9, -11, 3, -3, 12, 20},
		},
	};
	private int[][][] dashFrames = new int[][][] {
		{
			{5, 6, 9, 6, 4, 5, 4, 8, 9, 10, 9},
			{20, 8, -6, 4, 2, -9, -12, 0, -6, 1, 11},
		},
		{
			{5, 6, 10, 3, 1, 6, 6, 12, 11, 9, 18},
			{20, 10, 5, 1, 4, -8, -11, 1, -8, 8, 12},

		},
		{
			{5, 6, 4, -5, -5, 3, 0, 5, 13, -1, -12},
			{20, 11, 9, 0, 6, -4, -7, 1, 5, 14, 20},
		},
		{
			{10, 1, -13, -4, 0, -9, -10, 0, 2, -9, -15},
			{20, 16, 2, 6, 6, -3, -8, -11, -22, 10, 20},
		},
		{
			{10, -1, -4, 5, -5, -9, -13, -21, -31, -12, -15},
			{20, 16, 6, -1, 6, -3, -6, -8, -5, 10, 20},
		},
		{
			{12, 1, -17, -9, -10, -19, -23, -26, -13, -16, -15},
			{5, 9, 2, -1, 3, -4, -4, 4, 9, 11, 20},
		},
	};
	/**
	 * 0 is the main boss and 1 and 2 are clones; the variant sets approach distance, scale, walk
	 * speed and the available moves.
	 */
	private int variant;
	private MultiBoss parent;
	/**
	 * Tick within stage 2 when the punch lands.
	 */
	private int punchFrame;
	/**
	 * Gives 160, 120 and 80 px for variants 0, 1 and 2: how far right of the screen's left edge
	 * the entry walk stops.
	 */
	private int approachDistance;
	private MultiBoss leftClone;
	private MultiBoss rightClone;

	public MultiBoss(double px, double py, boolean enhanced) {
		this(px, py, enhanced, 0, null);
	}
	
	public MultiBoss(double px, double py, boolean enhanced, int variant, MultiBoss parent) {
		super(px, py, enhanced);
		this.variant = variant;
		this.parent = parent;
		
		if (enhanced) {
			title = GameContext.getStrings().getString("boss2_10_1");
			maxHp = 7;
			punchFrame = 10;
		} else {
			maxHp = 5;
			punchFrame = 30;
			lastAttackIndex = 13;
		}
		color = bossPaint = new RgbColor(0, 80, 225);

		setShape(attackShape);
		vx = 2;
		idleState = 101;
		approachDistance = 160 - (40 * variant);
		if (variant == 1) {
			setScale(1.5);
		} else if (variant == 2) {
			setScale(1.8);
		}

		// Only the enhanced main boss spawns clones, 40 and 80 px to its left. Clones are given a
		// parent, so they never spawn further clones.
		if (enhanced && variant == 0) {
			leftClone = new MultiBoss(px -40, py, true, 1, this);
			rightClone = new MultiBoss(px -80, py, true, 2, this);
			game.addEnemy(leftClone);
			game.addEnemy(rightClone);
		}
	}

	@Override
	protected int computeDamage(int value, GameSprite attack) {
		// Attacks flagged 107 or 118 deal maxHp damage at once; all others pass their value
		// through.
		int flag = attack.getFlagsWithoutStopBit();

		int newValue;
		if (flag == 107 || flag == 118) {
			newValue = maxHp;
		} else {
			newValue = value;
		}
		return newValue;
	}

	@Override
	protected void onPatternSet(int newState) {
		if (savedWidth != 0) {
			width = savedWidth;					
		}
		RandomHelper helper = GameContext.getRandom();

		if (newState == 101) {
			// On entering idle from an entry stage, the main boss fast-forwards both clones so all
			// three enter play together.
			if (parent == null && stage < 0 && leftClone != null) {
				leftClone.executeSequence();
				rightClone.executeSequence();
			}
			setVelocity(0, 0);
			savedWidth = width;
			width +=  60;
			return;
		}
		if (newState == 1) {
			// Base walk speed is 2 when enhanced and 1 otherwise; variant 1 adds 0.6 and variant 2
			// uses 2.2. nextInt(20) / 10 is added, so a draw of 7 gives variant 1 enhanced 3.3
			// toward the player.
			double speed = (enhanced ? 2 : 1);
			if (variant == 1) {
				speed += 0.6;
			} else if (variant == 2) {
				speed = 2.2;
			}
			double base = screenX < mine.getScreenX() ? (1) : (-1);
			setVx(base * (speed + helper.nextInt(20) / 10D));
			return;
		}
		if (newState == 2) {
			setVx(0);
			setShape(punchFrames[0]);
		} else if (newState == 3 || newState == 4) {
			// The jump leans toward the player and goes upward. The one-pixel lift and dodging
			// mark it airborne, and waitTicks sets when stage 4 turns into the dash.
			double base = screenX < mine.getScreenX() ? (1) : (-1);
			setVx(base * (2 + helper.nextInt(20) / 10D));
			setVy(-6 -helper.nextInt(40) / 10D);
			setPosY(screenY - 1);
			setDodging(true);
			if (newState == 3) {
				setShape(getEntryFrames(0));
			} else {
				setShape(dashFrames[1]);
			}
			waitTicks = helper.nextInt(50) + 40;
		}
	}

	private int waitTicks;
	
	@Override
	protected void updateBehavior() {
		// During entry stages the main boss drives its clones' updates itself.
		if (parent == null) {
			if (leftClone != null && stage < 0) {
				leftClone.update(game.getMap().getObstacles());
				rightClone.update(game.getMap().getObstacles());
			}
		}
		if (stage == 101) {
			// Phase 0 loops the sweep frames for 40 ticks, then switches to the dash phase.
			if (phase == 0) {
				faceMine();
				interpolateLooping(sweepFrames, age, 4, true);
				if (age != 40) {
					return;
				}
				setPhase(1);
				return;
			} else if (phase == 1) {
				interpolate(dashFrames, age, 7);
				// The shot tick; the boss keeps turning toward the player until then.
				int half = 24;

				if (age <= half) {
					faceMine();
				}
				if (age == half) {
					// Shot speed is the distance divided by 60, at least 8, times 1.5 when
					// enhanced: 300 px gives 5, raised to 8, then 12 when enhanced.
					double dis = distanceSquared(mine);
					double shotSpeed = MathUtil.sqrt(dis) / 60D;
					if (shotSpeed < 8) {
						shotSpeed = 8;
					}
					if (enhanced) {
						shotSpeed *= 1.5;
					}
					// When not enhanced, three shots aim at a point 300 px above the player,
					// fanned 30 degrees apart toward the facing side.
					double radians = angleToPoint(mine.getScreenX(), mine.getScreenY() - 300);
					double mouthX = getFootX();
					double mouthY = getFootY();
					int shotLength;
					if (enhanced) {
						shotLength = 1;
					} else {
						shotLength = 3;
					}
					RandomHelper helper = GameContext.getRandom();
					for (int i = 0; i < shotLength; i++) {
						double dr;
						// When enhanced, one shot is fired. The first aims (2 - variant) * 20
						// degrees off the player direction. Later shots from the main boss aim 120
						// degrees to the side, with nextSigned(20) degrees of jitter. Clones aim
						// at the player with a jitter of (3 - variant) * 10.
						if (enhanced) {
							if (alternate) {
								if (variant ==0) {
									dr = angleToMine()
											+ (mirrored ? -1 : 1) * 2 * Math.PI / 3D
											+ helper.nextSigned(20) * 0.017453292519943295;
								} else {
									dr = angleToMine()
											+ helper.nextSigned((3 - variant) * 10) * 0.017453292519943295;
								}
							} else {
								dr = angleToMine()
										- ((2 - variant) * 20) * 0.017453292519943295;
								alternate = true;
							}
						} else {
							dr = radians + (mirrored ? -1 : 1) * i * 30 * 0.017453292519943295;
						}
						TissueSprite t = new TissueSprite(mouthX, mouthY, dr, shotSpeed, 113, this);
						// Shots are active only when enhanced.
						t.setActive(enhanced);
						addChild(t);
					}
					playSound("kick");
				}
				// The dash phase ends after dashFrames.length * 21 = 126 ticks and falls through
				// to returnToIdle.
				if (age != (dashFrames.length * 21)) {
					return;
				}
			} else {
				return;
			}
		} else if (stage == -1) {
			if (phase == 0) {
				// Phase 0 walks until the approach distance is reached, then snaps there and
				// stops; phase 1 waits until age 100 before the entry state.
				double rightLimit = game.getScreenLeftX()  + approachDistance;
				if (rightLimit <= screenX) {
					setPosX(game.getScreenLeftX() + approachDistance);
					setVx(0);
					setPhase(1);
				}
				return;
			} else if (phase == 1) {
				if (age == 100) {
					setPattern(PATTERN_ENTRY);
				}
				return;
			} else {
				return;
			}
		} else if (stage == 1) {
			applyIdleAnimation();
			// Starts a punch only on the ground and within 60 px of the player horizontally.
			if (!dodging && MathUtil.abs(screenX - game.getMine().getScreenX()) < 60) {
				setPattern(2);
			}
			return;
		} else if (stage == 2) {
			if (age < punchFrame) {
				faceMine();
			}
			if (age == punchFrame) {
				setShape(punchFrames[1]);
				playSound("punch");
				// A 50 by 40 hit area at the hand lasts until clearChildren, 30 ticks later when
				// enhanced or 50 otherwise.
				EmptySprite q = new EmptySprite(getHandX(), getHandY(), 50, 40, 0, 0, 1, this);
				addChild(q);
				return;
			} else if (age == (punchFrame + (enhanced ? 30 : 50))) {
				clearChildren();
			} else {
				return;
			}
		} else if (stage == 3) {
			// Stage 3 ends on landing.
			if (dodging) {
				return;
			}
		} else if (stage == 4) {
			if (age == waitTicks) {
				// vx is carried across setPattern(101), and phase 1 skips the sweep, so the jump
				// turns straight into the dash.
				double v = vx;
				setPattern(101);
				vx = v;
				setPhase(1);
				return;
			} else if (dodging) {
				return;
			}
		} else {
			return;
		}
		returnToIdle();
	}

	@Override
	protected void tickEnergy(){
		// Clones always refill to full health.
		if (parent != null) {
			hp = maxHp;
		}
		super.tickEnergy();
	}

	@Override
	protected void onActivate() {
		super.onActivate();
		// Each living clone is thrown away from the player at speed 8 plus nextInt(4), with
		// nextSigned(20) / 10 degrees of jitter.
		if (parent == null && leftClone != null) {//両クローンも活性化
			RandomHelper helper = GameContext.getRandom();
			if (leftClone.getHp() != 0) {
				leftClone.activate();
				double radians = leftClone.angleToMine() + Math.PI
						+ helper.nextSigned(20) / 10D * 0.017453292519943295; 
				leftClone.setVelocityRadians(radians, helper.nextInt(4) + 8);
			}
			if (rightClone.getHp() != 0) {
				rightClone.activate();
				double radians = rightClone.angleToMine() + Math.PI
						+ helper.nextSigned(20) / 10D * 0.017453292519943295; 
				rightClone.setVelocityRadians(radians, helper.nextInt(4) + 8);
			}
		}
	}

	@Override
	public int[][] getEntryFrames(int page) {
		return new int[][] {
			{-12, -2, -13, -6, -4, 2, -1, 13, 5, 6, 12},
			{20, 15, 7, -2, 7, -3, -7, -6, -18, 12, 20},
		};
	}

	@Override
	public void drawStatus(GraphicsPainter painter) {
		// Only the main boss draws the health bar.
		if (parent != null) {
			return;
		}
		super.drawStatus(painter);
	}

	@Override
	public void returnToIdle() {
		RandomHelper helper = GameContext.getRandom();
		// A nextInt(3) draw of 0 picks the sweep attack. Otherwise variant 0 walks; variant 1 may
		// jump; variant 2 may pick stage 4 or 3. Any remaining case walks.
		if (helper.nextInt(3) == 0) {
			setPattern(101);
			return;
		}
		switch (variant) {
		case 0:
			break;
		case 1:
			if (helper.nextInt(3) == 0) {
				setPattern(3);
				return;
			}
			break;
		case 2:
			int n = helper.nextInt(4);
			if (n == 0) {
				setPattern(4);
				return;
			} else if (n == 1) {
				setPattern(3);
				return;
			}
			break;
		// An unknown variant keeps its current stage.
		default:
			return;
		}
		setPattern(1);
	}

	@Override
	public void executeSequence() {
		// Clones are fast-forwarded only after the main boss.
		super.executeSequence();
		if (parent == null && leftClone != null) {
			leftClone.executeSequence();
			rightClone.executeSequence();
		}
	}

}
