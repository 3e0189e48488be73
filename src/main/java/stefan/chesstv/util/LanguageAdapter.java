/*
 * Adapts the Language values, in declaration order, to a spinner, and each position doubles as its
 * item id. getPosition maps a language code back to a row and falls back to the first one.
 */
package stefan.chesstv.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import stefan.chesstv.constants.Language;

/**
 * Spinner adapter over every Language; each row shows the language's own name.
 */
public class LanguageAdapter extends BaseAdapter {

    private Language[] languages = Language.values();

    @Override
    public int getCount() {
        return languages.length;
    }

    @Override
    public Language getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, so a view is inflated only when none is passed in; the
        // cast expects views made by this adapter.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        view.setText(getItem(position).getName());
        return view;
    }

    /**
     * Position of the language whose code is lang, or 0 when none matches.
     */
    public int getPosition(String lang) {
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].getLang().equals(lang)) {
                return i;
            }
        }
        // An unknown or null code selects the first language, because equals returns false for
        // both.
        return 0;
    }
}
