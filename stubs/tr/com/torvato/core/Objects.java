// Stand-in for the maker's core library (tr.com.torvato.core), which can't be had: only the
// members this library calls.
package tr.com.torvato.core;

public final class Objects {

	private Objects() {
	}

	public static boolean isNull(Object object) {
		return java.util.Objects.isNull(object);
	}

	public static boolean nonNull(Object object) {
		return java.util.Objects.nonNull(object);
	}
}
