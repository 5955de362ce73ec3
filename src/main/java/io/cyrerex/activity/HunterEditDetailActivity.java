/*
 * Lets the user edit a hunter profile: name, sex, city, age, a description capped at 140
 * characters, an avatar, and lists of education and experience entries. Each resume fetches the
 * education and experience lists through ChanceClient, and eduCallback and expCallback fill the
 * two adapters. detailcallback fills the form fields and tags from a Hunter, and save copies the
 * form back into that Hunter and sends it, with updataCallback reporting the result. A new avatar
 * comes from the camera (then a crop screen) or the gallery. It is written to a file and uploaded
 * with a token obtained by callback, and its URL is then stored through a further update.
 */
package io.cyrerex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.otto.Subscribe;

import io.cyrerex.R;
import io.cyrerex.adapter.HunterEduAdapter;
import io.cyrerex.adapter.HunterExpAdapter;
import io.cyrerex.api.ChanceClient;
import io.cyrerex.cache.CacheManager;
import io.cyrerex.library.otto.OttoBus;
import io.cyrerex.library.picasso.CircularTransformation;
import io.cyrerex.library.picasso.Picasso;
import io.cyrerex.library.utils.ToastUtils;
import io.cyrerex.library.views.HantiEditText;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.library.views.TagView.Tag;
import io.cyrerex.library.views.TagsView;
import io.cyrerex.model.Hunter;
import io.cyrerex.model.HunterEduDesc;
import io.cyrerex.model.HunterExpDesc;
import io.cyrerex.model.base.Result;
import io.cyrerex.otto.SchoolCheckedEvent;
import io.cyrerex.view.MyListView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_hunter_edit_detail)
@WindowFeature({Window.FEATURE_NO_TITLE})
public class HunterEditDetailActivity extends io.cyrerex.library.activity.BaseActivity {

    @ViewById
    ImageButton btnLeft;
    @ViewById
    HantiTextView finish;
    @ViewById
    HantiTextView textCancel;
    @ViewById
    RelativeLayout layoutImg;
    @ViewById
    HantiTextView topTitle;
    @ViewById
    HantiEditText descText, hunterInfoName;
    @ViewById
    ImageView hunterInfoImg;
    @ViewById
    RelativeLayout layoutOpp;
    @ViewById
    TagsView opptTags;
    @ViewById
    HantiTextView addEduText, addEpxText;
    @ViewById
    MyListView eduListView, exListView;
    @ViewById
    RadioButton manRadio, womenRadio;
    @ViewById
    RadioGroup sexChoice;
    @ViewById
    HantiTextView cityText, ageText;

    @ViewById
    HantiTextView hasNum;
    // Maximum description length; afterTextChanged shows num minus the current length as the
    // remaining count.
    private int num = 140;

    Intent intent;
    HunterEduAdapter adapter;
    HunterExpAdapter expAdapter;
    // Directory under external storage for camera shots and saved bitmaps; getPicFromCapture
    // creates only its last level with mkdir.
    private File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    // Request codes for onActivityResult; the crop started by doCropPhoto also uses
    // PHOTO_PICKED_WITH_DATA, so a cropped camera photo comes back through the same branch as a
    // gallery pick.
    private final int CAMERA_WITH_DATA = 0;
    private final int PHOTO_PICKED_WITH_DATA = 1;
    // File handed to the upload in callback; first set to the camera target, then replaced by
    // saveBitmap2file when a picked or cropped bitmap arrives.
    File mCurrentPhotoFile;
    // Tags shown in opptTags, also passed as the "tags" extra when the opportunity screen opens.
    ArrayList<Tag> opptSelectedTags;
    private String[] agesArray = {"18","19","20","21","22","23"};
    ArrayList<HunterEduDesc> eduDesc;
    ArrayList<HunterExpDesc> expDesc;
    private String token;
    private String picName;
    private int width;
    private String hid;

    // Profile being edited; null until detailcallback delivers content, then changed in place both
    // by save and by the avatar upload.
    Hunter hunterDesc;

    // Registered from onCreate to onDestroy rather than around resume, so a SchoolCheckedEvent
    // posted while the city screen is in front still reaches onCityChecked.
    @Bean
    OttoBus bus;
    // Cached "type" value; when it is 1, detailcallback puts the nickname in the title instead of
    // the edit title.
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hid=getIntent().getStringExtra("id");
        // The cast unboxes, so the cache must hold an Integer under "type" or this line throws.
        type = (Integer) cache.getAsObject("type");
        width = getResources().getDisplayMetrics().widthPixels;
        bus.register(this);

