/*
 * Robolectric tests of the expense and earnings editors. Each test builds ActivityExpense or
 * ActivityEarnings from its intent factory, fills fields and spinners through the helpers at the
 * bottom, taps save, and checks what ExpenseLab or EarningsLab stored. Others cover validation,
 * editing and deleting saved entries, and the date dialog. The invoice tests follow the permission
 * prompt through the picker and viewer to removal. getExpenseBetween(null, null) and
 * getEarningsBetween(null, null) read every row and return null when there are none.
 */
package com.belvozo.appik.mehangai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belvozo.appik.mehangai.InvoiceFeature.ActivityInvoiceImage;
import com.belvozo.appik.mehangai.SharedPerferences.UserSettingPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/** The expense and earnings editors, their date and invoice image. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * These are the permissions the invoice flow asks for. answerPermissionPrompt reports them in
     * this order with one result for each.
     */
    private static final String[] IMAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appDefaults() {
        // Runs before every test so each one starts from the same locale setting.
        UserSettingPreference.setDefaultLocale();
    }

    @Test
    public void newExpenseIsSavedWithItsFields() throws Exception {
        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        type(activity, R.id.ET_expense_name_f_expense, "Lunch");
        type(activity, R.id.ET_expense_price_f_expense, "250.5");
        type(activity, R.id.ET_expense_quantity_f_expense, "2");
        type(activity, R.id.ET_spent_with_f_expense, "Ravi");
        type(activity, R.id.ET_expense_location_f_expense, "Pune");
        type(activity, R.id.ET_expense_note_f_expense, "office lunch");
        // Spinner positions map to enums: payment position 2 is saved as ONLINE and quantity
        // position 1 as Kg.
        select(activity, R.id.S_payment_mode_f_expense, 2);
        select(activity, R.id.S_expense_quantity_type_f_expense, 1);
        activity.findViewById(R.id.FAB_save_f_expense).performClick();

        List<Expense> saved = new ExpenseLab(app).getExpenseBetween(null, null);
        assertEquals(1, saved.size());
        Expense expense = saved.get(0);
        assertEquals("Lunch", expense.getName());
        // Floats are compared with a 0.001 tolerance, which absorbs rounding when 250.5 is parsed
        // from text.
        assertEquals(250.5f, expense.getPrice(), 0.001f);
        assertEquals(2f, expense.getQuantity(), 0.001f);
        assertEquals("Ravi", expense.getSpentWith());
        assertEquals("Pune", expense.getLocation());
        assertEquals("office lunch", expense.getNote());
        assertEquals(Expense.PaymentMode.ONLINE, expense.getPaymentMode());
        assertEquals(Expense.QuantityType.Kg, expense.getQuantityType());
        // No category was picked, so the expense keeps Category.DEFAULT_ID, the id ActivityExpense
        // passes when there is no UUID extra.
        assertEquals(Category.DEFAULT_ID, expense.getCategoryID());
        // A successful save also finishes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void invalidInputShowsItsErrorAndHidesSave() throws Exception {
        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        // 100000000 is rejected as a price. The save button hides and the field turns the error
        // colour, without any error text of the kind the name and location fields show.
        EditText price = type(activity, R.id.ET_expense_price_f_expense, "100000000");
        assertFalse(activity.findViewById(R.id.FAB_save_f_expense).isShown());
        assertEquals(app.getColor(R.color.incorrectTextColorFExpense), price.getCurrentTextColor());
        type(activity, R.id.ET_expense_price_f_expense, "10");
        assertTrue(activity.findViewById(R.id.FAB_save_f_expense).isShown());
        // The name "1 bad name" is refused with an error message, and save hides again even though
        // the price is now valid.
        EditText name = type(activity, R.id.ET_expense_name_f_expense, "1 bad name");
        assertEquals(app.getString(R.string.error_allowed_strings_name), name.getError().toString());
        assertFalse(activity.findViewById(R.id.FAB_save_f_expense).isShown());
        // The location "Pune!" gets its own error string.
        EditText location = type(activity, R.id.ET_expense_location_f_expense, "Pune!");
        assertEquals(app.getString(R.string.error_allowed_strings_location_spent_with), location.getError().toString());
        // Nothing is stored while input is invalid, so reading all rows yields null.
        assertNull(new ExpenseLab(app).getExpenseBetween(null, null));
    }

    @Test
    public void spentWithTakesTextAfterAConfigurationChange() throws Exception {
        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        // A configuration change reaches the live editor first. Spent-with typed afterwards must
        // still reach the saved expense.
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        type(activity, R.id.ET_expense_price_f_expense, "30");
        type(activity, R.id.ET_spent_with_f_expense, "Ravi");
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        assertEquals("Ravi", new ExpenseLab(app).getExpenseBetween(null, null).get(0).getSpentWith());
    }

    @Test
    public void entriesWhoseCategoryIsGoneStillOpen() throws Exception {
        // 999 is taken as a category id with no row, so each editor must still open an entry whose
        // category can't be found.
        Expense expense = new Expense(999, 80f, "Snacks");
        new ExpenseLab(app).insertExpense(expense);
        ActivityExpense expenseEditor = Robolectric.buildActivity(ActivityExpense.class,
                ActivityExpense.createIntentForUpdate(app, expense.getUniqueID())).setup().get();
        assertEquals("Snacks", ((EditText) expenseEditor.findViewById(R.id.ET_expense_name_f_expense)).getText().toString());
        Earnings earnings = new Earnings(999, 500f, "Bonus");
        new EarningsLab(app).insertEarnings(earnings);
        ActivityEarnings earningsEditor = Robolectric.buildActivity(ActivityEarnings.class,
                ActivityEarnings.createIntentForUpdate(app, earnings.getUniqueID())).setup().get();
        // The earnings editor uses the expense layout's view ids, which is why the name field here
        // is ET_expense_name_f_expense.
        assertEquals("Bonus", ((EditText) earningsEditor.findViewById(R.id.ET_expense_name_f_expense)).getText().toString());
    }

    @Test
    public void savedExpenseIsEditedThenDeleted() throws Exception {
        Expense expense = new Expense(1, 80f, "Snacks");
        new ExpenseLab(app).insertExpense(expense);
        // One intent serves both editor instances; the second instance reloads the updated expense
        // before deleting it.
        Intent edit = ActivityExpense.createIntentForUpdate(app, expense.getUniqueID());

        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, edit).setup().get();
        assertEquals("Snacks", ((EditText) activity.findViewById(R.id.ET_expense_name_f_expense)).getText().toString());
        type(activity, R.id.ET_expense_price_f_expense, "95");
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        assertEquals(95f, new ExpenseLab(app).getExpense(expense.getUniqueID()).getPrice(), 0.001f);

        activity = Robolectric.buildActivity(ActivityExpense.class, edit).setup().get();
        // clickMenuItem returns true when the menu handled the item. The delete itself waits for
        // the confirmation dialog.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.Menu_delete_expense_f_expense));
        // The confirmation runs the delete, and the editor finishes afterwards.
        confirmLatestDialog();
        assertNull(new ExpenseLab(app).getExpenseBetween(null, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickedDateIsShownAndSaved() throws Exception {
        Calendar day = Calendar.getInstance();
        // Five days back, so the saved date can be told apart from today.
        day.add(Calendar.DAY_OF_YEAR, -5);
        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        Button dateButton = (Button) activity.findViewById(R.id.B_purchase_date_f_expense);
        dateButton.performClick();
        // The date dialog is added asynchronously and can be found by its tag only after pending
        // transactions run.
        activity.getSupportFragmentManager().executePendingTransactions();
        // DialogDatePicker's dialog is a framework AlertDialog, not the support AlertDialog that
        // confirmLatestDialog casts to.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((DialogDatePicker) activity.getSupportFragmentManager()
                .findFragmentByTag("com.belvozo.appik.mehangai.DIALOG_DATE_PICKER_FRAGMENT_KEY")).getDialog();
        MainScreenTest.pickDay((DatePicker) dialog.findViewById(R.id.DP_d_picker), day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any posted work finish before the button text is read.
        ShadowLooper.idleMainLooper();
        // The button shows the weekday, day, short month and year, formatted with the default
        // locale.
        assertEquals(new java.text.SimpleDateFormat("E, dd MMM yyyy").format(day.getTime()), dateButton.getText().toString());

        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        Calendar saved = Calendar.getInstance();
        saved.setTime(new ExpenseLab(app).getExpenseBetween(null, null).get(0).getDateOfExpense());
        // Only the day of the year is compared, so neither the time of day nor the year affects
        // the check.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void earningsAreAddedEditedAndDeleted() throws Exception {
        ActivityEarnings activity = Robolectric.buildActivity(ActivityEarnings.class, ActivityEarnings.createNewIntent(app)).setup().get();
        type(activity, R.id.ET_expense_name_f_expense, "Bonus");
        // Earnings fields also use expense-style ids: the amount goes in
        // ET_expense_money_f_expense and the sender in ET_expense_receivedfrom_f_expense.
        type(activity, R.id.ET_expense_money_f_expense, "5000");
        type(activity, R.id.ET_expense_receivedfrom_f_expense, "Employer");
        type(activity, R.id.ET_Comments_with_f_expense, "yearly");
        // On the earnings spinner, position 1 maps to CHEQUE.
        select(activity, R.id.S_payment_mode_f_expense, 1);
        activity.findViewById(R.id.FAB_save_f_expense).performClick();

        EarningsLab lab = new EarningsLab(app);
        Earnings earnings = lab.getEarningsBetween(null, null).get(0);
        assertEquals("Bonus", earnings.getName());
        assertEquals(5000f, earnings.getPrice(), 0.001f);
        assertEquals("Employer", earnings.getReceivedFrom());
        assertEquals("yearly", earnings.getmComments());
        assertEquals(Earnings.PaymentMode.CHEQUE, earnings.getPaymentMode());
        assertEquals(EarningsCategory.DEFAULT_ID, earnings.getCategoryID());

        Intent edit = ActivityEarnings.createIntentForUpdate(app, earnings.getUniqueID());
        activity = Robolectric.buildActivity(ActivityEarnings.class, edit).setup().get();
        type(activity, R.id.ET_expense_money_f_expense, "5500");
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        assertEquals(5500f, lab.getEarnings(earnings.getUniqueID()).getPrice(), 0.001f);

        activity = Robolectric.buildActivity(ActivityEarnings.class, edit).setup().get();
        // Earnings have their own delete menu item, confirmed through the same dialog step.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.Menu_delete_earnings_f_earnings));
        confirmLatestDialog();
        assertNull(lab.getEarningsBetween(null, null));
    }

    @Test
    public void invoiceIsAttachedOnceThePermissionsAreGrantedThenViewedAndRemoved() throws Exception {
        ActivityExpense activity = Robolectric.buildActivity(ActivityExpense.class, ActivityExpense.createNewIntent(app)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Button invoiceButton = (Button) activity.findViewById(R.id.B_add_invoice_f_expense);
        invoiceButton.performClick();
        // The first click asks for all three permissions instead of opening the picker.
        assertEquals(IMAGE_PERMISSIONS.length, shadow.getLastRequestedPermission().requestedPermissions.length);

        // refused: the picker stays closed
        answerPermissionPrompt(activity, PackageManager.PERMISSION_DENIED);
        // answerPermissionPrompt consumed the prompt's own request, so a null here means a refusal
        // started nothing else.
        assertNull(shadow.getNextStartedActivityForResult());

        // asked again and granted: the editor, which asked, opens the picker
        invoiceButton.performClick();
        // Granting in the shadow app as well as in the answer makes the app's permission state
        // match the prompt result.
        shadowOf(app).grantPermissions(IMAGE_PERMISSIONS);
        answerPermissionPrompt(activity, PackageManager.PERMISSION_GRANTED);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The picker is the chooser built by PickImage.getPickImageIntent, hence ACTION_CHOOSER.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The result carries a file Uri, which takes the getData branch of
        // PickImage.getImageFromResult rather than the camera's data extra.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(pictureFile()));

        // Exactly one file must now be in the pictures folder, and the button switches to the
        // see-invoice label.
        File invoice = storedInvoice();
        assertEquals(app.getString(R.string.see_invoice), invoiceButton.getText().toString());
        activity.findViewById(R.id.FAB_save_f_expense).performClick();
        // The expense stores only the file's name, which ActivityInvoiceImage resolves back
        // against the same folder.
        assertEquals(invoice.getName(), new ExpenseLab(app).getExpenseBetween(null, null).get(0).getImageName());

        invoiceButton.performClick();
        // With an image attached, the same button opens the viewer for a result instead of the
        // picker.
        Intent viewer = shadow.getNextStartedActivityForResult().intent;
        ActivityInvoiceImage viewerActivity = Robolectric.buildActivity(ActivityInvoiceImage.class, viewer).setup().get();
        // A drawable shows that the stored file was found and decoded.
        assertNotNull(((ImageView) viewerActivity.findViewById(R.id.IV_invoice_a_invoice_image)).getDrawable());
        viewerActivity.findViewById(R.id.B_remove_a_invoice_image).performClick();
        assertFalse(invoice.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewerActivity).getResultCode());
        assertTrue(viewerActivity.isFinishing());

        // The viewer's RESULT_OK is passed back to the editor, which then resets the button to its
        // add-invoice label.
        shadow.receiveResult(viewer, Activity.RESULT_OK, null);
        assertEquals(app.getString(R.string.button_add_invoice), invoiceButton.getText().toString());
    }

    @Test
    public void invoiceIsAttachedToEarnings() throws Exception {
        ActivityEarnings activity = Robolectric.buildActivity(ActivityEarnings.class, ActivityEarnings.createNewIntent(app)).setup().get();
        // In the earnings editor the image view starts the same permission and picker flow.
        activity.findViewById(R.id.IV_expense_image_f_expense).performClick();
        shadowOf(app).grantPermissions(IMAGE_PERMISSIONS);
        answerPermissionPrompt(activity, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(pictureFile()));
        // The stored file's name has an IMG_ prefix, and storedInvoice checks that it is the only
        // file.
        assertTrue(storedInvoice().getName().startsWith("IMG_"));
        assertEquals(app.getString(R.string.see_invoice),
                ((Button) activity.findViewById(R.id.B_add_invoice_f_expense)).getText().toString());
    }

    /** Answers the system's permission prompt that the last click opened, as the system does. */
    private static void answerPermissionPrompt(Activity activity, int result) {
        // Replies to the prompt's intent with the names and results extras, one result per
        // permission, three here, in IMAGE_PERMISSIONS order.
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", IMAGE_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result, result}));
    }

    private Uri pictureFile() throws Exception {
        // Writes a 40 by 30 PNG into the cache folder and returns its file Uri, which is the shape
        // of result a gallery pick returns.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    private File storedInvoice() {
        // A null directory or listing ends the test with an exception before the count check.
        File[] stored = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Each test attaches a single image, so one file is expected.
        assertEquals(1, stored.length);
        return stored[0];
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the button's handler runs before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    static EditText type(Activity activity, int id, String text) {
        // setText fires the field's text watchers, so validation runs as if the user had typed.
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        return field;
    }

    static void select(Activity activity, int id, int position) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        spinner.setSelection(position);
        // The listener is called directly so the editor sees the choice at once, with position
        // passed as both position and id and a null view.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
    }
}
