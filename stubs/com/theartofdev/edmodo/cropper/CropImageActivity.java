// Stand-in for the Android-Image-Cropper library (no version is served): its crop activity,
// without UI. It crops the source picture around its centre to the requested aspect ratio,
// scales the crop down to fit inside the requested size, writes it as a JPEG to the output Uri
// and returns that Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = in.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        try (InputStream stream = getContentResolver().openInputStream(source)) {
            Bitmap picture = BitmapFactory.decodeStream(stream);
            int w = picture.getWidth(), h = picture.getHeight();
            float aspect = in.getIntExtra(CropImage.EXTRA_ASPECT_X, w) / (float) in.getIntExtra(CropImage.EXTRA_ASPECT_Y, h);
            int cropW = Math.min(w, Math.round(h * aspect));
            int cropH = Math.min(h, Math.round(w / aspect));
            Bitmap crop = Bitmap.createBitmap(picture, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            float scale = Math.min(1f, Math.min(in.getIntExtra(CropImage.EXTRA_MAX_WIDTH, cropW) / (float) cropW,
                    in.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, cropH) / (float) cropH));
            if (scale < 1f) {
                crop = Bitmap.createScaledBitmap(crop, Math.round(cropW * scale), Math.round(cropH * scale), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (Exception e) {
            // Any failure gives RESULT_CANCELED, where the library returns an error result code
            // with the exception.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
