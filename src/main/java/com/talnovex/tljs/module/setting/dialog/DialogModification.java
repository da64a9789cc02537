/*
 * A dialog lets the user pick one review setting (the review count or one of five intervals) with
 * a NumberPicker and writes the choice back into the owning ActivityLogicSetting. The constructor
 * stores the type string and sets the owner activity. onCreate then inflates the layout and sizes
 * the window. initView takes the owner and wires the buttons, and setData sets the picker's range
 * and starting value from the owner's current field. Confirm writes the picked value into the
 * matching owner field, asks the owner to refresh and marks its settings unsaved before closing.
 */
package com.talnovex.tljs.module.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talnovex.tljs.R;
import com.talnovex.tljs.module.setting.activity.ActivityLogicSetting;
import com.talnovex.tljs.utils.ScreenUtils;

import java.lang.reflect.Field;

public class DialogModification extends Dialog implements View.OnClickListener {
    /**
     * The owner activity whose review fields this dialog reads and writes; it is taken from
     * getOwnerActivity in initView.
     */
    private ActivityLogicSetting setting;
    /**
     * The row key that selects which owner field is edited; onClick and setData both switch on it.
     */
    public String type;
    public TextView number_picker_head;
    public TextView number_picker_unit;
    public NumberPicker number_picker;
    public TextView setting_module_dialog_cancel;
    public TextView setting_module_dialog_confirm;

    /**
     * Only this constructor sets type and the owner activity, and the setup in onCreate reads
     * both.
     */
    public DialogModification(Context context, String type) {
        super(context);
        this.type = type;
        if (context instanceof ActivityLogicSetting)
            setOwnerActivity((ActivityLogicSetting) context);
    }

    public DialogModification(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DialogModification(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressWarnings("all")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(View.inflate(getContext(), R.layout.setting_module_logic_setting_dialog, null));
        // 点击对话框外部区域不关闭对话框
        setCanceledOnTouchOutside(false);
        // The window takes four fifths of the screen width and half its height. The multiply runs
        // before the integer divide, so a 1080 by 2340 screen gives 864 by 1170.
        getWindow().setLayout(ScreenUtils.screenWidth(getContext()) * 4 / 5, ScreenUtils.screenHeight(getContext()) / 2);
        // initView must run before setData, because setData uses the picker views and owner it
        // fetches.
        initView();
        setData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_module_dialog_cancel) {
            cancel();
        }
        if (v.getId() == R.id.setting_module_dialog_confirm) {
            // The default branch takes the fifth interval and also any type not listed above.
            switch (type) {
                case "复习次数":
                    setting.reviewTimes = number_picker.getValue();
                    break;
                case "复习间隔1":
                    setting.intervalBeforeFirst = number_picker.getValue();
                    break;
                case "复习间隔2":
                    setting.intervalBeforeSecond = number_picker.getValue();
                    break;
                case "复习间隔3":
                    setting.intervalBeforeThird = number_picker.getValue();
                    break;
                case "复习间隔4":
                    setting.intervalBeforeFourth = number_picker.getValue();
                    break;
                default:
                    setting.intervalBeforeFifth = number_picker.getValue();
                    break;
            }
            // The field is written first, so the owner's setData sees the new value.
            setting.setData();
            setting.isSaved = false;
            cancel();
        }
    }

    private void initView() {
        // The cast relies on the constructor having set the owner only when the context is an
        // ActivityLogicSetting.
        setting = (ActivityLogicSetting) getOwnerActivity();
        number_picker_head = findViewById(R.id.number_picker_head);
        number_picker_unit = findViewById(R.id.number_picker_unit);
        setting_module_dialog_cancel = findViewById(R.id.setting_module_dialog_cancel);
        setting_module_dialog_cancel.setOnClickListener(this);
        setting_module_dialog_confirm = findViewById(R.id.setting_module_dialog_confirm);
        setting_module_dialog_confirm.setOnClickListener(this);
        number_picker = findViewById(R.id.number_picker);
    }

    @SuppressWarnings("all")
    public void setData() {
        // With wrapping off, scrolling stops at the ends instead of looping from max back to min.
        // Blocking descendant focus keeps the picker's text field from taking focus, so values are
        // chosen by scrolling rather than typing.
        number_picker.setWrapSelectorWheel(false);
        number_picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The review count allows 0 to 5; intervals allow 1 to 20 days, and only intervals relabel
        // the head and unit.
        // The picker opens at the value now shown for this row, so OK without scrolling keeps it.
        if (type.equals("复习次数")) {
            number_picker.setMinValue(0);
            number_picker.setMaxValue(5);
            // NumberPicker clamps an out-of-range value, so a stored count of 7 would open at 5.
            number_picker.setValue(setting.reviewTimes);
        } else {
            number_picker.setMinValue(1);
            number_picker.setMaxValue(20);
            number_picker_head.setText("间隔");
            number_picker_unit.setText("天");
            switch (type) {
                case "复习间隔1":
                    number_picker.setValue(setting.intervalBeforeFirst);
                    break;
                case "复习间隔2":
                    number_picker.setValue(setting.intervalBeforeSecond);
                    break;
                case "复习间隔3":
                    number_picker.setValue(setting.intervalBeforeThird);
                    break;
                case "复习间隔4":
                    number_picker.setValue(setting.intervalBeforeFourth);
                    break;
                default:
                    number_picker.setValue(setting.intervalBeforeFifth);
                    break;
            }
        }
    }

    // 通过反射修改 NumberPicker 分割线的颜色
    @SuppressWarnings("all")
    private void setNumberPikerDivider(NumberPicker picker) {
        // The method scans NumberPicker's declared fields for the one named mSelectionDivider and
        // replaces it with a drawable in the theme blue. It stops at the first match, leaves the
        // picker unchanged if no field matches, and only prints any exception from the set.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(getContext().getColor(R.color.themeBlue));
                    pf.set(picker, colorDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
