/*
 * Flies a rotating polygon sprite from the unit's position toward mine once activated. It bounces
 * inside fixed map bounds and loses 1 speed per bounce until it stops. The constructor reads the
 * bounds from the world's map and controller, setActive launches it, and beforeUpdate moves,
 * bounces and spins it until finished is set.
 */
package app.stage;

import app.mine.BattleUnit;
import app.mine.StageScene;
import app.mine.StageScene3;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.PolygonSprite;

//パンチ部分
class PunchRocket extends BattleUnit
{
	private PolygonSprite sprite;
	private int[][] fistShape = {
			{-14, -8, -12, -6, 0, 0, 0, 6, 12, 8, 14},
			{20, 7, -16, -11, 5, -6, -13, -11, -16, 7, 20}};

	private double spin;
	private boolean active;
	private boolean finished;

	public PunchRocket(final double pX, final double pY
			, final double pScale, final GameSprite target)
	{
		super(pX, pY, 0, 0, 0, 1, target);
		scale = pScale;
		disabled = true;
		persistent = true;
		sprite = new PolygonSprite(pX, pY, 0);
		sprite.setScale(1.4);
		RgbColor color = new RgbColor(200, 200, 0);
		sprite.setColor(color);
		sprite.setShape(fistShape);
		hitWidth = sprite.getHitWidth();
		hitHeight = sprite.getHitHeight();
		width = sprite.getWidth();
		height = sprite.getHeight();
		// The world's map must be a StageScene and its controller a StageScene3, or these casts
		// throw.
		StageScene map = (StageScene)game.getMap();
		StageScene3 controller = (StageScene3)game.getController();
		mapLeft = map.getLeftLimit();
		// The right bound is the map's base x and the bottom bound is the controller's level.
		mapRight = map.getBaseX();
		mapTop = game.getScreenTopY();
		mapBottom = controller.getLevel();
	}

	public boolean getFinished() {
		return finished;
	}

	public void setActive(final boolean flag)
	{
		active = flag;
		disabled = !flag;
		// Launch aims at mine at speed scale. Resetting age starts the 250-frame flight limit.
		setVelocityRadians(angleToMine(), scale);
		age = 0;
	}

	public void setSpin(final double ang)
	{
		spin = ang;
	}

	@Override
	protected void renderInactive(final GraphicsPainter g)
	{
		g.pushMatrix();
		double angle;
		double x, y;
		if (active) {
			angle = spin;
			x = prevScreenX;
			y = prevScreenY;
		}
		else {
			x = sprite.getX();
			y = sprite.getY();
			// While inactive, the translation moves the sprite's own coordinates onto this unit's
			// draw point, so the rotation below pivots there.
			g.translate(-(x - prevScreenX), -(y - prevScreenY));
			angle = spin;
		}
		g.rotate(angle, x, y);
		sprite.draw(g);
		g.popMatrix();
	}

	private double mapLeft;
	private double mapRight;
	private double mapTop;
	private double mapBottom;

	@Override
	protected void beforeUpdate()
	{
		if (active && !finished) {
			double dx = posX + vx;
			double dy = posY + vy;
			double halfWidth = width / 2;
			double halfHeight = height / 2;
			boolean isCrush = false;
			// The next position is tested against bounds inset by half the size. A hit places the
			// body 1 px inside and reflects that component.
			if (dx <= mapLeft + halfWidth) {
				setPosX(mapLeft + halfWidth + 1);
				vx *= -1;
				isCrush = true;
			}
			else if (mapRight - halfWidth < dx) {
				setPosX(mapRight - halfWidth - 1);
				vx *= -1;
				isCrush = true;
			}
			if (dy <= mapTop + halfHeight) {
				setPosY(mapTop + halfHeight + 1);
				vy *= -1;
				isCrush = true;
			}
			else if (mapBottom - halfHeight <= dy) {
				setPosY(mapBottom - halfHeight - 1);
				vy *= -1;
				isCrush = true;
			}
			if (isCrush) {
				setVelocityRadians(MathUtil.atan2(vy, vx), scale);
				scale -= 1;
			}
			sprite.setPos(posX + vx, posY + vy);
			// Spin grows with speed and turns with horizontal direction. At scale 10 moving right
			// it adds 0.1 rad per frame.
			spin += (0 < vx ? 1 : -1) * scale * 0.01;
			// Flight ends after 250 frames or once bounces bring scale to 0, and finished then
			// stops all further updates.
			if (age == 250 || scale <= 0) {
				finished = true;
				setVelocity(0, 0);
			}
		}
	}

}
