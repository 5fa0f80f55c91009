/*
 * A text button that also holds a checked state, shown either as colored text or as a checkbox
 * image beside its label. checkHit turns a plain click into a check and notifies the listener.
 * setImageMode and setImages size the item from the images and from the text measured with its
 * font, and onDraw and drawText then place the image, the label and an optional side image from
 * those sizes. Measuring goes through the shared painter from GameContext, whose paint style is
 * changed along the way.
 */
package jp.ne.valrevex.util.andr_applet;

public class CheckableItem extends TextButton implements Checkable {
	public CheckableItem(String pText) {
		this(pText, -100, -100, false, null);
	}

	public CheckableItem(String pText, int pX, int pY, boolean pCentered, FontStyle pFont) {
		super(pText, pX, pY, pCentered, pFont);
	}

	public boolean checkHit(double pX, double pY, boolean pClick, boolean pForce) {
		boolean ret = super.checkHit(pX, pY, pClick, pForce);
		// Only an unchecked item changes, so a click on a checked item leaves it checked; the flip
		// always sets true, and the listener is told only about that change. Forced tests are
		// excluded.
		if ((pClick) && (ret) && (!pForce) && (!isChecked())) {
			setCheckedState(!isChecked());
			if (this.checkListener != null) this.checkListener.onCheckChanged(this);
		}
		return ret;
	}

	protected void drawText(GraphicsPainter pG) {
		// Row height is 1.3 times the font size, e.g. size 20 gives 26 pixels.
		int rowH = MathUtil2.toInt(this.font.getSize() * 1.3D);

		int dx = this.posX;
		int dy = this.posY + this.height / 2 - this.lines.length / 2 * rowH / 2;
		if (this.imageMode) {
			if (this.checkedImage == null) {
				for (int i = this.lines.length - 1; i >= 0; i--) {
					// Half the measured width is added so each line's centre sits that far right,
					// which makes the line start just after the offset and the gap.
					int x = dx + this.labelOffset + this.imageGap + pG.measureText(this.lines[i]) / 2;
					pG.drawTextCentered(this.lines[i], x, dy + i * rowH);
				}
			} else {
				// With a checked image, its width takes the place of labelOffset, so the text
				// begins right after the checkbox and the gap.
				int w = this.checkedImage.getDisplayWidth();
				for (int i = this.lines.length - 1; i >= 0; i--) {
					int x = dx + w + this.imageGap + pG.measureText(this.lines[i]) / 2;
					pG.drawTextCentered(this.lines[i], x, dy + i * rowH);
				}
			}
		} else {
			super.drawText(pG);
		}
	}

	public void setFont(FontStyle pStyle) {
		super.setFont(pStyle);

		if (this.imageMode) {
			// In image mode the checkbox width and the gap are added to the size the superclass
			// set, leaving room beside the text.
			if (this.checkedImage != null) this.width += this.checkedImage.getDisplayWidth() + this.imageGap;
		}
	}

	public void setCheckedState(boolean pCheck) {
		this.checkedState = pCheck;
	}

	public boolean isChecked() {
		return this.checkedState;
	}

	public void setCheckListener(CheckListener pListener) {
		this.checkListener = pListener;
	}

	public void setStateColors(RgbColor pChecked, RgbColor pUnchecked) {
		this.checkedColor = pChecked;
		this.uncheckedColor = pUnchecked;
	}

	public void setImages(BitmapImage pChecked, BitmapImage pUnchecked) {
		this.checkedImage = pChecked;
		this.uncheckedImage = pUnchecked;
		GraphicsPainter g = GameContext.getGraphics();
		// The font is applied first so that measureText uses the same metrics the text is drawn
		// with.
		if (this.font != null) g.applyPaintStyle(this.font);
		if (pChecked != null) {
			// Width is the checkbox plus the gap plus the text, or only the checkbox when there is
			// no text; the height follows the checked image.
			this.width = (this.text == null ? pChecked.getDisplayWidth() : pChecked.getDisplayWidth() + g.measureText(this.text) + this.imageGap);
			this.height = pChecked.getDisplayHeight();
		}
	}

	public void setImageMode(boolean pImg) {
		this.imageMode = pImg;
		int h;
		if (pImg) {
			this.checkedImage = new BitmapImage(ImageConstants.checkboxOn);
			this.uncheckedImage = new BitmapImage(ImageConstants.checkboxOff);
			// Example: a 32-pixel checkbox and 50-pixel text give a width of 32 + 8 + 50 = 90.
			this.imageGap = 8;
			GraphicsPainter g = GameContext.getGraphics();
			if (this.font != null) g.applyPaintStyle(this.font);
			if (this.text == null) {
				this.width = this.checkedImage.getDisplayWidth();
			} else {
				this.width = (this.checkedImage.getDisplayWidth() + this.imageGap + g.measureText(this.text));
			}
			h = this.checkedImage.getDisplayHeight();
		} else {
			GraphicsPainter g = GameContext.getGraphics();
			if (this.font != null) g.applyPaintStyle(this.font);
			// Without images, the text alone sets the size.
			this.width = g.measureText(this.text);

			h = g.getTextHeight();
		}
		this.height = h;
	}
	

	protected void onDraw(GraphicsPainter g) {
		if (this.imageMode) {
			if (this.image != null) {
				// checked is the superclass's own flag, separate from checkedState; when it is set
				// and a pressed image exists, that image replaces the normal image. Both are drawn
				// right of the checkbox, so checkedImage must be set.
				if (this.checked) {
					if (this.pressedImage != null) {
						g.drawImage(this.pressedImage, this.posX + this.checkedImage.getDisplayWidth(), this.posY);
					} else {
						g.drawImage(this.image, this.posX + this.checkedImage.getDisplayWidth(), this.posY);
					}
				} else {
					g.drawImage(this.image, this.posX + this.checkedImage.getDisplayWidth(), this.posY);
				}
			}
			if (this.text != null) {
				if (this.font != null) g.applyPaintStyle(this.font);

				// Enabled items use the selected color; disabled items use the normal color,
				// falling back to the selected color when none is set.
				if (this.enabled) {
					if (this.selectedTextColor != null) g.setColorStyle(this.selectedTextColor);
				} else if (this.normalTextColor == null) {
					if (this.selectedTextColor != null) g.setColorStyle(this.selectedTextColor);
				} else
					g.setColorStyle(this.normalTextColor);
				drawText(g);
			}

			// The checkbox is drawn last and centred vertically: a height of 40 with a 32-pixel
			// image places it at posY + 4.
			if ((this.checkedImage != null) && (this.uncheckedImage != null)) {
				BitmapImage im = this.checkedState ? this.checkedImage : this.uncheckedImage;
				g.drawImage(im, this.posX, this.posY + this.height / 2 - this.checkedImage.getDisplayHeight() / 2);
			}
		} else {
			// Outside image mode the state shows only as text color, which is passed to the
			// superclass as its selected color before it draws.
			RgbColor color = this.checkedState ? this.checkedColor : this.uncheckedColor;
			setSelectedTextColor(color);
			super.onDraw(g);
		}
	}

	private RgbColor checkedColor = RgbColor.black;
	private RgbColor uncheckedColor = RgbColor.gray;
	/**
	 * The item's own checked flag, read by isChecked and used in onDraw to choose between the
	 * images and between the colors.
	 */
	protected boolean checkedState;
	private CheckListener checkListener;

	protected BitmapImage checkedImage;
	protected BitmapImage uncheckedImage;
	private int labelOffset;
	protected boolean imageMode;
	/**
	 * Stays 0 until setImageMode(true) sets it to 8.
	 */
	protected int imageGap;
}