        opptSelectedTags = new ArrayList<>();

        // The loading dialog stays up until one of the network callbacks hides it.
        showLoadingDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from the add or modify screens both lists are
        // fetched again.
        ChanceClient.getHunterEducation(hid, eduCallback);
        ChanceClient.getHunterExperience(hid, expCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    public void afterViews() {
        adapter = new HunterEduAdapter(this, true);
        eduListView.setAdapter(adapter);

        expAdapter = new HunterExpAdapter(this, true);
        exListView.setAdapter(expAdapter);

        textCancel.setVisibility(View.VISIBLE);
        btnLeft.setVisibility(View.GONE);
        textCancel.setText("取消");
        topTitle.setText("编辑资料");
        finish.setText("保存");

        opptTags.setEnable(false);

        onItemClick();


        //字数限制
        descText.addTextChangedListener(new TextWatcher() {
            // temp holds the text as seen before the change; a length over num triggers the trim
            // below.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with num 140: typing a 141st character first shows -1; the trimmed text
                // is then set again, which reruns this watcher and shows 0.
                int number = num - s.length();
                hasNum.setText("" + number + "字");

                selectionStart = descText.getSelectionStart();
                selectionEnd = descText.getSelectionEnd();
                if (temp.length() > num) {
                    // Removes the single character just before the caret, which for normal typing
                    // is the one just entered.
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    // The caret is put back where the removed character was, after setText, which
                    // would otherwise move it.
                    descText.setText(s);
                    descText.setSelection(tempSelection);
                }
            }
        });

    }

