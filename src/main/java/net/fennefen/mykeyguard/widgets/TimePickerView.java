/*
 * Opens an AlertDialog with a 24-hour TimePicker seeded with a given hour and minute, and returns
 * the chosen time as "HH:mm" text. Hour and Min mirror the picker: TimeInit seeds them and the
 * change listener updates them. OK formats them through intTimeToString for OnMyTimePickerListener
 * before closing, and cancel only closes.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TimePicker;

import net.fennefen.mykeyguard.R;

public class TimePickerView {

    Context context;
    private TimePicker _timePicker;
    public interface OnMyTimePickerListener{
        void  OnDialog(String timeTotask);
    }
    OnMyTimePickerListener timeInterface;
    int Hour;
    int Min;
    public TimePickerView(Context c){
        context=c;
    }
    public void showTimeDialog(int hour,int minute,String title){
        AlertDialog dialog= new AlertDialog.Builder(context).create();
        dialog.show();
        Window window=dialog.getWindow();
        window.setContentView(R.layout.timepicker_dialog);
        Init(window,title);
        TimeInit(hour,minute);

        _timePicker
                .setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view,
                                              int _hourOfDay, int _minute) {
                        Hour = _hourOfDay;
                        Min = _minute;
                    }
                });


        // 初始化确定按钮
        Button ok = (Button) window.findViewById(R.id.btn_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //把选择的时间回调出去
                timeInterface.OnDialog(intTimeToString());
                dialog.cancel();
            }
        });
        // 初始化取消按钮
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dialog.cancel();
            }
        });
    }
    private void Init(Window window,String title){
        //进行 dialog时间选择器的一些初始化
        _timePicker=(TimePicker) window.findViewById(R.id.timepicker_timepicker);
        // In 24-hour mode the picker reports hours from 0 to 23, which matches the two-digit hour
        // text.
        _timePicker.setIs24HourView(true);
    }
    private void TimeInit(int hour,int min){
        Log.e("MytimePicker",hour+"   "+min);
        _timePicker.setCurrentHour(hour);
        _timePicker.setCurrentMinute(min);
        //这里需要进行时间的判断，是因为进行的是时间选择器的时间改变监听器，只有时间改变才会设置timepicker的值。
        if (hour>23){
            Hour=0;
        }else {
            Hour=hour;
        }
        if (min>59){
            Min=min-60;
        }else{
            Min=min;
        }
    }
    private String intTimeToString(){
        //进行时间格式变换
        String time0;String time1;
        // Pads each part to two digits: 7 and 5 give "07:05", and 13 and 30 give "13:30".
        if (Hour<10){
            time0="0"+Hour;
        }else{
            time0=""+Hour;
        }
        if (Min<10){
            time1=":0"+Min;
        }else{
            time1=":"+Min;
        }
        return time0+time1;
    }
    public void setOnMyTimePickerListener(OnMyTimePickerListener up){
        this.timeInterface=up;
    }
}
