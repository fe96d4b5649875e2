/*
 * Quick-entry screen where nine category amount fields become expense entries with one save.
 * onCreate binds the views and fills each currency label from a scratch Expense. It attaches a
 * watcher to each field that recolors the field as text is typed and copies a parsed value into
 * that scratch Expense. The save button re-reads all nine fields and builds an Expense for each
 * amount above zero. It hands every entry to ExpenseLab.insertExpense, refreshes the monthly app
 * widget and closes, but if no field qualifies or any field fails to parse, it only shows a toast.
 */
package com.belvozo.appik.mehangai;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityQuickAddExpense extends AppCompatActivity {

    /**
     * Currency labels beside the amount fields, one per category; initializeCurrencySymbols sets
     * them once and nothing in this class changes them later.
     */
    private TextView mTVCurrencyFood;
    private TextView mTVCurrencyBills;
    private TextView mTVCurrencyTravel;
    private TextView mTVCurrencyPCare;
    private TextView mTVCurrencyEntertainment;
    private TextView mTVCurrencyClothes;
    private TextView mTVCurrencyUtilities;
    private TextView mTVCurrencyElectronics;
    private TextView mTVCurrencyOther;

    /**
     * Amount inputs, one per category; the save handler builds entries from their text, not from
     * mExpense.
     */
    private EditText mCatFood;
    private EditText mCatBills;
    private EditText mCatTravel;
    private EditText mCatPersonal;
    private EditText mCatEntertainment;
    private EditText mCatClothes;
    private EditText mCatUtilities;
    private EditText mCatElectronics;
    private EditText mCatOthers;
    private FloatingActionButton mSaveExpense;
    /**
     * Scratch Expense shared by all nine watchers: each valid edit in any field overwrites its
     * price, so it holds whichever value parsed last. It also supplies the currency symbol for the
     * labels; the save handler never reads its price.
     */
    private Expense mExpense;
    /**
     * Entries built during one save click, in the order Others, Food, Bills and so on through
     * Electronics; emptied if any field fails to parse.
     */
    private List<Expense> expenseList = new ArrayList<>();
    /**
     * Created once in onCreate with this activity and used only on save, to insert each built
     * entry.
     */
    private ExpenseLab mExpenseLab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add_expense);
        // Both calls change process-wide defaults, not just this screen's, and they run before the
        // Expense below is built and its currency symbol is read, so anything derived there from
        // the defaults sees these values.
        TimeZone.setDefault(TimeZone.getTimeZone("IST"));
        Locale.setDefault(new Locale("en", "IN"));
        mExpense = new Expense();
        mExpenseLab = new ExpenseLab(this);
        mCatFood =(EditText) findViewById(R.id.ET_expense_price_f_expense_food);
        mCatBills =(EditText) findViewById(R.id.ET_expense_price_f_expense_Bills);
        mCatTravel =(EditText) findViewById(R.id.ET_expense_price_f_expense_Travel);
        mCatPersonal =(EditText) findViewById(R.id.ET_expense_price_f_expense_PersonalCare);
        mCatEntertainment =(EditText) findViewById(R.id.ET_expense_price_f_expense_Entertainment);
        mCatClothes =(EditText) findViewById(R.id.ET_expense_price_f_expense_Clothes);
        mCatUtilities =(EditText) findViewById(R.id.ET_expense_price_f_expense_Utilities);
        mCatElectronics =(EditText) findViewById(R.id.ET_expense_price_f_expense_Electronics);
        mCatOthers =(EditText) findViewById(R.id.ET_expense_price_f_expense_Other);
        mSaveExpense = (FloatingActionButton) findViewById(R.id.FAB_save_f_expense);

        // initialize currency symbols
        initializeCurrencySymbols();

        // Puts the cursor in the Food field when the screen opens.
        mCatFood.requestFocus();
        mCatFood.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Float.parseFloat trims spaces and accepts forms such as "12.", "1e3" or "NaN",
                // while an empty field, a lone "." or letters throw. So clearing a field also
                // marks it with the incorrect color and leaves mExpense's price at its last value.
                // Example: typing "4", "4.", "4.5" sets the price to 4.0, 4.0, then 4.5 and keeps
                // the normal color throughout.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    // The early return keeps the normal color below from being restored, so the
                    // field stays marked until it holds a number again.
                    mCatFood.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatFood.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatBills.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same parse-and-recolor rule as the Food field, for the Bills text; a valid value
                // also replaces mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatBills.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatBills.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatTravel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Travel text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatTravel.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatTravel.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatPersonal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the personal care text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatPersonal.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatPersonal.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatEntertainment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Entertainment text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatEntertainment.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatEntertainment.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatClothes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Clothes text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatClothes.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatClothes.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatUtilities.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Utilities text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatUtilities.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatUtilities.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatElectronics.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Electronics text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatElectronics.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatElectronics.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCatOthers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the Food field, for the Others text; a valid value replaces
                // mExpense's price.
                try {
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                } catch (Exception e){
                    mCatOthers.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    return;
                }
                mCatOthers.setTextColor(getResources().getColor(R.color.textColorFExpense));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // on save button clicked
        mSaveExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays false unless some field yields an amount above zero, and the catch below
                // resets it, so one unparsable field cancels every entry.
                boolean isEntrySuccessful = false;
                try {
                    // Each check parses the text once to test it and again to build the entry, and
                    // negative, zero and "NaN" amounts fail the test and are skipped without
                    // notice. The first argument is the category number, 0 for Others through 8
                    // for Electronics, paired with the category name. Example: Food "120" and
                    // Travel "0" yield one entry, (1, 120.0, "Food").
                    if(!TextUtils.isEmpty(mCatOthers.getText()) && Float.parseFloat(mCatOthers.getText().toString()) > 0){
                        expenseList.add(new Expense(0, Float.parseFloat(mCatOthers.getText().toString()), "Others"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatFood.getText()) && Float.parseFloat(mCatFood.getText().toString()) > 0){
                        expenseList.add(new Expense(1, Float.parseFloat(mCatFood.getText().toString()), "Food"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatBills.getText()) && Float.parseFloat(mCatBills.getText().toString()) > 0){
                        expenseList.add(new Expense(2, Float.parseFloat(mCatBills.getText().toString()), "Bills"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatTravel.getText()) && Float.parseFloat(mCatTravel.getText().toString()) > 0){
                        expenseList.add(new Expense(3, Float.parseFloat(mCatTravel.getText().toString()), "Travel"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatPersonal.getText()) && Float.parseFloat(mCatPersonal.getText().toString()) > 0){
                        expenseList.add(new Expense(4, Float.parseFloat(mCatPersonal.getText().toString()), "Personal"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatEntertainment.getText()) && Float.parseFloat(mCatEntertainment.getText().toString()) > 0){
                        expenseList.add(new Expense(5, Float.parseFloat(mCatEntertainment.getText().toString()), "Entertainment"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatClothes.getText()) && Float.parseFloat(mCatClothes.getText().toString()) > 0){
                        expenseList.add(new Expense(6, Float.parseFloat(mCatClothes.getText().toString()), "Clothes"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatUtilities.getText()) && Float.parseFloat(mCatUtilities.getText().toString()) > 0){
                        expenseList.add(new Expense(7, Float.parseFloat(mCatUtilities.getText().toString()), "Utilities"));
                        isEntrySuccessful = true;
                    }
                    if(!TextUtils.isEmpty(mCatElectronics.getText()) && Float.parseFloat(mCatElectronics.getText().toString()) > 0){
                        expenseList.add(new Expense(8, Float.parseFloat(mCatElectronics.getText().toString()), "Electronics"));
                        isEntrySuccessful = true;
                    }
                } catch (NumberFormatException e){
                    // Text such as a lone "." or "-" is no amount, so nothing is saved and the
                    // prompt below shows.
                    expenseList.clear();
                    // Needed because an earlier field may already have set it true before a later
                    // one threw.
                    isEntrySuccessful = false;
                }
                if(isEntrySuccessful){
                    // Insert failures are caught per entry and only printed, so the remaining
                    // entries are still inserted, the widget still refreshes and the screen still
                    // closes.
                    for(int i = 0; i < expenseList.size(); i++){
                        try {
                            mExpenseLab.insertExpense(expenseList.get(i));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    // Runs only after the insert loop, so the widget refresh follows every
                    // handed-over entry; finish() then closes the screen without setting a result.
                    new ExpenseReportLab(ActivityQuickAddExpense.this).updateAppWidget(ActivityQuickAddExpense.this, ExpenseReportLab.MONTHLY);
                    finish();
                } else {
                    // Nothing is saved and the screen stays open when every field is empty or not
                    // above zero, or when a field holds no number.
                    Toast.makeText(ActivityQuickAddExpense.this, "Add Price please", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Looks up the nine currency labels and sets each one to the symbol of mExpense's currency.
     * Must run after setContentView and after mExpense exists, or the lookup or the getCurrency
     * call would hit null.
     */
    private void initializeCurrencySymbols(){
        mTVCurrencyFood = (TextView) findViewById(R.id.TV_food_curr_a_quick_add);
        mTVCurrencyFood.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyBills = (TextView) findViewById(R.id.TV_bills_curr_a_quick_add);
        mTVCurrencyBills.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyTravel = (TextView) findViewById(R.id.TV_travel_curr_a_quick_add);
        mTVCurrencyTravel.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyPCare = (TextView) findViewById(R.id.TV_p_care_curr_a_quick_add);
        mTVCurrencyPCare.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyEntertainment = (TextView) findViewById(R.id.TV_ent_curr_a_quick_add);
        mTVCurrencyEntertainment.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyClothes = (TextView) findViewById(R.id.TV_clothes_curr_a_quick_add);
        mTVCurrencyClothes.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyUtilities = (TextView) findViewById(R.id.TV_utilities_curr_a_quick_add);
        mTVCurrencyUtilities.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyElectronics = (TextView) findViewById(R.id.TV_elec_curr_a_quick_add);
        mTVCurrencyElectronics.setText(mExpense.getCurrency().getSymbol());

        mTVCurrencyOther = (TextView) findViewById(R.id.TV_other_curr_a_quick_add);
        mTVCurrencyOther.setText(mExpense.getCurrency().getSymbol());

    }
}
