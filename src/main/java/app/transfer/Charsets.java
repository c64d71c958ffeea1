/*
 * Holds shared charset constants, UTF-8 and US-ASCII, from StandardCharsets.
 */
package app.transfer;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Charsets {
  public static final Charset UTF8 = StandardCharsets.UTF_8;
  public static final Charset ASCII = StandardCharsets.US_ASCII;

}
