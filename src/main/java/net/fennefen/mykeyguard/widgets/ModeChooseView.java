/*
 * Shows a two-panel mode picker inflated from layout_taskadd_pagemode, where the left panel
 * selects mode 0 and the right panel selects mode 1. A tap or a call to setMode highlights the
 * chosen panel with page_mode_click, clears the other to transparent, swaps both icons from the
 * images array and records the mode. Taps also report the mode through OnModeChooseListener. Only
 * the two-argument constructor inflates the layout and wires the clicks, so the other constructors
 * leave every view field null.
 */
package net.fennefen.mykeyguard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

/**
 * 任务新建中的模式选择
 * 此布局由linearlayout构成
 */
public class ModeChooseView extends LinearLayout {
    //一些变量声明
    private final String TAG="ModeChoose";
	private Context context;
	private LinearLayout selfLayout,superviseLayout;
	private TextView textSelf,textSupervise;
    private ImageView imageSelf,imageSupervise;
    //标识符变量声明，两个label
	private int mode=1;
	/**
	 * Index use: with mode 0 the self icon is images[0] and the supervise icon is images[3]; with
	 * mode 1 they are images[1] and images[2]. taskIcon swaps in a set that keeps the same order.
	 */
	int[] images={R.mipmap.btn_autonamy_p,R.mipmap.btn_autonamy_n,R.mipmap.btn_supervise_p,R.mipmap.btn_supervise_n};//模式选择图片集合
	public interface OnModeChooseListener{//模式选择的回调函数
		void choose(int mode);
	}
	OnModeChooseListener modeChoose;
	public ModeChooseView(Context context) {
		super(context);
	}
	//加载pagemode的视图
	public ModeChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater=LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_taskadd_pagemode,this, true);
		this.context=context;
		//从layout_taskadd_pagemode中初始widge化
		getWidget();
		ListenerInit();
		if (mode==0) {
			selfLayout.setBackgroundResource(R.drawable.page_mode_click);
			superviseLayout.setBackgroundResource(R.color.transparent);
		}
		else{
			superviseLayout.setBackgroundResource(R.drawable.page_mode_click);
			selfLayout.setBackgroundResource(R.color.transparent);
		}
		
	}

	public ModeChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	//更改图标
    public void taskIcon(){
        // Replaces the icon set and then calls setMode, because the new drawables only appear once
        // setMode redraws both images; this also resets the selection to mode 0.
        images=new int[]{R.mipmap.btn_task_autonamy_p,R.mipmap.btn_task_autonamy_n,
                R.mipmap.btn_task_supervise_p,R.mipmap.btn_task_supervise_n};
        textSelf.setTextColor(getResources().getColor(R.color.more_bottom_textColor));
        textSupervise.setTextColor(getResources().getColor(R.color.more_bottom_textColor));
        setMode(getResources().getString(R.string.selfDiscipline));
    }
	//初始化widget
	private void getWidget() {
		textSelf=(TextView)findViewById(R.id.once_mode_selfText);
		textSupervise=(TextView)findViewById(R.id.once_mode_superviseText);
		imageSelf=(ImageView)findViewById(R.id.once_mode_selfImage);
		imageSupervise=(ImageView)findViewById(R.id.once_mode_superviseImage);
		selfLayout=(LinearLayout)findViewById(R.id.once_mode_selfLayout);
		superviseLayout=(LinearLayout)findViewById(R.id.once_mode_superviseLayout);
	}
	//点击切换模式的监听器
	private void ListenerInit() {
		//自我监督的逻辑监听，标识符为mode 0
		selfLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selfLayout.setBackgroundResource(R.drawable.page_mode_click);
				superviseLayout.setBackgroundResource(R.color.transparent);
				imageSelf.setImageDrawable(getResources().getDrawable(images[0]));
				imageSupervise.setImageDrawable(getResources().getDrawable(images[3]));
				// The listener must be set before the first tap, since modeChoose is called with
				// no null check. It runs before the mode field is updated.
				modeChoose.choose(0);
				mode=0;
			}
		});
		//第三方监督逻辑的监听，模式标识符为mode=1
		superviseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				superviseLayout.setBackgroundResource(R.drawable.page_mode_click);
				selfLayout.setBackgroundResource(R.color.transparent);
				imageSelf.setImageDrawable(getResources().getDrawable(images[1]));
				imageSupervise.setImageDrawable(getResources().getDrawable(images[2]));
				modeChoose.choose(1);
				mode=1;
			}
		});
	}
	//设置mode标识符的方法，两个标识符，0和1，使用相应地0和1方法改变mode的状态，同时切换图片
	public void setMode(String mode){
		
		// Matches the resource text of R.string.selfDiscipline exactly. Any other string selects
		// mode 1, and a null argument throws NullPointerException.
		if (mode.equals(getResources().getString(R.string.selfDiscipline))) {
			imageSelf.setImageDrawable(getResources().getDrawable(images[0]));
			imageSupervise.setImageDrawable(getResources().getDrawable(images[3]));
			this.mode=0;
			selfLayout.setBackgroundResource(R.drawable.page_mode_click);
			superviseLayout.setBackgroundResource(R.color.transparent);
			Log.i("ModeChooseView", "-------------------->selfDiscipline");
			}
		else{
			imageSelf.setImageDrawable(getResources().getDrawable(images[1]));
			imageSupervise.setImageDrawable(getResources().getDrawable(images[2]));
			this.mode=1;
			superviseLayout.setBackgroundResource(R.drawable.page_mode_click);
			selfLayout.setBackgroundResource(R.color.transparent);
			Log.i("ModeChooseView", "-------------------->else");
			}
	}
	//设置选择器监听函数
	public void setonModeChooseListener(OnModeChooseListener listener){
		modeChoose=listener;
	}
}
