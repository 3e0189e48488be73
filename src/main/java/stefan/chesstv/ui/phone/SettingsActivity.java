/*
 * Edits the stored preferences. initialize loads the saved flags, board type, piece type and
 * language into the widgets and preview images. The arrow buttons and the spinner change only
 * fields and previews until Save writes everything to Settings, applies the language and reopens
 * MainActivity. The status-bar checkbox takes effect at once. Back reopens MainActivity without
 * saving.
 */
package stefan.chesstv.ui.phone;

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

public class SettingsActivity extends Activity  {

    private Button save;
    private ImageButton nextBoard;
    private ImageButton nextPiece;

    private ImageView boardView;
    private ImageView blackPieceView;
    private ImageView whitePieceView;

    private CheckBox alwaysScreenOn;
    private CheckBox disableUndoButton;
    private CheckBox hideStatusBar;
    private CheckBox showCoordinates;
    private CheckBox rotateChessboard;

    private Spinner languages;
    private LanguageAdapter adapter;

    /**
     * This holds the spinner's latest selection. saveSettings stores its getLang() value and
     * passes it to changeLanguage.
     */
    private Language currentLang;
    /**
     * These are pending values, changed by the arrow buttons and written to Settings only by
     * saveSettings.
     */
    private int blackboardType;
    private int pieceType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_settings);

        save = findViewById(R.id.save_button);
        ImageButton previousBoard = findViewById(R.id.b_previous_button);
        nextBoard = findViewById(R.id.b_next_button);
        ImageButton previousPiece = findViewById(R.id.f_previous_button);
        nextPiece = findViewById(R.id.f_next_button);
        alwaysScreenOn = findViewById(R.id.cb_screen_on);
        disableUndoButton = findViewById(R.id.cb_undo);
        hideStatusBar = findViewById(R.id.cb_status_bar);
        showCoordinates = findViewById(R.id.cb_coord);
        rotateChessboard = findViewById(R.id.cb_rotate);
        boardView = findViewById(R.id.board_view);
        blackPieceView = findViewById(R.id.b_piece_view);
        whitePieceView = findViewById(R.id.w_piece_view);
        languages = findViewById(R.id.sp_languages);
        adapter = new LanguageAdapter();
        languages.setAdapter(adapter);
        languages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                currentLang = (Language)parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
            }
        });

        // There are only two board choices. Previous always picks brown and next always picks
        // blue, with no cycling.
        previousBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardView.setImageResource(R.drawable.brown_board);
                blackboardType = CSettings.BLACKBOARD_BROWN.getInt();
            }
        });

        nextBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boardView.setImageResource(R.drawable.blue_board);
                blackboardType = CSettings.BLACKBOARD_BLUE.getInt();
            }
        });

        // Pieces work the same way: previous always picks black-and-white and next always picks
        // orange-and-yellow.
        previousPiece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whitePieceView.setImageResource(R.drawable.wpiece);
                blackPieceView.setImageResource(R.drawable.bpiece);
                pieceType = CSettings.PIECE_B_W.getInt();
            }
        });

        nextPiece.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whitePieceView.setImageResource(R.drawable.ypiece);
                blackPieceView.setImageResource(R.drawable.opiece);
                pieceType = CSettings.PIECE_O_Y.getInt();
            }
        });

        hideStatusBar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The status bar changes at once through the two-argument hideStatusBar, while the
                // stored flag waits for Save.
                Settings.hideStatusBar(SettingsActivity.this, isChecked);
            }
        });

        Settings.setScreenAlwaysOn(this);

        initialize();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes and MainActivity is started, so any changes not yet saved are
        // dropped.
        super.onBackPressed();
        startMainActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The status bar is hidden again each time the window regains focus, as well as on resume.
        if(hasFocus){
            Settings.hideStatusBar(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Settings.hideStatusBar(this);
    }

    private void saveSettings() {
        Settings.putBoolean(CSettings.ALWAYS_SCREEN_ON.getKey(), alwaysScreenOn.isChecked(), this);
        Settings.putBoolean(CSettings.DISABLE_UNDO_BUTTON.getKey(), disableUndoButton.isChecked(), this);
        Settings.putBoolean(CSettings.HIDE_NOTIFICATION_BAR.getKey(), hideStatusBar.isChecked(), this);
        Settings.putBoolean(CSettings.SHOW_COORDINATES.getKey(), showCoordinates.isChecked(), this);
        Settings.putBoolean(CSettings.ROTATE_CHESSBOARD.getKey(), rotateChessboard.isChecked(), this);
        // The board and piece types come from the pending fields, not from widgets, so they
        // reflect the last arrow pressed or the loaded value.
        Settings.putInt(CSettings.BLACKBOARD_TYPE.getKey(), blackboardType, this);
        Settings.putInt(CSettings.PIECE_TYPE.getKey(), pieceType, this);
        Settings.putString(CSettings.LANGUAGE.getKey(), currentLang.getLang(), this);

        // Every value is written before the language changes and MainActivity restarts.
        Settings.changeLanguage(currentLang, this);
        startMainActivity();
    }

    private void initialize() {
        alwaysScreenOn.setChecked(Settings.isAlwaysScreenOn(this));
        disableUndoButton.setChecked(Settings.isUndoButtonDisabled(this));
        hideStatusBar.setChecked(Settings.isStatusBarHidden(this));
        showCoordinates.setChecked(Settings.isShowCoordinates(this));
        rotateChessboard.setChecked(Settings.isRotateTable(this));

        blackboardType = Settings.getBlackboardType(this);
        pieceType = Settings.getPieceType(this);
        // The spinner position is looked up in the adapter from the stored language.
        languages.setSelection(adapter.getPosition(Settings.getLanguage(this)));

        //set imageView
        if (blackboardType == CSettings.BLACKBOARD_TYPE.getInt()) {
            boardView.setImageResource(R.drawable.brown_board);
        } else {
            boardView.setImageResource(R.drawable.blue_board);
        }
        if (pieceType == CSettings.PIECE_TYPE.getInt()) {
            blackPieceView.setImageResource(R.drawable.bpiece);
            whitePieceView.setImageResource(R.drawable.wpiece);
        } else {
            blackPieceView.setImageResource(R.drawable.opiece);
            whitePieceView.setImageResource(R.drawable.ypiece);
        }
    }

    private void startMainActivity(){
        // A new MainActivity is started and this screen finishes, so it leaves the back stack.
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

}
