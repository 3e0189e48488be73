/*
 * Constants fill three roles. The board and piece style entries carry only an int id. Setting
 * entries pair a preference key with a default flag or a default int. The rest hold only a key.
 * Entries built with the int-only constructor have a null key, and key-only entries keep flag
 * false and intValue 0.
 */
package stefan.chesstv.constants;

/**
 * An enum where setting keys, boolean values, and string values used
 * in shared preferences are stored.
 */
public enum CSettings {
    BLACKBOARD_BROWN(1),
    BLACKBOARD_BLUE(2),
    PIECE_B_W(3),
    PIECE_O_Y(4),

    ALWAYS_SCREEN_ON("S", true),
    SHOW_COORDINATES("C", false),
    DISABLE_UNDO_BUTTON("U", false),
    HIDE_NOTIFICATION_BAR("B", true),
    ROTATE_CHESSBOARD("R", true),

    /**
     * Defaults reuse the style ids, so BLACKBOARD_TYPE starts at 1 and PIECE_TYPE at 3.
     */
    BLACKBOARD_TYPE("BT", BLACKBOARD_BROWN.intValue),
    PIECE_TYPE("PT", PIECE_B_W.intValue),

    PREFERENCE_NAME("CHESS_PREFERENCE"),
    LANGUAGE("L"),
    FIRST_PLAYER_NAME("FP"),
    SECOND_PLAYER_NAME("SP");

    String key;
    boolean flag;
    int intValue;

    CSettings(String key) {
        this.key = key;
    }

    CSettings(int value) {
        intValue = value;
    }

    CSettings(String key, int value) {
        this(key);
        intValue = value;
    }

    CSettings(String key, boolean value) {
        this(key);
        flag = value;
    }

    public String getKey() {
        return key;
    }

    public int getInt() { return intValue; }

    public boolean getBoolean() { return flag; }
}
