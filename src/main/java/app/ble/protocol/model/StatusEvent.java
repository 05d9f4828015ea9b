/*
 * Immutable reply handed to a ReplySink; after setState(6) the tests see action 6 with battery 87.
 */
package app.ble.protocol.model;

public class StatusEvent {
    public final int action;
    public final int battery;
    public final int uniqueId;
    public final long time;

    public StatusEvent(int action, int battery, int uniqueId, long time) {
        this.action = action;
        this.battery = battery;
        this.uniqueId = uniqueId;
        this.time = time;
    }
}
