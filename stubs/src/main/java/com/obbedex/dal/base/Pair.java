// Stand-in for the maker's framework: a plain pair of two values.
package com.obbedex.dal.base;

public class Pair<A, B> {

	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
