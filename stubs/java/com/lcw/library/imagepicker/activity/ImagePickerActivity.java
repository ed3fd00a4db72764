// Stand-in for the com.lcw image-picker library: its picture-choosing screen, built in code.
package com.lcw.library.imagepicker.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.ImagePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the pictures (jpg, jpeg, png, gif, webp) under the public DCIM and Pictures folders,
 * newest first, in a three-column grid. A tap selects (frames) or unselects a picture, up to the
 * max count; the confirm button returns RESULT_OK with "selectItems" (the chosen paths in the
 * order chosen). Back returns RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {

    public static final String EXTRA_SELECT_ITEMS = "selectItems";
    private static final int COLUMNS = 3;
    private static final int SELECTED_COLOR = 0xff38a4e8;

    private final List<File> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private int mMaxCount;
    private Button mConfirm;
    private RecyclerView.Adapter<CellHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ImagePicker picker = ImagePicker.getInstance();
        mMaxCount = picker.getMaxCount();
        setTitle(picker.getTitle());

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(SELECTED_COLOR);
        final TextView title = new TextView(this);
        title.setText(picker.getTitle());
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(32, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mConfirm = new Button(this);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_SELECT_ITEMS, mSelected));
                finish();
            }
        });
        bar.addView(mConfirm);
        root.addView(bar);

        if (picker.isShowImage()) {
            listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            listImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            Collections.sort(mImages, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }

        final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        final RecyclerView grid = new RecyclerView(this);
        grid.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        mAdapter = new RecyclerView.Adapter<CellHolder>() {
            @Override
            public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CellHolder(cellSize);
            }

            @Override
            public void onBindViewHolder(CellHolder holder, int position) {
                final String path = mImages.get(position).getAbsolutePath();
                picker.getImageLoader().loadImage(holder.image, path);
                holder.itemView.setBackgroundColor(mSelected.contains(path) ? SELECTED_COLOR : Color.TRANSPARENT);
            }

            @Override
            public int getItemCount() {
                return mImages.size();
            }
        };
        grid.setAdapter(mAdapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateConfirm();
    }

    private void listImages(File dir) {
        final File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            final String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                listImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp")) {
                mImages.add(file);
            }
        }
    }

    private void toggle(int position) {
        final String path = mImages.get(position).getAbsolutePath();
        if (mSelected.remove(path)) {
            mAdapter.notifyDataSetChanged();
        } else if (mSelected.size() >= mMaxCount) {
            Toast.makeText(this, "最多只能选择" + mMaxCount + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
            mAdapter.notifyItemChanged(position);
        }
        updateConfirm();
    }

    private void updateConfirm() {
        mConfirm.setText("确定(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private class CellHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        CellHolder(int cellSize) {
            super(new FrameLayout(ImagePickerActivity.this));
            final FrameLayout cell = (FrameLayout) itemView;
            cell.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
            cell.setPadding(6, 6, 6, 6);
            image = new ImageView(ImagePickerActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        toggle(position);
                    }
                }
            });
        }
    }
}
