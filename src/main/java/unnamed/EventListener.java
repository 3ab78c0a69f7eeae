package unnamed;

/**
 * Receives named events together with the player they concern.
 */
public interface EventListener {
  
  /**
   * Dispatch a named player-specific event
   */
  public void onEvent(Player player, String eventName, Object eventData);
}
