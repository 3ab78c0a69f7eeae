package unnamed;

public class TrackState {
  public int    currentIndex;
  public int    previousIndex;

  public int    repeatCount;

  public int    lastEvent;

  public String url;

  public int    position = 0;
  public int    duration = 0;
  final ScrollMenu    owner;

  public TrackState(final ScrollMenu owner) {
    this.owner = owner;
    this.url = null;
    reset();
  }

  public void reset() {
    if (this.url != null) {

      this.url = null;
    }
    this.repeatCount = 0;
    this.lastEvent = -1;
    this.currentIndex = -1;
    this.previousIndex = -1;

    this.position = 0;
    this.duration = 0;
  }
}
