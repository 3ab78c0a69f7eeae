/*
 * A Resource that can open an InputStream over its content through openStream.
 */
package unnamed;

import java.io.InputStream;

public interface InputStreamSource extends Resource {
   InputStream openStream();
}
