/*
 * Wraps one string value that is passed to sendConfig.
 */
package app.ble.protocol.model;

public class ServiceInfo {
    public String value;

    public ServiceInfo(String value) {
        this.value = value;
    }
}
