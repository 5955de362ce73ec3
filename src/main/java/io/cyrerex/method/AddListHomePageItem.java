/*
 * Builds a single-line, end-ellipsized text row for one homepage link; when editable, it adds a
 * trailing arrow and a click that opens HomepageModifyActivity_ with the tapped link, the whole
 * link list and the user record.
 */
package io.cyrerex.method;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.cyrerex.R;
import io.cyrerex.activity.HomepageModifyActivity_;
import io.cyrerex.library.utils.DeviceUtils;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.UserBasic;

import java.util.ArrayList;

public class AddListHomePageItem {
    /**
     * Builds one homepage-link row; editable shows the arrow and makes the row open the editor for
     * this link.
     */
    public static View getItemView(final Context context, final String homePage, final UserBasic basic,
                                   final ArrayList<String> homePages, boolean editable) {
        HantiTextView textHomepage = new HantiTextView(context);
        textHomepage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // 10 is converted to pixels by DeviceUtils.getPx and applied top and bottom only, so
        // stacked rows get even spacing.
        int padding = DeviceUtils.getPx(context, 10);
        textHomepage.setPadding(0, padding, 0, padding);
        textHomepage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textHomepage.setTextColor(context.getResources().getColor(R.color.text_desc));
        textHomepage.setSingleLine(true);
        textHomepage.setEllipsize(TextUtils.TruncateAt.END);
        textHomepage.setText(homePage);

        if (editable) {
            textHomepage.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow, 0);
            textHomepage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, HomepageModifyActivity_.class);
                    // The tapped link goes under "homePageString" and the whole list under
                    // "homePage"; these keys must match what the editor reads.
                    intent.putExtra("homePageString", homePage);
                    intent.putExtra("homePage", homePages);
                    // Passing basic as an extra requires UserBasic to be Serializable or
                    // Parcelable.
                    intent.putExtra("basic", basic);
                    context.startActivity(intent);
                }
            });
        }
        return textHomepage;
    }
}
