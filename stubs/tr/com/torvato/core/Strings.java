// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core;

public final class Strings {

	private Strings() {
	}

	public static boolean nullOrBlank(String text) {
		return text == null || text.trim().isEmpty();
	}
}
