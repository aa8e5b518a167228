package com.talroria.idas.alice.core.lang;

/**
 * 可替换内容的引用。
 */
public class Wrapper<T> {
	/**
	 * Mutable reference holder; null is allowed and no synchronisation is applied.
	 */
	private T value;

	public Wrapper(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
