/*
 * Welcome screen greeting a user by the nickname passed in the Intent. onCreate records the screen
 * width in pixels and the nickname. onAfterViews uses them to size the logo band to 60% of the
 * width, writes the greeting, and colours the words HOT and NICE in the welcome text pink. Both
 * buttons open MainActivity_: one leaves the welcome screen, and the other asks MainActivity_ to
 * open the user's profile.
 */
package io.cyrerex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.cyrerex.R;
import io.cyrerex.library.activity.BaseActivity;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.views.HantiButton;
import io.cyrerex.library.views.HantiTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
	@ViewById
	RelativeLayout layoutLogo;
	@ViewById
	HantiTextView textName, textWelcome;
	@ViewById
	HantiButton btnSelf, btnLook;
	@ViewById
	ImageView imgIcon;
	/**
	 * Screen width in pixels, captured in onCreate so that onAfterViews can derive the logo height
	 * from it.
	 */
	private int width;
	private String nickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		nickName = getIntent().getStringExtra("nickName");
	}

	@AfterViews
	public void onAfterViews() {
		// set logo background layout's height
		double height = width * 0.6;
		// intValue truncates the fraction; for example a width of 1080 gives 648.0 and then a
		// height of 648.
		int ht = new Double(height).intValue();
		// The cast requires layoutLogo to sit inside a LinearLayout; any other parent would throw
		// ClassCastException here.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) layoutLogo.getLayoutParams();
		linearParams.height = ht;
		layoutLogo.setLayoutParams(linearParams);
		// set textview
		textName.setText("Hi ");
		// A null or empty nickname leaves the greeting as just "Hi ".
		if (!TextUtils.isEmpty(nickName))
			textName.append(nickName + ",");

		String str = getString(R.string.welcome_info);
		// Each span covers the first occurrence of its word; for example, if "HOT" starts at index
		// 5 the span runs over indices 5 to 8, which is end-exclusive.
		int hotStart = str.indexOf("HOT");
		int hotEnd = hotStart + "HOT".length();
		int niceStart = str.indexOf("NICE");
		int niceEnd = niceStart + "NICE".length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the word takes the pink
		// colour, while text inserted before it does not.
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), hotStart, hotEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), niceStart, niceEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		textWelcome.setText(style);

		// With a null URL only the ic_invite placeholder is shown, sized getPx(50) by getPx(50).
		Picasso.loadc(null, getPx(50), getPx(50), imgIcon, R.mipmap.ic_invite);
	}

	@Click({ R.id.btnSelf, R.id.btnLook })
	public void onClick(View view) {
		switch (view.getId()) {
		// "Look" replaces this screen with the main screen, because finish() removes it from the
		// back stack.
		case R.id.btnLook:
			Intent intent = new Intent(this, MainActivity_.class);
			startActivity(intent);
			finish();
			break;
		// "Self" leaves this screen on the back stack and asks the main screen to open the
		// profile, with the left menu closed.
		case R.id.btnSelf:
			intent = new Intent(this, MainActivity_.class);
			intent.putExtra("toMyProfile", true);
			intent.putExtra("leftMenu", false);
			startActivity(intent);
			break;
		}
	}
}
