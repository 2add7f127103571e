/*
 * Plain holder for three public key strings, each null until assigned.
 */
package com.welvelix.license.model;

public final class LicenseKeys {

    public String key1;

    public String key2;

    public String key3;
}
