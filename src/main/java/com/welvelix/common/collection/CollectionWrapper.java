/*
 * Adds nothing to logback's SizeAndTimeBasedFNATP, so it behaves exactly like that class.
 */
package com.welvelix.common.collection;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

public final class CollectionWrapper<E> extends SizeAndTimeBasedFNATP<E> {
}
