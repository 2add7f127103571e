/*
 * Pairs a package with its computed size; equality and hashing use only the package name, so two
 * records for one package are equal even when their sizes differ.
 */
package com.alsato.boost.appmanager.model;

public final class AppSize {

	public long size;
    public String packageName;

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof AppSize)) {
            return false;
        }
        AppSize e = (AppSize) o;
        return this == e || (this.packageName != null && this.packageName.equals(e.packageName));
    }
}
