/*
 * Keeps one ScreenManager per AppMidlet and switches what is on screen: a canvas widget becomes
 * the activity's content view, while any other widget is shown as a Hideable dialog on top.
 */
package unnamed;

import com.evsazo.android.AndroidBridgeActivity;

public class ScreenManager {

  private        CanvasWidget    currentScreen;
  
  private        Hideable        dialog;
  private static ScreenManager   instance;

  private        AppMidlet       platform;
  
  private ScreenManager() {
    Display2.attach(this);
  }

  /**
   * A call with a different platform discards the existing instance and builds a new one.
   */
  public static ScreenManager getInstance(AppMidlet platform) {
    if (instance != null) {
      if (instance.getPlatform() != platform) {
        instance = null;
      }
    }

    if (instance == null) {
      instance = new ScreenManager();
      instance.setPlatform(platform);
    }
    return instance;
  }

  private AppMidlet getPlatform() {
    return platform;
  }

  /**
   * Showing the current canvas again only calls onShowNotify. A dialog hides the current canvas
   * but keeps it as currentScreen, so showing that canvas afterwards takes the onShowNotify path.
   */
  public void show(final Widget screen) {
    if (screen instanceof CanvasWidget) {
      if (dialog != null) {
        dialog.hide();
        dialog = null;
      }
      
      CanvasWidget canvas = (CanvasWidget) screen;

      if (this.currentScreen == canvas) {
        canvas.onShowNotify();
      } else {
        if (this.currentScreen != null) {
          this.currentScreen.onHideNotify();
        }
        this.currentScreen = canvas;
        AndroidBridgeActivity activity = Display2.getActivity();
        activity.setDisplay(canvas);
        activity.setContentView(Display2.getView());
      }

    } else {
      if (this.currentScreen != null) {
        this.currentScreen.onHideNotify();
      }
      dialog = (Hideable) screen;
      dialog.show();

    }
  }

  public void setPlatform(AppMidlet platform) {
    this.platform = platform;
  }

}
