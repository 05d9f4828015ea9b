/*
 * Collects one request's bytes in memory: a type byte, then payload bytes appended in call order,
 * plain or AES-encrypted.
 */
package app.ble.protocol.command;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One request to the lock: [type][payload...].
 */
public class CommandPacket {
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    public CommandPacket(int type) {
        // write(int) keeps the low eight bits: type 72 becomes 0x48, and -1 becomes 0xFF.
        payload.write(type);
    }

    public void writeByte(byte value) {
        payload.write(value);
    }

    public void writeBytes(byte[] data) {
        payload.write(data, 0, data.length);
    }

    /**
     * Writes the data encrypted with AES under the 16-byte key.
     */
    public void writeBytes(byte[] data, byte[] key) {
        try {
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes encrypt to 16, and 16 bytes
            // to 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            writeBytes(cipher.doFinal(data));
        } catch (GeneralSecurityException e) {
            // A key that is not a valid AES length (16, 24 or 32 bytes) ends up here and is
            // rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns a copy, so later writes do not change an array already built, and build can be
     * called again.
     */
    public byte[] build() {
        return payload.toByteArray();
    }
}
