// Missing class of the project's own photo picker module, written from PickImageIntent and the
// callers: lists the device's pictures (MediaStore, newest first), optionally after a camera tile,
// lets up to "max_select_count" of them be ticked and answers RESULT_OK with their file paths as
// the ArrayList<String> "pathList_result". Back answers RESULT_CANCELED with no data.
package com.elvevik.photopicker.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.photopicker.R;
import com.elvevik.photopicker.util.UsageUtil;

import java.util.ArrayList;

public class PickerImageActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;

    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private boolean showCamera;
    private int maxCount;
    private int itemSize;
    private Uri cameraUri;
    private TextView done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity_picker);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra("show_camera", false);
        maxCount = intent.getIntExtra("max_select_count", 9);
        ArrayList<String> given = intent.getStringArrayListExtra("default_result");
        if (given != null) {
            selected.addAll(given);
        }
        itemSize = UsageUtil.getItemImageWidth(this);
        images.addAll(paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED + " DESC"));
        findViewById(R.id.photopicker_empty).setVisibility(images.isEmpty() && !showCamera ? View.VISIBLE : View.GONE);

        GridView grid = (GridView) findViewById(R.id.photopicker_grid);
        grid.setNumColumns(UsageUtil.getNumColumn(this));
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) adapter.getItem(position);
                if (path == null) {
                    takePhoto();
                } else if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= maxCount) {
                    Toast.makeText(PickerImageActivity.this, getString(R.string.photopicker_max, maxCount),
                            Toast.LENGTH_SHORT).show();
                } else {
                    selected.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        findViewById(R.id.photopicker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        done = (TextView) findViewById(R.id.photopicker_done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelected();
            }
        });
        showCount();
    }

    private void showCount() {
        done.setText(getString(R.string.photopicker_done, selected.size(), maxCount));
    }

    private void returnSelected() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList_result", new ArrayList<>(selected)));
        finish();
    }

    /** The file paths of the pictures the query finds. */
    private ArrayList<String> paths(Uri uri, String sortOrder) {
        ArrayList<String> found = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, sortOrder);
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    found.add(cursor.getString(0));
                }
            }
        } catch (SecurityException e) {
            // no permission to read pictures: none are listed
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cameraUri = capture.resolveActivity(getPackageManager()) == null ? null
                : getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (cameraUri == null) {
            Toast.makeText(this, R.string.photopicker_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        capture.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(capture, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || cameraUri == null) {
            return;
        }
        ArrayList<String> taken = resultCode == RESULT_OK ? paths(cameraUri, null) : new ArrayList<String>();
        if (taken.isEmpty()) {
            getContentResolver().delete(cameraUri, null, null);
        } else {
            selected.addAll(taken);
            returnSelected();
        }
        cameraUri = null;
    }

    /** The picture at path, scaled down by a power of two while both sides stay at least size. */
    static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size() + (showCamera ? 1 : 0);
        }

        /** The picture's path; null for the camera tile. */
        @Override
        public Object getItem(int position) {
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.photopicker_item_image, parent, false);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            String path = (String) getItem(position);
            ImageView image = (ImageView) view.findViewById(R.id.photopicker_image);
            CheckBox check = (CheckBox) view.findViewById(R.id.photopicker_check);
            view.findViewById(R.id.photopicker_camera).setVisibility(path == null ? View.VISIBLE : View.GONE);
            check.setVisibility(path == null ? View.GONE : View.VISIBLE);
            if (path == null) {
                image.setImageDrawable(null);
                return view;
            }
            Bitmap thumb = thumbs.get(path);
            if (thumb == null) {
                thumb = decode(path, itemSize);
                if (thumb != null) {
                    thumbs.put(path, thumb);
                }
            }
            image.setImageBitmap(thumb);
            check.setChecked(selected.contains(path));
            return view;
        }
    }
}
