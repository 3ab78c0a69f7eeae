/*
 * Base application class. On construction it registers itself with Display2 and sets up
 * MediaCache2 from its own "MIDlet-Name" and "MIDlet-Version" properties. Subclasses supply the
 * start, pause and destroy hooks.
 */
package unnamed;

import android.app.Activity;

import com.evsazo.android.AndroidBridgeActivity;

import java.util.Map;

@SuppressWarnings("rawtypes")
public abstract class AppMidlet
{
    private Map properties;

    public AppMidlet()
    {
        Display2.attach(this);
        // setProperties cannot have run yet at this point, so these lookups take the lazy load
        // path in getProperty.
        MediaCache2.init(getProperty("MIDlet-Name"), getProperty("MIDlet-Version"));
    }

    public final void setProperties(Map properties)
    {
        this.properties = properties;
    }

    public final String getProperty(String key)
    {
        if (key == null)
        {
            throw new NullPointerException("The key must not be null");
        }
        // A null map, whether never set or cleared by setProperties(null), is filled from the
        // loaded descriptors on the first lookup, and later lookups reuse it.
        if (properties == null)
        {
            properties = AndroidBridgeActivity.loadDescriptors();
        }
        return (String) properties.get(key);
    }

    public abstract void destroyApp(boolean unconditional);

    public abstract void startApp();

    public abstract void pauseApp();

    public final void exitApp()
    {
        Activity activity = Display2.getActivity();
        // With no attached activity, exiting does nothing.
        if (activity != null)
        {
            activity.finish();
        }
    }

}
