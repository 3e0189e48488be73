/*
 * Settings screen that loads stored preferences into its widgets, lets the user change them, and
 * writes them all back on save. onCreate finds the views, wires listeners, applies the
 * keep-screen-on flag and then calls initialize to fill the checkboxes, spinner and preview images
 * from Settings. The board and piece buttons and the spinner update only the fields
 * blackboardType, pieceType and currentLang, which saveSettings later persists together with the
 * checkbox states. The status-bar checkbox acts on the window at once but is stored only on save.
 * Saving and the back button both end this activity and start MainActivity.
 */
package stefan.chesstv.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import stefan.chesstv.R;
import stefan.chesstv.constants.CSettings;
import stefan.chesstv.constants.Language;
import stefan.chesstv.util.LanguageAdapter;
import stefan.chesstv.util.Settings;

public class SettingsActivity extends Activity
{
    private Button save;
    private ImageButton nextBoard;
    private ImageButton nextPiece;
    private CheckBox alwaysScreenOn;
    private CheckBox disableUndoButton;
    private CheckBox hideStatusBar;
    private CheckBox showCoordinates;
    private CheckBox rotateChessboard;
    private ImageView boardView;
    private ImageView blackPieceView;
    private ImageView whitePieceView;
    private Spinner languages;
    /**
     * Same adapter instance is used for display and in initialize to map the stored language code
     * to a spinner position.
     */
    private LanguageAdapter adapter;
    /**
     * Set only by the spinner listener and read by saveSettings for both the stored code and the
     * locale change.
     */
    private Language currentLang;

    /**
     * Current board choice, read from Settings in initialize and replaced by the board buttons;
     * persisted only in saveSettings.
     */
    private int blackboardType;
    /**
     * Current piece-set choice, read from Settings in initialize and replaced by the piece
     * buttons; persisted only in saveSettings.
     */
    private int pieceType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        this.save = findViewById(R.id.save_button);
        // The previous buttons are only needed for their listeners, so they stay locals, unlike
        // the next buttons kept as fields.
        ImageButton previousBoard = findViewById(R.id.b_previous_button);
        this.nextBoard = findViewById(R.id.b_next_button);
        ImageButton previousPiece = findViewById(R.id.f_previous_button);
        this.nextPiece = findViewById(R.id.f_next_button);
        this.alwaysScreenOn = findViewById(R.id.cb_screen_on);
        this.disableUndoButton = findViewById(R.id.cb_undo);
        this.hideStatusBar = findViewById(R.id.cb_status_bar);
        this.showCoordinates = findViewById(R.id.cb_coord);
        this.rotateChessboard = findViewById(R.id.cb_rotate);
        this.boardView = findViewById(R.id.board_view);
        this.blackPieceView = findViewById(R.id.b_piece_view);
        this.whitePieceView = findViewById(R.id.w_piece_view);
        this.languages = findViewById(R.id.sp_languages);
        this.adapter = new LanguageAdapter();
        this.languages.setAdapter(adapter);

