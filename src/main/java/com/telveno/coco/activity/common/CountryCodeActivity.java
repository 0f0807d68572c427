/*
 * Shows a searchable list of countries built from a string array resource and returns the one
 * tapped as the activity result. initData splits each entry on "*" into name, code and short name,
 * adds a sort letter, the lowercase full name and the word initials, sorts the list with
 * CountryComparator and shows all of it. Every edit of the search field runs filter, which
 * rebuilds shownCountries from allCountries and refreshes the adapter. Taps read from
 * shownCountries, so the position a row reports always refers to the filtered list. The top bar's
 * left button finishes without setting a result.
 */
package com.telveno.coco.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telveno.coco.common.R;
import com.telveno.coco.model.CountryComparator;
import com.telveno.coco.model.CountrySortModel;
import com.telveno.coco.view.TopBarView;
import com.telveno.library.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Country picker opened for a result by the phone number screens. It lists country_code_list
 * ("name*+code*short name") by name, A-Z then "#", filtered by the search text, and returns the
 * picked country in the extras countryName, countryNumber (e.g. "+1") and countryShortName
 * (e.g. "US") with RESULT_OK.
 */
public class CountryCodeActivity extends BaseActivity implements TopBarView.TopBarListener, TextWatcher,
        AdapterView.OnItemClickListener {

    private TopBarView topbar;
    private EditText etSearch;
    private ListView lvCountry;
    /**
     * Every parsed country in sorted order; it is filled once in initData and not changed
     * afterwards, so filter can always restart from it.
     */
    private final List<CountrySortModel> allCountries = new ArrayList<>();
    /**
     * The rows on screen: a filtered copy of allCountries in the same order. Both the adapter and
     * onItemClick index into it.
     */
    private final List<CountrySortModel> shownCountries = new ArrayList<>();
    private CountryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        topbar = findView(R.id.topbar);
        etSearch = findView(R.id.et_country_code_search);
        lvCountry = findView(R.id.lv_country_code);
    }

    @Override
    public void initData() {
        String[] countries = getResources().getStringArray(R.array.country_code_list);
        for (String value : countries) {
            String[] split = value.split("\\*");
            // Entries with fewer than three parts are skipped instead of failing; any parts after
            // the third are ignored.
            if (split.length < 3) {
                continue;
            }
            // Fields follow the resource order: split[0] is the name, split[1] the code and
            // split[2] the short name, so "United States*+1*US" gives +1 and US.
            CountrySortModel model = new CountrySortModel(split[0], split[1], split[0], split[2]);
            model.sortLetters = getSortLetter(split[0]);
            model.sortToken.wholeSpell = split[0].toLowerCase(Locale.ENGLISH);
            model.sortToken.simpleSpell = getInitials(split[0]);
            allCountries.add(model);
        }
        // Sorting happens only here, so the section letters in getView rely on CountryComparator
        // keeping countries with equal sortLetters next to each other.
        Collections.sort(allCountries, new CountryComparator());
        shownCountries.addAll(allCountries);
        adapter = new CountryAdapter();
        lvCountry.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        topbar.setTopBarListener(this);
        etSearch.addTextChangedListener(this);
        lvCountry.setOnItemClickListener(this);
    }

    /**
     * "A" to "Z" by the name's first letter, "#" for any other first character.
     */
    private static String getSortLetter(String name) {
        // A null or empty name goes to "#".
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String letter = name.substring(0, 1).toUpperCase(Locale.ENGLISH);
        // Only ASCII A-Z counts: "Åland" gives "#", and "chad" gives "C" after uppercasing.
        return letter.matches("[A-Z]") ? letter : "#";
    }

    /**
     * The first letters of the name's words, e.g. "united states" for "United States" gives "us".
     */
    private static String getInitials(String name) {
        StringBuilder sb = new StringBuilder();
        // Splits on runs of whitespace after trimming, so "Bosnia and Herzegovina" gives "bah". A
        // name of only spaces gives an empty string, because its single empty word is skipped.
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                sb.append(Character.toLowerCase(word.charAt(0)));
            }
        }
        return sb.toString();
    }

    /**
     * Keeps the countries whose name, initials, code or short name contain the text; the code
     * also matches without its "+" and spaces.
     */
    private void filter(String text) {
        shownCountries.clear();
        // A null or blank search shows the full list. The key is lowercased to match wholeSpell
        // and simpleSpell, which are stored in lowercase.
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ENGLISH);
        if (key.isEmpty()) {
            shownCountries.addAll(allCountries);
        } else {
            // digits drops "+", spaces and hyphens, so typing "+ 44" or "44" both give "44", which
            // is compared with simpleCountryNumber after its "+" is removed.
            String digits = key.replaceAll("[+\\s-]", "");
            for (CountrySortModel model : allCountries) {
                // The tests differ in strictness: wholeSpell and countryNumber match anywhere,
                // simpleSpell and the digit form only from the start, and countryShortName only as
                // a whole.
                if (model.sortToken.wholeSpell.contains(key)
                        || model.sortToken.simpleSpell.startsWith(key)
                        || model.countryShortName.toLowerCase(Locale.ENGLISH).equals(key)
                        || model.countryNumber.contains(key)
                        || (!digits.isEmpty() && model.simpleCountryNumber != null
                        && model.simpleCountryNumber.replace("+", "").startsWith(digits))) {
                    shownCountries.add(model);
                }
            }
        }
        // The list object stays the same, so notifying the adapter is enough to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered list, which is the adapter's data, so it matches the row
        // tapped.
        CountrySortModel model = shownCountries.get(position);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("countryName", model.countryName);
        bundle.putString("countryNumber", model.countryNumber);
        bundle.putString("countryShortName", model.countryShortName);
        data.putExtras(bundle);
        // The result carries the three extras; leftClick finishes without calling setResult.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filtering after every change keeps the list in step with the text, deletions included.
        filter(s.toString());
    }

    @Override
    public void leftClick() {
        finish();
    }

    @Override
    public void rightClick() {
    }

    @Override
    public void subClick() {
    }

    /**
     * Rows of the shown countries; the first row of each letter shows the letter above it.
     */
    private class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return shownCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the child views are looked up once per inflated row and kept in
            // the ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_country_code_item, parent, false);
                holder = new ViewHolder();
                holder.tvLetter = (TextView) convertView.findViewById(R.id.tv_country_code_letter);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_country_code_name);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_country_code_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CountrySortModel model = shownCountries.get(position);
            // Compares with the previous shown row, so after filtering the letter heads the first
            // remaining country of each letter.
            boolean firstOfLetter = position == 0
                    || !model.sortLetters.equals(shownCountries.get(position - 1).sortLetters);
            holder.tvLetter.setVisibility(firstOfLetter ? View.VISIBLE : View.GONE);
            // The text is set even when the view is hidden, so a recycled row never keeps another
            // row's letter.
            holder.tvLetter.setText(model.sortLetters);
            holder.tvName.setText(model.countryName);
            holder.tvNumber.setText(model.countryNumber);
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tvLetter;
        TextView tvName;
        TextView tvNumber;
    }
}
