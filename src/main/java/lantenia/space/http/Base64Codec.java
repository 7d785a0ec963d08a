package lantenia.space.http;

import java.util.Base64;

/**
 * Base64 text of a string's bytes, for the proxy credentials that HttpSession sends.
 */
public class Base64Codec {

  public static String base64Encode(String s) {
    return Base64.getEncoder().encodeToString(s.getBytes());
  }
}
