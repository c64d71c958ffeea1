/*
 * Hands out the default EventBus so every caller shares one bus.
 */
package app.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusProvider {
    public static EventBus getBus(){
        return EventBus.getDefault();
    }
}
