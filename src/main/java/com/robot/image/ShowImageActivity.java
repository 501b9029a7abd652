/*
 * Full-screen pager that shows a list of images and lets the user share or save the one on screen.
 * Each list entry holds an image address before an '@' and a counter pair after it; the pager
 * loads the part before '@' and the label shows the part after. createIntent packs the list and
 * start position into extras. initViews reads them, builds the pager and keeps currentPosition in
 * step with page changes. onClick uses that position to pick the image to share, or to copy from
 * the image loader's disk cache into the download folder.
 */
package com.robot.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.gl.meitu.R;
import com.gl.ui.BaseUiActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tools.StorageUtils;
import com.umeng.share.ui.UmengShareDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 显示大图
 */
public class ShowImageActivity extends BaseUiActivity implements View.OnClickListener {
    /**
     * Extra keys written by createIntent and read back in initViews.
     */
    public final static String KEY_IMAGES = "images";
    public final static String KEY_POSITION = "positon";

    /**
     * Builds the launch intent. position indexes imageUrls and becomes the first page shown, and
     * every entry must follow the 'address@a-b' layout that initViews splits.
     */
    public static Intent createIntent(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putStringArrayListExtra(KEY_IMAGES, imageUrls);
        intent.putExtra(KEY_POSITION, position);
        return intent;
    }

    @Bind(R.id.tv_count)
    TextView tvCount;

    private ViewPager viewPager;

    private ArrayList<String> imageUrls;

    private int startPosition;

    /**
     * Index of the page on screen, updated by the page listener; share and download read it to
     * choose the entry.
     */
    int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window win = getWindow();
        // The full-screen flag is set before setContentView, hiding the status bar for the viewer
        // window.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
    }

    @Override
    protected void initData() {
        findViewById(R.id.tv_download).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewpager);
        // Requires the KEY_IMAGES extra; a missing position defaults to the first page.
        imageUrls = getIntent().getStringArrayListExtra(KEY_IMAGES);
        startPosition = getIntent().getIntExtra(KEY_POSITION, 0);
        currentPosition = startPosition;

        // The counter text comes from the entry itself: for 'a.jpg@3-10' the part after '@' splits
        // into '3' and '10', shown as 3/10. An entry without '@' or '-' throws here.
        String[] v = imageUrls.get(currentPosition).split("@")[1].split("-");
        tvCount.setText(v[0] + "/" + v[1]);

        // The adapter gets the same list, and setCurrentItem jumps straight to the requested page.
        // The counter was set above because the listener is attached afterwards and only reacts to
        // later selections.
        viewPager.setAdapter(new ImagePagerAdapter(this, imageUrls));
        viewPager.setCurrentItem(startPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Records the new page for share and download, then rebuilds the counter label with the same
     * '@' and '-' split as initViews.
     */
    private void updateCounter(int position) {
        currentPosition = position;
        String[] v = imageUrls.get(currentPosition).split("@")[1].split("-");
        tvCount.setText(v[0] + "/" + v[1]);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                // Shares only the address before '@', passing empty strings for the dialog's other
                // two text arguments.
                String imgUrl = imageUrls.get(currentPosition).split("@")[0];
                UmengShareDialog dialog = new UmengShareDialog(this, "", "", imgUrl);
                dialog.showShare();
                break;
            case R.id.tv_download:
                downloadImage();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }


    /**
     * Checks in order: storage permission, storage present, then free space above 10000 as
     * reported by StorageUtils. Each failing check shows its own short toast and copies nothing.
     */
    private void downloadImage() {
        if (!StorageUtils.hasExternalStoragePermission(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), "没有读取文件权限，请打开", Toast.LENGTH_SHORT).show();
        } else {
            if (StorageUtils.isExternalStorageAvailable()) {
                if (StorageUtils.getExternalStorageAvailableSize() > 10000L) {

                    //复制到下载
                    if (StorageUtils.isExternalStorageAvailable()) {
                        // Copies the image behind the address before '@', the same key the pager
                        // used to load and cache it.
                        String url = imageUrls.get(currentPosition).split("@")[0];
                        copyToDownloads(url);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "存储不够", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "没有识别到存储卡", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the disk-cached file for url into /sdcard/download, under a name made of the current
     * time in milliseconds plus '.jpg'. Any exception is caught and only printed, so a failure
     * shows no message to the user.
     */
    public void copyToDownloads(String url) {
        try {
            int bytesum = 0;
            int byteread;
            // Looks the file up by the same url the pager loaded, so it relies on the disk caching
            // that the pager's display options turn on.
            String photoPath = ImageLoader.getInstance().getDiskCache().get(url).toString();
            if (photoPath.startsWith("file://")) {
                photoPath = photoPath.replace("file://", "");
            }
            File oldfile = new File(photoPath);
            File downloads = new File("/sdcard/download", System.currentTimeMillis() + ".jpg");
            // If the cached file is missing, nothing is copied and no toast is shown.
            if (oldfile.exists()) {
                // Both streams are closed by try-with-resources before the toast; copying moves
                // 512 bytes at a time until read returns -1.
                try (InputStream inStream = new FileInputStream(oldfile);
                     FileOutputStream fs = new FileOutputStream(downloads)) {
                    byte[] buffer = new byte[512];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        fs.write(buffer, 0, byteread);
                    }
                }

                // Reports the folder, not the file name.
                Toast.makeText(getApplicationContext(), "文件保存在" + downloads.getParent(), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pager adapter whose page views are also the keys: instantiateItem returns the inflated
     * layout, isViewFromObject compares by equality, and destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private ArrayList<String> imageUrls;
        LayoutInflater inflater = null;
        private int screenWidth;
        private int screenHeight;
        private DisplayImageOptions displayOptions;

        public ImagePagerAdapter(Activity context, ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
            this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // Images are cached in memory and on disk, and the disk copy is what copyToDownloads
            // later reads. Each view is reset before loading, with the NONE_SAFE scale type and
            // ALPHA_8 as the requested bitmap config.
            this.displayOptions = new DisplayImageOptions.Builder()
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .bitmapConfig(Bitmap.Config.ALPHA_8)
                    .build();
            inflater = context.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returns null, so the pager keeps no adapter state across saves.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Each page gets a fresh layout with its own progress bar and ZoomImageView.
         */
        @Override
        public Object instantiateItem(ViewGroup view, int position) {

            View imageLayout = inflater.inflate(R.layout.image_scan_item, null);
            final ProgressBar progressBar = imageLayout.findViewById(R.id.progress_bar);

            ZoomImageView imageView = imageLayout.findViewById(R.id.img_scan);

            // The top of the window's visible frame is used as the status bar height and
            // subtracted from the new view's decode target height. This runs once per view and
            // before loadImage, because each call subtracts again.
            Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;
            imageView.reduceScreenHeight(statusBarHeight);
            //屏蔽缩略图URL
            imageView.loadImage(imageUrls.get(position).split("@")[0], displayOptions, progressBar);

            // Added at index 0 of the container; the returned layout is the key the pager hands
            // back to isViewFromObject and destroyItem.
            view.addView(imageLayout, 0);

            return imageLayout;
        }

        /**
         * Removes the page's view when the pager drops it; the cast holds because instantiateItem
         * returns a View.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
