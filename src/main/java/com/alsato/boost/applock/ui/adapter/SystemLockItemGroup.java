/*
 * Group entry whose child count is the size of items, or 0 when items is null.
 */
package com.alsato.boost.applock.ui.adapter;

import java.util.List;

public final class SystemLockItemGroup extends ListItemBase
{
	public List<SystemLockItem> items;

	@Override
	public int getItemCount2()
	{
		return items != null ? items.size() : 0;
	}
}
