package unnamed;

// Vertical scroll-position bar drawn at the right edge of a scrolling list:
// a thin track with a thumb placed by the list's offset within its range.
public final class Backdrop {
	private int x;
	private int y;
	private int height;
	private int color;
	private int offset;
	private int maxOffset;

	public final void init(int x, int y, int height, int color) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.color = color;
	}

	public final void setScroll(int offset, int maxOffset) {
		this.offset = offset;
		this.maxOffset = maxOffset;
	}

	public final void paint(ScaledGraphics g) {
		int thumbHeight = this.height * this.height / (this.height + this.maxOffset);
		if (thumbHeight < 10) {
			thumbHeight = 10;
		}

		int thumbY = this.y;
		if (this.maxOffset > 0) {
			thumbY = this.y + WidgetRenderer.clamp(this.offset, this.maxOffset, false) * (this.height - thumbHeight) / this.maxOffset;
		}

		g.setColor(this.color);
		g.fillRect(this.x + 1, this.y, 1, this.height);
		g.fillRect(this.x, thumbY, 3, thumbHeight);
	}
}
