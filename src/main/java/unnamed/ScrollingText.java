package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 *	Scrollable text box.
 *	<br><br>
 *	Call setText() to start, then paint using drawText(), and handle scrolling
 *	using scroll().
 */
public class ScrollingText {
	
	/**
	 * 	Left and right padding, in pixels.
	 */
	public int padding;
	
	/**
	 *	Number of lines to show at a time.
	 */
	private int visibleLines = 8;
	
	/**
	 *	Area in which to paint the text.
	 */
	public Layout textBox;
	
	public Layout scrollBox;
	/**
	 *	Component used to lay out the scrollable text for display.
	 */
	private TextLayout layouter;

	/**
	 *	Height of a line.
	 */
	int lineHeight = 0;
	
	/**
	 *	Current scroll offset, in pixels.
	 */
	int scrollOffset = 0;
	
	/** Game engine. */
	private GameCanvas engine;
	
	/**
	 * Whether we can scroll up/down some more. These represent the arrows that
	 * show whether or not scrolling is possible; for instance, we can't scroll
	 * up if we're at the top, so canScrollUp is false. 
	 */
	public boolean canScrollUp, canScrollDown;
	
	/**
	 * Whether the laid out text is taller than the visible area. If not, the
	 * text cannot be scrolled.
	 */
	private boolean scrollable = false;

	public boolean useScreenHeight;

	
	public ScrollingText(GameCanvas engine) {
		this.engine = engine;
		this.textBox = new Layout();
        this.scrollBox = new Layout();
		
		// Variable text width and padding.
        if(GameCore.screenWidth >= 240)
        {
        	padding = 30;
        }
        else
        	padding = 20;
		// The width is taken from 176, not the screen width, and drawText centres it on the real
		// screen. Padding 20 gives 136.
		this.textBox.width = 176 - 2 * padding;
		this.reset();
		this.useScreenHeight = false;
	}
	
	public void reset() {
		scrollOffset = 0;
		scrollable = false;
		this.useScreenHeight = false;
	}
	
	public void drawText(Graphics g, int top, boolean showArrows) {
		int width = this.textBox.width;
		int visibleHeight = GameCore.fontHeight * visibleLines;
		
		int left = (GameCore.screenWidth - width) >> 1;
		
		GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);
		
		// Let's set a clip that prevents text drawing outside the allocated area.
		g.setClip(left, top, width, GameCanvas.fontSheet.getHeight() * visibleLines);
		
		// scrollOffset is 0 or negative, so scrolling moves the text up inside the clip.
		layouter.paint(g, (GameCore.screenWidth >> 1) - (textBox.width >> 1), scrollOffset + top, Graphics.LEFT);

		if(showArrows) {
			// Half the panel image is one arrow, so x centres one arrow. The down arrow sits 4
			// pixels below the visible lines.
			if (this.canScrollUp)
				drawArrow(g, ((GameCore.screenWidth - ((GameCore.panelImage.getWidth()) >> 1)) >> 1), top - (GameCore.panelImage.getHeight() << 1), true);
			if (this.canScrollDown)
				drawArrow(g,((GameCore.screenWidth - ((GameCore.panelImage.getWidth()) >> 1)) >> 1), top + visibleHeight + 4, false);
		}							
	}
    
	/**
	 * A dialog box is narrower: 176 - 5 * padding, which is 76 for padding 20. Each "<br>" becomes
	 * a line break. Scroll state is reset only when a layout already exists; a new one starts from
	 * the field defaults.
	 */
	public void setText(String text, int lines, boolean isDialog) {
		if (isDialog)
			this.textBox.width = 176 - 5 * padding;
		else
			this.textBox.width = 176 - 2 * padding;

		this.visibleLines = lines;
		if (layouter == null)
			layouter = new TextLayout(engine);
		else {
			this.reset();
			layouter.reset();
		}
		
		GameCanvas.fontSheet.useSprites(GameCanvas.spriteSheetB);
		
		lineHeight = GameCanvas.fontSheet.getHeight();
		StringBuffer temp = new StringBuffer(text);
		StringUtil.replace(temp, "<br>", "\n");
		layouter.layout(GameCanvas.fontSheet, temp.toString(), this.textBox.width);
		
		// Can we scroll?
		if ((GameCanvas.fontSheet.getHeight() * layouter
				.getLineCount()) > (GameCanvas.fontSheet.getHeight() * visibleLines)) {
			scrollable = true;
			canScrollUp = false;
			canScrollDown = true;
		} else {
			scrollable = false;
			canScrollUp = false;
			canScrollDown = false;
		}
	}

	/**
	 *	Scroll by a line.
	 *
	 *	@param up true moves the text back toward its start, false moves
	 *	further into it.
	 */
	public void scroll(boolean up) {
		// Steps one line at a time. Up stops at offset 0; down stops once offset reaches
		// -(lineHeight * (lines - visibleLines)), e.g. -96 for 20 lines, 12 visible and height 12.
		if (!scrollable)
			return;

		if (up) {
			if (canScrollUp) {
				scrollOffset += lineHeight;
				if (scrollOffset >= 0) {
					scrollOffset = 0;
					canScrollUp = false;
					canScrollDown = true;
					
				} else {
					canScrollUp = true;
					canScrollDown = true;
				}
			}
		} else if (canScrollDown) {
			// The step always uses the field; this local only sets the lower limit.
			int lineHeight = this.lineHeight;
			if (this.useScreenHeight)
				lineHeight = GameCanvas.fontSheet.getHeight();
			scrollOffset -= this.lineHeight;
			if (scrollOffset <= -(lineHeight * (layouter
					.getLineCount() - visibleLines))) {
				canScrollUp = true;
				canScrollDown = false;
			} else {
				canScrollUp = true;
				canScrollDown = true;
			}
		}
	}

	/**
	 * Same as scroll(up).
	 */
	public void setActive(boolean up) {
		scroll(up);
	}

	/**
	 *	Paint the scroll arrows.
	 */
	public void drawArrow(Graphics g, final int x, final int y,
			final boolean UP) {

		// Clips to one arrow's width. The down arrow is drawn shifted left so the image's right
		// half lands at x.
		g.setClip(x, y, GameCore.panelImage.getWidth()>>1,
				GameCore.panelImage.getHeight());
		
		// The image holds both arrows side by side.
		if (UP)
			g.drawImage(GameCore.panelImage, x, y, (Graphics.TOP | Graphics.LEFT));
		else
			g.drawImage(GameCore.panelImage, x - (GameCore.panelImage.getWidth()>>1),
					y, (Graphics.TOP | Graphics.LEFT));
	}
}
