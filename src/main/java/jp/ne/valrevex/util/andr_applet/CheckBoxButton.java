/*
 * A text button with a check icon on its left. checkHit toggles its own checkedState flag on each
 * pressing hit, separately from the inherited checked flag that marks the button as pressed. Its
 * width covers the icon, a gap and the text, and its height matches the icon. drawText and onDraw
 * place the text to the right of the icon.
 */
package jp.ne.valrevex.util.andr_applet;

public class CheckBoxButton extends TextButton {

	protected boolean checkedState;
	protected BitmapImage checkedImage;
	protected BitmapImage uncheckedImage;
	/**
	 * Gap between the icon and the text, added only when the text is non-empty.
	 */
	protected int iconPadding = 8;
	
	public CheckBoxButton(String text) {
		this(text, -100, -100, false, null);
	}

	public CheckBoxButton(String text, int cx, int cy, boolean centered,
			FontStyle fontStyle) {
		super(text, cx, cy, centered, fontStyle);
		checkedImage = new BitmapImage(ImageConstants.checkedImageId);
		uncheckedImage = new BitmapImage(ImageConstants.uncheckedImageId);
		// Example: text 60 wide with a 24-pixel icon gives 60 + 24 + 8 = 92.
		this.width += checkedImage.getDisplayWidth() + ((text == null || text.equals("")) ? 0 : iconPadding);
		this.height = checkedImage.getDisplayHeight();
		// Padding set after super() enlarges the hit area and the border around the icon and text.
		this.paddingX = 10;
		this.paddingY = 6;
	}
	
	@Override
	public boolean checkHit(double x, double y, boolean press, boolean force) {
		boolean hit = super.checkHit(x, y, press, force);
		// Toggles only on a real pressing hit, never on a forced test, so each tap flips the box
		// once.
		if (!force && press && hit) {
			setCheckedState(!isChecked());
		}
		return hit;
	}
	
	@Override
    protected void drawText(GraphicsPainter painter) {
    	int lineHeight = MathUtil2.toInt(font.getSize() * 1.3);
        // The text starts past the icon and the gap.
        int x = this.posX + checkedImage.getDisplayWidth() + iconPadding;
        int y = this.posY + height / 2 - this.lines.length / 2 * lineHeight / 2;
    	
        for (int i = this.lines.length - 1; i >= 0; i--) {
        	painter.drawTextCentered(this.lines[i], x + painter.measureText(lines[i]) / 2, y + i *lineHeight);
        }
    }

	@Override
	public void setFont(FontStyle font) {
		super.setFont(font);
		// During the super constructor, setFont runs before checkedImage is assigned, so the icon
		// width is skipped there and the constructor adds it instead.
		if (checkedImage != null) {
			this.width += checkedImage.getDisplayWidth() + ((text == null || text.equals("")) ? 0 : iconPadding);
		}
	}
	
	public void setCheckedState(boolean value) {
		this.checkedState = value;
	}
	
	public boolean isChecked() {
		return checkedState;
	}

	
	public void setImages(BitmapImage image1, BitmapImage image2) {
		checkedImage = image1;
		uncheckedImage = image2;
		GraphicsPainter painter = GameContext.getGraphics();
		if (font != null) {
			painter.applyPaintStyle(font);
		}
		// Needs GameContext's painter with the font applied so that measureText uses the button's
		// font.
		width = image1.getDisplayWidth() + painter.measureText(text);
		width += ((text == null || text.equals("")) ? 0 : iconPadding);
		height = image1.getDisplayHeight();
	}

	@Override
	protected void onDraw(GraphicsPainter painter) {
		if (this.image != null) {
			// An extra image, if set, is drawn just right of the icon and swaps to pressedImage
			// while checked.
			int x = this.posX + checkedImage.getDisplayWidth();
			if(checked){
				if(pressedImage != null){
					painter.drawImage(pressedImage, x, this.posY);
				} else {
					painter.drawImage(image, x, this.posY);
				}
			} else {
				painter.drawImage(image, x, this.posY);
			}
		}
		if (this.text != null) {
			if (this.font != null) {
				painter.applyPaintStyle(font);
			}
			if (enabled) {
				if (selectedTextColor != null) {
					painter.setColorStyle(selectedTextColor);
				}
			} else {
				if (normalTextColor != null) {
					painter.setColorStyle(normalTextColor);
				}
			}
			drawText(painter);
		}
		// The icon follows checkedState and is centered vertically using checkedImage's height for
		// both states.
		painter.drawImage(checkedState ? checkedImage : uncheckedImage, this.posX,
				this.posY + height / 2 - checkedImage.getDisplayHeight() / 2); 
		
		if (bordered) {
			drawBorder(painter);
		}
	}	
}
