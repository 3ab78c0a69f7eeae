package unnamed;

public interface PlayerControl {
  public void release(int slot);
  public void play(int slot, int index);
  public void load(int slot, int index,int priority, int timestamp);
  public boolean isLoaded(int index);
  public boolean isActive(int index);
  public void setEnabled(boolean flag); 

}
