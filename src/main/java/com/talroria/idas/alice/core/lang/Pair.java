/*
 * Serializable holder of two values. Only first has a setter, so second changes only through a new
 * Pair.
 */
package com.talroria.idas.alice.core.lang;

import java.io.Serializable;

/**
 * 两个值的组合。
 */
public class Pair<A, B> implements Serializable {
	private static final long serialVersionUID = 1L;

	private A first;

	private B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> makePair(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public A getFirst() {
		return first;
	}

	public void setFirst(A first) {
		this.first = first;
	}

	public B getSecond() {
		return second;
	}
}
