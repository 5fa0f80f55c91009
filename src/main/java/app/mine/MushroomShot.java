/*
 * A projectile that flies right from its spawn point and triggers when it reaches the player
 * sprite. vx is set to cross drawWidth minus 100 pixels in 85 ticks, e.g. 10 per tick for width
 * 950. In series 1 it falls under gravity and activates once it passes a point 50 plus its width
 * left of the player, making the BossEnemy retreat. In series 2 it homes at speed 8 after passing
 * the player, activates when overlapping within 30 px horizontally, and stops a BattleCharacter's
 * charge.
 */
package app.mine;

import com.monster.lzlzs.meta.R;

import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpecialSprite;

public class MushroomShot extends SpecialSprite
{	private BattleView view;
	private GameSprite mine;
	private int mode;
	private boolean hasApproached;
	
	public MushroomShot(double x,double y)
	{	super(x,y,1);
		width = 50;
		height = 50;
		hitWidth = 40;
		hitHeight = 40;
		parts2D = new BitmapImage[1][1];
		parts2D[0][0] = new BitmapImage(R.raw.flower);
		lifetime = 0;
		view = (BattleView)GameContext.getGame();
		mine = view.getMine();
		vx = (double)(view.getDrawWidth()-100)/85; //飛んでいく速度はここで
		vy = -3;
		locked = true;
		persistent = true;
		mode = view.getSeries();
	}
	@Override
	protected void beforeUpdate()
	{	//Lv1はターゲットの手前まで来たら発動
		if(mode == 1)
		{	vy += 0.1;
			int judgeX = mine.getScreenX()-50-width;
			if( judgeX < screenX)
			{	activate();
			}
		}
		//Lv2はターゲットを越えたら追尾し、重なって近づいたら発動
		else if(mode == 2)
		{	if(hasApproached) setVelocityRadians(angleToObject(mine),8);
			else
			{	vy += 0.1;
				if(mine.getScreenX() < screenX) hasApproached = true;
			}
			if(mine.overlaps(this))
			{	if(MathUtil.abs(screenX-mine.getScreenX()) < 30) activate();
			}	
		}
	}
	@Override
	protected void renderInactive(GraphicsPainter x_)
	{	x_.drawImage(parts2D[0][0],prevScreenX-width/2,prevScreenY-height/2);
	}
	@Override
	protected void onActivate()
	{	view.addSoundEffect("kinoko");
		// The player must be a BossEnemy in series 1 and a BattleCharacter in series 2, or these
		// casts throw.
		if(mode == 1) ((BossEnemy)mine).startRetreat();
		else if(mode == 2) ((BattleCharacter)mine).stopCharge();
	}

}
