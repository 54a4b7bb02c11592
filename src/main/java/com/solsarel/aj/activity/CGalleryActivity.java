/*
 * Full-screen pager over the bitmaps in the shared Bimp.tempSelectBitmap list, opened at the page
 * given by the ID extra. onCreate inflates the layout, onViewChanged wires the delete, back and
 * done buttons, and afterView wraps each bitmap in a PhotoView page for GalleryPageAdapter. The
 * page listener keeps location equal to the selected page, and gallery_del uses it to remove the
 * same index from both the shared list and the page list. Deletions change the shared list
 * directly, so back and done both simply close the screen.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.solsarel.aj.R;
import com.solsarel.aj.adapter.GalleryPageAdapter;
import com.solsarel.aj.utils.photo.Bimp;
import com.solsarel.aj.view.ViewPagerFixed;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class CGalleryActivity extends Activity {

    protected ViewPagerFixed gallery_viewfixed; // 图片板块
    protected PhotoView img;

    protected Button gallery_del, gallery_back;
    protected Button gallery_send;
    protected Intent intent;

    protected Context mContext;
    /**
     * Index of the page on screen, updated by pageChangeListener; it indexes listViews and
     * Bimp.tempSelectBitmap alike.
     */
    protected int location = 0;

    protected GalleryPageAdapter adapter;
    protected ArrayList<View> listViews = null;

    protected int position;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int selectedPage) {
            location = selectedPage;
        }

        public void onPageScrolled(int scrolledPage, float positionOffset, int positionOffsetPixels) {

        }

        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        onViewChanged();
    }


    public void onViewChanged() {
        gallery_viewfixed = (ViewPagerFixed) findViewById(R.id.gallery_viewfixed);

        gallery_del = (Button) findViewById(R.id.gallery_del);
        gallery_back = (Button) findViewById(R.id.gallery_back);
        gallery_send = (Button) findViewById(R.id.gallery_send);

        if (gallery_del != null) {
            gallery_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gallery_del();
                }
            });
        }

        if (gallery_send != null) {
            gallery_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gallery_send();
                }
            });
        }

        if (gallery_back != null) {
            gallery_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gallery_back();
                }
            });
        }

        afterView();
    }

    protected void afterView() {

        mContext = this;

        intent = getIntent();
        listViews = new ArrayList<View>();
        listViews.clear();

        isShowOkBt();
        gallery_viewfixed.setOnPageChangeListener(pageChangeListener);
        // One page per selected bitmap, in list order, so page i and Bimp.tempSelectBitmap entry i
        // stay aligned.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            Log.i("selectbmpsize",""+Bimp.tempSelectBitmap.size());
            initList(Bimp.tempSelectBitmap.get(i).getBitmap());
        }

        adapter = new GalleryPageAdapter(listViews);
        gallery_viewfixed.setAdapter(adapter);
        gallery_viewfixed.setPageMargin(this.getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // Without an ID extra, getInt returns 0 and the first page is shown.
        int p = intent.getExtras().getInt("ID", 0);
        gallery_viewfixed.setCurrentItem(p);
    }

    public void gallery_back() {
        this.finish();
    }

    public void gallery_del() {
        // Deletes only while more than one page remains, so the last image can't be removed here.
        // Both lists drop the same index to stay aligned, the pager's child views are cleared
        // before the adapter refreshes, and the label shows the new count, e.g. 3 images become
        // 完成(2/16).
        if (listViews.size() > 1) {
            Bimp.tempSelectBitmap.remove(location);
            gallery_viewfixed.removeAllViews();
            listViews.remove(location);
            adapter.setListViews(listViews);
            gallery_send.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
            adapter.notifyDataSetChanged();
        }

    }


    public void gallery_send() {
        finish();
    }

    /**
     * 初始化
     */
    private void initList(Bitmap bmp) {
        // Each page is a zoomable PhotoView on a black background that fills the pager.
        img = new PhotoView(this);
        img.setBackgroundColor(0xff000000);
        img.setImageBitmap(bmp);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(img);
        Log.i("listViewssize", listViews.size() + "");
    }

    public void isShowOkBt() {
        // With at least one image, the done button reads, for example, 完成(3/16) in white and is
        // clickable; with none, it is greyed out and not clickable, and its text is left as it
        // was.
        if (Bimp.tempSelectBitmap.size() > 0) {
            gallery_send.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
            gallery_send.setPressed(true);
            gallery_send.setClickable(true);
            gallery_send.setTextColor(Color.WHITE);
        } else {
            gallery_send.setPressed(false);
            gallery_send.setClickable(false);
            gallery_send.setTextColor(Color.parseColor("#E1E0DE"));
        }
    }


}
