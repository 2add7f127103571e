/*
 * Describes one installed app for the app manager lists. Equality, hash code and digest read only
 * packageName, so two entries for one package match whatever else they hold.
 */
package com.alsato.boost.appmanager.model;

import com.alsato.boost.common.model.DigestSource;

import java.security.MessageDigest;

public final class AppEntry implements DigestSource {
	public String name;
	
	public String packageName;
	
	public String apkPath;
	
	public String versionName;
	
	/**
	 * Starts empty rather than null because the list comparators and the search filter call
	 * methods on it directly.
	 */
	public String searchKey = "";
	
	public int flags = 0;
	
	public long installDate, updateTime;
	
	public AppEntry(String pkg) {
		this.packageName = pkg;
	}
	
	@Override
	public void updateDigest(MessageDigest digest) {
		if (this.packageName != null) {
			digest.update(this.packageName.getBytes(CHARSET));
		}
	}
	
	@Override
	public int hashCode() {
		return this.packageName != null ? this.packageName.hashCode() : 0;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof AppEntry)) {
			return false;
		}
		AppEntry e = (AppEntry) o;
		return this == e || (this.packageName != null && this.packageName.equals(e.packageName));
	}
	
	@Override
	public String getPackageName() {
		return packageName;
	}
}