        this.languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                currentLang = (Language) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Do nothing.
            }
        });

        this.save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveSettings();
            }
        });

        previousBoard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Updates the preview image and the pending value together so the picture matches
                // what save will store.
                boardView.setImageResource(R.drawable.brown_board);
                blackboardType = CSettings.BLACKBOARD_BROWN.getInt();
            }
        });

        this.nextBoard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                boardView.setImageResource(R.drawable.blue_board);
                blackboardType = CSettings.BLACKBOARD_BLUE.getInt();
            }
        });

        // Each piece button swaps both preview images at once, so white and black always show the
        // same set.
        previousPiece.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                whitePieceView.setImageResource(R.drawable.wpiece);
                blackPieceView.setImageResource(R.drawable.bpiece);
                pieceType = CSettings.PIECE_B_W.getInt();
            }
        });

        this.nextPiece.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                whitePieceView.setImageResource(R.drawable.ypiece);
                blackPieceView.setImageResource(R.drawable.opiece);
                pieceType = CSettings.PIECE_O_Y.getInt();
            }
        });

        this.hideStatusBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Applied to the window immediately as a preview. The preference still holds its
                // old value until saveSettings, so onResume and focus changes reapply the stored
                // value, not this checkbox.
                Settings.hideStatusBar(SettingsActivity.this, isChecked);
            }
        });

        // Adds the keep-screen-on flag only when the stored setting is true; a false setting
        // leaves the window unchanged.
        Settings.setScreenAlwaysOn(this);

        // Runs after all listeners are attached, so setSelection here goes through the spinner
        // listener that sets currentLang.
        initialize();
    }

    @Override
    public void onBackPressed()
    {
        // super finishes this activity; MainActivity is then started fresh instead of relying on
        // the back stack, discarding unsaved changes.
        super.onBackPressed();
        startMainActivity();
    }

    /**
     * Reapplies the stored status-bar setting each time the window gets focus back, for example
     * after a dialog or the system bars were shown.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            Settings.hideStatusBar(this);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Settings.hideStatusBar(this);
    }

    private void saveSettings()
    {
        // Each put call commits its own editor, so this sequence performs eight separate
        // synchronous writes.
        Settings.putBoolean(CSettings.ALWAYS_SCREEN_ON.getKey(), alwaysScreenOn.isChecked(), this);
        Settings.putBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), disableUndoButton.isChecked(), this);
        Settings.putBoolean(CSettings.HIDE_NOTIFICATION_BAR.getKey(), hideStatusBar.isChecked(), this);
        Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), showCoordinates.isChecked(), this);
        Settings.putBoolean(CSettings.ROTATE_CHESSBOARD.getKey(), rotateChessboard.isChecked(), this);
        Settings.putInt(CSettings.BLACKBOARD_TYPE.getKey(), blackboardType, this);
        Settings.putInt(CSettings.PIECE_TYPE.getKey(), pieceType, this);
        Settings.putString(CSettings.LANGUAGE.getKey(), currentLang.getLang(), this);

        // The locale is changed after the language code is stored. startMainActivity then
        // recreates the main screen, which picks up the new resources.
        Settings.changeLanguage(currentLang, this);

        startMainActivity();
    }

    private void initialize()
    {
        alwaysScreenOn.setChecked(Settings.isAlwaysScreenOn(this));
        disableUndoButton.setChecked(Settings.isUndoButtonDisabled(this));
        hideStatusBar.setChecked(Settings.isStatusBarHidden(this));
        showCoordinates.setChecked(Settings.isShowCoordinates(this));
        rotateChessboard.setChecked(Settings.isRotateTable(this));
        blackboardType = Settings.getBlackboardType(this);
        pieceType = Settings.getPieceType(this);
        languages.setSelection(adapter.getPosition(Settings.getLanguage(this)));

        // The stored value is compared with the default of BLACKBOARD_TYPE: equal shows the brown
        // board, any other value the blue one.
        if (blackboardType == CSettings.BLACKBOARD_TYPE.getInt())
        {
            boardView.setImageResource(R.drawable.brown_board);
        }
        else
        {
            boardView.setImageResource(R.drawable.blue_board);
        }

        // Likewise, a value equal to the PIECE_TYPE default shows white and black pieces, any
        // other value the yellow and orange set.
        if (pieceType == CSettings.PIECE_TYPE.getInt())
        {
            blackPieceView.setImageResource(R.drawable.bpiece);
            whitePieceView.setImageResource(R.drawable.wpiece);
        }
        else
        {
            blackPieceView.setImageResource(R.drawable.opiece);
            whitePieceView.setImageResource(R.drawable.ypiece);
        }
    }

    private void startMainActivity()
    {
        // Explicit intent to MainActivity; finish below removes this screen so back from main does
        // not return here.
        Intent mainActivity= new Intent (this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }
}
