/*
 * Search and replace helpers for String and StringBuffer text.
 */
package unnamed;

public class StringUtils {
  private StringUtils() {
  }

  /**
   * Scans from end down to start, both inclusive, and returns the highest matching index or -1;
   * end must be below the text length.
   */
  public static int lastIndexOf(String text, char ch, int start, int end) {
    int ret = -1;
    for (int i = end; i >= start; i--) {
      if (text.charAt(i) == ch) {
        ret = i;
        break;
      }
    }
    return ret;

  }
  
  /**
   * A negative fromIndex counts as 0. An empty p yields fromIndex, or the buffer length when
   * fromIndex is at or past the end. For "abcabc" with "ca", the scan skips to index 2 and returns
   * 2.
   */
  public static int indexOf(StringBuffer str, String p, int fromIndex) { 
    int result = -1;
    int tailLen = str.length();
    int pLen = p.length();
    if (fromIndex >= tailLen) {
      result = (pLen == 0 ? tailLen : -1);
    } else{
      if (fromIndex < 0)
        fromIndex = 0;
      
      if (pLen == 0)
        return fromIndex;

      char firstCh = p.charAt(0);
      int max = (tailLen - pLen);

      for (int i = fromIndex; i <= max; i++) {
        if (str.charAt(i) != firstCh) {
          while (++i <= max && str.charAt(i) != firstCh)
            ;
        }

        if (i <= max) {
          int j = i + 1;
          int end = j + p.length() - 1;
          for (int k = 1; j < end && (str.charAt(j) == p.charAt(k)); j++, k++)
            ;
          
          if (j == end) {
            result = i;
            break;
          }
        }
      }
    }
    return result;
  }
  
  public static void replaceAll(StringBuffer input,String search, String replace) {
    int searchLen = search.length();
    if (searchLen == 0)
      return;
    
    int replaceLen = replace.length();
    // Resuming after the inserted text keeps replacements from being rescanned, so replacing "a"
    // with "aa" ends.
    for (int idx = indexOf(input, search, 0); idx != -1; idx = indexOf(input, search, idx + replaceLen)) {
      input.delete(idx, idx+searchLen);
      input.insert(idx, replace);
    }
  }
}
