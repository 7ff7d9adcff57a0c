/**
 * 表格事件监听者: ItemGrid reports its cell events here (event 0 is a fire press on an item).
 */
public interface GridListener {
	public void onGridEvent(ItemGrid grid, int event, int index);
}
