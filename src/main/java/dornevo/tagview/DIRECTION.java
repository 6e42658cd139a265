package dornevo.tagview;

/**
 * Writing direction of a tag's text. Models and the server keep getValue().
 */
public enum DIRECTION {
    VERTICAL(0),
    HORIZONTAL(1);

    private final int value;

    DIRECTION(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The direction stored as value, or null for an unknown value.
     */
    public static DIRECTION valueOf(int value) {
        for (DIRECTION direction : values()) {
            if (direction.value == value) return direction;
        }
        return null;
    }
}
