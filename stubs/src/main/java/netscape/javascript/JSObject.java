// Stand-in for the browser Java Plug-in's netscape.javascript.JSObject (plugin.jar), which no registry serves.
// It holds only what the applets call. There is no JavaScript engine: a call on a page object prints
// "JS <object>.<function>(<arguments>)" to standard output and returns null.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

	public abstract Object call(String methodName, Object[] args);

	public abstract Object eval(String s);

	/**
	 * @return the window of the applet's page
	 */
	public static JSObject getWindow(Applet applet) {
		return new PageObject("window");
	}

	private static final class PageObject extends JSObject {
		private final String name;

		PageObject(String name) {
			this.name = name;
		}

		public Object call(String methodName, Object[] args) {
			StringBuilder line = new StringBuilder("JS " + name + "." + methodName + "(");
			for (int i = 0; args != null && i < args.length; i++) {
				line.append(i > 0 ? ", " : "").append(args[i]);
			}
			System.out.println(line.append(")"));
			return null;
		}

		/**
		 * @return the page object that the name names
		 */
		public Object eval(String s) {
			return new PageObject(s);
		}

		public String toString() {
			return name;
		}
	}
}
