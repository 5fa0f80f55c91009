/*
 * Runs the ending as three phases driven by the inherited elapsed and state, and by subPhase. Phase
 * 0 copies the base draw size, fades the title button in and out, and moves to phase 1 at count
 * 340. Phase 1 first shows a title block, then steps through eleven captioned slides of 440 counts
 * each, and then moves to phase 2. Phase 2 shows a thank-you line and gives the title button full
 * alpha. The messages list is cleared on every phase change and at each slide start; onUpdate
 * advances it and onDraw paints it.
 */
package app.input;

import billing.ui.MenuLayer;
import app.mine.BattleView;
import app.mine.Phase2Action;
import jp.ne.valrevex.util.andr_applet.BitmapImage;
import jp.ne.valrevex.util.andr_applet.CalendarWrapper;
import jp.ne.valrevex.util.andr_applet.FontStyle;
import jp.ne.valrevex.util.andr_applet.GameContext;
import jp.ne.valrevex.util.andr_applet.GraphicsPainter;
import jp.ne.valrevex.util.andr_applet.MathUtil2;
import jp.ne.valrevex.util.andr_applet.ObjectList;
import jp.ne.valrevex.util.andr_applet.Overlay;
import jp.ne.valrevex.util.andr_applet.ResourceStrings;
import jp.ne.valrevex.util.andr_applet.RgbColor;
import jp.ne.valrevex.util.andr_applet.Widget;

public class EndingScene extends MenuLayer {
	
	/**
	 * Only touch target here: a hit runs its Phase2Action listener. Its alpha is set directly in
	 * updateFade and in phase 2.
	 */
	private ColorMenuItem titleButton;
	private BattleView game;
	private int phaseLength; //各フェーズ長
	/**
	 * Overlays for the current phase or slide. They are updated and drawn from the last index down
	 * to the first.
	 */
	private ObjectList<Overlay> messages;
	/**
	 * Picture for the current slide. It is null when the slide's flag is unset, and onDraw then
	 * draws an empty frame instead.
	 */
	private BitmapImage endingImage;
	/** 0 while phase 1 shows its title block, 1 during the slides. */
	private int subPhase;
	
	public EndingScene() {
		init();
	}

	private void setPhase(int aSubPhase) {
		this.subPhase = aSubPhase;
		this.elapsed = 0;
	}

	@Override
	public boolean onPress(final double x, final double y, final int aTouchType) {
		// The touch type is ignored, so any touch on the button triggers it.
		if (titleButton.isHit(x, y)) {
			titleButton.notifyListener();
			return true;
		}
		return false;
	}

	@Override
	protected void onInit() {
		this.game = (BattleView)GameContext.getGame();
		this.messages = new ObjectList<Overlay>();
		this.phaseLength = 440;
		this.titleButton = new ColorMenuItem(GameContext.getStrings().lookupString("to_title"));
		this.titleButton.setListener(new Phase2Action());
		this.titleButton.setVisible(true);
		addWidget(this.titleButton);
		arrangeCornerButton();
	}
	
	@Override
	protected void onDraw(final GraphicsPainter g) {
		g.setColorStyle(RgbColor.black);
		g.fillRect(0, 0, baseWidth, baseHeight);
		for(int i = messages.size() - 1; i >= 0; i--) {
			this.messages.get(i).draw(g);		
		}
		
		// Only slides get an image and a black fade veil, painted over the messages.
		if (this.subPhase == 1) {
			if (endingImage == null) {
				g.setColorStyle(RgbColor.white);
				// The 440x270 frame's top is at baseHeight/2-170, so its centre is at
				// baseHeight/2-35, where the image is centred.
				g.drawRectOutline(baseWidth / 2 - 440 / 2, baseHeight / 2 - 170, 440, 270);
			} else {
				g.drawImageCentered(endingImage, baseWidth / 2, baseHeight / 2 - 35);
			}
			final int m = this.elapsed % this.phaseLength;
			// 各フェーズの始めはフェードイン、終わりはフェードアウト
			if (m < 30) {
				final double d = m;
				final double n = 30;
				// Fade-in: m=0 gives alpha 255 (fully black) and m=15 gives 127.5 before toInt. It
				// reaches 0 at m=30.
				final int alpha = MathUtil2.toInt((1.d - d / n) * 255);
				g.setColorStyle(new RgbColor(0,0,0,alpha));
			} else if (this.phaseLength - 40 < m) {
				final double d = 255 * (m - (this.phaseLength - 40));
				final double n = 30;
				int alpha = MathUtil2.toInt(d / n );
				if (255 < alpha) alpha = 255;
				g.setColorStyle(new RgbColor(0,0,0,alpha));
			} else {
				// Mid-slide, no veil is drawn at all.
				return;
			}
			g.fillRect(0, 0, baseWidth, baseHeight);
		}
	}

	@Override
	protected void onUpdate() {
		if (this.state == 0) {
			// Count 1 copies the game's base size before any layout depends on baseWidth or
			// baseHeight.
			if (this.elapsed == 1) {
				this.baseWidth = game.getBaseDrawWidth();
				this.baseHeight = game.getBaseDrawHeight();
				arrangeCornerButton();
			}
			updateFade();
		} else if (this.state == 1) {
			buildEndingPhase();
		} else if (this.state == 2) {
			if (this.elapsed == 200) {
				// Phase 2 keeps the button hidden until count 200, then shows it fully opaque.
				this.titleButton.setAlpha(255);
			}
		}
		for (int i = messages.size() - 1; i >= 0; i--) {
			this.messages.get(i).update();
		}
	}
	
