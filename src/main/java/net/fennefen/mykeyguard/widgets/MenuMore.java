/*
 * Pops up a menu dialog at the top right whose buttons report a choice code to an
 * OnShareDeleteListener and then cancel the dialog. Each showDialog builds and shows a new
 * AlertDialog, puts the layout into its window in Init, and then wires each button against that
 * window. Init must run first, because the other setup methods look up views through the window
 * field it sets. Mode 2 hides the new and delete entries.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class MenuMore {
	private Button btDelete;
	private TextView textNew;
	private TextView textDelete;
	private Button btNew;
	private Button btShare;
	private Button btSearch;
	private RelativeLayout parentLayout;
	private Window window;
	/**
	 * Must be set through setOnShareDeleteListener before any button is tapped, because the click
	 * handlers call it without a null check.
	 */
	OnShareDeleteListener mInterface;
	Context context;

	public MenuMore(Context c) {
		context = c;
	}

	public void showDialog(int mode) {
		final AlertDialog dialog = new AlertDialog.Builder(
				context).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Init(dialog);
		parent(dialog);
		New(dialog);
		Share(dialog);
		Search(dialog);
		Delete(dialog);
		if (mode == 2) {
			btNew.setVisibility(View.GONE);
			btDelete.setVisibility(View.GONE);
			textNew.setVisibility(View.GONE);
			textDelete.setVisibility(View.GONE);
		}

	}

	private void Init(AlertDialog dialog) {

		window = dialog.getWindow();
		window.setContentView(R.layout.layout_menu_more);
		// 获取对话框当前布局参数
		WindowManager.LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.RIGHT | Gravity.TOP);// 上面
		window.setAttributes(lp);

	}

	/**
	 * A tap on the outer layout, outside the buttons, cancels the menu.
	 */
	private void parent(final AlertDialog dialog) {
		parentLayout = (RelativeLayout) window
				.findViewById(R.id.sharedelete_window_parent);
		parentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	private void New(final AlertDialog dialog) {

		textNew = (TextView) window.findViewById(R.id.task_item_window_newtext);
		btNew = (Button) window.findViewById(R.id.task_item_window_new);
		btNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The codes are 1 for new, 2 for share, 3 for search and 4 for delete; each
				// handler reports its code first and then cancels the dialog.
				mInterface.OnDialog(1);
				dialog.cancel();

			}
		});
	}

	private void Share(final AlertDialog dialog) {

		btShare = (Button) window.findViewById(R.id.task_item_window_share);
		btShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mInterface.OnDialog(2);
				dialog.cancel();

			}
		});
	}

	private void Search(final AlertDialog dialog) {

		btSearch = (Button) window.findViewById(R.id.task_item_window_search);
		btSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mInterface.OnDialog(3);
				dialog.cancel();

			}
		});

	}

	private void Delete(final AlertDialog dialog) {
		textDelete = (TextView) window
				.findViewById(R.id.task_item_window_deletetext);
		btDelete = (Button) window.findViewById(R.id.task_item_window_delete);
		btDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mInterface.OnDialog(4);
				dialog.cancel();

			}
		});
	}

	public void setOnShareDeleteListener(OnShareDeleteListener up) {
		mInterface = up;
	}

	public interface OnShareDeleteListener {

		/**
		 * mode is the code of the tapped button, 1 to 4 as sent by MenuMore's handlers.
		 */
		void OnDialog(int mode);

	}
}
