// Stand-in for PhotoPicker (me.iwf.photopicker), which no registry serves: written from the app's callers.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files in the device's Pictures and DCIM folders and the app's own pictures,
 * newest first; with the camera entry shown, the first row makes a new picture here. Up to the
 * photo count may be ticked; Done (or a tap, when only one may be chosen) answers RESULT_OK with
 * the paths, cut to the crop ratio when cropping was asked for.
 */
public class PhotoPickerActivity extends Activity {

    private final List<File> files = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ListView list;
    private int maxCount;
    private boolean showCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxCount = Math.max(1, in.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9));
        showCamera = in.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(maxCount == 1 ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(done);
        setContentView(root);

        loadFiles(in.getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, false));
        list.setAdapter(new ArrayAdapter<>(this,
                maxCount == 1 ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_multiple_choice,
                rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(position);
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
    }

    private int firstFileRow() {
        return showCamera ? 1 : 0;
    }

    /**
     * The list comes from reading a few fixed folders directly (Pictures, DCIM and its subfolders,
     * and the app's own pictures), while the library queries the platform's MediaStore images.
     * Pictures stored anywhere else are not offered here.
     */
    private void loadFiles(boolean withGif) {
        List<File> dirs = new ArrayList<>();
        dirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dirs.add(dcim);
        File[] dcimDirs = dcim.listFiles();
        if (dcimDirs != null) {
            for (File d : dcimDirs) {
                if (d.isDirectory()) dirs.add(d);
            }
        }
        dirs.add(getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        for (File dir : dirs) {
            File[] found = dir == null ? null : dir.listFiles();
            if (found == null) continue;
            for (File f : found) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")
                        || (withGif && name.endsWith(".gif"));
                if (f.isFile() && image && !files.contains(f)) files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        rows.clear();
        if (showCamera) rows.add("Take a picture");
        for (File f : files) rows.add(f.getName());
    }

    private void onRowClick(int position) {
        if (showCamera && position == 0) {
            list.setItemChecked(0, false);
            File picture = takePicture();
            if (picture == null) {
                Toast.makeText(this, "Cannot save the picture", Toast.LENGTH_SHORT).show();
                return;
            }
            files.add(0, picture);
            rows.add(firstFileRow(), picture.getName());
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
            list.setItemChecked(firstFileRow(), true);
            if (maxCount == 1) answer();
            return;
        }
        if (maxCount == 1) {
            answer();
        } else if (list.getCheckedItemCount() > maxCount) {
            list.setItemChecked(position, false);
            Toast.makeText(this, "At most " + maxCount, Toast.LENGTH_SHORT).show();
        }
    }

    /** A new picture made on this device, saved with the app's pictures. */
    private File takePicture() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) return null;
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        // The new picture is a drawn blue square carrying its timestamp, made without the camera.
        // The PhotoPicker library instead starts the device's camera app to take a real photo.
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 130, 180));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(32f);
        canvas.drawText(stamp, 40f, 240f, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private void answer() {
        ArrayList<String> chosen = new ArrayList<>();
        for (int row = firstFileRow(); row < rows.size(); row++) {
            if (list.isItemChecked(row)) chosen.add(files.get(row - firstFileRow()).getAbsolutePath());
        }
        if (chosen.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent in = getIntent();
        if (in.getBooleanExtra(PhotoPicker.EXTRA_CROP, false)) {
            int x = in.getIntExtra(PhotoPicker.EXTRA_CROP_X, 1);
            int y = in.getIntExtra(PhotoPicker.EXTRA_CROP_Y, 1);
            for (int i = 0; i < chosen.size(); i++) {
                String cropped = crop(chosen.get(i), x, y);
                if (cropped != null) chosen.set(i, cropped);
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
        finish();
    }

    /** The largest centred x:y part of the image, saved in the cache; null if it cannot be read. */
    private String crop(String path, int x, int y) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null || x <= 0 || y <= 0) return null;
        int w = source.getWidth();
        int h = source.getHeight();
        int cw = w;
        int ch = h;
        if ((long) w * y > (long) h * x) cw = Math.max(1, h * x / y);
        else ch = Math.max(1, w * y / x);
        Bitmap cropped = Bitmap.createBitmap(source, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
