/*
 * Always fails: openConnection throws ConnectionException for every url and mode.
 */
package unnamed;

public class Connector {
  
  public static Resource openConnection(String url, int mode) throws ConnectionException{
    throw new ConnectionException("Connector not yet implemented. Use JgCanvasNetwork API instead");
  }
}
