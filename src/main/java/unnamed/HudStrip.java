package unnamed;

// Strip to the right of the HP/MP frame: the local player's PK flag.
public final class HudStrip {

	public static void draw(ScaledGraphics g, int x, int y) {
		if (GameScreen2.currentMap != null && GameScreen2.currentMap.pkType > -1) {
			WidgetRenderer.slotTiles.drawFrameSimple(GameScreen2.currentMap.pkType * 3 + GameCanvas.frameCounter / 4 % 3, x, y + 1, 0, g);
		}
	}
}
