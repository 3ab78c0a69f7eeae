package unnamed;

/**
 * Source that reports a response status.
 */
public interface PlayerSource extends ContentSource{
  /**
   * Pairs with getResponseMessage; both describe the same response status.
   */
  public int getResponseCode();
  public String getResponseMessage();
}
