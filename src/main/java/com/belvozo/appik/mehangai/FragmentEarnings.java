/*
 * Provides the screen for creating a new earnings entry or editing an existing one, binding an
 * Earnings model to form fields and saving it through EarningsLab. onCreate decides the mode from
 * the fragment arguments, loads or builds the model, looks up its category and fixes the invoice
 * image file; onCreateView then fills the widgets from the model and attaches listeners that write
 * each edit straight back into it. Text watchers hide the save button whenever a setter throws, so
 * the model only holds values its setters accepted. Date, category and invoice image changes come
 * back through onActivityResult, keyed by the request codes declared below. Saving or deleting
 * finishes the host activity.
 */
package com.belvozo.appik.mehangai;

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

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Class for Fragment to allow user to add Earnings
 */
public class FragmentEarnings extends VisibleFragment {

    // bundle key constants
    /**
     * Key for fetching earnings id
     */
    private static final String BUNDLE_KEY_UPDATE_EARNINGS = "com.belvozo.appik.mehangai.UPDATE_EARNINGS_BUNDLE_KEY";

    /**
     * Key for storing category ID
     */
    private static final String BUNDLE_KEY_NEW_EARNINGS_CATEGORY_ID = "com.belvozo.appik.mehangai.NEW_EARNINGS_BUNDLE_KEY";
    /**
     * Tag under which the date picker dialog is shown in the fragment manager.
     */
    private static final String DATE_DIALOG_FRAGMENT_KEY = "com.belvozo.appik.mehangai.DIALOG_DATE_PICKER_FRAGMENT_KEY";


    // request and result codes
    private static final int ACTIVITY_PICK_IMAGE_REQUEST_CODE = 2;
    private static final int ACTIVITY_VIEW_IMAGE_REQUEST_CODE = 3;
    /**
     * Each request code picks a branch in onActivityResult, so the four values must stay distinct;
     * the pick-image code is also reused as the permission request code in chooseImage.
     */
    private static final int DATE_DIALOG_REQUEST_CODE = 0;
    private static final int EDIT_CATEGORY_REQUEST_CODE = 1;

    /**
     * Price stored when the amount field is cleared, so an empty field saves 1 rather than 0.
     */
    private static final int DEFAULT_INCREMENT_DECREMENT_QUANTITY = 1;

    //UI Widgets

    EditText mComments;
    EditText mETAmount;
    EditText mETName;
    EditText mETReceivedFrom;
    FloatingActionButton mFABSaveEarnings;
    ImageButton mIBEditCategory;
    ImageView mIVAddPhoto;
    RecyclerView mRVCategory;
    Spinner mSPaymentMode;
    TextView mTVCategoryName;
    TextView mTVCurrency;
    Button mBAddInvoice, mBDateOfPurchase;

    //Since Payment Modes are entered manually i.e. fixed no create list and Adapter here, not created in LAB class
    // Exception to Rule
    List<String> mPaymentModeList;
    /**
     * Backed by mPaymentModeList, so the list order set in updatePaymentModeList is also the
     * spinner position order that onItemSelected maps back to payment modes.
     */
    ArrayAdapter<String> mAdapterPaymentMode;

    //Earnings mediator
    private Earnings mEarnings;
    /**
     * Both labs are created in onCreate before any lookup, and every load, insert, update and
     * delete in this fragment goes through them.
     */
    private EarningsLab mEarningsLab;

    //categories data
    private EarningsCategory mCategory;
    private EarningsCategoryLab mEarningsCategoryLab;

    //check if it is update activity
    private boolean isUpdate = false;

    //File object for invoice or receipt image
    private File mInvoiceImage;

