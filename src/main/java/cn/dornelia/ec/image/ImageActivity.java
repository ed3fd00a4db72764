/*
 * Full-screen image viewer. It reads a list of urls and a start index from the launching Intent,
 * then pages through them with a ViewPager. The adapter builds one ImageView per page on demand
 * and removes it again when the page is destroyed. Relative paths get the host prefix only when
 * their page is built, so mUrls keeps the values exactly as passed. A tap on any page finishes the
 * activity.
 */
package cn.dornelia.ec.image;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dornelia.core.util.ImageHelper;
import cn.dornelia.ec.R;

import java.util.ArrayList;

/**
 * 查看大图：extras "urls"（图片地址）和 "imagePosition"（先显示第几张）。
 * Pages through the images; a url starting with "/" is on the app host, as in NineGridTestLayout.
 * A tap on an image closes the screen.
 */
public class ImageActivity extends AppCompatActivity {

    private static final String HOST = "http://www.app-host.example";

    private ArrayList<String> mUrls;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // Read once here and then used by the adapter; the caller must pass "urls", because
        // getCount and instantiateItem read this list without a null check.
        mUrls = getIntent().getStringArrayListExtra("urls");
        int position = getIntent().getIntExtra("imagePosition", 0);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is keyed by its own ImageView, which instantiateItem returns as the
                // page object.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String url = mUrls.get(position);
                // Example: "/upload/a.jpg" becomes HOST + "/upload/a.jpg"; a url that does not
                // start with "/" is loaded unchanged.
                if (url.startsWith("/")) {
                    url = HOST + url;
                }
                ImageHelper.getInstance().loadImg(url, imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the view that instantiateItem added, so pages scrolled far away release
                // their ImageView.
                container.removeView((View) object);
            }
        });
        // Called after setAdapter so that the page count is already known; the default of 0 opens
        // the first image.
        viewPager.setCurrentItem(position);
    }
}
