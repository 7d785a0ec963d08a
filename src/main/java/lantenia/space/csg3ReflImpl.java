/*
 * Loads look-and-feel classes, beans and classes by name, with one retry on a replacement name if
 * the first load fails. Each public method first tries the given name with the standard UIManager,
 * Beans or Class call. On ClassNotFoundException it passes the name through decodeName and looks
 * the result up in fallbackClasses. If the lookup finds a class name, the same call is repeated
 * with it; otherwise the original exception is rethrown. The only shared state is the table, which
 * is filled once by the static initializer and only read afterwards.
 */
package lantenia.space;

import java.beans.AppletInitializer;
import java.beans.Beans;
import java.beans.beancontext.BeanContext;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class csg3ReflImpl {

	/**
	 * Maps a name produced by decodeName to the class name to retry with. It is a raw Hashtable,
	 * so values are cast to String on lookup.
	 */
	private static Hashtable fallbackClasses = new Hashtable();

	static {
		// A put whose key equals an existing key replaces the earlier value, so each distinct key
		// keeps only the last class name given for it.
		Hashtable tab = fallbackClasses;
		tab.put("", "lantenia.space.http.b");
		tab.put("", "lantenia.space.ftp.c");
		tab.put("", "lantenia.space.ftp.h");
		tab.put("", "lantenia.space.http.j");
		tab.put("", "lantenia.space.http.c");
		tab.put("", "lantenia.space.ftp.i");
		tab.put("", "lantenia.space.ftp.j");
		tab.put("", "lantenia.space.ftp.e");
		tab.put("", "lantenia.space.http.e");
		tab.put("", "lantenia.space.http.g");
		tab.put("", "lantenia.space.ftp.f");
		tab.put("", "lantenia.space.http.d");
		tab.put("", "lantenia.space.http.h");
		tab.put("", "lantenia.space.ftp.d");
		tab.put("", "lantenia.space.http.f");
		tab.put("", "lantenia.space.http.a");
		tab.put("", "lantenia.space.http.i");
		tab.put("", "lantenia.space.ftp.g");
		tab.put("", "lantenia.space.ftp.b");
		tab.put("", "lantenia.space.ftp.k");
		tab.put("", "lantenia.space.ftp.a");
	}

	/**
	 * Only ClassNotFoundException triggers the retry; the other declared exceptions pass through
	 * unchanged. If the replacement class is also missing, the second ClassNotFoundException,
	 * which names the replacement, propagates.
	 */
	public static void setLookAndFeel(String orig)
	throws UnsupportedLookAndFeelException, IllegalAccessException, InstantiationException, ClassNotFoundException {
		try {
			UIManager.setLookAndFeel(orig);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(orig));
			if (fallback != null) {
				UIManager.setLookAndFeel(fallback);
			} else {
				throw ex;
			}
		}
	}


	/**
	 * Maps each character independently, so the order of the loop does not change the result.
	 * Example: 'a' (0x61) becomes 0x6c 'l', and 'z' (0x7a) becomes 0x85 & 0x7f = 0x05.
	 */
	private static final String decodeName(String oname) {
    // rotates 7-bit characters above 0x0b forward by 11, wrapping within 0x00-0x7f
		final char buf[] = oname.toCharArray();
	  for (int i = buf.length - 1; i >=0; i--) {
    	char cur = buf[i];
      // The second test is true only when no bit above 0x7f is set, so characters outside 7-bit
      // ASCII and those from 0x00 to 0x0b are copied unchanged.
      if (cur > 0x0b && (cur | 0x7f) == 0x7f) {
      	cur += 0x0b;
      	cur &= 0x7f;
  			buf[i] = cur;
      }
    }
		return new String(buf);
	}


	/**
	 * The retry reuses the same class loader, bean context and applet initializer, so only the
	 * bean name differs between the two attempts.
	 */
	public static Object instantiate(ClassLoader cls, String beanName, BeanContext beanContext, AppletInitializer Ainitializer)
	throws ClassNotFoundException, IOException {
		try {
			return Beans.instantiate(cls, beanName, beanContext, Ainitializer);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(beanName));
			if (fallback != null) {
				return Beans.instantiate(cls, fallback, beanContext, Ainitializer);
			} else {
				throw ex;
			}
		}
	}

	public static Object instantiate(ClassLoader cls, String beanName, BeanContext beanContext)
	throws ClassNotFoundException, IOException {
		try {
			return Beans.instantiate(cls, beanName, beanContext);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(beanName));
			if (fallback != null) {
				return Beans.instantiate(cls, fallback, beanContext);
			} else {
				throw ex;
			}
		}
	}

	public static Object instantiate(ClassLoader cls, String beanName)
	throws ClassNotFoundException, IOException {
		try {
			return Beans.instantiate(cls, beanName);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(beanName));
			if (fallback != null) {
				return Beans.instantiate(cls, fallback);
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Both attempts use the caller's initialize flag and loader, so the replacement class is
	 * loaded and initialized under the same rules as the original name.
	 */
	public static Class forName(String orig, boolean initialize, ClassLoader loader)
	throws ClassNotFoundException {
		try {
			return Class.forName(orig, initialize, loader);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(orig));
			if (fallback != null) {
				return Class.forName(fallback, initialize, loader);
			} else {
				throw ex;
			}
		}
	}

	/**
	 * Class.forName(String) loads through the defining loader of the class that calls it, which
	 * here is csg3ReflImpl's own loader for both attempts.
	 */
	public static Class forName(String orig)
	throws ClassNotFoundException {
		try {
			return Class.forName(orig);
		} catch (ClassNotFoundException ex) {
			String fallback = (String)fallbackClasses.get(decodeName(orig));
			if (fallback != null) {
				return Class.forName(fallback);
			} else {
				throw ex;
			}
		}
	}


}
