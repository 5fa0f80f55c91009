/*
 * Moves sideways at pSpeed, rightward at angle 0 or leftward at π, and adds new units to the game
 * stage on a fixed cadence. If the game handler is a BattleCharacter it drops a SmokingShoe every
 * 15 frames. Otherwise it drops a SpiderSprite every 10 frames, or every 6 when fast. Off-screen
 * status uses the map's limits rather than the view.
 */
package app.enemy;

import app.game.objects.SpiderSprite;
import app.mine.BattleCharacter;
import app.mine.BattleUnit;
import app.mine.StageScene;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

// 移動しながら一定間隔でスプライトを出現させる
public class Spawner extends BattleUnit
{
	private boolean movingRight;
	private boolean fast;
	private int mapLeftX;
	private int mapRightX;
	private SpriteContainer gameStage;


	public Spawner(double pX, double pY, double pSpeed, int pFlags, GameSprite pGame, boolean pMovingRight)
	{
		super(pX, pY, pMovingRight ? 0 : Math.PI, pSpeed, pFlags, 0, pGame);
		movingRight = pMovingRight;


		StageScene map = (StageScene)game.getMap();
		mapLeftX = map.getLeftLimit();
		// The right bound comes from the map's base x.
		mapRightX = map.getBaseX();
		gameStage = (SpriteContainer)pGame;
	}

	public void setFast(boolean pFast)
	{
		fast = pFast;
	}
	
	// マップの左右端から100以上外れたら画面外
	@Override
	public boolean isOffScreen()
	{
		// With a left limit of 0, x -101 counts as off-screen but -100 does not.
		return screenX < (mapLeftX - 100) || (mapRightX + 100) < screenX;
	}


	@Override
	protected void beforeUpdate()
	{
		if (owner instanceof BattleCharacter) {
			if (age % 15 == 0) {
				gameStage.addChild(new SmokingShoe(screenX, screenY, getFlagsWithoutStopBit(), owner, movingRight));
				// The sound plays on every third spawn, every 45 frames.
				if (age % (15 * 3) == 0) {
					game.addSoundEffect("gas");
				}
			}
			return;
		}
		int span = 10;
		if (fast) {
			span = 6;
		}
		if (age % span == 0) {
			// Spiders spawn at this unit's x but always at y 100. The sound plays every third
			// spider, every 30 or 18 frames.
			SpiderSprite sp = new SpiderSprite(screenX, 100);
			sp.setHighlighted(true);
			sp.launch(true);
			sp.setRising(fast);
			gameStage.addChild(sp);
			if (age % (span * 3) == 0) {
				game.addSoundEffect("jinari");
			}
		}
	}
}
