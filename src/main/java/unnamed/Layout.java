/*
 * Mutable static layout metrics shared across screens. MenuScreen reads several of them and writes
 * bannerOffset when its background loads.
 */
package unnamed;

public class Layout
{
    public static int screenHeight = 210;
    public static int hudHeight = 20;
    public static int menuHeight = 270;
    public static int panelWidth = 217;
    
    public static int lineSpacing = 6;
    public static int bannerOffset = 0;
    public static int defaultMenuIndex = 7;
    public static int iconSize = 17;
    public static int iconSpacing = 18;
    public static int buttonHeight = 23;
}
