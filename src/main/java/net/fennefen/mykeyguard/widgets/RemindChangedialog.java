/*
 * Shows a chooser in an AlertDialog built from layout_remind_change, with four choices coded 0
 * (none), 1 (bell), 2 (vibrate) and 3 (two). showDialog runs its steps in order: it shows the
 * dialog first so its window exists, then sets the layout and looks up the views from that window.
 * Next it gives the button for the current code its pressed image and attaches the click handlers.
 * Each choice, by row or by button, sends its code to OnLockwayListener and closes the dialog.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.fennefen.mykeyguard.R;

public class RemindChangedialog {
	OnLockwayListener mInterface;
    
    Context context;
    private Window window;
    private LinearLayout layoutBell,layoutTwo,layoutVibrate,remind_change_gonell;
    private Button btBell,btTwo,btVibrate,btNone;
    private RelativeLayout parentLayout;
    
    private int lockMode;
    
    public RemindChangedialog(Context c){
    	context=c;
    }
    
    public interface OnLockwayListener{
        void  OnDialog(int mode);
    }
    /**
     * Each call builds a fresh dialog and looks the views up again, so the fields point at the
     * most recently shown dialog's window.
     */
    public void showDialog(final int mode){
    	AlertDialog dialog=new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        
    	windowInit(dialog);
    	widgetInit();
    	lockInit(mode);
    	ListenerInit(dialog);
    	
    }
    private void windowInit(AlertDialog dialog){
        window=dialog.getWindow();
        window.setContentView(R.layout.layout_remind_change);
        window.setBackgroundDrawableResource(R.color.transparent);
        WindowManager.LayoutParams lp=window.getAttributes();
        // Dialog width is 80% of the display width and height is 60% of that width, both truncated
        // to int; a 1080-pixel display gives 864 by 518.
        lp.width=(int)(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.8);
        lp.height=(int) (lp.width*0.6);

        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        
    }
    private void widgetInit(){
    	layoutBell=(LinearLayout)window.findViewById(R.id.remind_change_bell);
    	layoutTwo=(LinearLayout)window.findViewById(R.id.remind_change_twoll);
    	layoutVibrate=(LinearLayout)window.findViewById(R.id.remind_change_vibratell);
    	remind_change_gonell=(LinearLayout)window.findViewById(R.id.remind_change_gonell);
    	btBell=(Button)window.findViewById(R.id.remind_change_bell_bt);
    	btTwo=(Button)window.findViewById(R.id.remind_change_two_bt);
    	btVibrate=(Button)window.findViewById(R.id.remind_change_vibrate_bt);
    	btNone=(Button)window.findViewById(R.id.remind_change_gonebt);
	}
    /**
     * Only the button for the given code gets a pressed image, and the others keep their layout
     * backgrounds. A code outside 0 to 3 just shows a toast.
     */
    private void lockInit(int mode){
    	switch (mode){
    		case 0:
    			btNone.setBackgroundResource(R.mipmap.gone_p);
    		    break;
    		case 1:
    			btBell.setBackgroundResource(R.mipmap.btn_lockway_bell_p);
    		    break;
    		case 2:
    			btVibrate.setBackgroundResource(R.mipmap.btn_lockway_vibrate_p);
    		    break;
    		case 3:
    			btTwo.setBackgroundResource(R.mipmap.btn_lockway_two_p);
    		    break;
    		default:
    		    Toast.makeText(context, "设置响铃方式发生未知错误~",Toast.LENGTH_SHORT).show();
		}
    }
	private void ListenerInit(final AlertDialog dialog) {
		// The row and its button map to the same code, so a tap anywhere on a choice gives one
		// result. setOnLockwayListener must be called before any tap, because mInterface is used
		// without a null check.
		btNone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(0);
				dialog.cancel();
			}
		});
		remind_change_gonell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(0);
				dialog.cancel();
			}
		});
		
		layoutBell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(1);
				dialog.cancel();
			}
		});
		layoutVibrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(2);
				dialog.cancel();
			}
		});
		layoutTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(3);
				dialog.cancel();
			}
		});
		
		
		btBell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(1);
				dialog.cancel();
			}
		});
		btVibrate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(2);
				dialog.cancel();
			}
		});
		btTwo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mInterface.OnDialog(3);
				dialog.cancel();
			}
		});
	}
	public void setOnLockwayListener(OnLockwayListener listener){
        mInterface=listener;
    }
	

}
