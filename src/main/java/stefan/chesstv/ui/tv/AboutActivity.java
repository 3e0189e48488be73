package stefan.chesstv.ui.tv;

/**
 * The TV menu's about screen; it shows the same as the phone one.
 */
public class AboutActivity extends stefan.chesstv.ui.phone.AboutActivity {
}