    // Tapping a row opens the matching modify screen with that row's object as an extra; the
    // onResume fetch reloads the list when this screen returns.
    public void onItemClick() {
        exListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HunterEditDetailActivity.this, ExpModifyActivity_.class);
                intent.putExtra("modifyInfo", (HunterExpDesc) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        eduListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HunterEditDetailActivity.this, EduModifyActivity_.class);
                intent.putExtra("modifyEduInfo", (HunterEduDesc) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    // One handler for the header buttons and form fields, dispatched on the view id.
    @Click({R.id.cityText, R.id.layoutOpp, R.id.addEpxText, R.id.addEduText,
            R.id.textCancel, R.id.finish, R.id.ageText, R.id.layoutImg})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutImg:
                // Bottom sheet with take-photo, album and cancel choices; each choice dismisses it
                // before acting, and a tap outside does not close it.
                final Dialog dialog = new Dialog(HunterEditDetailActivity.this, R.style.dialog);
                dialog.setContentView(R.layout.bottom_menu);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                HantiTextView textTakePhoto = (HantiTextView) dialog.findViewById(R.id.textTakePhoto);
                HantiTextView textAlbum = (HantiTextView) dialog.findViewById(R.id.textAlbum);
                HantiTextView textCancel = (HantiTextView) dialog.findViewById(R.id.textCancel);
                textCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                //从相册获取
                textAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getPicFromContent();
                    }
                });
                //获取相机
                textTakePhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getPicFromCapture();
                    }
                });
                break;
            case R.id.cityText:
                // The chosen city comes back as a SchoolCheckedEvent on the bus and is written
                // into cityText by onCityChecked.
                intent = new Intent(this, CityActivity_.class);
                startActivity(intent);
                break;
            case R.id.layoutOpp:
                intent = new Intent(this, OpportunityActivity_.class);
                intent.putExtra("tags", opptSelectedTags);
                startActivity(intent);
                break;
            case R.id.addEpxText:
                intent = new Intent(this, AddExpActivity_.class);
                startActivity(intent);
                break;
            case R.id.addEduText:
                intent = new Intent(this, AddEduActivity_.class);
                startActivity(intent);
                break;
            case R.id.textCancel:
                finish();
                break;
            case R.id.finish:
                // hunterDesc is null until detailcallback succeeds; until then there is nothing to
                // save and the tap does nothing.
                if (hunterDesc == null) break;
                // Sex is "男" when the man button is checked and "女" in every other case, including
                // when sexChoice was hidden for a profile with no sex.
                showLoadingDialog();
                hunterDesc.setNickName(hunterInfoName.getText().toString());
                if (manRadio.isChecked()) {
                    hunterDesc.setSex("男");
                } else {
                    hunterDesc.setSex("女");
                }
                hunterDesc.setLocation(cityText.getText().toString());
                hunterDesc.setAge(ageText.getText().toString());
                hunterDesc.setAbout(descText.getText().toString());
                // The outcome is reported by updataCallback, which also hides the loading dialog
                // shown above.
                ChanceClient.updateHunter(hunterDesc, hunterDesc.getId(), updataCallback);
                break;
        }
    }

    // When external storage is not mounted nothing happens. Otherwise the camera writes its photo
    // to a new timestamped file in PHOTO_DIR, and onActivityResult then passes that file to
    // doCropPhoto.
    private void getPicFromCapture() {
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            picName = getPhotoFileName();
            PHOTO_DIR.mkdir();
            mCurrentPhotoFile = new File(PHOTO_DIR, picName);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定调用相机拍照后照片的储存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
            startActivityForResult(intent, CAMERA_WITH_DATA);
        }
    }

    // Name from the current local time: the literal IMG, an underscore, eight date digits, an
    // underscore, six time digits, then .jpg; two shots in the same second get the same name.
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从图库获取图片
     */
    private void getPicFromContent() {
        // Any exception from starting the picker, such as no app handling the intent, is swallowed
        // and nothing happens.
        try {
            Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
        }
    }

    // Gallery intent for any image type, with extras asking for a square 80 by 80 crop returned
    // inline under "data".
    public Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    // This takes the inline bitmap that the crop extras request; a picker that
                    // returns only a content URI has it read from that URI, and one that cannot be
                    // read is dropped.
                    Bitmap photo = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                    if (photo == null) {
                        try {
                            photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        } catch (Exception e) {
                            break;
                        }
                    }
                    // The bitmap is written to a file so the upload in callback has a file to
                    // send; the preview below is set at once, before the upload finishes.
                    mCurrentPhotoFile = saveBitmap2file(photo, System.currentTimeMillis() + ".jpg");

                    showLoadingDialog();
                    ChanceClient.getUploadToken(callback);
                    CircularTransformation circularBitMap = new CircularTransformation();
                    hunterInfoImg.setImageBitmap(circularBitMap.transform(photo));
                    break;
            }
        }
    }

    // Encodes bmp as PNG in memory, where the quality value has no effect, then writes the bytes
    // to filename inside PHOTO_DIR. Write errors are swallowed and the File is still returned, so
    // the caller cannot tell whether it holds the image.
    public File saveBitmap2file(Bitmap bmp, String filename) {
        File file = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        byte[] bytes = os.toByteArray();

        try {
            file = new File(PHOTO_DIR, filename);
            FileOutputStream fstream = new FileOutputStream(file);
            BufferedOutputStream stream = new BufferedOutputStream(fstream);
            stream.write(bytes);
            stream.close();
        } catch (Exception e) {
        }
        return file;
    }


    /**
     * Constructs an intent for image cropping.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        // Same crop extras as getPhotoPickIntent, so the crop result also arrives inline as
        // "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 80);
        intent.putExtra("outputY", 80);
        intent.putExtra("return-data", true);
        return intent;
    }

    // Starts the crop screen under PHOTO_PICKED_WITH_DATA and at once requests an upload token.
    // The upload in callback sends whatever mCurrentPhotoFile names when the token arrives, which
    // is the camera file unless the crop result has already replaced it. Returns the file name, or
    // null when an exception was swallowed.
    protected String doCropPhoto(File file) {
        String picurl = null;
        try {
            Intent intent = getCropImageIntent(Uri.fromFile(file));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            showLoadingDialog();
            ChanceClient.getUploadToken(callback);
            picurl = file.getName();
        } catch (Exception e) {
        }
        return picurl;
    }

    @Subscribe
    public void onCityChecked(SchoolCheckedEvent event) {
        cityText.setText(event.getSchool());
    }

    // Status 1 means saved; any other status shows the server's description. A network failure
    // only hides the dialog, with no message.
    retrofit.Callback<Result> updataCallback = new retrofit.Callback<Result>() {
        @Override
        public void success(Result result, Response response) {
            hideLoadingDialog();
            if (result.getStatus() == 1) {
                ToastUtils.toast("保存成功");
            } else {
                ToastUtils.toast(result.getDesc());
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };


    // With a non-null token, uploads mCurrentPhotoFile under a key of the cached user id, a dash
    // and the current milliseconds, e.g. id 7 gives 7-<millis>. On HTTP 200 the picture URL
    // becomes the fixed image host plus that key, and the profile is saved again through
    // updataCallback; other statuses are dropped.
    retrofit.Callback<Result<String>> callback = new retrofit.Callback<Result<String>>() {
        @Override
        public void success(Result<String> result, Response response) {
            hideLoadingDialog();
            if (result.getContent() != null) {
                token = result.getContent();
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(mCurrentPhotoFile, CacheManager.getId() + "-" + System.currentTimeMillis(), token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.statusCode == 200) {
                            hunterDesc.setPicUrl("http://images.example/" + key);
                            ChanceClient.updateHunter(hunterDesc, hunterDesc.getId(), updataCallback);
                        }
                    }
                }, null);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    // Fills the form from the received Hunter; null content leaves the form untouched and
    // hunterDesc null, so save then does nothing.
    retrofit.Callback<Result<Hunter>> detailcallback = new retrofit.Callback<Result<Hunter>>() {
        @Override
        public void success(Result<Hunter> result, Response response) {
            hideLoadingDialog();

            hunterDesc = result.getContent();

            if (hunterDesc != null) {
                if (type == 1) {
                    topTitle.setText(hunterDesc.getNickName());
                }
                if (hunterDesc.getPicUrl() != null) {
                    if (hid.equals(CacheManager.getId())) {

                    }
                    // Runs only when the profile has a picture URL, sizing the image with
                    // getPx(64) in both dimensions; without a URL the image view keeps its current
                    // content.
                    Picasso.loadc(hunterDesc.getPicUrl(),
                            getPx(64),
                            getPx(64),
                            hunterInfoImg,
                            R.mipmap.default_user_avatar);
                }

                // Both wish lists become tags, and opptTags is emptied first so that a repeated
                // success does not duplicate the shown tags.
                opptTags.clear();
                if (hunterDesc.getWishProfessions() != null) {
                    for (int i = 0; i < hunterDesc.getWishProfessions().size(); i++) {
                        Tag tag = new Tag(hunterDesc.getWishProfessions().get(i), false, true);
                        opptTags.addTag(tag);
                        opptSelectedTags.add(tag);
                    }
                }
                if (hunterDesc.getWishTags() != null) {
                    for (int i = 0; i < hunterDesc.getWishTags().size(); i++) {
                        Tag tag = new Tag(hunterDesc.getWishTags().get(i), false, true);
                        opptTags.addTag(tag);
                        opptSelectedTags.add(tag);
                    }
                }

                hunterInfoName.setText(hunterDesc.getNickName());
                // Puts the caret at the end of the name; getNickName must be non-null here.
                hunterInfoName.setSelection(hunterDesc.getNickName().length());
                cityText.setText(hunterDesc.getLocation());
                ageText.setText(String.valueOf(hunterDesc.getAge()));

                descText.setText(hunterDesc.getAbout());

                // A profile with no sex hides the choice entirely; any value other than "男" checks
                // the women button.
                if (hunterDesc.getSex() == null) {
                    sexChoice.setVisibility(View.GONE);
                } else {
                    if (hunterDesc.getSex().equals("男")) {
                        manRadio.setChecked(true);
                    } else {
                        womenRadio.setChecked(true);
                    }
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();

        }
    };

    // The adapter contents are replaced only when the content is non-null, so a null result keeps
    // the previous list; failure only hides the dialog.
    retrofit.Callback<Result<ArrayList<HunterEduDesc>>> eduCallback = new retrofit.Callback<Result<ArrayList<HunterEduDesc>>>() {
        @Override
        public void success(Result<ArrayList<HunterEduDesc>> result, Response response) {
            hideLoadingDialog();

            eduDesc = result.getContent();

            if (eduDesc != null) {
                adapter.clear();
                adapter.addAll(eduDesc);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };

    // Same handling as eduCallback, applied to the experience list and expAdapter.
    retrofit.Callback<Result<ArrayList<HunterExpDesc>>> expCallback = new retrofit.Callback<Result<ArrayList<HunterExpDesc>>>() {
        @Override
        public void success(Result<ArrayList<HunterExpDesc>> result, Response response) {
            hideLoadingDialog();

            expDesc = result.getContent();

            if (expDesc != null) {
                expAdapter.clear();
                expAdapter.addAll(expDesc);
                expAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            hideLoadingDialog();
        }
    };
}
