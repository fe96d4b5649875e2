/*
 * Displays one invoice image and deletes it on request. The caller passes a file name through
 * createNewIntent, and onCreate resolves that name in the app-specific pictures directory and
 * decodes it with PickImage.getImageFromURI. The remove button deletes the file and finishes the
 * activity.
 */
package com.belvozo.appik.mehangai.InvoiceFeature;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belvozo.appik.mehangai.R;

import java.io.File;

/**
 * Shows a stored invoice image and lets the user remove it. RESULT_OK tells the caller the image
 * is gone.
 */
public class ActivityInvoiceImage extends AppCompatActivity {
    private static final String IMAGE_NAME_INTENT_EXTRA = "com.belvozo.appik.mehangai.invoice_image_name";

    public static Intent createNewIntent(Context context, String imageName){
        return new Intent(context, ActivityInvoiceImage.class).putExtra(IMAGE_NAME_INTENT_EXTRA, imageName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_image);

        // The editors store the image under this name in the app's pictures folder.
        final File invoiceImage = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                getIntent().getStringExtra(IMAGE_NAME_INTENT_EXTRA));
        ImageView imageView = (ImageView) findViewById(R.id.IV_invoice_a_invoice_image);
        // getImageFromURI returns null when the file can't be opened or decoded, and a null bitmap
        // leaves the ImageView empty.
        imageView.setImageBitmap(PickImage.getImageFromURI(this, Uri.fromFile(invoiceImage)));

        Button removeButton = (Button) findViewById(R.id.B_remove_a_invoice_image);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set only when the delete succeeds. If it fails, the activity still
                // finishes and the caller sees the default RESULT_CANCELED.
                if (invoiceImage.delete()) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
