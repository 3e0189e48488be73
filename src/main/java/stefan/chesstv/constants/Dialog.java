package stefan.chesstv.constants;

/**
 * An interface that defines flags used to add new fragments to the activity.
 */
public interface Dialog {
    /**
     * Tags used when adding the winner and resign dialog fragments.
     */
    String WINNER = "w";
    String RESIGN_DIALOG = "r";
}
