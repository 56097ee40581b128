/*
 * A callback that receives one raw List on each call.
 */
package functions;

import java.util.List;

public interface ListCallback {
    void invoke(List list);
}
