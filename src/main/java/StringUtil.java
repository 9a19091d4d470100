/**
 * Small string splitting, capitalising and garbage-collection helpers.
 */
public final class StringUtil {

	public static String[] split(String str, char ch) {
		int n = countChar(str, ch);
		// countChar sizes the array as separators + 1, so a trailing separator leaves the last
		// slot null: "a,b," gives {"a", "b", null}, and "" gives {null}.
		String[] ss = new String[n];
		int i = 0;
		while (str.length() > 0) {
			int index = str.indexOf(ch);
			ss[i] = (index == -1) ? str : str.substring(0, index);
			str = (index == -1) ? ("") : (str.substring(index + 1));
			i++;
		}
		return ss;
	}

	private static int countChar(String str, char ch) {
		int n = 1;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == ch)
				n++;
		}
		return n;
	}

	public static String capitalize(String str) {
		// Needs at least one character; "rUN" becomes "Run".
		return str.substring(0, 1).toUpperCase()
				+ str.substring(1).toLowerCase();
	}

	public static void collectGarbage() {
		Runtime.getRuntime().gc();
	}
}
