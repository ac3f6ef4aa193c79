package com.rilixtech.widget.countrycodepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

// Stands in for the CountryCodePicker view: a spinner of a few calling codes, Cameroon's first.
public class CountryCodePicker extends AppCompatSpinner {
    private static final String[] CODES = {"237", "1", "33", "44", "234", "241"};
    private static final String[] LABELS = {
            "+237 Cameroon", "+1 United States", "+33 France", "+44 United Kingdom", "+234 Nigeria", "+241 Gabon"};

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /** The selected calling code's digits, without "+", e.g. "237". */
    public String getSelectedCountryCode() {
        return CODES[Math.max(getSelectedItemPosition(), 0)];
    }
}
