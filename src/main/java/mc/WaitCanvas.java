package mc;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;

/**
 * Allows creating a splash-screen style animation for the startup. Overrides
 * {@link #paint(java.awt.Graphics) paint} to create the animated screen.
 * The indicator is the only animated part of the screen. See the main class 
 * (Main0) for application usage.
 * 
 */
public final class WaitCanvas extends Canvas implements Runnable,
		CommandListener {
	private ViewContainer container;

	private Command okCommand;

	public WaitCanvas() {
	}

	public WaitCanvas(ViewContainer container) {
		this.container = container;
		container.addView(this);
		container.doLayout();
	}

	public void commandAction(String action) {
	}

	private static final int STATE_INIT = 0;
	private static final int STATE_WAIT = 1;
	private static final int STATE_END = 2;
	
	private volatile int state = STATE_INIT;

	private static final int DELAY = 500;

	/* the data for animation */
	private volatile int step = 0;

	private Image mark;

	private Image logo;

	private int markCount;

	private int indicatorWidth;

	private int indicatorHeight;

	private int gapHeight;

	private Color colorBack;

	private Color colorMid;

	private Color colorFront;

	/**
	 * Loads the logo and mark images, computes the layout of the screen and
	 * starts the startup thread.
	 * 
	 */
	ViewContainer start(String logoUrl, String markUrl, int backColor,
			int frontColor) throws IOException {
		mark = Api.createImage(
				new ByteRange(getClass().getResourceAsStream(markUrl)), this);
		logo = Api.createImage(
				new ByteRange(getClass().getResourceAsStream(logoUrl)), this);

		colorBack = new Color(backColor);
		colorFront = new Color(frontColor);
		// try to leave one empty space
		markCount = (getWidth() - 14) / (mark.getWidth(null) + 1);
		// Two pixels of border on each side hold the two outlines drawn in drawIndicator.
		indicatorWidth = markCount * mark.getWidth(null) + 2 + 2;
		indicatorHeight = mark.getHeight(null) + 2 + 2;
		// Blends the two colors channel by channel, two fifths back and three fifths front.
		colorMid = new Color((colorBack.getRed() * 2 + colorFront.getRed() * 3) / 5,
				(colorBack.getGreen() * 2 + colorFront.getGreen() * 3) / 5,
				(colorBack.getBlue() * 2 + colorFront.getBlue() * 3) / 5);
		// Free height is split into three equal gaps: above the logo, between logo and indicator,
		// and below.
		gapHeight = (getHeight() - logo.getHeight(null) - indicatorHeight) / 3;

		return start0();
	}

	/**
	 * Starts the thread that runs Main0 and animates the indicator.
	 * 
	 * @return the view container the startup canvas was added to.
	 * 
	 */
	private ViewContainer start0() {
		Api.startThread(this);

		return container;
	}

	private static final boolean DEMO = false;

	public void run() {
		for (; state != STATE_END;) {
			switch (state) {
			case STATE_END:
				break;
			case STATE_INIT:
				try {
					// Set before the second thread starts, so that thread animates while this one
					// runs the application start.
					state = STATE_WAIT;
					Api.startThread(this);
					Main0.getMidlet().start();
				} finally {
					// Ends the animation once start returns or throws, unless it has already
					// ended.
					if (state != STATE_END) {
						state = STATE_END;
					}
				}
				break;
			case STATE_WAIT:
				/* if the screen was deleted, stop waiting */
				if (Api.getShownView() != container)
				{
					state = STATE_END;
					return;
				}
				
				step++;
				repaintIndicator();
				/* wait for the app to start */
				synchronized (this) {
					try {
						wait(DELAY);
					} catch (InterruptedException e) {
						/* ignore */
					}
				}
				break;
			}
		}
	}

	public int getHeight() {
		return getBounds().height;
	}

    public int getWidth() {
		return getBounds().width;
	}

	void repaintIndicator() {
		// Only the indicator area is repainted, the same rectangle paint draws it in.
		repaint(
				(getWidth() - indicatorWidth) / 2,
				logo.getHeight(null) + 2 * gapHeight,
				indicatorWidth, indicatorHeight);
	}

	/**
	 * Paints the logo and an indicator moving from left to right.
	 */
	public void paint(Graphics g) {
		g.setColor(colorBack);
		/* clear all */
		g.fillRect(0, 0, getWidth(), gapHeight);
		drawLogo(g, gapHeight);
		g.fillRect(0, gapHeight + logo.getHeight(null), getWidth(), gapHeight);
		drawIndicator(g, 2 * gapHeight + logo.getHeight(null));
		int y = 2 * gapHeight + logo.getHeight(null) + indicatorHeight;
		g.fillRect(0, y, getWidth(), getHeight() - y);
	}

	private void drawLogo(Graphics g, int y) {
		drawBorder(g, y, (getWidth() - logo.getWidth(null)) / 2, logo.getWidth(null),
				logo.getHeight(null));
		g.drawImage(logo, (getWidth() - logo.getWidth(null)) / 2, y, null);
	}

	private void drawIndicator(Graphics g, int y) {
		/* clear the indicator area */
		if (step == 0) {
			g.setColor(colorBack);
			g.fillRect(0, y, getWidth(), indicatorHeight);
			return;
		}
		drawBorder(g, y, (getWidth() - indicatorWidth) / 2, indicatorWidth,
				indicatorHeight);
		int x = (getWidth() - indicatorWidth) / 2;
		g.setColor(colorMid);
		g.drawRect(x, y, indicatorWidth - 1, indicatorHeight - 1);
		g.setColor(colorFront);
		g.drawRect(x + 1, y + 1, indicatorWidth - 3, indicatorHeight - 3);

		g.setColor(colorBack);

		// One mark lit when fewer than six fit, otherwise a quarter of them; with 17 marks, 4 are
		// lit.
		int onMarks = markCount < 6 ? 1 : markCount / 4;
		for (int i = 0; i < markCount - onMarks; i++) {
			// Unlit slots are cleared with the background, shifted by step and wrapped modulo
			// markCount.
			g.fillRect(x + 2 + (step - 1 + i) % markCount
					* mark.getWidth(null), y + 2, mark.getWidth(null),
					mark.getHeight(null));
		}
		for (int i = 0; i < onMarks; i++) {
			// Lit marks are drawn behind the step position, so with each step the group moves one
			// slot right and wraps.
			g.drawImage(mark, x + 2 + (step - 2 + markCount - i) % markCount
					* mark.getWidth(null), y + 2, null);
		}
	}

	/** Assumes x as 0 */
	private void drawBorder(Graphics g, int y, int w1, int w2, int h) {
		g.setColor(colorBack);
		g.fillRect(0, y, w1, h);
		g.fillRect(w1 + w2, y, getWidth() - w1 - w2, h);
	}
}
