/*
 * Radio group of CheckableItems: add makes the group the item's check listener, and when one item
 * becomes checked every other item of the group is unchecked.
 */
package jp.ne.valrevex.util.andr_applet;

public class CheckListener {
	private final ObjectList<Checkable> items = new ObjectList<Checkable>();

	public void add(CheckableItem item) {
		items.add(item);
		item.setCheckListener(this);
	}

	public void onCheckChanged(Checkable checked) {
		for (int i = items.size() - 1; i >= 0; i--) {
			if (items.get(i) != checked) {
				items.get(i).setCheckedState(false);
			}
		}
	}
}
