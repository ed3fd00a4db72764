/*
 * Screen for writing a memo against a project, with up to nine photos taken by the camera or
 * picked from the album. imagePaths backs the photo grid and ends with an empty-string entry that
 * draws the add tile until nine photos are present. Camera and album results are inserted before
 * that entry. On send, the non-empty paths are compressed with Luban into imageFiles. Once every
 * file has reported back, addRecord posts the text and images as one multipart form to the server.
 * On success it posts AddRecordSuccessEvent and leaves the screen.
 */
package cn.dornelia.ec.record;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dornelia.core.app.Lwsea;
import cn.dornelia.core.delegate.CoreDelegate;
import cn.dornelia.core.glide.GlideLoader;
import cn.dornelia.core.ui.CoreLoader;
import cn.dornelia.core.ui.LoaderStyle;
import cn.dornelia.core.util.DimenUtil;
import cn.dornelia.ec.R;
import cn.dornelia.ec.event.AddRecordSuccessEvent;
import cn.dornelia.ec.record.adapter.ImageAdapter;
import cn.dornelia.ec.uitl.PhotoBitmapUtils;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.activity.ImagePickerActivity;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import qiu.niorgai.StatusBarCompat;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加备忘录
 */
public class RecordAddDelegate extends CoreDelegate {

    /**
     * Argument keys written by create and read back in onCreate.
     */
    private static final String ACCOUNT_DATA = "ACCOUNT_DATA";
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String PROJECT_NAME = "PROJECT_NAME";
    private static final String IMAGE_FILE_LIST = "IMAGE_FILE_LIST";

    /**
     * Request codes that let onActivityResult tell a camera result from an album result.
     */
    private static final int REQUEST_CAMERA_CODE = 1000;
    private static final int REQUEST_ALBUM_CODE = 1001;

    private EditText mEtInput;

    /**
     * Target file of the current camera capture. openCamera sets it and onActivityResult reads it
     * back, so a capture result relies on this field still holding the same file.
     */
    private File outputImage;

    private String mAccount = null;
    private String mProjectId = null;
    private String mProjectName = null;

    private ImageView mBack = null;

    private RecyclerView mRecyclerView;

    private ImageAdapter mAdapter;
    private PopupWindow pop;

