/*
 * Canvas-style widget whose size and visibility come from the shared Display2 view, not from
 * itself. Its input and visibility hooks are empty, so a subclass overrides only the ones it
 * needs; WidgetUtil delivers events to them.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class CanvasWidget extends Widget {
    private static boolean initialized = false;

    protected CanvasWidget() {
    }

    @Override
    protected void onSizeChanged(final int width, final int height) {
    }

    protected void onPointerDragged(final int x,
                                    final int y) {
    }

    protected void onPointerPressed(final int x,
                                    final int y) {
    }

    public void setFullScreenMode(final boolean fullscreenMode) {
        // Only switching fullscreen on is acted upon; false leaves the current mode as it is. An
        // AndroidRuntimeException from the activity is swallowed, so the request may silently have
        // no effect.
        if (fullscreenMode) {
            try
            {
                Display2.getActivity().setFullscreen();
            }
            catch (final AndroidRuntimeException e)
            {
                // ignored
            }
        }
    }

    @Override
    public int getHeight() {
        return Display2.getView().getHeight();
    }

    @Override
    public int getWidth() {
        return Display2.getView().getWidth();
    }

    @Override
    public boolean isShown() {
        final View view = Display2.getView();
        // A view counts as shown only when it is visible and laid out with a non-zero size; for
        // example, a visible 0x0 view that has not been laid out yet reports false.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    protected void onPointerReleased(final int x, final int y) {
    }

    protected void onKeyPressed(final int key) {
    }

    protected void onKeyReleased(final int key) {
    }

    protected void onShowNotify() {
    }

    @SuppressWarnings("UnusedDeclaration")
    protected void onHideNotify() {
    }
}
