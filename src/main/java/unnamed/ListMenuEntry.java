package unnamed;

// A list-menu command kept by id: applying it runs the command on the
// screen that owns it, the way a button press does.
public final class ListMenuEntry {
	private static VectorList entries = new VectorList("ListMenuEntry entries");
	public int id;
	public int value;
	private WidgetRenderer owner;

	public ListMenuEntry(int id, int value, WidgetRenderer owner) {
		this.id = id;
		this.value = value;
		this.owner = owner;
		entries.add(this);
	}

	public static ListMenuEntry get(int id) {
		for (int i = 0; i < entries.size(); ++i) {
			ListMenuEntry entry = (ListMenuEntry) entries.get(i);
			if (entry.id == id) {
				return entry;
			}
		}

		return null;
	}

	public final void apply(int value) {
		if (this.owner != null) {
			this.owner.onPointerPress(this.id, value);
		}
	}
}
