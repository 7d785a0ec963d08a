package lantenia.space.http;

import java.util.StringTokenizer;
import java.util.Vector;

import lantenia.space.SpaceFile;
import lantenia.space.SpaceFilenameFilter;

/**
 * This class creates a wildcard filter using '?' for any character and '*' for any string.
 */

public class WildcardFilter implements SpaceFilenameFilter {

  final String nothingKeyword = "nothing";

  final String anythingKeyword = "anything";

  final String expectKeyword = "expect";

  final String findKeyword = "find";

  /**
   * A flat list of op/argument pairs: "find" searches ahead from the cursor, while "expect" must
   * match exactly at the cursor.
   */
  Vector tokens = new Vector();

  String pattern;

  public boolean accept(SpaceFile dir, String name) {
    return accept(name);
  }

  public boolean accept(String filename) {
    filename = filename.toLowerCase();
    boolean match = true;
    String op = null;
    String arg = null;
    int cursor = 0;
    // The last "find" that hit and where its next search starts; a later mismatch goes back to it.
    int lastFind = -1;
    int retryFrom = 0;
    // Example: "*.txt" compiles to find ".txt", expect nothing. "a.TXT" is lowercased, ".txt" is
    // found at 1, and cursor 5 equals the length, so it matches. For "a.txt.txt" the end check
    // fails at cursor 5, and ".txt" is searched again from 2.
    for (int i = 0; ((i < tokens.size()) && (match == true)); i += 2) {
      op = ((String) (tokens.elementAt(i)));
      arg = ((String) (tokens.elementAt(i + 1)));
      boolean mismatch = false;
      if (op.equals(findKeyword)) {
        // A trailing "*" accepts whatever is left.
        if (arg.equals(anythingKeyword)) {
          break;
        }
        int hit = filename.indexOf(arg, cursor);
        if (hit < 0) {
          match = false;
          break;
        } else {
          lastFind = i;
          retryFrom = hit + 1;
          cursor = hit + arg.length();
        }
      } else if (op.equals(expectKeyword)) {
        if (arg.equals(nothingKeyword)) {
          if (cursor != filename.length()) {
            mismatch = true;
          } else {
            break;
          }
        } else if (arg.equals(anythingKeyword)) {
          // "?" consumes one character without checking it, but one must be left.
          if (cursor >= filename.length()) {
            mismatch = true;
          }
          cursor++;
        } else {
          if (filename.indexOf(arg, cursor) != cursor) {
            mismatch = true;
          } else {
            cursor += arg.length();
          }
        }
      }
      if (mismatch) {
        if (lastFind < 0) {
          match = false;
          break;
        }
        // The loop's step brings i back to the last "find", which searches again past its hit.
        i = lastFind - 2;
        cursor = retryFrom;
      }
    }
    return match;
  }

  public WildcardFilter(String pattern) {
    this.pattern = pattern;
    pattern = pattern.toLowerCase();
    // "*?" matches as "?*" does, so the "?" is never taken as the "*" literal.
    int swap = pattern.indexOf("*?");
    while (swap >= 0) {
      pattern = pattern.substring(0, swap) + "?*" + pattern.substring(swap + 2);
      swap = pattern.indexOf("*?");
    }
    // Get rid of repeating *'s.
    int ind = pattern.indexOf("**");
    while (ind >= 0) {
      // "a**b" becomes "a*b".
      pattern = pattern.substring(0, ind + 1) + pattern.substring(ind + 2);
      ind = pattern.indexOf("**");
    }
    StringTokenizer tk = new StringTokenizer(pattern, "*?", true);
    String token = null;
    while (tk.hasMoreTokens()) {
      token = tk.nextToken();
      if (token.equals("*")) {
        tokens.addElement(findKeyword);
        if (tk.hasMoreTokens()) {
          token = tk.nextToken();
          tokens.addElement(token);
        } else {
          tokens.addElement(anythingKeyword);
        }
      } else if (token.equals("?")) {
        tokens.addElement(expectKeyword);
        tokens.addElement(anythingKeyword);
      } else {
        tokens.addElement(expectKeyword);
        tokens.addElement(token);
      }
    }
    // A pattern not ending in "*" must consume the whole name. The pattern must be non-empty, or
    // token is still null here.
    if (!(token.equals("*"))) {
      tokens.addElement(expectKeyword);
      tokens.addElement(nothingKeyword);
    }

  }

}