	@Override
	protected void onStateChange(final int aPhase) {
		this.subPhase = 0;
		// Every phase change drops the previous overlays, including phase 1's slide captions.
		this.messages.clear();
		if (aPhase == 2) {
			final FontStyle f1 = new FontStyle(28);
			final ResourceStrings stringTable = GameContext.getStrings();
			String text = stringTable.lookupString("thank_you_for_your_playing");
			Overlay overlay = new Overlay(f1, text, true, baseWidth / 2, baseHeight / 2 - 25);
			this.messages.add(overlay);
			final FontStyle f2 = new FontStyle(18);
			// The second line is a fixed date text with a name appended.
			text = new CalendarWrapper(1566612408270L).getDateText() + "    Taro";
			overlay = new Overlay(f2, text, true, baseWidth / 2, baseHeight / 2 + 25);
			this.messages.add(overlay);
		}
	}
	
	private void arrangeCornerButton() {
    		Widget.arrangeRightToLeft(game.getBaseDrawWidth() - 5, 5 , 10, this.titleButton);
	}
		
	private final void updateFade() {
		if (50 <= this.elapsed) {
			if (this.elapsed < 230) {
				// The alpha rises by 8 per count and caps at 120. Count 60 gives 80, and the cap
				// is reached at count 65. After count 230 it falls by 8 per count and reaches 0 at
				// count 245.
				final int m = (this.elapsed - 50) * 8;
				int mm = 120;
				if (mm >= m) {
					mm = m;
				}
				this.titleButton.setAlpha(mm);
			} else {
				int mm = 120 - (this.elapsed - 230) * 8;
				if (mm < 0) {
					mm = 0;
				}
				this.titleButton.setAlpha(mm);
			}
		}
		if (this.elapsed == 340) {
			setState(1);
		}
	}
        
	private final void buildEndingPhase() {
		if (this.subPhase == 0) {
			if (this.elapsed == 50) {
				final FontStyle f1 = new FontStyle(FontStyle.BOLD, 32);
				final String mes = GameContext.getStrings().lookupString("ending_title");
				Overlay overlay = new Overlay(f1, mes, true, baseWidth / 2, baseHeight / 2 - 50);
				this.messages.add(overlay);
				
				final FontStyle f2 = new FontStyle(18);
				final String mess = GameContext.getStrings().lookupString("ending_note");
				final String[] me = mess.split("\n");
				// y ends at 70 plus 24 for each note line after the first; three lines give 118.
				// This places the subtitle below the last note line.
				int y = 70;
				for (int i = 0; i < me.length; i++) {
					overlay = new Overlay(f2, me[i], true, baseWidth / 2, baseHeight / 2 + i * 24);
					this.messages.add(overlay);
					if (i != 0) {
						y += 24;
					}
				}
				final FontStyle f3 = new FontStyle(FontStyle.BOLD, 22);
				final String mesg = GameContext.getStrings().lookupString("ending_subtitle");
				overlay = new Overlay(f3, mesg, true, baseWidth / 2, baseHeight / 2 + y);
				this.messages.add(overlay);
				for (int j = messages.size() - 1; j >= 0; j--) {
					Overlay o = this.messages.get(j);
					if (o != null) {
						// Both fade calls differ only in the fourth and eighth arguments, which
						// are swapped between 0 and 255, with 8 as the last argument.
						o.startFade(255, 255, 255, 0, 255, 255, 255, 255, 0, 0, 0, 8);
					}
				}
			} else if (this.elapsed == 85) {
				GameContext.getBgmPlayer().play("ending2");
			} else if (this.elapsed == 300) {
				for (int j = messages.size() - 1; j >= 0; j--) {
					Overlay o = this.messages.get(j);
					if (o != null) {
						o.startFade(255, 255, 255, 255, 255, 255, 255, 0, 0, 0, 0, 8);
					}
				}
			} else if (this.elapsed == 370) {
				this.setPhase(1);
			}
		} else if (this.subPhase == 1) {
			final int m = this.elapsed % this.phaseLength;
			// d is the slide index (count/440) and indexes both 11-entry arrays, so it must stay
			// between 0 and 10.
			final int d = this.elapsed / this.phaseLength;
			if (m == 1) {
				final String[] pos = { 
						"position2",
						"position5",
						"position6",
						"position7",
						"position8",
						"position9",
						"position11",
						"position12",
						"position14",
						"position15",
						"position100"};
				this.messages.clear();
				final ResourceStrings stringTable = GameContext.getStrings();
				FontStyle f;
				String mes;
				Overlay overlay;
				f = new FontStyle(FontStyle.BOLD, 24);
				mes = stringTable.lookupString(pos[d]);
				overlay = new Overlay(f, mes, true, baseWidth / 2, baseHeight / 2 + 140);
				this.messages.add(overlay);
				
				f = new FontStyle(20);
				// Slide 8 and the last slide (10) get their own second line; all others share one.
				if (d == 8) {
					mes = stringTable.lookupString("ending_many");
				} else if (d == 10) {
					mes = stringTable.lookupString("ending_you");
				} else {
					mes = stringTable.lookupString("ending_me");
				}
				overlay = new Overlay(f, mes, true, baseWidth / 2, baseHeight / 2 + 180);
				this.messages.add(overlay);
				final int[] specialNumbers = { 12, 13, 14, 15, 17, 18, 19, 21, 22, 24, 25 };
				// The image number comes from the same index. For example, d=0 checks flag
				// "special12" and loads "end12.png".
				if (game.getSettingBoolean("special" + specialNumbers[d], false)) {
					this.endingImage = new BitmapImage("end" + specialNumbers[d] + ".png");
				} else {
					this.endingImage = null;
				}
				
			}
			// The final slide ends at count 10*440+439=4839, which hands over to phase 2.
			if (m == this.phaseLength - 1 && d == 10) {
				this.setState(2);
			}
		}
	}
}
