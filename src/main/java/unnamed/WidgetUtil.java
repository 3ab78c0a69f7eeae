/*
 * Static helpers that forward key, pointer, size and visibility events to a CanvasWidget's
 * protected hooks, each doing nothing when the widget is null. Being in the same package lets them
 * call those protected methods from outside the widget's class hierarchy. Each helper does no work
 * beyond the call, so the widget's override alone decides the effect.
 */
package unnamed;

public class WidgetUtil
{

	public static void sendKeyPress(CanvasWidget widget, final int keycode)
	{
		if (widget != null)
		{
			widget.onKeyPressed(keycode);
		}
	}

	public static void sendSizeChanged(CanvasWidget widget, final int width, final int height)
	{
		if (widget != null)
		{
			widget.onSizeChanged(width, height);
		}
	}

	public static void notifyShowing(CanvasWidget widget)
	{
		if (widget != null)
		{
			widget.onShowNotify();
		}
	}

	public static void sendKeyRelease(CanvasWidget widget, final int keycode)
	{
		if (widget != null)
		{
			widget.onKeyReleased(keycode);
		}
	}

	public static void sendDrag(CanvasWidget widget, final int x, final int y)
	{
		if (widget != null)
		{
			widget.onPointerDragged(x, y);
		}
	}

	public static void notifyHidden(CanvasWidget widget)
	{
		if (widget != null)
		{
			widget.onHideNotify();
		}
	}

	public static void sendPress(CanvasWidget widget, final int x, final int y)
	{
		if (widget != null)
		{
			widget.onPointerPressed(x, y);
		}
	}

	public static void sendRelease(CanvasWidget widget, final int x, final int y)
	{
		if (widget != null)
		{
			widget.onPointerReleased(x, y);
		}
	}

}
