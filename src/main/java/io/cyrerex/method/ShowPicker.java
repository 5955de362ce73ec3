/*
 * Shows a dialog anchored to the bottom of the screen with a wheel picker over a string array, and
 * writes the chosen entry into a HantiTextView. showDialog sets the window width, fills the picker
 * with the array and chooses a starting index from the title and the view's current text. On
 * confirm it copies array[index] into the view before dismissing; cancel and touching outside only
 * close the dialog.
 */
package io.cyrerex.method;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import io.cyrerex.R;
import io.cyrerex.library.views.HantiTextView;
import io.cyrerex.model.base.Result;

import net.simonvt.numberpicker.NumberPicker;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 下方picker，用于从数组中选择一项。
 */
public class ShowPicker  {

    static Callback<Result> callback = new Callback<Result>() {
        @Override
        public void success(Result result, Response response) {

        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    /**
     * width 为弹窗宽度
     */
    public static void showDialog(Context context, final String[] array, final HantiTextView editText, int width, String title) {
        final Dialog dialog = new Dialog(context, R.style.timeDialog);
        dialog.setContentView(R.layout.layout_picker);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // WindowManager.LayoutParams width is in pixels; the attributes are read, changed and
        // written back so the new width applies.
        lp.width = width; // 设置宽度
        dialog.getWindow().setAttributes(lp);

        HantiTextView textCancel = (HantiTextView) dialog.findViewById(R.id.textCancel);
        HantiTextView textTitle = (HantiTextView) dialog.findViewById(R.id.textTitle);
        HantiTextView textConfirm = (HantiTextView) dialog.findViewById(R.id.textConfirm);
        final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        textTitle.setText(title);
        numberPicker.setInputEnabled(false);//不能弹出键盘输入
        // Indexes 0..array.length-1 map one-to-one to the displayed strings, e.g. three entries
        // give the range 0 to 2.
        numberPicker.setMaxValue(array.length - 1);//给numberpicker的最大值，这里给最后一个
        numberPicker.setDisplayedValues(array);//给numberpicker设置数组数据
        numberPicker.setWrapSelectorWheel(false);//设为false，不让它循环
        // Read once, before the dialog is shown, to preselect the matching entry.
        final String text = editText.getText().toString();
        // For the titles "年龄" and "行业经验" a fixed start index (7 or 3) is set; the matching loop
        // below still overrides it when the current text is found.
        if(title.equals("年龄")){
            numberPicker.setValue(7);
        }
        if(title.equals("行业经验")){
            numberPicker.setValue(3);
        }
        // For titles other than the two education ones, the last index whose entry equals the
        // current text wins; with no match the earlier value stays.
        if (!title.equals("最高学历") && !title.equals("学历")) {
            for (int i = 0; i < array.length; i++) {
                if (array[i].equals(text)) {
                    numberPicker.setValue(i);
                }
            }

        } else {

            // For the education titles an empty current text starts on index 1, e.g. array {a, b,
            // c} with empty text starts on b.
            if (text.isEmpty()) {
                numberPicker.setValue(1);
            } else {
                for (int i = 0; i < array.length; i++) {
                    if (array[i].equals(text)) {
                        numberPicker.setValue(i);
                    }
                }

            }
        }
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        textConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index is read at click time, so whatever the wheel shows is what gets
                // written.
                editText.setText(array[numberPicker.getValue()]);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
