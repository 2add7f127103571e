package com.welvelix.common.collection;

import a.a.a.b.h.f;

public final class CollectionWrapper<E> extends f<E> {
}
