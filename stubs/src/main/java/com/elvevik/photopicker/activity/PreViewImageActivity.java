// Missing class of the project's own photo picker module, written from PreViewImageIntent and its
// caller: pages through "extra_photos" from "extra_current_item"; with "extra_is_show_delete" the
// shown picture can be deleted from the list. Leaving answers RESULT_OK with the pictures left as
// the ArrayList<String> "pathList_result".
package com.elvevik.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elvevik.photopicker.R;

import java.util.ArrayList;

public class PreViewImageActivity extends Activity {
    private ArrayList<String> paths;
    private ViewPager pager;
    private TextView position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photopicker_activity_preview);
        ArrayList<String> given = getIntent().getStringArrayListExtra("extra_photos");
        // a copy: the caller's list is not changed behind its back
        paths = given == null ? new ArrayList<String>() : new ArrayList<>(given);
        position = (TextView) findViewById(R.id.photopicker_position);
        pager = (ViewPager) findViewById(R.id.photopicker_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(container.getContext());
                image.setImageBitmap(PickerImageActivity.decode(paths.get(i), getResources().getDisplayMetrics().widthPixels));
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showPosition();
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("extra_current_item", 0));
        findViewById(R.id.photopicker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View delete = findViewById(R.id.photopicker_delete);
        delete.setVisibility(getIntent().getBooleanExtra("extra_is_show_delete", false) ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paths.remove(pager.getCurrentItem());
                if (paths.isEmpty()) {
                    finish();
                    return;
                }
                pager.getAdapter().notifyDataSetChanged();
                showPosition();
            }
        });
        showPosition();
    }

    private void showPosition() {
        position.setText((pager.getCurrentItem() + 1) + "/" + paths.size());
    }

    @Override
    public void finish() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("pathList_result", paths));
        super.finish();
    }
}
