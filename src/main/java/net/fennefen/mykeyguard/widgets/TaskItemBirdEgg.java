/*
 * Renders a task row from layout_task_item_egg that shows a time text, with the view
 * timeLengthChange taking a layout weight that falls as the given length rises toward 240. Only
 * the two-argument constructor, which first runs the three-argument one, inflates the layout and
 * finds the views. setEggTime therefore works only on instances built that way.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class TaskItemBirdEgg extends LinearLayout {
    private final String TAG ="TaskItemBirdEgg" ;
    private Context context;
    private TextView timeText;
    private TextView timeLengthText;
    private ImageView timeLengthImage;
    private ImageView timeLengthChange;
    public TaskItemBirdEgg(Context context) {
        super(context);
    }

    public TaskItemBirdEgg(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_task_item_egg, this, true);
        this.context = context;
        //从布局中初始化widget
        getWidget();
        //处理init
        Init();
        //加载列监听器
        ListenerInit();

    }




    public TaskItemBirdEgg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 从布局中初始化widget
     */
    private void getWidget() {
        timeText=(TextView)findViewById(R.id.task_item_egg_time);
        timeLengthText=(TextView)findViewById(R.id.task_item_egg_timelength);
        timeLengthImage=(ImageView) findViewById(R.id.task_item_egg_imagelength);
        timeLengthChange=(ImageView)findViewById(R.id.task_item_egg_lengthcontrol);
    }
    private void  Init(){

    }
    //设置监听器啦
    private void ListenerInit() {


    }
    public void setEggTime(String time,int timelength){
        timeText.setText(time);
        setImageLength(timelength);
    }
    private void setImageLength(int length){
        if (length<240){
            // The weight is (240 - length) / length: 60 gives 3.0 and 120 gives 1.0. A length of
            // 240 or more gives 0, and a length of 0 gives positive infinity from float division.
            float resultWeight=(240-length)/(float)length;
            setWeight(resultWeight);
        }else{
            setWeight(0);
        }

    }
    private void setWeight(float weight) {
        // Creates new params on each call, with width 0 so the weight alone sets the size.
        timeLengthChange.setLayoutParams(new LayoutParams(0,LayoutParams.MATCH_PARENT,weight));
    }

}
