/*
 * Wraps a java.util.Vector so that get, set and removeAt quietly ignore indexes outside 0..size-1,
 * and get returns null for them. size reports 0 when the backing vector is null. Both constructors
 * start with an empty vector. addAll copies only the non-null elements of another list, reading
 * them as Button.
 */
package unnamed;

import java.util.Vector;

public class VectorList {
	private Vector items;

	public VectorList() {
		this.items = new Vector();
	}

	public VectorList(String name) {
		this.items = new Vector();
	}

	public final void add(Object element) {
		this.items.addElement(element);
	}

	/**
	 * Each element of other is cast to Button, so other must hold only Button objects or null; any
	 * other type throws ClassCastException.
	 */
	public final void addAll(VectorList other) {
		for(int i = 0; i < other.size(); ++i) {
			Button button;
			if ((button = (Button)other.get(i)) != null) {
				this.items.addElement(button);
			}
		}

	}

	public final int size() {
		if (this.items == null) {
			return 0;
		} else {
			return this.items.size();
		}
	}

	/**
	 * A null result means either an out-of-range index or a stored null, so callers cannot tell
	 * the two apart.
	 */
	public final Object get(int index) {
		return index > -1 && index < this.items.size() ? this.items.elementAt(index) : null;
	}

	public final void set(Object element, int index) {
		if (index > -1 && index < this.items.size()) {
			this.items.setElementAt(element, index);
		}
	}

	public final int indexOf(Object element) {
		return this.items.indexOf(element);
	}

	public final void removeAt(int index) {
		if (index > -1 && index < this.items.size()) {
			this.items.removeElementAt(index);
		}
	}

	public final void remove(Object element) {
		this.items.removeElement(element);
	}

	public final void clear() {
		this.items.removeAllElements();
	}

	public final void insert(Object element, int index) {
		// Unlike set and removeAt, this is unchecked: an index outside 0..size throws
		// ArrayIndexOutOfBoundsException.
		this.items.insertElementAt(element, index);
	}

	/**
	 * On an empty list Vector throws NoSuchElementException here and in last.
	 */
	public final Object first() {
		return this.items.firstElement();
	}

	public final Object last() {
		return this.items.lastElement();
	}
}
