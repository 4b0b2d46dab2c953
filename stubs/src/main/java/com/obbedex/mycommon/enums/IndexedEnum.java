// Stand-in for the maker's framework: an enum whose constants carry an int index.
package com.obbedex.mycommon.enums;

import java.util.ArrayList;
import java.util.List;

public interface IndexedEnum {

	int getIndex();

	class IndexedEnumUtil {

		/** List position = index; positions without a constant hold null. */
		public static <E extends IndexedEnum> List<E> toIndexes(E[] values) {
			List<E> list = new ArrayList<>();
			for (E e : values) {
				while (list.size() <= e.getIndex()) {
					list.add(null);
				}
				list.set(e.getIndex(), e);
			}
			return list;
		}

		public static <E> E valueOf(List<E> values, int index) {
			return index >= 0 && index < values.size() ? values.get(index) : null;
		}
	}
}
