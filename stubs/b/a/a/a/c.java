/*
 * Stand-in for the Fabric kit registry, called by this app under the renamed form b.a.a.a.c with
 * c.a(Context, kits...), written from this app's calls only. It keeps the kits it is given in
 * memory (getKits()) and starts nothing.
 */
package b.a.a.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class c {

	private static final List<Object> kits = new ArrayList<Object>();

	private c() {
	}

	public static void a(Context context, Object... given) {
		synchronized (kits) {
			kits.addAll(Arrays.asList(given));
		}
	}

	public static List<Object> getKits() {
		synchronized (kits) {
			return new ArrayList<Object>(kits);
		}
	}
}
