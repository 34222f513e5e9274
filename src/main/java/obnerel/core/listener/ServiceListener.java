/*
 * Receives support contact details, from which KyzhServiceActivity fills its text views.
 */
package obnerel.core.listener;

import obnerel.core.beans.Service;

public interface ServiceListener {
    void getService(Service service);
}
