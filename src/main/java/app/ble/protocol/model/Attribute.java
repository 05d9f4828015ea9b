/*
 * Plain holder that AttributeParser turns to and from lockData, and whose features bits
 * CapabilityChecker tests.
 */
package app.ble.protocol.model;

/**
 * What a lockData string holds: the lock's address, its counter and its capability bits.
 */
public class Attribute {
    public String deviceKey;
    /**
     * Starts at 0; incrementCounter answers lockData with it raised by one, as 4 becomes 5 in the
     * tests.
     */
    public int counter;
    public long features;
    private String name;
    /**
     * The constructor does not set it, so it reads 0 until setFlags is called.
     */
    private int flags;

    public Attribute(String deviceKey, long features, String name) {
        this.deviceKey = deviceKey;
        this.features = features;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
