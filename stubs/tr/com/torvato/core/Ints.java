// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core;

public final class Ints {

	private Ints() {
	}

	public static boolean contains(int[] array, int value) {
		for (int each : array) {
			if (each == value) {
				return true;
			}
		}
		return false;
	}
}
