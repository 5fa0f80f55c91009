/*
 * Sets out ten Branch sprites in a half ring around a point offset from a battle sprite and adds
 * them as children of that sprite's container. For 50 frames the ring keeps every branch following
 * the player at that offset, then destroys itself while the branches carry on. launchBranches
 * moves and enlarges them elsewhere.
 */
package app.enemy;

import app.mine.BattleUnit;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.game.GameSprite;
import jp.ne.valrevex.util.andr_applet.game.SpriteContainer;

public class BranchRing extends BattleUnit {
	private double offsetX;
	private double offsetY;
	private ObjectList<Branch> branches;

	public BranchRing(double posX, double posY, double scale, int flags, GameSprite battle) {
		super(posX, posY, 0, 0, flags, 1, battle);
		disabled = true;
		persistent = true;
		// Offset relative to the battle sprite, reapplied relative to the player while the ring
		// follows.
		offsetX = posX - battle.getScreenX();
		offsetY = posY - battle.getScreenY();
		branches = new ObjectList<Branch>();
		for (int i = 9; i >= 0; --i) {
			// Angles run from -π up to 0 in steps of π/9, giving a half ring of radius 40.
			double angle = -i * (Math.PI / 9);
			double offX = MathUtil.cos(angle) * 40;
			double offY = MathUtil.sin(angle) * 40;
			Branch branch = new Branch(posX, posY, offX, offY, angle, scale, flags, battle);
			((SpriteContainer)battle).addChild(branch);
			branches.add(branch);
		}
	}

	public void drawBranches(GraphicsPainter g) {
		for (int i = branches.size() - 1; i >= 0; --i) {
			Branch branch = branches.get(i);
			branch.draw(g);
		}
	}

	public void launchBranches() {
		// Each branch is updated twice; only the first pass scales it by 3, so its offset of 40
		// becomes 120 before moveTo places it near the player.
		for (int j = 0; j < 2; ++j) { 
			for (int i = branches.size() - 1; i >= 0; --i) {
				Branch branch = branches.get(i);
				branch.update(null);
				if (j == 0) {
					branch.scaleBy(3);
					branch.moveTo(owner.getScreenX() - 20, owner.getScreenY() - 70);
					branch.setDrawOffscreen(true);
				}
			}
		}
	}

	@Override
	protected void beforeUpdate() {
		if (age < 50) {
			double x = owner.getPosX();
			double y = owner.getPosY();
			for (int i = branches.size() - 1; i >= 0; --i) {
				Branch branch = branches.get(i);
				branch.moveTo(x + offsetX, y + offsetY);
			}
		} else if (age == 50) {
			destroy();
		}
	}
}
