// Stand-in host for an applet: does the web page's and the browser Java Plug-in's part, as no browser here runs applets.
// java host.AppletHost <applet class> [name=value ...]   (the code base as codebase=file:/path/)
// then one page call a line on standard input, e.g. "openDocument report.odt 3"; it exits at the end of its input.
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public final class AppletHost implements AppletStub {
	private final Map<String, String> params = new HashMap<String, String>();
	private boolean active = false;

	/**
	 * Creates the applet by name, hands it the page's params, calls init() and start(), and returns once
	 * the start-up work it left on the event dispatch thread is done.
	 */
	public static Applet start(String className, String... params) throws Exception {
		AppletHost host = new AppletHost();
		for (String param : params) {
			int eq = param.indexOf('=');
			host.params.put(param.substring(0, eq), param.substring(eq + 1));
		}
		Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(host);
		applet.init();
		applet.start();
		host.active = true;
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		return applet;
	}

	public static void main(String[] args) throws Exception {
		String[] params = new String[args.length - 1];
		System.arraycopy(args, 1, params, 0, params.length);
		final Applet applet = start(args[0], params);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			final String[] words = line.trim().split("\\s+");
			if (words[0].length() > 0) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						System.out.println("PAGE " + words[0] + " -> " + call(applet, words));
					}
				});
			}
		}
		System.exit(0);
	}

	/**
	 * Calls the applet's public method that the first word names with the other words as its arguments.
	 */
	private static Object call(Applet applet, String[] words) {
		for (Method method : applet.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(words[0]) && types.length == words.length - 1) {
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					args[i] = types[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
				}
				try {
					return method.invoke(applet, args);
				} catch (Exception e) {
					return e.getCause() != null ? e.getCause() : e;
				}
			}
		}
		return "no public method " + words[0] + " with " + (words.length - 1) + " arguments";
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return new URL(params.get("codebase"));
		} catch (Exception e) {
			return null;
		}
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
