/*
 * Draws a clickable widget that shows text, an image, or both, with an optional rounded border, a
 * shadow overlay and a pressed-state offset. Constructors store the text or image, then initLayout
 * sizes the button (measuring the text through the font when no size is given), positions it and
 * sets default colors. Hit tests and the border both use the inner box widened by paddingX and
 * paddingY, and getX, getY, getWidth and getHeight report that padded box while posX, posY, width
 * and height hold the inner one. A pressing hit sets checked, which onDraw and drawPressed use to
 * pick the pressed image and shift the drawing down by checkedOffset.
 */
package jp.ne.valrevex.util.andr_applet;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class TextButton extends Widget {
	/**
	 * Text color used while the button is enabled.
	 */
	protected RgbColor selectedTextColor;
	/**
	 * Text color used while the button is disabled; initLayout sets it to black, like
	 * selectedTextColor.
	 */
	protected RgbColor normalTextColor;
	protected BitmapImage image;
	protected BitmapImage pressedImage;
	protected BitmapImage disabledImage;
	protected String text;
	protected String description;
	/**
	 * Cached split of text on newlines; drawText rebuilds it only when it is null.
	 */
	protected String[] lines;
	protected FontStyle font;
	protected static final FontStyle defaultFont = new FontStyle(14);
	protected static RgbColor defaultShadowColor = new RgbColor(0, 0, 0, 150);
	protected static boolean defaultShadowEnabled = false;
	protected RgbColor shadowColor;
	protected ClickListener listener;
	protected boolean active = false;
	protected boolean checked = false;
	protected boolean checkable = false;
	protected boolean bordered = false;
	protected boolean centered = false;
	protected boolean multiLine = false;
	protected boolean shadowEnabled = false;
	protected int centerX;
	protected int centerY;
	protected RgbColor borderColor;
	/**
	 * Pixels the drawing moves down while checked; initLayout sets it to 2.
	 */
	protected int checkedOffset;
	protected float borderWidth;
	/**
	 * Extra margin on each side of the inner box, counted in hit tests, the border and the
	 * reported bounds.
	 */
	protected int paddingX;
	protected int paddingY;

	public TextButton(String string) {
		// Uses the 14-size default font at (-100, -100) until the caller positions the button.
		this(string, -100, -100, false, defaultFont);
	}
	
	/**
	 * constructor for character button
	 * 
	 * @param string button text
	 * @param cx x position, center x if centered
	 * @param cy y position, center y if centered
	 * @param centered whether cx and cy give the center
	 * @param fontStyle font of text, default font if null
	 */
	public TextButton(String string, int cx, int cy, boolean centered, FontStyle fontStyle) {
		if (fontStyle == null) {
			fontStyle = defaultFont;
		}
		font = fontStyle;
		// The text must be stored before initLayout so that setFont can measure it, and passing 0
		// for width and height forces that measurement.
		initText(string, cx, cy, 0, 0, centered);
	}

	public TextButton(BitmapImage image) {
		this(image, -100, -100, false);
	}
	/**
	 * constructor for image button
	 * 
	 * @param image button image to be shown normally
	 */
	public TextButton(BitmapImage image, int cx, int cy, boolean centered) {
		int width = 0;
		int height = 0;
		if (image != null) {
			width = image.getDisplayWidth();
			height = image.getDisplayHeight();
		}
		// With a null image the size stays 0 by 0; font is unset on this path, so initLayout keeps
		// the size it is given.
		initImage(image, cx, cy, width, height, centered);
	}

	private void initLayout(int cx, int cy, int width, int height, boolean centered){
    	// Every constructor path reaches this line, so drawText takes its multi-line branch.
    	multiLine = true;
    	if ((width == 0 || height == 0) && font != null) {
    		setFont(font);
    	} else {
    		this.width = width;
    		this.height = height;
    	}
    	// The size must be known first, because centerAt subtracts half the width and height and
    	// setX and setY derive centerX and centerY from them.
    	if (centered) {
    		centerAt(cx, cy);
    	} else {
    		setPosition(cx, cy);
    	}
		shadowEnabled = defaultShadowEnabled;
    	normalTextColor = selectedTextColor = RgbColor.black;
    	
    	shadowColor = RgbColor.white;
    	borderColor = new RgbColor(140, 140, 140);
    	checkedOffset = 2;
    	borderWidth = 2;
	}

	/**
	 * Every element must be a TextButton, or the cast throws ClassCastException.
	 */
	public static int unifyWidths(int minWidth, ObjectList list) {
		TextButton[] buttons = new TextButton[list.size()];
		for (int i = 0; i < list.size(); i++) {
			buttons[i] = (TextButton)list.get(i);
		}
		return unifyWidths(minWidth, buttons);
	}
	/**
	 * The first button must exist and be non-null because it seeds the maximum; later nulls are
	 * skipped. Example: widths 80 and 120 with minWidth 100 give 120 to both, while widths 50 and
	 * 60 give 100. Only the inner width changes, so posX and centerX are not recomputed.
	 */
	public static int unifyWidths(int minWidth, TextButton... buttons) {
		int width = buttons[0].width;
		for (int i = 1; i < buttons.length; i++) {
			if (buttons[i] != null) {
				if (width < buttons[i].width) {
					width = buttons[i].width;
				}
			}
		}
		if (width < minWidth) {
			width = minWidth;
		}
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].width = width;
			}
		}
		return width;
	}
	
    public int getCenterY() {
    	return centerY;
    }
	/**
	 * @return the font
	 */
	public FontStyle getFont() {
		return font;
	}

	/**
	 * @return the selectedTextColor
	 */
	public RgbColor getSelectedTextColor() {
		return selectedTextColor;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

    protected void initText(String string, int cx, int cy, int width, int height, boolean centered) {
    	setText(string);
    	initLayout(cx, cy, width, height, centered);
    	
    }

	/**
	 * create button for image button
	 * 
	 * @param image button image to be shown normally 
	 * @param cx x position, center x if centered
	 * @param cy y position, center y if centered
	 * @param width image's width
	 * @param height image's height
	 */
	protected void initImage(BitmapImage image, int cx, int cy, int width, int height, boolean centered) {
		this.image = image;
		initLayout(cx, cy, width, height, centered);
	}

	/**
	 * Passes press=true, so a hit also marks the button checked.
	 */
	public boolean isHit(double x, double y) {
		return checkHit(x, y, true, false);
	}

	public boolean isHitAndPress(double x, double y, boolean press) {
		return checkHit(x, y, press, false);
	}

	public boolean checkHit(double x, double y, boolean press, boolean force) {
		if (!drawable) {
			return false;
		}
		boolean hit = false;
		// force skips the enabled and visible checks, but drawable still gates the test. Example:
		// posX 10, width 50 and paddingX 5 accept x from 5 to 65 inclusive.
		if (force || (enabled && visible)) {
			if ((this.posX - paddingX <= x) && (x <= this.posX + width + paddingX)
					&& (this.posY -paddingY <= y) && (y <= this.posY + height + paddingY)) {
				hit = true;
			}
		}
		// A hit only ever sets checked to true and a miss leaves it unchanged, so the press state
		// is cleared by setChecked(false) or by showing the button again.
		if (!force) {
			if (press) {
				if (hit) {
					setChecked(hit);
				}
			}
		}
		return hit;
	}

	public boolean getChecked() {
		return checked;
	}
	
	public void drawPressed(GraphicsPainter painter) {
		if(!visible){
			return;
		}
		if (!drawable) {
			return;
		}
		boolean pressed = getChecked();
		// A button that is not checkable never draws shifted, even while checked.
		if (!checkable) {
			pressed = false;
		}
		if (pressed) {
			this.posY += checkedOffset;
		}
		
		onDraw(painter);

		// posY is restored after drawing, so the shift never changes the stored position or later
		// hit tests.
		if (pressed) {
			this.posY -= checkedOffset;
		}
	}

	protected void drawBorder(GraphicsPainter painter){
		Canvas canvas = painter.getCanvas();
		Paint paint = painter.getPaint();
		// The painter's Paint is shared, so its stroke width and style are saved and restored; its
		// color is left set to borderColor.
		float oldWidth = paint.getStrokeWidth();
		Paint.Style oldStyle = paint.getStyle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor.getColor());
		// The same padded box that checkHit tests, drawn with a corner radius of 6.
		RectF box = new RectF(this.posX - paddingX, this.posY - paddingY, this.posX + width + paddingX, this.posY + height + paddingY);
        canvas.drawRoundRect(box, 6, 6, paint);
        paint.setStrokeWidth(oldWidth);
        paint.setStyle(oldStyle);
	}

	protected void drawText(GraphicsPainter painter) {
		if (this.lines == null) {
			if (this.text == null) {
				return;
			}
	        this.lines = this.text.split("\n");
		}
    	// Line spacing is 1.3 times the font size, about 18 for size 14.
    	int lineHeight = MathUtil2.toInt((font == null ? defaultFont : font).getSize() * 1.3);
        int x = this.posX;
        // lines.length / 2 is integer division, so one and two lines start at the same y. Example:
        // posY 100, height 20 and three lines of 18 give y = 100 + 10 - 9 = 101, so the lines sit
        // at 101, 119 and 137.
        int y = this.posY + height / 2 - this.lines.length / 2 * lineHeight / 2;
    	if (multiLine) {
    		// Centered buttons draw each line with an outline in selectedTextColor and
    		// shadowColor; otherwise the painter's current color is used. Both cases center each
    		// line horizontally on the button.
    		if (centered) {
		        for (int i = this.lines.length - 1; i >= 0; i--) {
					painter.drawTextWithOutline(this.lines[i], x + width / 2, y + i * lineHeight, selectedTextColor, shadowColor);
		        }
	    		
    		} else {
		        for (int i = this.lines.length - 1; i >= 0; i--) {
		        	painter.drawTextCentered(this.lines[i], x + width / 2, y + i *lineHeight);
		        }
    		}
		} else { // single line
    		// Each line is centered on half its own measured width from posX, so it starts at the
    		// left edge.
    		if (centered) {
		        for (int i = this.lines.length - 1; i >= 0; i--) {
					painter.drawTextWithOutline(this.lines[i], x + painter.measureText(lines[i]) / 2, y + i * lineHeight, selectedTextColor, shadowColor);
		        }
	    		
    		} else {
		        // Every line is placed by half the measured width of the whole text, not of that
		        // line.
		        for (int i = this.lines.length - 1; i >= 0; i--) {
		    		painter.drawTextCentered(this.lines[i], x + painter.measureText(this.text) / 2, y + i * lineHeight);
		        }
    		}
		}		

	}
	public void notifyListener() {
		if (listener != null) {
			listener.onClick();
		}		
	}

	/**
	 * @param listener
	 *          the listener to set
	 */
	public void setListener(ClickListener listener) {
		this.listener = listener;
	}
	

	/**
	 * @param unselectedTextColor the unselectedTextColor to set
	 */
	public void setNormalTextColor(RgbColor unselectedTextColor) {
		this.normalTextColor = unselectedTextColor;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCheckable(boolean value) {
		this.checkable = value;
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	/**
	 * Replaces width and height with the measured text size, padding excluded: width comes from
	 * measureText and height from the font's top-to-bottom extent. Any earlier size, such as one
	 * set by unifyWidths, is lost.
	 */
	public void setFont(FontStyle font) {
		this.font = font;
		Paint fontPaint = new Paint();
		font.getPaintStyle().apply(fontPaint);
		Paint.FontMetrics fontMetrics = fontPaint.getFontMetrics();
		this.width = (int)fontPaint.measureText(this.text);
		this.height = (int)(fontMetrics.bottom - fontMetrics.top); 
	}

	public void setBorderColor(RgbColor color) {
		this.borderColor = color;
	}

	public void setPaddingY(int paddingY) {
		this.paddingY = paddingY;
	}

	public void setPadding(int x, int y) {
		setPaddingX(x);
		setPaddingY(y);
	}

	public void setPaddingX(int paddingX) {
		this.paddingX = paddingX;
	}

	/**
	 * While the button is hidden the state stays unchanged and false is returned; otherwise this
	 * returns true only when the value actually changes.
	 */
	public boolean setChecked(boolean checked) {
		boolean isChanged = false;
		if (visible) {
			if (checked != this.checked) {
				isChanged = true;
			}
			this.checked = checked;
		}
		return isChanged;
	}

	/**
	 * @param pressedImage the pressedImage to set
	 */
	public void setPressedImage(BitmapImage pressedImage) {
		this.pressedImage = pressedImage;
	}

	public void setText(String text) {
		this.text = text;
		// text must be non-null, since split is called on it directly.
		this.lines = text.split("\n");
	}
	
	@Override
	public int getHeight() {
		// Reports the padded size; for example, height 20 with paddingY 6 gives 32.
		return height + paddingY * 2;
	}

	/**
	 * @param selectedTextColor
	 *          the selectedTextColor to set
	 */
	public void setSelectedTextColor(RgbColor selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	/**
	 * @param description
	 *          the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getWidth() {
		return width + paddingX * 2;
	}

	@Override
	public int getX() {
		return this.posX - paddingX;
	}

	@Override
	public int getY() {
		return this.posY - paddingY;
	}
	
	@Override
	protected void onDraw(GraphicsPainter painter) {
		if(this.image != null){
			// The image drops by checkedOffset while a checkable button is checked.
			int y = (checkable && checked) ? checkedOffset : 0;
			// disabledImage is used only when the button is disabled and one has been set.
			if(this.enabled || this.disabledImage == null){
				if (checked && pressedImage != null) {
					painter.drawImage(pressedImage, posX, posY + y);
				} else {
					painter.drawImage(image, posX, posY + y);
					// The shadow tint covers the unshifted inner box and darkens a disabled or
					// checked button that has no pressed image.
					if (shadowEnabled) {
						if (!enabled || checked) {
							painter.setColorStyle(defaultShadowColor);
							painter.fillRect(posX, posY, width, height);
						}
					}
				}
			}else{ // disabled version
				painter.drawImage(disabledImage, posX, posY + y);
			}
		}
		if (text != null) {
			if (font != null) {
				painter.applyPaintStyle(font);
			}
			// A null color leaves whatever color the painter already has.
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
		// The border is drawn last so it lies on top of the image and the text.
		if (bordered) {
			drawBorder(painter);
		}
	}

	@Override
	public void centerAt(int x, int y) {
		this.posX = x - width / 2;
		this.posY = y - height / 2; 
		centerX = x;
		centerY = y;		
	}
	@Override
	public boolean setVisible(boolean visible) {
		boolean result = super.setVisible(visible);
		if (visible){
			// Becoming visible clears the press state, so a button shown again starts unpressed.
			this.active = false;
			this.checked = false;
		}
		return result;
	}
	

	public int getCenterX(){
		return centerX;
	}
	
	@Override
	public void setX(int x){
		// x is the padded left edge: the widget receives x + paddingX. With width 50 and paddingX
		// 10, setX(100) makes centerX 135.
		super.setX(x + paddingX);
		this.centerX = x + paddingX + width / 2;
	}

	@Override
	public void setY(int y){
		super.setY(y + paddingY);
		this.centerY = y + paddingY + height / 2;
	}

	@Override
	public void setPosition(int x, int y){
		// Goes through setX and setY so the padding is applied and the center stays in step; for
		// this reason initLayout's uncentered cx and cy act as the padded top-left corner.
		setX(x);
		setY(y);
	}
}
