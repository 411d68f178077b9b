/*
 * Lets the user set how the technique page is displayed: the info type (1 glyphs, 2 text),
 * expand-all, and which sections show and in what order. onCreate reads the flags from the intent
 * or the prefs and the order from the prefs, then builds one row per section with a checkbox and
 * up/down buttons and fills the rows through displayOrder. The row listeners edit display and
 * order in place, and the apply button ends in applyChanges. applyChanges writes everything back
 * to the prefs and returns it to the caller.
 */
package online.dalvalor.atelier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.SettingsButtonListener;
import app.listeners.SettingsClickListener;
import app.listeners.SettingsRadioListener;

/**
 * Display settings of the technique page: info type (1 glyphs, 2 text), expand-all, and one row per
 * section (R.array.display_key) with its show flag and up/down buttons. The flags stay indexed by
 * section; order[row] is the section shown at that row.
 */
public class Settings extends AppCompatActivity {
    /**
     * Sent back to the caller as the "modification" extra by applyChanges.
     */
    public boolean modified;
    /**
     * Id of each row's up button, indexed by row; row 0 holds View.NO_ID.
     */
    public int[] upButtonIds;
    /**
     * Id of each row's down button, indexed by row; the last row holds View.NO_ID.
     */
    public int[] downButtonIds;
    /**
     * A permutation of 0..keys.length-1; every row lookup goes through it, so a move only has to
     * swap entries here.
     */
    public int[] order;
    /**
     * Show flag per section, indexed like keys and never by row, so reordering never moves a flag
     * to another section.
     */
    public boolean[] display;
    public CheckBox[] rowCheckBoxes;
    public CheckBox expandCheckBox;
    public boolean expandAll;
    public RadioGroup infoTypeGroup;
    public int infoType;
    public String[] keys;
    public String[] labels;
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        setTitle(R.string.titre_settings);
        prefs = getSharedPreferences("online.dalvalor.atelier.prefs", MODE_PRIVATE);
        keys = getResources().getStringArray(R.array.display_key);
        labels = getResources().getStringArray(R.array.sections_technique);
        Intent intent = getIntent();
        // An intent without "type_info" gives 2, which selects text.
        infoType = intent.getIntExtra("type_info", 2);
        display = new boolean[keys.length];
        boolean[] flags = intent.getBooleanArrayExtra("display");
        for (int i = 0; i < keys.length; i++) {
            // Flags from the intent win for each index they cover; indexes past a shorter array,
            // or every index when there is no array, come from the prefs and default to shown.
            display[i] = flags != null && i < flags.length ? flags[i] : prefs.getBoolean(keys[i], true);
        }
        // Same reading as MainActivity: "i:j:…" with one index per section, else the natural order.
        order = new int[keys.length];
        // With 3 keys and "2:0:1" stored, order becomes {2,0,1} and row 0 shows section 2; any
        // other count of parts falls back to {0,1,2}.
        String[] numbers = prefs.getString("display_order", "").split(":");
        for (int i = 0; i < keys.length; i++) {
            order[i] = numbers.length == keys.length ? Integer.parseInt(numbers[i]) : i;
        }

        infoTypeGroup = findViewById(R.id.settings_info);
        ((RadioButton) infoTypeGroup.getChildAt(infoType == 1 ? 0 : 1)).setChecked(true);
        infoTypeGroup.setOnCheckedChangeListener(new SettingsRadioListener(this));

        // Kept under the key "expend", the same key applyChanges writes.
        expandAll = prefs.getBoolean("expend", false);
        expandCheckBox = findViewById(R.id.settings_expend);
        expandCheckBox.setChecked(expandAll);
        expandCheckBox.setOnClickListener(new SettingsClickListener(this, 0));

        // One row per section. The first row has no working up button and the last no working down
        // button: their slots hold View.NO_ID, which no button carries.
        LinearLayout rows = findViewById(R.id.settings_rows);
        upButtonIds = new int[keys.length];
        downButtonIds = new int[keys.length];
        rowCheckBoxes = new CheckBox[keys.length];
        for (int i = 0; i < keys.length; i++) {
            final int row = i;
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.HORIZONTAL);
            rowCheckBoxes[i] = new CheckBox(this);
            // Writes through order, so the flag lands on the section now shown at this row: with
            // order {2,0,1}, unticking row 0 clears display[2].
            rowCheckBoxes[i].setOnCheckedChangeListener((box, checked) -> display[order[row]] = checked);
            line.addView(rowCheckBoxes[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button up = new Button(this);
            up.setText(R.string.monter);
            up.setId(View.generateViewId());
            Button down = new Button(this);
            down.setText(R.string.descendre);
            down.setId(View.generateViewId());
            // Row 0 cannot move up, so its button is hidden and gets no listener.
            if (i > 0) {
                upButtonIds[i] = up.getId();
                up.setOnClickListener(new SettingsClickListener(this, 1));
            } else {
                upButtonIds[i] = View.NO_ID;
                up.setVisibility(View.INVISIBLE);
            }
            if (i < keys.length - 1) {
                downButtonIds[i] = down.getId();
                down.setOnClickListener(new SettingsButtonListener(this, 1));
            } else {
                downButtonIds[i] = View.NO_ID;
                down.setVisibility(View.INVISIBLE);
            }
            line.addView(up);
            line.addView(down);
            rows.addView(line);
        }
        findViewById(R.id.settings_apply).setOnClickListener(new SettingsButtonListener(this, 0));
        // Only runs after the loop, because it needs every row's checkbox to exist.
        displayOrder();
    }

    /** Writes each row's label and show flag from the section that order puts there. */
    public final void displayOrder() {
        for (int i = 0; i < order.length; i++) {
            boolean shown = display[order[i]];
            rowCheckBoxes[i].setText(labels[order[i]]);
            // This fires the row's listener, which writes display[order[i]] back with the same
            // value it was read from.
            rowCheckBoxes[i].setChecked(shown);
        }
    }

    /** Saves the settings and returns them to MainActivity with returnCode 25. */
    public final void applyChanges() {
        SharedPreferences.Editor editor = prefs.edit();
        // The info type is stored under the same "type_info" name the caller sends as an extra.
        editor.putInt("type_info", infoType);
        editor.putBoolean("expend", expandAll);
        StringBuilder orderString = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            editor.putBoolean(keys[i], display[i]);
            // Flags are saved per section key, and the order joins with ':', so {2,0,1} gives
            // "2:0:1", the form onCreate parses back.
            orderString.append(i == 0 ? "" : ":").append(order[i]);
        }
        editor.putString("display_order", orderString.toString());
        // apply() writes asynchronously, and the same values also travel back in the result
        // intent.
        editor.apply();

        Intent output = new Intent();
        output.putExtra("returnCode", 25);
        output.putExtra("type_info", infoType);
        output.putExtra("expend", expandAll);
        output.putExtra("display", display);
        output.putExtra("modification", modified);
        // The result has to be set before finish() so the caller receives it.
        setResult(RESULT_OK, output);
        finish();
    }
}
