/*
 * A sprite sheet whose frames are stacked vertically in one image, frame i starting at y = i *
 * frameHeight. The index constructor takes size and count from SkillEffect.frameSizes; the image
 * constructor derives the count from the image height. Each draw method first loads a missing
 * image; the call that loads it only recomputes frameCount and draws nothing. Later calls draw
 * frames 0 to frameCount - 1 and ignore any other index.
 */
package unnamed;

public final class TileSprite {
	public int frameWidth;
	public int frameHeight;
	public int frameCount;
	public GameImage image;
	private int imageId = -1;
	
	static {
		new ValueMap();
	}
	
	/**
	 * Each frameSizes row holds width, height and frame count in that order; the image may still
	 * be null here and is loaded on a later draw.
	 */
	public TileSprite(int bageIndex) {
		this.imageId = bageIndex;
		GameImage img;
		if ((img = Projectile.loadEffect(this.imageId)) != null) {
			this.image = img;
		}
		this.frameWidth = SkillEffect.frameSizes[bageIndex][0];
		this.frameHeight = SkillEffect.frameSizes[bageIndex][1];
		this.frameCount = SkillEffect.frameSizes[bageIndex][2];
	}

	/**
	 * The count is image height over frame height, e.g. 96 / 32 = 3. With a null image every field
	 * stays unset and imageId stays -1.
	 */
	public TileSprite(GameImage image, int frameWidth, int frameHeight) {
		if (image != null) {
			this.image = image;
			this.frameWidth = frameWidth;
			this.frameHeight = frameHeight;
			this.frameCount = image.getScaledHeight() / frameHeight;
		}
	}

	/**
	 * The width and height parameters fill the places where drawFrameAt passes transform and
	 * flags; startY is held to the last frame's top.
	 */
	public final void drawFrame(int type, int x, int y, int width, int height, ScaledGraphics g) {
		// Loading counts only when the wrapper holds an image; frameCount is then refreshed from
		// the real height and this call returns without drawing.
		if (this.image == null) {
			this.image = Projectile.loadEffect(this.imageId);
			if(this.image != null && this.image.image != null) {
				frameCount = this.image.getScaledHeight() / this.frameHeight;
				return;
			}
		} else if ((type >= 0) && (type < this.frameCount)) {
			if (type > this.frameCount) {
				type = this.frameCount;
			}
			int startY;
			if (((startY = type * this.frameHeight) > this.frameHeight * (this.frameCount - 1)) || (startY < 0)) {
				startY = this.frameHeight * (this.frameCount - 1);
			}
			g.drawRegion(this.image, 0, startY, this.frameWidth, this.frameHeight, width, x, y, height);
		}
	}

	public final void drawFrameAt(int frameIndex, int destX, int destY, int transform, int flags, ScaledGraphics g) {
		if (this.image == null) {
			this.image = Projectile.loadEffect(this.imageId);
			if(this.image != null && this.image.image != null) {
				this.frameCount = this.image.getScaledHeight() / this.frameHeight;
				return;
			}
		} else if ((frameIndex >= 0) && (frameIndex < this.frameCount)) {
			if (frameIndex > this.frameCount) {
				frameIndex = this.frameCount;
			}
			g.drawRegion(this.image, 0, frameIndex * this.frameHeight, this.frameWidth, this.frameHeight, transform, destX, destY, flags);
		}
	}

	/**
	 * The second parameter goes where drawFrameAt passes destX and the third where it passes
	 * destY; the last drawRegion argument is fixed at 0.
	 */
	public final void drawFrameSimple(int frameIndex, int destY, int destX, int transform, ScaledGraphics g) {
		if (this.image == null) {
			this.image = Projectile.loadEffect(this.imageId);
			if(this.image != null && this.image.image != null) {
				this.frameCount = this.image.getScaledHeight() / this.frameHeight;
				return;
			}
		} else if ((frameIndex >= 0) && (frameIndex < this.frameCount)) {
			if (frameIndex > this.frameCount) {
				frameIndex = this.frameCount;
			}
			g.drawRegion(this.image, 0, frameIndex * this.frameHeight, this.frameWidth, this.frameHeight, transform, destY, destX, 0);
		}
	}

	/**
	 * Draws the frame cut short by startX on the right and startY at the bottom, with transform 0
	 * and a fixed last argument of 33.
	 */
	public final void drawFrameOffset(int frameIndex, int destY, int destX, int startX, int startY, int flags, int transform, ScaledGraphics g) {
		if (this.image == null) {
			this.image = Projectile.loadEffect(this.imageId);
			if(this.image != null && this.image.image != null) {
				this.frameCount = this.image.getScaledHeight() / this.frameHeight;
				return;
			}
		} else if ((frameIndex >= 0) && (frameIndex < this.frameCount)) {
			if (frameIndex > this.frameCount) {
				frameIndex = this.frameCount;
			}
			g.drawRegion(this.image, 0, frameIndex * this.frameHeight, this.frameWidth - startX, this.frameHeight - startY, 0, destY, destX, 33);
		}
	}
}
