/*
 * Equality follows lockItemId alone: toString embeds the id, hashCode hashes that string, and
 * equals compares hash codes. So two items with the same id are equal whatever their type and
 * label.
 */
package com.alsato.boost.applock.ui.adapter;

import androidx.annotation.NonNull;

public final class SystemLockItem
{
    public int lockItemId;
    public int type;
	public String label;
    
    public SystemLockItem(int lockItemId)
    {
	    this.lockItemId = lockItemId;
    }
    
    @NonNull
    @Override
    public String toString()
    {
        return "systemLockItemId: " + lockItemId;
    }

	@Override
	public int hashCode()
	{
		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof SystemLockItem && (this == obj || hashCode() == obj.hashCode());
	}
}
