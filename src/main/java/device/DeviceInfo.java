package device;

import java.util.UUID;

/**
 * The device side of one ad view. Its vt is a fresh token for each view; the view's log is kept under it.
 */
public class DeviceInfo {
    private final String vt = UUID.randomUUID().toString();

    public String getVt() {
        return vt;
    }
}
