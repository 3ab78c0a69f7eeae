/*
 * Static entry points that create players, either from a stream with a MIME type or from a
 * location string, by delegating to MediaCache2; the private constructor prevents instances.
 */
package unnamed;

import java.io.InputStream;

public class PlayerFactory {

    private PlayerFactory() {
    }

    public static Player createPlayer(InputStream inputStream, String mimeType) {
        return MediaCache2.createFromStream(inputStream, mimeType);
    }

    public static Player createPlayerFromName(String location) {
        return MediaCache2.openSource(location);
    }

}
