/*
 * The JVM creates INSTANCE exactly once, when the enum class initializes.
 */
package com.alsato.boost.common;

/**
 * 枚举型单例模式
 */

public enum SingletonEnum {
    INSTANCE;
}
