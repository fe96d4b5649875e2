/*
 * Creates a new expense or edits an existing one, binding each form field to the single Expense
 * held in mExpense. onCreate reads the fragment arguments to choose the mode: it loads an expense
 * by UUID for an update, or builds a fresh one in a given category. It also fixes the invoice
 * image file from the expense's image name. onCreateView fills the spinners and wires the text
 * fields so that each edit is written straight into mExpense. The save button then inserts or
 * updates that object through ExpenseLab and refreshes the monthly widget. Results from the date
 * dialog, category picker, image picker and image viewer return through onActivityResult, which
 * updates mExpense and the matching views.
 */
package com.belvozo.appik.mehangai;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belvozo.appik.mehangai.InvoiceFeature.ActivityInvoiceImage;
import com.belvozo.appik.mehangai.InvoiceFeature.PickImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * All handlers below share mExpense, mCategory, mInvoiceImage and isUpdate, which onCreate sets
 * before any view exists, so onCreateView and every callback depend on onCreate having run first.
 */
public class FragmentExpense extends VisibleFragment {

    /**
     * Only one of the two argument keys is written by each factory method; onCreate checks the
     * update key first and the new-expense key second, so if both were present the new-expense
     * branch would win.
     */
    private static final String BUNDLE_KEY_UPDATE_EXPENSE = "com.belvozo.appik.mehangai.UPDATE_EXPENSE_BUNDLE_KEY",
                            BUNDLE_KEY_NEW_EXPENSE_CATEGORY_ID = "com.belvozo.appik.mehangai.NEW_EXPENSE_BUNDLE_KEY",
                            DATE_DIALOG_FRAGMENT_KEY = "com.belvozo.appik.mehangai.DIALOG_DATE_PICKER_FRAGMENT_KEY";
    /**
     * The four request codes must stay distinct because onActivityResult switches on them;
     * ACTIVITY_PICK_IMAGE_REQUEST_CODE is also passed as the permission request code in
     * chooseImage.
     */
    private static final int DATE_DIALOG_REQUEST_CODE = 0,
            DEFAULT_INCREMENT_DECREMENT_QUANTITY = 1,
            EDIT_CATEGORY_REQUEST_CODE = 1,
            ACTIVITY_PICK_IMAGE_REQUEST_CODE = 2,
            ACTIVITY_VIEW_IMAGE_REQUEST_CODE = 3;

    EditText mETName, mETNote, mETPrice, mETLocation, mETSpentWith;
    AutoCompleteTextView mACETQuantity;
    Spinner mSPaymentMode, mSQuantityType;
    Button mBDateOfPurchase, mBAddInvoice;
    FloatingActionButton mFABSaveExpense;
    ImageButton mIBEditCategory, mIBPlusQuantity, mIBMinusQuantity ;
    TextView mTVCurrency, mTVCategoryName;
    RecyclerView mRVCategory;
    ImageView mIVAddPhoto;
    /**
     * These lists back the two spinner adapters, and their index order must match the position
     * switches in the spinner listeners.
     */
    List<String> mQuantityTypeList, mPaymentModeList;
    ArrayAdapter<String> mAdapterQuantityType, mAdapterPaymentMode;

    /**
     * Path of the invoice JPEG for this expense; whether the file exists decides if a tap opens
     * the viewer or starts picking a new image.
     */
    private File mInvoiceImage;
    private ExpenseLab mExpenseLab;
    private CategoryLab mCategoryLab;
    private Expense mExpense;
    private Category mCategory;

    /**
     * True only when an expense was loaded by UUID without error; it selects updateExpense over
     * insertExpense on save and keeps the delete menu item visible.
     */
    private boolean isUpdate = false;

