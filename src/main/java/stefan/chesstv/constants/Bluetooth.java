/*
 * Constants for the Bluetooth game link: bundle keys for the device name, address and toast text,
 * activity request codes, the service name and UUID, the discoverable time and the undo message.
 */
package stefan.chesstv.constants;

import java.util.UUID;

/**
 * An interface that defines bluetooth related final variables.
 */

public interface Bluetooth {

    String DEVICE_NAME = "device_name";
    String TOAST = "toast";

    String DEVICE_ADDRESS = "device_address";

    //Request codes
    int REQUEST_ENABLE = 1;
    int REQUEST_CONNECT = 2;
    int REQUEST_DISCOVERABLE = 3;

    String NAME = "chess";

    int DISCOVERABLE_TIME = 120;

    UUID _UUID = UUID.fromString("32281bb4-a8d1-4447-b2d4-5702f3b0f188");

    String UNDO_MSG = "u";
}
