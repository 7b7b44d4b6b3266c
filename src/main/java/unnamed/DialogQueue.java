package unnamed;

// Queued request dialogs shown in the HUD's top slot while no other request
// is pending; only the first one is updated and drawn, and it leaves the
// queue when it is done.
public final class DialogQueue {
	public static VectorList queue = new VectorList("DialogQueue queue");

	public static void update() {
		RequestDialog.updateAll(queue);
	}

	public static void drawQueue(ScaledGraphics g) {
		RequestDialog.drawAll(g, queue);
	}
}
