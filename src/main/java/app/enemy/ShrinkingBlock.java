/*
 * Models an undrawn, immovable obstacle whose hit box shrinks by step every interval frames, as
 * long as something calls shrink once per frame. setGameHandler passes the handler on to the
 * paired RingShooter.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;

// 一定間隔で当たり判定が少しずつ縮む、描画しない障害物
public class ShrinkingBlock extends BattleUnit
{
	private int step;
	private int interval;
	private RingShooter updater;
	private boolean isObstacle;

	public ShrinkingBlock(double pX, double pY, int pPower, int pW, int pH, int pInterval, int pStep, int pFlags, GameSprite pGame, RingShooter pUpdater)
	{
		super(pX, pY, 0, 0, pFlags, pPower, pGame);
		hitWidth = pW;
		hitHeight = pH;
		interval = pInterval;
		step = pStep;
		updater = pUpdater;

		passive = true;
		locked = true;
		persistent = true;
		isObstacle = true;

	}

	@Override
	protected void render(GraphicsPainter pGraphics)
	{
	// 描画しない
	}

	@Override
	protected void onActivate()
	{
	// NOP
	}

	void shrink()
	{
		// An interval of zero makes this int modulo throw ArithmeticException.
		if (age % interval == 0) {
			hitWidth -= step;
			hitHeight -= step;
			// Sizes clamp at zero. For example, 5 minus a step of 8 becomes 0.
			if (hitWidth < 0) hitWidth = 0;
			if (hitHeight < 0) hitHeight = 0;
		}
	}

	public void setGameHandler(GameSprite pGameHandler)
	{
		updater.setTarget(pGameHandler);
	}
}
