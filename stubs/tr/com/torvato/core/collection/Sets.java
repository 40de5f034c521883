// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core.collection;

import java.util.Set;

public final class Sets {

	private Sets() {
	}

	public static boolean nullOrEmpty(Set<?> set) {
		return set == null || set.isEmpty();
	}
}
