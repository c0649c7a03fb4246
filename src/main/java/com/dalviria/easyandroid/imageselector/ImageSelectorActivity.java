/*
 * Runs a picture picker. onCreate reads the options, restores the selection and pending camera
 * path, then loads MediaStore pictures once the read permission is held or granted. The images and
 * selected lists are shared by the grid adapter, the click handlers and the camera result, and
 * changes to them are followed by a refresh or notifyDataSetChanged plus updateDoneButton. A
 * capture runs through onCameraClick, an optional permission request, openCamera and
 * onActivityResult, which puts the photo at the top of the list and ticks or returns it.
 */
package com.dalviria.easyandroid.imageselector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.common.LogUtils;
import com.dalviria.easyandroid.common.ToastUtils;
import com.dalviria.easyandroid.device.ActivityUtils;
import com.dalviria.easyandroid.device.PackageUtil;
import com.dalviria.easyandroid.files.CacheDir;
import com.dalviria.easyandroid.graphics.BitmapUtils;
import com.dalviria.easyandroid.graphics.GlideLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择界面
 * <p>
 * Lists the device's pictures (MediaStore, newest first) in a grid, with a camera cell first when
 * "EXTRA_SHOW_CAMERA" is true. Without "EXTRA_MULTI_MODE" a tap returns that one picture; in multi
 * mode up to "EXTRA_MAX_COUNT" pictures are ticked ("EXTRA_SELECTED_LIST" ticked at the start) and
 * the done button returns them. The paths come back in "EXTRA_RESULT", as
 * {@link ImageSelectorBuilder#getResultList(Intent)} reads them.
 */
public class ImageSelectorActivity extends AppCompatActivity {

    /**
     * Separate request codes let onRequestPermissionsResult and onActivityResult tell the read
     * permission, camera permission and capture callbacks apart.
     */
    private static final int REQUEST_READ_PERMISSION = 10042;
    private static final int REQUEST_CAMERA_PERMISSION = 10043;
    private static final int REQUEST_CAMERA = 10044;

    /**
     * At least 1, since lower values are raised, and 9 when the extra is absent; it limits the
     * multi mode selection.
     */
    private int maxCount;
    private boolean multiMode;
    private boolean showCamera;
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * Paths in the order they were ticked; a path's index plus one is the number drawn on its
     * cell. Not final because a saved state replaces it.
     */
    private ArrayList<String> selected = new ArrayList<>();
    /**
     * Set just before the camera starts and cleared once its photo is taken in; saved across
     * recreation so onActivityResult can still find the file.
     */
    private String cameraPath;

    private ImageAdapter adapter;
    private Button doneButton;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector_activity);
        setTitle(R.string.image_selector_title);

        maxCount = Math.max(1, getIntent().getIntExtra("EXTRA_MAX_COUNT", 9));
        multiMode = getIntent().getBooleanExtra("EXTRA_MULTI_MODE", false);
        showCamera = getIntent().getBooleanExtra("EXTRA_SHOW_CAMERA", false);
        // A saved state takes priority, so the intent's preselection is applied only on first
        // creation and only in multi mode.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("cameraPath");
            if (savedInstanceState.getStringArrayList("selected") != null) {
                selected = savedInstanceState.getStringArrayList("selected");
            }
        } else if (multiMode && getIntent().getStringArrayListExtra("EXTRA_SELECTED_LIST") != null) {
            selected.addAll(getIntent().getStringArrayListExtra("EXTRA_SELECTED_LIST"));
        }

        emptyView = findViewById(R.id.image_selector_empty);
        doneButton = findViewById(R.id.image_selector_done);
        doneButton.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selected.isEmpty()) {
                    returnResult(selected);
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.image_selector_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageAdapter();
        recyclerView.setAdapter(adapter);
        // Shows 0 of maxCount with the button disabled before any picture loads.
        updateDoneButton();

        // From API 33 on, reading pictures needs READ_MEDIA_IMAGES; older releases use
        // READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_READ_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
        outState.putStringArrayList("selected", selected);
    }

    /**
     * 读取设备中的图片
     */
    private void loadImages() {
        images.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads only the file path column, skips rows of size 0 and puts the newest first;
        // try-with-resources closes the cursor.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Images.Media.SIZE + ">0", null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor != null) {
                int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (!TextUtils.isEmpty(path)) {
                        images.add(path);
                    }
                }
            }
        } catch (Exception e) {
            // A failed query is only logged: whatever rows were read stay, and refresh still runs.
            LogUtils.error(e, e.getMessage());
        }
        refresh();
    }

    private void refresh() {
        // The empty view depends only on the pictures, so it shows even when the camera cell is in
        // the grid.
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    private void updateDoneButton() {
        doneButton.setText(getString(R.string.image_selector_done, selected.size(), maxCount));
        doneButton.setEnabled(!selected.isEmpty());
    }

    /**
     * Single and multi mode both end here, sending the list back under EXTRA_RESULT with
     * RESULT_OK.
     */
    private void returnResult(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_RESULT", paths));
        finish();
    }

    private void onImageClick(String path) {
        // In single mode a tap ends the screen with just that path.
        if (!multiMode) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            returnResult(result);
            return;
        }
        // Removing is always allowed, but adding is refused with a toast once maxCount paths are
        // ticked; with a maximum of 2, a third tap only shows the message.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            ToastUtils.showToastText(this, getString(R.string.image_selector_max_count, maxCount));
            return;
        } else {
            selected.add(path);
        }
        // A full rebind is needed because removing a path renumbers the later ones: unticking
        // number 1 turns number 2 into 1.
        adapter.notifyDataSetChanged();
        updateDoneButton();
    }

    /**
     * The camera permission is asked for only when the manifest lists it, since only then does
     * the system camera intent need it.
     */
    private void onCameraClick() {
        if (PackageUtil.hasRequestedPermissions(this, Manifest.permission.CAMERA)
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // Named by the current time, in the app's image cache directory, where the camera app
        // writes the photo.
        File file = new File(CacheDir.getImgDir(this), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = BitmapUtils.fileToUri(this, file);
        // Without a URI for the file, no capture starts.
        if (uri == null) {
            return;
        }
        // The grant flags let the camera app write to the URI and read it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // cameraPath is set only when some app handles the capture intent, so onActivityResult
        // never sees a path for a capture that never started.
        if (ActivityUtils.canResolveIntent(this, intent)) {
            cameraPath = file.getAbsolutePath();
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request here asks for one permission, so only the first result counts; an empty
        // array counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_READ_PERMISSION) {
            if (granted) {
                loadImages();
            } else {
                ToastUtils.showToast(this, R.string.image_selector_no_permission);
                // Refreshing the still empty list shows the empty view.
                refresh();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION && granted) {
            openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty file shows that the camera wrote the photo.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && !TextUtils.isEmpty(cameraPath)
                && new File(cameraPath).length() > 0) {
            String path = cameraPath;
            // Cleared so that a later result cannot reuse the same path.
            cameraPath = null;
            // Hands the new file to the media scanner so it is indexed like other pictures.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
            // Inserted at the top to match the newest-first order of loadImages.
            images.add(0, path);
            // In multi mode the photo is ticked only if there is room; when the selection is full
            // it is listed but not ticked.
            if (multiMode && selected.size() < maxCount) {
                selected.add(path);
                refresh();
            } else if (!multiMode) {
                // In single mode the photo is returned at once, as if it had been tapped.
                onImageClick(path);
            } else {
                refresh();
            }
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_selector_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            if (showCamera && position == 0) {
                // Holders are recycled, so any earlier picture is cleared from the camera cell.
                holder.imageView.setImageDrawable(null);
                holder.cameraView.setVisibility(View.VISIBLE);
                holder.checkView.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCameraClick();
                    }
                });
                return;
            }
            // With the camera cell first, grid positions are shifted by one, so position 1 shows
            // images[0].
            final String path = images.get(showCamera ? position - 1 : position);
            holder.cameraView.setVisibility(View.GONE);
            GlideLoader.with(ImageSelectorActivity.this).loadObject(new File(path)).setAdjustToSquare(false).into(holder.imageView);
            if (multiMode) {
                // Position in the selection, or -1 when not ticked; ticked cells show it plus one.
                int index = selected.indexOf(path);
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setSelected(index >= 0);
                holder.checkView.setText(index >= 0 ? String.valueOf(index + 1) : "");
                holder.checkView.setBackgroundResource(index >= 0 ? R.color.image_selector_checked : R.color.image_selector_unchecked);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageClick(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra cell for the camera when it is shown.
            return images.size() + (showCamera ? 1 : 0);
        }
    }

    /**
     * Holds the three child views of image_selector_item, looked up once per holder.
     */
    private static class ImageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView cameraView;
        final TextView checkView;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_selector_item_image);
            cameraView = itemView.findViewById(R.id.image_selector_item_camera);
            checkView = itemView.findViewById(R.id.image_selector_item_check);
        }
    }
}
