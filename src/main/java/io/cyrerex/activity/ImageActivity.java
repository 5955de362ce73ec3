/*
 * Full-screen pager over a list of picture URLs passed in the intent, opening at a given index.
 * onCreate reads the list, the start position and the screen size, and builds the adapter.
 * afterViews sets the title and attaches the adapter. The adapter creates one zoomable PhotoView
 * per page, which loads its picture at a size built from the screen dimensions.
 */
package io.cyrerex.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import io.cyrerex.R;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.LogUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.view.HackyViewPager;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.PhotoView;

@EActivity(R.layout.activity_image)
public class ImageActivity extends BaseActivity {
    @ViewById
    HackyViewPager viewPager;
    @ViewById
    HantiTextView topTitle, finish;
    @ViewById
    ImageButton btnLeft;
    ArrayList<String> pics;
    ImagePagerAdapter adapter;
    /**
     * Index of the page to open first; it is 0 when the intent carries none.
     */
    int position;
    /**
     * Screen size in pixels, read once in onCreate and used for every page's image URL.
     */
    int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pics = (ArrayList<String>) this.getIntent().getSerializableExtra("pics");
        position = this.getIntent().getIntExtra("position", 0);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        adapter = new ImagePagerAdapter();
    }

    @AfterViews
    void afterViews() {
        btnLeft.setImageResource(R.mipmap.btn_back);
        // The chat hands over a title of its own; the company album keeps its title.
        String title = getIntent().getStringExtra("title");
        topTitle.setText(title != null ? title : "公司相册");
        topTitle.getPaint().setFakeBoldText(true);
        finish.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
        // The current item is set only after the adapter is attached, since the pager needs the
        // page count to jump to it.
        viewPager.setCurrentItem(position, true);
    }

    @Click({R.id.btnLeft})
    void click(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }


    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows the pics list passed in, so an empty list shows no pages.
            return pics.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            // Each URL gets a resize query made from the screen height and width read in onCreate.
            String url =
                    pics.get(position) + "?imageView2/0/w/" + height + "/h/" + width;
            LogUtils.e(url);
            Picasso.load(url, photoView, R.mipmap.default_bg);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is returned as the page key, which is why isViewFromObject below is
            // a plain identity check and destroyItem can cast the key back to a View.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
