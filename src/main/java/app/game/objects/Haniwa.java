/*
 * A fixed target drawn from an image, rotated about its center by an angle set through setTilt.
 */
package app.game.objects;

import app.mine.TurretUnit;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;

public class Haniwa extends TurretUnit
{
	private double tilt;
	/**
	 * The image loads when the field is initialized, before the constructor body reads its size.
	 */
	private BitmapImage image = new BitmapImage("haniwa.png");

	public Haniwa(double x, double y)
	{
		super(x, y);
		locked = true;
		width = image.getDisplayWidth();
		height = image.getDisplayHeight();
		hitWidth = width - 20;
		hitHeight = height;
	}
	@Override
	protected void renderInactive(GraphicsPainter g)
	{
		g.pushMatrix();
		// The rotation is centered on the sprite. popMatrix then undoes it so later drawing is not
		// turned.
		g.rotate(tilt, prevScreenX, prevScreenY);
		g.drawImage(image, prevScreenX, prevScreenY);
		g.popMatrix();
	}

	public void setTilt(double tilt)
	{
		this.tilt = tilt;
	}

}
