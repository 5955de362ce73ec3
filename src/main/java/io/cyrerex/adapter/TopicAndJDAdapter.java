/*
 * Renders a mixed feed of TopicAndJD items in three row layouts: a topic banner, a job card with a
 * company header, and a full-width info image. getItemViewType picks the layout from which fields
 * of the item are set. getView uses that same type both to inflate a new row and to cast a
 * recycled row's tag, which works because the ListView keeps one recycle bin per type. Banner and
 * header heights are fixed at 9/16 of the screen width, computed once in the constructor. Remote
 * images are requested at half the row size through QiniuUtils and loaded with Picasso.
 */
package io.cyrerex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.cyrerex.R;
import io.cyrerex.library.adapter.BaseListAdapter;
import io.cyrerex.library.utils.QiniuUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.Company;
import io.cyrerex.model.JD;
import io.cyrerex.model.JDDetail;
import io.cyrerex.model.Topic;
import io.cyrerex.model.TopicAndJD;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicAndJDAdapter extends BaseListAdapter<TopicAndJD> {

    /**
     * These values must stay within 0 to getViewTypeCount() minus 1, because the ListView uses
     * them as indices into its recycle bins.
     */
    final int TYPE_TOPIC = 0;
    final int TYPE_JD = 1;
    final int TYPE_INFO = 2;

    private int width;
    public int height;
    private Context context;

    public TopicAndJDAdapter(Context context) {
        super(context);
        this.context = context;
        width = context.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px, so rows keep a
        // 16:9 shape.
        height = width * 9 / 16;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ constants above.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        TopicAndJD topicAndJD = getItem(position);
        int ret = TYPE_TOPIC;

        // The topic takes priority, then the job, then expand; an item with none of the three set
        // falls back to TYPE_TOPIC.
        if (topicAndJD.getTopic() == null) {
            if (topicAndJD.getJob() != null) {
                ret = TYPE_JD;
            } else if (topicAndJD.getExpand() != null) {
                ret = TYPE_INFO;
            }
        }
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder that matches the type is assigned below; the other two stay null and are
        // never read for this row.
        ViewHolderTopic holderTopic = null;
        ViewHolderJD holderJD = null;
        ViewHolderInfo holderInfo = null;
        int type = getItemViewType(position);
        if (convertView == null) {

            switch (type) {
                case TYPE_TOPIC:
                    convertView = inflater.inflate(R.layout.item_topic, null);
                    // A fixed height keeps every banner at 16:9 whatever the image size.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    convertView.setLayoutParams(lp);
                    holderTopic = new ViewHolderTopic();
                    holderTopic.textMark = (HantiTextView) convertView.findViewById(R.id.textMark);
                    holderTopic.imageBg = (ImageView) convertView.findViewById(R.id.imageBg);
                    holderTopic.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
                    // Fake bold thickens the title text without needing a bold typeface.
                    holderTopic.textTitle.getPaint().setFakeBoldText(true);
                    holderTopic.textSubTitle = (HantiTextView) convertView.findViewById(R.id.textSubTitle);

                    convertView.setTag(holderTopic);
                    break;
                case TYPE_JD:
                    convertView = inflater.inflate(R.layout.item_re_jd, null);

                    holderJD = new ViewHolderJD();
                    holderJD.layoutCompany = (RelativeLayout) convertView.findViewById(R.id.layoutCompany);
                    holderJD.imageBg = (ImageView) convertView.findViewById(R.id.imageBg);
                    holderJD.imageLogo = (ImageView) convertView.findViewById(R.id.imageLogo);
                    holderJD.textCompanyName = (HantiTextView) convertView.findViewById(R.id.textCompanyName);
                    holderJD.textCompanyShortDesc = (HantiTextView) convertView.findViewById(R.id.textCompanyShortDesc);
                    holderJD.textTitle = (HantiTextView) convertView.findViewById(R.id.textTitle);
                    holderJD.textSalary = (HantiTextView) convertView.findViewById(R.id.textSalary);
                    holderJD.textRecommend = (HantiTextView) convertView.findViewById(R.id.textRecommend);
                    holderJD.textLocation = (HantiTextView) convertView.findViewById(R.id.textLocation);
                    // The company header gets the same 16:9 height as topic banners.
                    LinearLayout.LayoutParams lclp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    holderJD.layoutCompany.setLayoutParams(lclp);
                    convertView.setTag(holderJD);
                    break;

                case TYPE_INFO:
                    convertView = inflater.inflate(R.layout.item_info, null);
                    holderInfo = new ViewHolderInfo();
                    holderInfo.imageInfo = (ImageView) convertView.findViewById(R.id.imageInfo);
                    convertView.setTag(holderInfo);
                    break;

            }
        } else {
            // A recycled view comes from the bin for this same type, so its tag is the matching
            // holder class.
            switch (type) {
                case TYPE_TOPIC:
                    holderTopic = (ViewHolderTopic) convertView.getTag();
                    break;

                case TYPE_JD:
                    holderJD = (ViewHolderJD) convertView.getTag();
                    break;

                case TYPE_INFO:
                    holderInfo = (ViewHolderInfo) convertView.getTag();
                    break;

            }
        }


        TopicAndJD topicAndJD = getItem(position);

        switch (type) {
            case TYPE_TOPIC:
                Topic topic = topicAndJD.getTopic();
                // The URL asks for an image at half the row's width and height. RGB_565 uses 2
                // bytes per pixel instead of 4, at the cost of transparency.
                Picasso.with(context).load(QiniuUtils.getUrl1(topic.getBgImg(), width / 2, height / 2)).config(Bitmap.Config.RGB_565).into(holderTopic.imageBg);

                holderTopic.textTitle.setText(topic.getTitle());
                String subTitle = topic.getSubtitle();
                // GONE rather than INVISIBLE lets an empty subtitle take no space. The VISIBLE
                // branch is needed because a recycled row may have hidden it earlier.
                if (TextUtils.isEmpty(subTitle)) {
                    holderTopic.textSubTitle.setVisibility(View.GONE);
                } else {
                    holderTopic.textSubTitle.setVisibility(View.VISIBLE);
                    holderTopic.textSubTitle.setText(topic.getSubtitle());
                }



                if (!TextUtils.isEmpty(topic.getMark())) {
                    holderTopic.textMark.setVisibility(View.VISIBLE);
                    holderTopic.textMark.setText(topic.getMark());
                } else {
                    holderTopic.textMark.setVisibility(View.GONE);
                }
                break;

            case TYPE_JD:
                JDDetail jdDetail = topicAndJD.getJob();
                Company company = jdDetail.getCompany();
                JD jd = jdDetail.getJob();
                // Company and job are each filled in only when present.
                if (company != null) {
                    // Keeps the company name on the holder; the field is public, so it can be read
                    // outside this adapter.
                    holderJD.text = company.getName();
                    Picasso.with(context).load(QiniuUtils.getUrl1(company.getBackgroundImage(), width / 2, height / 2)).config(Bitmap.Config.RGB_565).noFade().into(holderJD.imageBg);
                    // The logo goes through the project's own Picasso helper, with default_logo as
                    // its fallback, and is requested at getPx(50) on both sides.
                    io.cyrerex.library.picasso.Picasso.loadc(QiniuUtils.getUrl1(company.getLogoUrl(), getPx(50), getPx(50)), holderJD.imageLogo, R.mipmap.default_logo);
                    holderJD.textCompanyName.setText(company.getName());
                    holderJD.textCompanyShortDesc.setText(company.getShortDesc());
                }

                if (jd != null) {
                    holderJD.textTitle.setText(jd.getTitle());
                    // Stored salary values are multiplied by a thousand for display, so 8 and 15
                    // become 8000 and 15000, joined by a dash after the currency sign.
                    holderJD.textSalary.setText("￥" + jd.getMinSalary() * 1000 + "-" + jd.getMaxSalary() * 1000);
                    String desc = jd.getDescription();
                    // The alternation tries \r\n before a lone \r, so a CRLF is removed as one
                    // match. Lines are joined with no space: "a\r\nb" becomes "ab". When find()
                    // fails, the description is shown unchanged.
                    Pattern pattern = Pattern.compile("(\r\n|\r|\n|\n\r)");
                    Matcher matcher = pattern.matcher(desc);
                    if (matcher.find()) {
                        desc=matcher.replaceAll("");
                    }
                    holderJD.textRecommend.setText(desc);

                    // Joins location, seniority range and degree name with middle dots. For
                    // example, a location X with seniority 1 to 3 gives "X·1-3年·" followed by the
                    // name from JD.Degree.getName.
                    holderJD.textLocation.setText(jd.getLocation() + "·" + jd.getMinSeniority() + "-" + jd.getMaxSeniority() + "年·" + JD.Degree.getName(jd.getDegreeLevel()));
                }
                break;

            case TYPE_INFO:
                // The bundled drawable is loaded into the holder's Target rather than straight
                // into the ImageView, so onBitmapLoaded can widen it first.
                Picasso.with(context).load(R.mipmap.bg_infocomplete).into(holderInfo.target);

                break;
        }

        return convertView;
    }


    public class ViewHolderTopic {
        public int delta = 101;
        String text;
        HantiTextView textMark, textTitle, textSubTitle;
        public ImageView imageBg;
    }

    public class ViewHolderJD {
        public int delta = 101;
        public String text;
        RelativeLayout layoutCompany;

        public ImageView imageBg;
        ImageView imageLogo;

        HantiTextView textCompanyName, textCompanyShortDesc, textTitle, textSalary, textRecommend, textLocation;
    }

    public class ViewHolderInfo {
        ImageView imageInfo;

        /**
         * Picasso keeps only a weak reference to a Target, so this one is held as a field. The
         * holder, kept alive by the row's tag, stops it from being collected mid-load.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Bitmap bmp;
                // Only narrower bitmaps are scaled up to screen width, keeping the aspect ratio.
                // For example, 540x300 on a 1080 px screen becomes 1080x600. Bitmaps at least as
                // wide as the screen are used as they are.
                if (bitmap.getWidth() < width) {
                    bmp = Bitmap.createScaledBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth(), false);
                } else {
                    bmp = bitmap;
                }
                imageInfo.setImageBitmap(bmp);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                imageInfo.setImageDrawable(errorDrawable);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Shows Picasso's placeholder while the load is in progress.
                imageInfo.setImageDrawable(placeHolderDrawable);
            }
        };
    }
}