    /**
     * Stores only the category ID; onCreate then builds a fresh Expense in that category and names
     * it after the category.
     */
    public static Fragment createNewInstance(int categoryID) {
        FragmentExpense fragmentExpense = new FragmentExpense();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_KEY_NEW_EXPENSE_CATEGORY_ID, categoryID);
        fragmentExpense.setArguments(bundle);
        return fragmentExpense;
    }

    /**
     * The UUID is stored with putSerializable and cast back from getSerializable in onCreate.
     */
    public static Fragment createNewInstanceForUpdate(UUID expenseID) {
        FragmentExpense fragmentExpense = new FragmentExpense();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_UPDATE_EXPENSE, expenseID);
        fragmentExpense.setArguments(bundle);
        return fragmentExpense;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mExpenseLab = new ExpenseLab(getActivity());
        mCategoryLab = new CategoryLab(getActivity());

        // These set the process-wide defaults rather than values for this screen, so later
        // formatting that uses Locale.getDefault(), such as updateExpenseDateInView, renders with
        // the en-IN locale and the zone named "IST".
        TimeZone.setDefault(TimeZone.getTimeZone("IST"));
        Locale.setDefault(new Locale("en","IN"));

        // If the lookup throws, the screen falls back to a fresh Expense with whatever category
        // Expense starts with and treats it as new, so saving would insert rather than update.
        if(getArguments().containsKey(BUNDLE_KEY_UPDATE_EXPENSE)){
            try{
                //Setup for Update Expense
                UUID eID = (UUID)getArguments().getSerializable(BUNDLE_KEY_UPDATE_EXPENSE);
                mExpense = mExpenseLab.getExpense(eID);
                isUpdate = true;
            }catch(Exception e){
                e.printStackTrace();
                mExpense = new Expense();
                updateExpenseCategory();
                isUpdate = false;
            }
        }
        // Checked after the update key, so this branch replaces any expense loaded above and
        // clears isUpdate.
        if(getArguments().containsKey(BUNDLE_KEY_NEW_EXPENSE_CATEGORY_ID)){
            //Preparation for New Expense
            mExpense = new Expense();
            isUpdate = false;
            mExpense.setCategoryID(getArguments().getInt(BUNDLE_KEY_NEW_EXPENSE_CATEGORY_ID));
            updateExpenseCategory();
                }
        // New expenses default their name to the category name; if the category lookup failed,
        // mCategory is still null and the resulting exception is only logged, leaving the name
        // Expense started with.
        if(!isUpdate){
            try {
                mExpense.setName(mCategory.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The image file is fixed once here from getImageName(), so writeImageToStorage,
        // updateInvoiceImage and viewOrChooseImageOnClick all refer to the same file.
        File filesDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mInvoiceImage = new File (filesDir, mExpense.getImageName())    ;
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_expense, container, false);

        // Both lists are filled before the spinners' setSelection calls further down, so indexOf
        // can find the stored quantity type and payment mode.
        mQuantityTypeList = new ArrayList<>();
        mAdapterQuantityType = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mQuantityTypeList);
        updateQuantityTypeList();

        mPaymentModeList = new ArrayList<>();
        mAdapterPaymentMode = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, mPaymentModeList);
        updatePaymentModeList();

        mETName = v.findViewById(R.id.ET_expense_name_f_expense);
        mETNote = v.findViewById(R.id.ET_expense_note_f_expense);
        mACETQuantity = v.findViewById(R.id.ET_expense_quantity_f_expense);
        mETPrice = v.findViewById(R.id.ET_expense_price_f_expense);
        mETLocation = v.findViewById(R.id.ET_expense_location_f_expense);
        mETSpentWith = v.findViewById(R.id.ET_spent_with_f_expense);
        mIBEditCategory = v.findViewById(R.id.IB_change_category_f_expense);
        mIBMinusQuantity = v.findViewById(R.id.IB_decrease_quantity_f_expense);
        mIBPlusQuantity = v.findViewById(R.id.IB_increase_quantity_f_expense);
        mFABSaveExpense = v.findViewById(R.id.FAB_save_f_expense);
        mSQuantityType = v.findViewById(R.id.S_expense_quantity_type_f_expense);
        mTVCurrency = v.findViewById(R.id.TV_expense_currency_f_expense);
        mSPaymentMode = v.findViewById(R.id.S_payment_mode_f_expense);
        mBDateOfPurchase = v.findViewById(R.id.B_purchase_date_f_expense);
        mRVCategory = v.findViewById(R.id.RV_category_list_f_expense);
        mTVCategoryName = v.findViewById(R.id.TV_category_name_f_expense);
        mBAddInvoice = v.findViewById(R.id.B_add_invoice_f_expense);
        mIVAddPhoto = v.findViewById(R.id.IV_expense_image_f_expense);

        // Only an update shows an existing invoice thumbnail and switches the button to its "see
        // invoice" label; a new expense keeps the layout's defaults.
        if(isUpdate && mInvoiceImage.exists()){
            mIVAddPhoto.setImageBitmap(PickImage.getImageFromURI(getActivity(), Uri.fromFile(mInvoiceImage)));
            mBAddInvoice.setText(getString(R.string.see_invoice));
        }

        // The photo and the button both route to the same handler, so either one views or picks
        // the invoice.
        mIVAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOrChooseImageOnClick();
            }
        });

        mBAddInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewOrChooseImageOnClick();
            }
        });
        mRVCategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // Besides filling the list, this reloads mCategory and the category label from mExpense's
        // category ID.
        updateCategoryRecyclerView();

        mSQuantityType.setAdapter(mAdapterQuantityType);
        // The selection is matched by the enum's string, so a stored value of Kg selects position
        // 1 because updateQuantityTypeList put Kg at index 1.
        mSQuantityType.setSelection(mQuantityTypeList.indexOf(mExpense.getQuantityType().toString()));
        // Maps a spinner position back to the enum by index, for example position 3 to ml;
        // reordering either this switch or updateQuantityTypeList breaks the mapping. Positions
        // outside 0 to 4 change nothing.
        mSQuantityType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        mExpense.setQuantityType(Expense.QuantityType.g.toString());
                        break;
                    case 1:
                        mExpense.setQuantityType(Expense.QuantityType.Kg.toString());
                        break;
                    case 2:
                        mExpense.setQuantityType(Expense.QuantityType.l.toString());
                        break;
                    case 3:
                        mExpense.setQuantityType(Expense.QuantityType.ml.toString());
                        break;
                    case 4:
                        mExpense.setQuantityType(Expense.QuantityType.unit.toString());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSPaymentMode.setAdapter(mAdapterPaymentMode);
        mSPaymentMode.setSelection(mPaymentModeList.indexOf(mExpense.getPaymentMode().toString()));
        // Same index mapping as the quantity spinner, tied to the order in updatePaymentModeList:
        // 0 is CASH and 3 is OTHERS.
        mSPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:
                        mExpense.setPaymentMode(Expense.PaymentMode.CASH.toString());
                        break;
                    case 1:
                        mExpense.setPaymentMode(Expense.PaymentMode.CHEQUE.toString());
                        break;
                    case 2:
                        mExpense.setPaymentMode(Expense.PaymentMode.ONLINE.toString());
                        break;
                    case 3:
                        mExpense.setPaymentMode(Expense.PaymentMode.OTHERS.toString());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A name equal to "Unknown" in any letter case is treated as unset, and the field is left
        // empty.
        if(!mExpense.getName().equalsIgnoreCase("Unknown")) {
            mETName.setText(mExpense.getName());
        }
        // Each edit is written to mExpense immediately, and the save button's visibility follows
        // whichever field was edited last. A rejected name hides the button and shows the
        // allowed-characters error until a valid edit in any field shows it again.
        mETName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // isOkay turns true only after setName returns, so the finally block picks the
                // normal or the error text color from whether the setter threw.
                boolean isOkay = false;
                try{
                    mExpense.setName(s.toString());
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mFABSaveExpense.setVisibility(View.GONE);
                    mETName.setError(getResources().getString(R.string.error_allowed_strings_name));
                }finally {
                    if(isOkay){
                        mETName.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    }else{
                        mETName.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A null note is left out of the field; the watcher below stores empty text back as null,
        // keeping both directions consistent.
        if(mExpense.getNote() != null) {
            mETNote.setText(mExpense.getNote());
        }
        mETNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isOkay = false;
                try{
                    // Empty input is saved as null rather than an empty string, so a cleared note
                    // reads as absent.
                    if (s == null || s.length() == 0) {
                        mExpense.setNote(null);
                    }else {
                        mExpense.setNote(s.toString());
                    }
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mFABSaveExpense.setVisibility(View.GONE);
                    mETNote.setError(getString(R.string.error_allowed_strings_note));
                }finally {
                    if(isOkay){
                        mETNote.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    }else{
                        mETNote.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The float is shown through string concatenation, so a quantity of 2 appears as "2.0".
        mACETQuantity.setText( ""+ mExpense.getQuantity());
        mACETQuantity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isOkay = false;
                try{
                    // Float.parseFloat throws on empty or non-numeric text, so clearing the field
                    // marks it invalid and hides the save button; mExpense keeps the last quantity
                    // that parsed.
                    mExpense.setQuantity(Float.parseFloat(s.toString()));
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mACETQuantity.setError(getString(R.string.error_allowed_strings_quantity));
                    mFABSaveExpense.setVisibility(View.GONE);
                }finally {
                    if(isOkay){
                        mACETQuantity.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    }else{
                        mACETQuantity.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The currency symbol comes from the expense's currency object and is shown only once,
        // when the view is built.
        mTVCurrency.setText(mExpense.getCurrency().getSymbol());

        // Shown the same way as quantity; the price field takes the initial focus.
        mETPrice.setText("" + mExpense.getPrice());
        mETPrice.requestFocus();
        mETPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isOkay = false;
                try{
                    // Same parse rule as quantity, but an invalid price only turns the text to the
                    // error color and hides save, with no error message set on the field.
                    mExpense.setPrice(Float.parseFloat(s.toString()));
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mFABSaveExpense.setVisibility(View.GONE);
                }finally {
                    if(isOkay){
                        mETPrice.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    }else{
                        mETPrice.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(mExpense.getLocation() != null) {
            mETLocation.setText(mExpense.getLocation());
        }
        mETLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isOkay = false;
                try{
                    // As with the note, empty location text is stored as null.
                    if (s == null || s.length() == 0) {
                        mExpense.setLocation(null);
                    }else {
                        mExpense.setLocation(s.toString());
                    }
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mETLocation.setError(getString(R.string.error_allowed_strings_location_spent_with));
                    mFABSaveExpense.setVisibility(View.GONE);
                }finally {
                    if(isOkay){
                        mETLocation.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    }else{
                        mETLocation.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if(mExpense.getSpentWith() != null) {
            mETSpentWith.setText(mExpense.getSpentWith());
        }
        mETSpentWith.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean isOkay = false;
                try{
                    // As with the note and location, empty text is stored as null.
                    if (s == null || s.length() == 0) {
                        mExpense.setSpentWith(null);
                    }else {
                        mExpense.setSpentWith(s.toString());
                    }
                    isOkay = true;
                    mFABSaveExpense.setVisibility(View.VISIBLE);
                }catch(Exception e){
                    mETSpentWith.setError(getString(R.string.error_allowed_strings_location_spent_with));
                    mFABSaveExpense.setVisibility(View.GONE);
                }finally {
                    if (isOkay) {
                        mETSpentWith.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    } else {
                        mETSpentWith.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button text shows the expense's current date; it changes only when the date dialog
        // returns a result.
        updateExpenseDateInView(mExpense.getDateOfExpense());

        mBDateOfPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the expense's current date. The target fragment and
                // request code route its result back into onActivityResult under
                // DATE_DIALOG_REQUEST_CODE.
                DialogDatePicker dialog = (DialogDatePicker)DialogDatePicker.createNewInstance(mExpense.getDateOfExpense());
                FragmentManager manager = FragmentExpense.this.getFragmentManager();
                dialog.setTargetFragment(FragmentExpense.this, DATE_DIALOG_REQUEST_CODE);
                dialog.show(manager, DATE_DIALOG_FRAGMENT_KEY);
            }
        });

        mIBEditCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen category comes back in onActivityResult under
                // EDIT_CATEGORY_REQUEST_CODE.
                Intent selectCategoryIntent = ActivitySelectCategory.createNewIntent(getActivity());
                startActivityForResult(selectCategoryIntent, EDIT_CATEGORY_REQUEST_CODE);
            }
        });

        mIBMinusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is decremented by 1 only while the result stays above zero. For
                // example, 1.5 becomes 0.5, but 1.0 would give 0.0 and is ignored. Setting the
                // text fires the quantity watcher, which stores the new value; unparsable text is
                // silently ignored.
                if(mACETQuantity.getText() != null){
                    try {
                        float value = Float.parseFloat(mACETQuantity.getText().toString());
                        value -= 1;
                        if( value > 0) {
                            mACETQuantity.setText(value + "");
                        }
                    } catch (Exception e){

                    }
                }
            }
        });

        mIBPlusQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper bound: "2" becomes "3.0", and the quantity watcher then stores
                // it in mExpense.
                if(mACETQuantity.getText() != null){
                    try {
                        float value = Float.parseFloat(mACETQuantity.getText().toString());
                        value += 1;
                        mACETQuantity.setText(value + "");
                    } catch (Exception e){

                    }
                }
            }
        });

        mFABSaveExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves with updateExpense or insertExpense depending on isUpdate, refreshes the
                // monthly app widget, then closes the host activity. Any exception leaves the
                // screen open with an error toast, and mExpense keeps the user's edits.
                try {
                    if(isUpdate)
                        mExpenseLab.updateExpense(mExpense);
                    else
                        mExpenseLab.insertExpense(mExpense);

                    new ExpenseReportLab(getActivity()).updateAppWidget(getActivity(), ExpenseReportLab.MONTHLY);
                    Toast.makeText(getActivity(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }catch(Exception e){
                    Toast.makeText(getActivity(), getString(R.string.error_saving_expense), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return v;
    }

    /**
     * An existing image file opens the viewer with the image name; otherwise chooseImage checks
     * permissions before starting the picker.
     */
    private void viewOrChooseImageOnClick(){
        if(mInvoiceImage.exists()){
            Intent viewInvoiceImageIntent = ActivityInvoiceImage.createNewIntent(getActivity(),mExpense.getImageName());
            startActivityForResult(viewInvoiceImageIntent, ACTIVITY_VIEW_IMAGE_REQUEST_CODE);
        }else{
            chooseImage();
        }
    }

    private void updateExpenseDateInView(Date date){
        // The pattern gives an abbreviated weekday, a two-digit day, an abbreviated month and a
        // four-digit year, in the default locale set in onCreate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy",Locale.getDefault());
        mBDateOfPurchase.setText(dateFormat.format(date));
    }

    /**
     * The lists are created fresh in each onCreateView just before this call, so adding at fixed
     * indices never duplicates entries.
     */
    private void updatePaymentModeList(){
        mPaymentModeList.add(0,Expense.PaymentMode.CASH.toString());
        mPaymentModeList.add(1,Expense.PaymentMode.CHEQUE.toString());
        mPaymentModeList.add(2,Expense.PaymentMode.ONLINE.toString());
        mPaymentModeList.add(3,Expense.PaymentMode.OTHERS.toString());
        mAdapterPaymentMode.notifyDataSetChanged();
    }

    private void updateQuantityTypeList(){
        mQuantityTypeList.add(0,Expense.QuantityType.g.toString());
        mQuantityTypeList.add(1,Expense.QuantityType.Kg.toString());
        mQuantityTypeList.add(2,Expense.QuantityType.l.toString());
        mQuantityTypeList.add(3,Expense.QuantityType.ml.toString());
        mQuantityTypeList.add(4,Expense.QuantityType.unit.toString());
        mAdapterQuantityType.notifyDataSetChanged();
    }

    /**
     * Each case first checks the request code, then the result, and updates mExpense before the
     * views so the two stay in step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case EDIT_CATEGORY_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK && data != null){
                    // setCategoryID must run before updateCategoryRecyclerView, which reloads
                    // mCategory from it. Setting the name text then fires the name watcher, so the
                    // expense name is also replaced by the new category's name. If the reload
                    // fails, mCategory keeps the earlier category object.
                    int categoryID = ActivitySelectCategory.getCategoryFromIntent(data);
                    mExpense.setCategoryID(categoryID);
                    updateCategoryRecyclerView();
                    mETName.setText(mCategory.getName());
                }
                break;
            case DATE_DIALOG_REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK && data != null){
                    Date date;
                    // The date is stored on mExpense first, then shown on the button through the
                    // shared formatter.
                    date = DialogDatePicker.getDateFromIntent(data);
                    mExpense.setDateOfExpense(date);
                    updateExpenseDateInView(date);
                }
                break;
            case ACTIVITY_PICK_IMAGE_REQUEST_CODE:
                // PickImage turns the picker result into a bitmap; a null bitmap shows the failure
                // toast and leaves any existing invoice file untouched.
                Bitmap bitmap = PickImage.getImageFromResult(getActivity(), resultCode, data);
                if(bitmap != null) {
                    try {
                        // The bitmap is written to mInvoiceImage before refreshing, so
                        // updateInvoiceImage finds the file and shows it.
                        writeImageToStorage(bitmap);
                        updateInvoiceImage();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.invoice_image_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.invoice_image_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            case ACTIVITY_VIEW_IMAGE_REQUEST_CODE:
                // Re-checks the file after the viewer returns OK, so the thumbnail and button
                // label match what is now on disk.
                if(resultCode == Activity.RESULT_OK){
                    updateInvoiceImage();
                }
                break;
        }
    }

    /**
     * Toggles between the cart placeholder with the add label and the stored image with the "see
     * invoice" label, based only on whether the file exists.
     */
    private void updateInvoiceImage() {
        if (!mInvoiceImage.exists()) {
            mIVAddPhoto.setImageResource(R.drawable.cart);
            mBAddInvoice.setText(getString(R.string.button_add_invoice));
        } else{
            mIVAddPhoto.setImageBitmap(PickImage.getImageFromURI(getActivity(), Uri.fromFile(mInvoiceImage)));
            mBAddInvoice.setText(getString(R.string.see_invoice));
        }
    }

    /**
     * Reloads mCategory from the expense's category ID, sets the label and replaces the adapter.
     * On failure a Snackbar is shown and the previous adapter and label stay.
     */
    private void updateCategoryRecyclerView(){
        mRVCategory.invalidate();
        try{
            mCategory = mCategoryLab.getCategoryDetails(mExpense.getCategoryID());
            //Set category name
            mTVCategoryName.setText(getString(R.string.category, mCategory.getName()));
            mRVCategory.setAdapter(new AdapterCategories(mExpense.getCategoryID()));
        }catch(Exception e){
            e.printStackTrace();
            Snackbar.make(mRVCategory, getString(R.string.error_loading_categories), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from onCreate before any view exists, so errors go to a Toast instead of the Snackbar
     * used elsewhere, which needs a view. On failure mCategory and the name are left as they were.
     */
    private void updateExpenseCategory(){
        try{
            mCategory = mCategoryLab.getCategoryDetails(mExpense.getCategoryID());
            //set expense name
            mExpense.setName(mCategory.getName());
        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.error_loading_categories), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists the categories returned by getSuperCategories for the given ID; a failed or null
     * lookup becomes an empty list, so getItemCount returns 0 instead of throwing.
     */
    private class AdapterCategories extends RecyclerView.Adapter<ViewHolderCategories>{
        List<Category> aCategories;
        public AdapterCategories(int superCategoryID){
            try {
                aCategories = mCategoryLab.getSuperCategories(superCategoryID);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(mRVCategory, getString(R.string.error_loading_categories), Snackbar.LENGTH_SHORT).show();
            }

            if (aCategories == null) aCategories = new ArrayList<>();
        }

        @Override
        public ViewHolderCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_sub_list_item_f_vp_cat, parent, false);
            return new ViewHolderCategories(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderCategories holder, int position) {
            holder.bindDataToView(aCategories.get(position));
        }

        @Override
        public int getItemCount() {
            return aCategories.size();
        }
    }

    /**
     * Binds each category as its first letter plus its full name; charAt(0) requires a non-empty
     * category name.
     */
    private class ViewHolderCategories extends RecyclerView.ViewHolder {
        TextView mTVCatLetter, mTVCatName;
        public ViewHolderCategories(View itemView) {
            super(itemView);
            mTVCatLetter = itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVCatName = itemView.findViewById(R.id.TV_Sub_sub_cat_name);
        }

        public void bindDataToView(Category category) {
            mTVCatLetter.setText(category.getName().charAt(0) + "");
            mTVCatName.setText(category.getName());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_expense, menu);
    }

    /**
     * The delete item is hidden for a new expense, since there is no stored row yet to remove.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(!isUpdate){
            menu.findItem(R.id.Menu_delete_expense_f_expense).setVisible(false);
        }
    }

    /**
     * The delete item opens a yes/cancel confirmation, and only "yes" calls deleteExpense. The
     * method returns true for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.Menu_delete_expense_f_expense:
                Log.d("MDialogDel", "in"+ R.id.Menu_delete_expense_f_expense);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialog_delete_expense_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deleteExpense();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
        }
        return true;
    }

    /**
     * Removes the expense, refreshes the monthly widget and closes the activity; a failure shows a
     * toast and keeps the screen open.
     */
    private void deleteExpense() {
        try {
            mExpenseLab.deleteExpense(mExpense);
            new ExpenseReportLab(getActivity()).updateAppWidget(getActivity(), ExpenseReportLab.MONTHLY);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.error_deleting_expense), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs the superclass handling first, then removeTextWatchers.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        removeTextWatchers();
    }

    private void removeTextWatchers() {
        mETSpentWith.removeTextChangedListener(null);
    }

    /**
     * The picker starts only when read storage, camera and write storage are all granted.
     * Otherwise all three are requested together, and onRequestPermissionsResult starts the
     * picker. requestPermissions is the fragment's own method, so the result returns to this
     * fragment.
     */
    private void chooseImage(){
        //Checks for permission and if not take permission
        try{
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ) {
                Intent pickImageIntent = PickImage.getPickImageIntent(getActivity());
                startActivityForResult(pickImageIntent, ACTIVITY_PICK_IMAGE_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, ACTIVITY_PICK_IMAGE_REQUEST_CODE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * grantResults follows the order requested in chooseImage: read, write, then camera. The
     * picker opens only when all three are granted; any denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //if permission allowed then call for result and make intent
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){
            Intent pickImageIntent = PickImage.getPickImageIntent(getActivity());
            startActivityForResult(pickImageIntent, ACTIVITY_PICK_IMAGE_REQUEST_CODE);
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 50 into mInvoiceImage, replacing any earlier file.
     * The stream is closed in finally even if compress throws, and close errors are only logged. A
     * FileNotFoundException from opening the file propagates to onActivityResult, which shows the
     * failure toast.
     */
    private void writeImageToStorage(Bitmap imageBitmap) throws FileNotFoundException {

        // Write the file
        FileOutputStream out = new FileOutputStream(mInvoiceImage);
        try {
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
