// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core.tuple;

import java.util.AbstractMap;
import java.util.Map;

public final class NativeEntry {

	private NativeEntry() {
	}

	public static <K, V> Map.Entry<K, V> of(K key, V value) {
		return new AbstractMap.SimpleImmutableEntry<>(key, value);
	}
}