    /**
     * Number of files handed to Luban for the current send. addRecord runs once imageFiles reaches
     * this count.
     */
    private int imageSize = 0;
    /**
     * imageFiles holds the compressed output for the upload. imagePaths backs the grid and carries
     * the trailing empty placeholder.
     */
    private List<File> imageFiles = new ArrayList<>();
    private ArrayList<String> imagePaths = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the delegate to have been built through create, which is what sets these
        // arguments.
        final Bundle args = getArguments();
        mProjectId = args.getString(PROJECT_ID);
        mAccount = args.getString(ACCOUNT_DATA);
        mProjectName = args.getString(PROJECT_NAME);
    }

    public static RecordAddDelegate create(String account, String projectId, String projectName, ArrayList<String> imgs) {
        final Bundle args = new Bundle();
        args.putString(ACCOUNT_DATA, account);
        args.putString(PROJECT_ID, projectId);
        args.putString(PROJECT_NAME, projectName);
        args.putStringArrayList(IMAGE_FILE_LIST, imgs);
        final RecordAddDelegate delegate = new RecordAddDelegate();
        delegate.setArguments(args);
        return delegate;
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_record_add;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {
        ((TextView) rootView.findViewById(R.id.title)).setText("添加备忘录");
        mEtInput = rootView.findViewById(R.id.et_input);
        mBack = rootView.findViewById(R.id.back);
        //返回
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        mRecyclerView = rootView.findViewById(R.id.mRecyclerView);
        // Three columns, so nine photos fill a 3x3 grid. The decoration adds 2dp on every side of
        // each cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = DimenUtil.dp2px(2);
                outRect.right = DimenUtil.dp2px(2);
                outRect.bottom = DimenUtil.dp2px(2);
                outRect.top = DimenUtil.dp2px(2);
            }
        });

        final View btn = rootView.findViewById(R.id.btn_add_record);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first so that files from an earlier send do not count toward the
                // completion check in jpegImager.
                imageFiles.clear();
                final List<File> compress = new ArrayList<>();
                for (String imagePath : imagePaths) {
                    // Skips the empty placeholder that draws the add tile. For example, two photos
                    // plus the placeholder give imageSize 2.
                    if (!TextUtils.isEmpty(imagePath)) {

                        File file = null;
                        try {
                            file = new File(imagePath);
                            compress.add(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                imageSize = compress.size();
                // With no photos the upload goes straight out. Otherwise addRecord waits until
                // compression has finished.
                if(imageSize>0){
                    jpegImager(compress);
                }else{
                    addRecord();
                }
            }
        });
    }

    private void addRecord(){
        CoreLoader.showLoading(_mActivity, LoaderStyle.BallClipRotatePulseIndicator);
        // Sends the form fields UserID, ProjectID and Content, then one part named Images per
        // compressed file, each carrying its own file name.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("UserID", mAccount)
                .addFormDataPart("ProjectID", mProjectId)
                .addFormDataPart("Content", mEtInput.getText().toString());
        for (File imageFile : imageFiles) {
            builder.addFormDataPart("Images", imageFile.getName(), RequestBody.create(MediaType.parse("image/*"), imageFile));
        }
        final MultipartBody multipartBody = builder.build();
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url("http://www.app-host.example/mobile/AddProjectRecord.ashx").post(multipartBody).build();
        final Call call = client.newCall(request);
        // OkHttp delivers these callbacks off the main thread, so the toast, loader and navigation
        // work is posted to the main looper after a one-second delay.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CoreLoader.stopLoading();
                        Toast.makeText(_mActivity, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                }, 1000);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                // Success is judged by the HTTP reason phrase being exactly OK, not by the body.
                // Any other phrase goes to the failure path, with that phrase as the exception
                // message.
                if ("OK".equals(response.message())) {
                    // Posted before the delayed toast, so subscribers learn of the new record at
                    // once.
                    EventBus.getDefault().post(new AddRecordSuccessEvent());
                    final Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(_mActivity, "添加成功", Toast.LENGTH_SHORT).show();
                            CoreLoader.stopLoading();
                            pop();
                        }
                    }, 1000);
                } else {
                    onFailure(call, new IOException(response.message()));
                }
            }
        });
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The status bar is tinted only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(getActivity(), 0xff38a4e8);
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }


    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
        // Stops the keyboard from resizing or panning this window while the screen is shown.
        // onDestroyView restores ADJUST_PAN.
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        //初始化适配器
        imagePaths.add("");
        mAdapter = new ImageAdapter(getActivity(), imagePaths);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only the placeholder cell opens the picker sheet. Taps on real photos do
                // nothing.
                if (TextUtils.isEmpty(imagePaths.get(position))) {
                    showPop();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        hideSoftInput();
    }

    private void showPop() {
        hideSoftInput();
        View v = View.inflate(_mActivity, R.layout.layout_bottom_dialog, null);
        TextView albumText = v.findViewById(R.id.tv_album);
        TextView cameraText = v.findViewById(R.id.tv_camera);
        TextView cancelText = v.findViewById(R.id.tv_cancel);
        pop = new PopupWindow(v,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        // Dims the whole window to half opacity while the sheet is shown. The dismiss listener
        // sets alpha back to 1.
        WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        _mActivity.getWindow().setAttributes(lp);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                WindowManager.LayoutParams lp = _mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                _mActivity.getWindow().setAttributes(lp);

            }
        });
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        pop.showAtLocation(_mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_album) {
                    openAlbum();
                } else if (v.getId() == R.id.tv_camera) {
                    openCamera();
                } else if (v.getId() == R.id.tv_cancel) {

                }
                // Every choice, including cancel, closes the sheet. That fires the dismiss
                // listener, which undims the window.
                closePopupWindow();

            }
        };

        albumText.setOnClickListener(listener);
        cameraText.setOnClickListener(listener);
        cancelText.setOnClickListener(listener);
    }

    public void closePopupWindow() {
        // Clearing pop after dismiss lets a later showPop build a fresh window.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    private void openCamera() {
        // A timestamped name keeps each capture in its own file. Parent directories are created
        // first because the camera app writes straight to this path.
        outputImage = new File(Environment.getExternalStorageDirectory(),
                "/zccost/image/" + System.currentTimeMillis() + ".jpg");
        if (!outputImage.getParentFile().exists()) {
            outputImage.getParentFile().mkdirs();
        }

        Uri imageUri;
        // From Android N on, passing a file URI to another app throws. A FileProvider content URI
        // is used instead, and read permission is granted to the camera app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(_mActivity, "com.zccost.app.provider", outputImage);
        } else {
            imageUri = Uri.fromFile(outputImage);
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    //打开相册
    private void openAlbum() {
        // The placeholder counts as one entry in imagePaths. With 3 photos the list has 4 entries,
        // so 9 - 4 + 1 = 6 more may be picked.
        ImagePicker.getInstance()
                .setTitle("相册") //设置标题
                .showCamera(false) //设置是否显示拍照按钮
                .showImage(true) //设置是否展示图片
                .showVideo(false) //设置是否展示视频
                .setMaxCount(9 - imagePaths.size() + 1) //设置最大选择图片数目
                .setImageLoader(new GlideLoader()); //ImageLoader 加载引擎
        startActivityForResult(new Intent(getActivity(), ImagePickerActivity.class), REQUEST_ALBUM_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rotation is corrected before the path is stored. Both branches insert at size() - 1 so
        // the placeholder stays last.
        if (requestCode == REQUEST_CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            String imagePath = PhotoBitmapUtils.amendRotatePhoto(outputImage.getAbsolutePath(), getContext());
            imagePaths.add(imagePaths.size() - 1, imagePath);
        } else if (requestCode == REQUEST_ALBUM_CODE && resultCode == Activity.RESULT_OK) {
            imagePaths.addAll(imagePaths.size() - 1, data.getStringArrayListExtra("selectItems"));
        }
        // At ten entries (nine photos plus the placeholder), index 9 is the placeholder. Removing
        // it hides the add tile.
        if (imagePaths.size() > 9) {
            imagePaths.remove(9);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取压缩后的图片保存路径
     *
     * @return 压缩后的图片保存路径
     */
    private String getPath() {
        // Compressed copies go to image_cache under the app's external cache directory. mkdirs
        // runs on every call, so the folder exists even after the cache has been cleared.
        final String path = Lwsea.getApplicationContext().getExternalCacheDir() + "/image_cache/";
        final File file = new File(path);
        file.mkdirs();
        return path;
    }

    private void jpegImager(final List<File> paths) {
        // ignoreBy(100) tells Luban to leave files under 100 KB uncompressed. The filter keeps
        // empty and .gif paths out of compression.
        Luban.with(_mActivity)
                .load(paths)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Luban reports each file separately, so the upload starts only when the
                        // number of results equals imageSize. For example, with three photos
                        // addRecord runs on the third onSuccess.
                        imageFiles.add(file);
                        if (imageFiles.size() == imageSize) {
                            addRecord();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only shows a toast. imageFiles then falls short of imageSize,
                        // so addRecord is not called for this send.
                        Toast.makeText(_mActivity, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
    }

}
