package stefan.chesstv.constants;

/**
 * An interface that defines message codes used by the handler.
 */
public interface Message {
    int MESSAGE_ROTATE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;

    /**
     * A String rather than an int, so it is not one of the handler codes above.
     */
    String MESSAGE_LOST = "w";
}
