package com.belvozo.appik.mehangai.InvoiceFeature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Asks for an invoice image, from the gallery or the camera, and turns the answer into a Bitmap.
 * The callers store the Bitmap themselves.
 */
public class PickImage {

    /**
     * A chooser for an image from the gallery, offering camera capture beside it.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        Intent chooser = Intent.createChooser(pickIntent, null);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        return chooser;
    }

    /**
     * The picked image, or the camera's picture, which comes back in the "data" extra; null on
     * cancel or failure.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        if (data.getData() != null) {
            return getImageFromURI(context, data.getData());
        }
        Object picture = data.getExtras() == null ? null : data.getExtras().get("data");
        return picture instanceof Bitmap ? (Bitmap) picture : null;
    }

    /**
     * Decodes the image behind a file or content Uri; null when it can't be read.
     */
    public static Bitmap getImageFromURI(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
