/*
 * Holds mutable per-entry fields for one fixed ScrollMenu owner; reset, also run by the
 * constructor, nulls url, sets the three index fields to -1, and zeroes repeatCount, x and y.
 */
package unnamed;

public class TrackState {
  public int    nextScreen;
  public int    previousIndex;

  public int    repeatCount;

  public int    labelId;

  public String url;

  public int    x = 0;
  public int    y = 0;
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
    this.labelId = -1;
    this.nextScreen = -1;
    this.previousIndex = -1;

    this.x = 0;
    this.y = 0;
  }
}
