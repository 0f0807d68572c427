// Stand-in for uCrop (com.yalantis.ucrop), which no registry serves: written from the app's callers.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the image; Crop cuts the largest centred part of the asked aspect ratio (the whole image
 * with free style on), saves it to the destination in the asked format and quality, and answers
 * RESULT_OK. Back answers RESULT_CANCELED.
 */
public class UCropActivity extends Activity {

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen has no toolbar and ignores the colour and bottom-control options, whereas
        // uCrop's screen applies them and lets the user move, scale and rotate the image.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(crop);
        setContentView(root);

        source = load((Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        if (source == null) {
            Toast.makeText(this, "Cannot read the image", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        image.setImageBitmap(source);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
    }

    private Bitmap load(Uri uri) {
        if (uri == null) return null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private void cropAndFinish() {
        Intent in = getIntent();
        int w = source.getWidth();
        int h = source.getHeight();
        float rx = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ry = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        int cw = w;
        int ch = h;
        // Free style keeps the whole image here, whereas uCrop lets the user resize the frame
        // freely.
        if (!in.getBooleanExtra(UCrop.EXTRA_FREE_STYLE, false) && rx > 0 && ry > 0) {
            if (w * ry > h * rx) {
                cw = Math.max(1, Math.round(h * rx / ry));
            } else {
                ch = Math.max(1, Math.round(w * ry / rx));
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        String formatName = in.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT);
        Bitmap.CompressFormat format = formatName == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(formatName);
        int quality = in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath())
                : getContentResolver().openOutputStream(output)) {
            cropped.compress(format, quality, out);
        } catch (IOException | RuntimeException e) {
            // A failed save answers RESULT_CANCELED here, whereas uCrop answers UCrop.RESULT_ERROR
            // with an error that UCrop.getError reads.
            Toast.makeText(this, "Cannot save the crop", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }
}
