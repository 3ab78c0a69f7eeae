/*
 * Sound control contract: load resources into slots, queue slots on channels, query their state,
 * release channels, and toggle sound.
 */
package unnamed;

public interface PlayerControl {
  public void release(int channel);
  public void play(int channel, int slot);
  public void load(int slot, int resourceId,int loopCount, int priority);
  public boolean isLoaded(int slot);
  public boolean isActive(int slot);
  public void setEnabled(boolean enabled); 

}
