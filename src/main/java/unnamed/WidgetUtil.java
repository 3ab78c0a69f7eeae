package unnamed;

public class WidgetUtil
{

	public static void sendKey(CanvasWidget widget, final int keycode)
	{
		if (widget != null)
		{
			widget.onKeyPressed(keycode);
		}
	}

	public static void sendPointerPair(CanvasWidget widget, final int x, final int y)
	{
		if (widget != null)
		{
			widget.onSizeChanged(x, y);
		}
	}

	public static void notifyShowing(CanvasWidget widget)
	{
		if (widget != null)
		{
			widget.onShowNotify();
		}
	}

	public static void sendTimer(CanvasWidget widget, final int id)
	{
		if (widget != null)
		{
			widget.onKeyReleased(id);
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
