/*
 * Names the lock option that setLockOption and setPolicy act on.
 */
package app.ble.protocol.model;

public enum ChannelInfo {
    PASSCODE_VISIBLE,
    LOCK_FREEZE,
    LOCK_SOUND,
    PRIVACY_LOCK,
    TAMPER_ALERT,
    RESET_BUTTON
}