    /**
     * Builds the fragment in new-entry mode: onCreate sees the category key, creates a fresh
     * Earnings with this category and names it after the category.
     */
    public static Fragment createNewInstance(int categoryID) {
        Fragment fragment = new FragmentEarnings();
        Bundle arg = new Bundle();
        arg.putInt(BUNDLE_KEY_NEW_EARNINGS_CATEGORY_ID, categoryID);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Builds the fragment in update mode: onCreate loads the Earnings with this ID and sets
     * isUpdate, which later picks updateEarnings over insertEarnings and shows the delete menu
     * item.
     */
    public static Fragment createNewInstanceForUpdate(UUID earningsID) {
        Fragment fragment = new FragmentEarnings();
        Bundle arg = new Bundle();
        arg.putSerializable(BUNDLE_KEY_UPDATE_EARNINGS, earningsID);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The labs must exist before the argument handling below, which calls into them.
        mEarningsLab = new EarningsLab(getActivity());
        mEarningsCategoryLab = new EarningsCategoryLab(getActivity());
        // These calls change the process-wide default time zone and locale, which later affect the
        // date text built in updateEarningsDateInView with Locale.getDefault().
        TimeZone indianTime = TimeZone.getTimeZone("IST");// set default time zone to Indian Standard Time
        TimeZone.setDefault(indianTime);
        Locale defaultLocale = new Locale("en", "IN");
        Locale.setDefault(defaultLocale);
        // If the stored entry cannot be loaded, the fragment falls back to a new unsaved Earnings
        // and new-entry mode instead of failing.
        if (getArguments().containsKey(BUNDLE_KEY_UPDATE_EARNINGS)) {
            try {
                UUID earnings = (UUID) getArguments().getSerializable(BUNDLE_KEY_UPDATE_EARNINGS);
                mEarnings = mEarningsLab.getEarnings(earnings);
                isUpdate = true;
            } catch (Exception e) {
                e.printStackTrace();
                mEarnings = new Earnings();
                updateEarningsCategory();
                isUpdate = false;
            }
        }
        // Runs after the update branch, so if both keys were present this branch would replace the
        // loaded entry with a new one.
        if (getArguments().containsKey(BUNDLE_KEY_NEW_EARNINGS_CATEGORY_ID)) {
            mEarnings = new Earnings();
            isUpdate = false;
            int category = getArguments().getInt(BUNDLE_KEY_NEW_EARNINGS_CATEGORY_ID);
            mEarnings.setCategoryID(category);
            updateEarningsCategory();
        }
        // For new entries the name defaults to the category name; if the category lookup failed,
        // mCategory is null and the thrown exception is only logged, leaving the name as the model
        // set it.
        if (!isUpdate) {   // sets default name for new entries
            try {
                mEarnings.setName(mCategory.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The invoice image lives in the app-specific external pictures folder under the entry's
        // image name; whether this file exists is what later decides between viewing and picking
        // an image.
        File fileDirectory = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        mInvoiceImage = new File(fileDirectory, mEarnings.getImageName());
        // Needed so the onCreateOptionsMenu and onPrepareOptionsMenu overrides below are called at
        // all.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The adapter and list are rebuilt on every view creation, so updatePaymentModeList fills
        // a fresh list each time.
        View root = inflater.inflate(R.layout.fragment_earnings, container, false);

        //initialise Payment Modes Adapter
        mPaymentModeList = new ArrayList<>();
        mAdapterPaymentMode = new ArrayAdapter<>(getActivity()
                , android.R.layout.simple_dropdown_item_1line
                , mPaymentModeList);
        // Fills the list after the adapter already holds it, which is why that method calls
        // notifyDataSetChanged.
        updatePaymentModeList();

        //get reference to hierarchy
        mETName = (EditText) root.findViewById(R.id.ET_expense_name_f_expense);
        mETAmount = (EditText) root.findViewById(R.id.ET_expense_money_f_expense);
        mTVCurrency = (TextView) root.findViewById(R.id.TV_earnings_currency_f_earnings);
        mETReceivedFrom = (EditText) root.findViewById(R.id.ET_expense_receivedfrom_f_expense);
        mIBEditCategory = (ImageButton) root.findViewById(R.id.IB_change_category_f_expense);
        mFABSaveEarnings = (FloatingActionButton) root.findViewById(R.id.FAB_save_f_expense);
        mSPaymentMode = (Spinner) root.findViewById(R.id.S_payment_mode_f_expense);
        mBDateOfPurchase = (Button) root.findViewById(R.id.B_received_on_f_expense);
        mRVCategory = (RecyclerView) root.findViewById(R.id.RV_category_list_f_expense);
        mTVCategoryName = (TextView) root.findViewById(R.id.TV_category_name_f_expense);
        mBAddInvoice = (Button) root.findViewById(R.id.B_add_invoice_f_expense);
        mComments = (EditText) root.findViewById(R.id.ET_Comments_with_f_expense);
        mIVAddPhoto = (ImageView) root.findViewById(R.id.IV_expense_image_f_expense);

        // updating invoice image
        // show existing invoice image if available
        if (isUpdate && mInvoiceImage.exists()) {
            Uri imageUri = Uri.fromFile(mInvoiceImage);
            Bitmap bitmap = PickImage.getImageFromURI(getActivity(), imageUri);
            mIVAddPhoto.setImageBitmap(bitmap);
            mBAddInvoice.setText(getString(R.string.see_invoice));
        }
        // onClick listener for Image View
        mIVAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOrChooseImageOnClick();
            }
        });
        // onClick Listener for Add Invoice button
        mBAddInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewOrChooseImageOnClick();
            }
        });
        // setting horizontal scrolling recycler view for categories
        mRVCategory.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Loads mCategory for the current category ID, sets the category label and attaches the
        // adapter listing that category's related categories.
        updateCategoryRecyclerView();

        //Editing manually entered fixed Payment modes for Earnings
        mSPaymentMode.setAdapter(mAdapterPaymentMode);
        // The stored mode string is looked up in the list to find its spinner position; it only
        // matches if it equals one of the four strings added in updatePaymentModeList.
        mSPaymentMode.setSelection(mPaymentModeList.indexOf(mEarnings.getPaymentMode().toString()));
        mSPaymentMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // positions follow the order used in updatePaymentModeList
                switch (i) {
                    case 0:
                        mEarnings.setPaymentMode(Expense.PaymentMode.CASH.toString());
                        break;
                    case 1:
                        mEarnings.setPaymentMode(Expense.PaymentMode.CHEQUE.toString());
                        break;
                    case 2:
                        mEarnings.setPaymentMode(Expense.PaymentMode.ONLINE.toString());
                        break;
                    case 3:
                        mEarnings.setPaymentMode(Expense.PaymentMode.OTHERS.toString());
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A name equal to "Unknown", in any letter case, is treated as a placeholder and not
        // shown, so the field stays empty.
        if (!mEarnings.getName().equalsIgnoreCase("Unknown")) {
            mETName.setText(mEarnings.getName());
        }
        // Every keystroke is pushed into the model; if setName rejects the text by throwing, the
        // save button is hidden and an error is shown until the text is accepted again.
        mETName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Starts false so the finally block colours the text as invalid whenever the
                // setter threw.
                boolean isValid = false;
                try {
                    mEarnings.setName(charSequence.toString());
                    isValid = true;
                    mFABSaveEarnings.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    mFABSaveEarnings.setVisibility(View.GONE);
                    mETName.setError(getResources().getString(R.string.error_allowed_strings_name));
                } finally {
                    if (isValid) {
                        mETName.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    } else {
                        mETName.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });
        mTVCurrency.setText(mEarnings.getCurrency().getSymbol());
        // A price of 0 or less leaves the field empty; a positive price is shown through string
        // concatenation, for example 250.0f as "250.0".
        if (mEarnings.getPrice() > 0)
            mETAmount.setText(mEarnings.getPrice() + "");
        // Focus goes to the amount field, so it is the field the user types into first.
        mETAmount.requestFocus();
        mETAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean isValid = false;
                try {
                    // An empty field stores DEFAULT_INCREMENT_DECREMENT_QUANTITY, so clearing the
                    // amount gives a price of 1. Text such as "12.5" is stored as 12.5, while text
                    // parseFloat cannot read, such as a lone ".", throws, which hides the save
                    // button and leaves the last accepted price in the model.
                    if (charSequence ==null || charSequence.length()==0) {
                        mEarnings.setPrice(DEFAULT_INCREMENT_DECREMENT_QUANTITY);
                    } else {
                        mEarnings.setPrice(Float.parseFloat(charSequence.toString()));
                    }
                    isValid = true;
                    mFABSaveEarnings.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    mFABSaveEarnings.setVisibility(View.GONE);
                } finally {
                    if (isValid) {
                        mETAmount.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    } else {
                        mETAmount.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Only a non-null comment is copied into the field; when the model holds null the field
        // keeps its layout default.
        if (mEarnings.getmComments() != null)
            mComments.setText(mEarnings.getmComments());
        mComments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean isValid = false;
                try {
                    // An empty comment is stored as null rather than as an empty string, matching
                    // the null check used when filling the field.
                    if (charSequence == null || charSequence.length()==0) {
                        mEarnings.setmComments(null);
                    } else {
                        mEarnings.setmComments(charSequence.toString());
                    }
                    isValid = true;
                    mFABSaveEarnings.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    mFABSaveEarnings.setVisibility(View.GONE);
                } finally {
                    //code for text colour change
                    if (isValid) {
                        mComments.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    } else {
                        mComments.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        if (mEarnings.getReceivedFrom() != null)
            mETReceivedFrom.setText(mEarnings.getReceivedFrom());
        mETReceivedFrom.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                boolean isValid = false;
                try {
                    // As with comments, an empty received-from value is stored as null; if the
                    // setter throws, the field shows its own error message and the save button is
                    // hidden.
                    if (charSequence ==null || charSequence.length()==0) {
                        mEarnings.setReceivedFrom(null);
                    } else {
                        mEarnings.setReceivedFrom(charSequence.toString());
                    }
                    isValid = true;
                    mFABSaveEarnings.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    mETReceivedFrom.setError(getString(R.string.error_allowed_strings_location_spent_with));
                    mFABSaveEarnings.setVisibility(View.GONE);
                } finally {
                    // code for text colour change
                    if (isValid) {
                        mETReceivedFrom.setTextColor(getResources().getColor(R.color.textColorFExpense));
                    } else {
                        mETReceivedFrom.setTextColor(getResources().getColor(R.color.incorrectTextColorFExpense));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Shows the model's current date on the button; later changes come back through the date
        // branch of onActivityResult.
        updateEarningsDateInView(mEarnings.getDateOfEarnings());
        // onClickListener for Date Button (to change date)
        mBDateOfPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker starts at the model's date and is targeted at this fragment with
                // DATE_DIALOG_REQUEST_CODE, so its result arrives in onActivityResult and is read
                // with DialogDatePicker.getDateFromIntent.
                DialogDatePicker datePicker = (DialogDatePicker) DialogDatePicker.createNewInstance(mEarnings.getDateOfEarnings());
                FragmentManager fm = getFragmentManager();
                datePicker.setTargetFragment(FragmentEarnings.this, DATE_DIALOG_REQUEST_CODE);
                datePicker.show(fm, DATE_DIALOG_FRAGMENT_KEY);
            }
        });
        //onClickListener for Edit category Button
        mIBEditCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen category ID comes back through the EDIT_CATEGORY_REQUEST_CODE branch
                // of onActivityResult.
                Intent editCatIntent = ActivitySelectEarningsCategory.createNewIntent(getActivity());
                startActivityForResult(editCatIntent, EDIT_CATEGORY_REQUEST_CODE);
            }
        });
        //onClickListener for Save fab
        mFABSaveEarnings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isUpdate picks update or insert for the whole model built up by the listeners;
                // on success the host activity finishes, while on any exception a toast is shown
                // and the form stays open so the user can try again.
                try {
                    if (isUpdate) {
                        mEarningsLab.updateEarnings(mEarnings);
                    } else {
                        mEarningsLab.insertEarnings(mEarnings);
                    }
                    Toast.makeText(getActivity(), getString(R.string.save_successful)
                            , Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.error_saving_expense)
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });
        return root;
    }

    //onClickListener for image Views
    private void viewOrChooseImageOnClick() {
        // An existing invoice file opens the viewer with the entry's image name; the viewer's
        // result is handled under ACTIVITY_VIEW_IMAGE_REQUEST_CODE.
        if (mInvoiceImage.exists()) {
            Intent imageActivity = ActivityInvoiceImage.createNewIntent(getActivity(), mEarnings.getImageName());
            startActivityForResult(imageActivity, ACTIVITY_VIEW_IMAGE_REQUEST_CODE);
        } else {
            chooseImage();
        }
    }

    // update the date button on onActivityResult
    private void updateEarningsDateInView(Date dateOfEarnings) {
        // The pattern gives abbreviated weekday, two-digit day, short month name and four-digit
        // year, in the default locale set in onCreate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
        mBDateOfPurchase.setText(dateFormat.format(dateOfEarnings));
    }

    // updates payment mode list for reinitialisation
    private void updatePaymentModeList() {
        // The positions 0 to 3 must match the cases in the spinner's onItemSelected, which turns a
        // position back into a payment mode string.
        mPaymentModeList.add(0, Expense.PaymentMode.CASH.toString());
        mPaymentModeList.add(1, Expense.PaymentMode.CHEQUE.toString());
        mPaymentModeList.add(2, Expense.PaymentMode.ONLINE.toString());
        mPaymentModeList.add(3, Expense.PaymentMode.OTHERS.toString());
        mAdapterPaymentMode.notifyDataSetChanged();
    }

    //onActivity Result Override
    // for handling the DatePicker returned values
    // also updates value of date in model class
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the date and category branches check for RESULT_OK and non-null data; the
        // pick-image branch passes the result code to PickImage and relies on a null bitmap to
        // detect failure.
        switch (requestCode) {
            case DATE_DIALOG_REQUEST_CODE: {
                // A cancelled dialog or missing data leaves both the model date and the button
                // text as they were.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Date updatedDate = DialogDatePicker.getDateFromIntent(data);
                    mEarnings.setDateOfEarnings(updatedDate);
                    updateEarningsDateInView(updatedDate);
                }
                break;
            }
            case EDIT_CATEGORY_REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // After the new category is stored, the recycler view reloads mCategory, and
                    // setting the name field fires the name watcher, which copies the category
                    // name into the model.
                    int updatedCategoryID = ActivitySelectEarningsCategory.getCategoryFromIntent(data);
                    mEarnings.setCategoryID(updatedCategoryID);
                    updateCategoryRecyclerView();
                    mETName.setText(mCategory.getName());
                }
                break;
            }
            case ACTIVITY_PICK_IMAGE_REQUEST_CODE: {
                // A null bitmap, such as after a cancelled pick, only shows a failure toast and
                // leaves any existing image file as it was.
                Bitmap bitmap = PickImage.getImageFromResult(getActivity(), resultCode, data);
                if (bitmap != null) {
                    try {
                        // If the file cannot be opened for writing, the break skips
                        // updateInvoiceImage so the view keeps showing the previous state.
                        writeImageToStorage(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getString(R.string.invoice_image_failed), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    updateInvoiceImage();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.invoice_image_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case ACTIVITY_VIEW_IMAGE_REQUEST_CODE: {
                // The viewer may have changed or removed the file, so the view is refreshed from
                // the file on disk.
                if (resultCode == Activity.RESULT_OK) {
                    updateInvoiceImage();
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    // updates invoice image if available
    // else sets wallet image and replace button text with Add Invoice
    // this method is called from onActivityResult
    private void updateInvoiceImage() {
        // The file's existence is the only thing checked: with no file the wallet image and the
        // add-invoice text are restored, otherwise the saved image is decoded and the button text
        // switches to see-invoice.
        if (!mInvoiceImage.exists()) {
            mIVAddPhoto.setImageResource(R.drawable.wallet);
            mBAddInvoice.setText(getString(R.string.button_add_invoice));
        } else {
            Uri imageUri = Uri.fromFile(mInvoiceImage);
            Bitmap bitmap = PickImage.getImageFromURI(getActivity(), imageUri);
            mIVAddPhoto.setImageBitmap(bitmap);
            mBAddInvoice.setText(getString(R.string.see_invoice));
        }
    }

    // updates recycler view when user presses select category
    private void updateCategoryRecyclerView() {
        // mCategory and the adapter are replaced together; if the lookup throws, the previous
        // adapter and label remain and a snackbar reports the error.
        mRVCategory.invalidate();
        try {
            // The lookup uses the category ID currently held by the model, so setCategoryID must
            // be called before this method.
            mCategory = mEarningsCategoryLab.getCategoryDetails(mEarnings.getCategoryID());
            mTVCategoryName.setText(getString(R.string.category, mCategory.getName()));
            mRVCategory.setAdapter(new AdapterCategories(mEarnings.getCategoryID()));
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(mRVCategory, getString(R.string.error_loading_categories), Snackbar.LENGTH_SHORT).show();
        }
    }

    // loads the category and uses its name as the earnings name
    private void updateEarningsCategory() {
        // Used only in onCreate, before any view exists, so failures are reported with a toast
        // rather than a snackbar.
        try {
            mCategory = mEarningsCategoryLab.getCategoryDetails(mEarnings.getCategoryID());
            mEarnings.setName(mCategory.getName());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.error_loading_categories), Toast.LENGTH_SHORT).show();
        }
    }

    //options menu overriding
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu's delete item is hidden again in onPrepareOptionsMenu for new entries.
        inflater.inflate(R.menu.menu_fragment_earnings, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only a saved entry can be deleted, so the delete item is hidden for new entries.
        if (!isUpdate) {
            menu.findItem(R.id.Menu_delete_earnings_f_earnings).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.Menu_delete_earnings_f_earnings: {
                Log.d("MDialogDel", "in" + item.getItemId());
                // Deletion only happens after the user confirms; the negative button just closes
                // the dialog.
                AlertDialog.Builder dialogAlertDelete = new AlertDialog.Builder(getActivity());
                dialogAlertDelete.setMessage(getString(R.string.dialog_delete_earnings_message));
                dialogAlertDelete.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        deleteEarnings();
                    }
                }).setNegativeButton(getString(R.string.cancel_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = dialogAlertDelete.create();
                dialog.show();
                break;
            }
            default: {
                return true;
            }
        }
        return true;
    }

    //method used for delete
    private void deleteEarnings() {
        try {
            // On success the host activity finishes; on failure the screen stays open and a toast
            // explains the error.
            mEarningsLab.deleteEarnings(mEarnings);
            this.getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.error_deleting_earnings), Toast.LENGTH_SHORT).show();
        }
    }

    // resetting unused listeners on configuration change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called only when the activity handles the configuration change itself instead of being
        // recreated.
        super.onConfigurationChanged(newConfig);
        removeTextWatchers();
    }

    private void removeTextWatchers() {
        mETReceivedFrom.addTextChangedListener(null);
    }

    // helper function of viewOrChooseImageOnClick
    private void chooseImage() {
        try {
            // The picker starts only when read storage, camera and write storage are all granted;
            // otherwise all three are requested, and the flow continues in
            // onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(getActivity(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent pickImageIntent = PickImage.getPickImageIntent(getActivity());
                startActivityForResult(pickImageIntent, ACTIVITY_PICK_IMAGE_REQUEST_CODE);
            } else {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, ACTIVITY_PICK_IMAGE_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // After user grants permission and action continues here
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Checks the grant results in the order requested in chooseImage: read storage, write
        // storage, camera. If any is denied nothing happens and the user must tap again.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            Intent pickImageIntent = PickImage.getPickImageIntent(getActivity());
            startActivityForResult(pickImageIntent, ACTIVITY_PICK_IMAGE_REQUEST_CODE);

        }
    }

    // storing an image to Storage after it is selected
    private void writeImageToStorage(Bitmap pickedImage) throws FileNotFoundException {
        // Opening the stream creates or overwrites the invoice file, so a newly picked image
        // replaces any earlier one for this entry.
        FileOutputStream outputStream = new FileOutputStream(mInvoiceImage);
        try {
            // Saved as JPEG at quality 50 to keep the file small; the stream is closed in finally
            // even if compression throws, and a close failure is only logged.
            pickedImage.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Inner class for Adapter and view Holders
    private class ViewHolderCategories extends RecyclerView.ViewHolder {

        TextView mTVCatLetter;
        TextView mTVCatName;

        public ViewHolderCategories(View itemView) {
            super(itemView);
            mTVCatLetter = (TextView) itemView.findViewById(R.id.TV_letter_sub_sub_item);
            mTVCatName = (TextView) itemView.findViewById(R.id.TV_Sub_sub_cat_name);
        }

        public void bindDataToView(EarningsCategory category) {
            // The letter view shows the first character of the category name as a one-character
            // string.
            mTVCatLetter.setText(category.getName().charAt(0) + "");
            mTVCatName.setText(category.getName());
        }
    }

    private class AdapterCategories extends RecyclerView.Adapter<ViewHolderCategories> {

        List<EarningsCategory> aCategories;

        /**
         * The list comes from getSuperCategories for the given category ID; if that throws or
         * returns null, an empty list is used so getItemCount returns 0 instead of throwing.
         */
        public AdapterCategories(int superCategoryID) {
            try {
                aCategories = mEarningsCategoryLab.getSuperCategories(superCategoryID);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar.make(mRVCategory, getString(R.string.error_loading_categories), Snackbar.LENGTH_SHORT).show();
            }
            if (aCategories == null) {
                aCategories = new ArrayList<>();
            }
        }

        @Override
        public ViewHolderCategories onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated without attaching to the parent, as RecyclerView requires, and
            // wrapped in a new holder that looks up its two text views once.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.sub_sub_list_item_f_vp_cat, parent, false);
            ViewHolderCategories viewHolder = new ViewHolderCategories(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolderCategories holder, int position) {
            // Rows follow the order of the list returned by the lab.
            holder.bindDataToView(aCategories.get(position));
        }

        @Override
        public int getItemCount() {
            return aCategories.size();
        }
    }
}
