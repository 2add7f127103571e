/*
 * Base for titled list entries that report their child item count.
 */
package com.alsato.boost.applock.ui.adapter;

public abstract class ListItemBase
{
	public String title;

	public abstract int getItemCount2();
}
