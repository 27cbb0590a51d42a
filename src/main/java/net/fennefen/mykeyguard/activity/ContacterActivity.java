/*
 * Lets the user pick a supervisor, either from the phone's contacts or by typing a name and
 * number, and stores the choice through ShareProUtil under "supervisor_name", "supervisor_phone"
 * and "is_supervisor_set". onCreate calls initViews, which wires the listeners and then calls
 * ContactHelper to read contact rows into SourceDateList as "name(phone)" strings, each tagged
 * with an initial by filledData. On success the list is sorted with PinyinComparator and handed to
 * SortAdapter; the search box re-filters it through filterData and the side bar jumps to a
 * letter's section. If reading fails, a dialog explains the problem and closes the screen.
 */
package net.fennefen.mykeyguard.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.SortAdapter;
import net.fennefen.mykeyguard.base.BaseActivity;
import net.fennefen.mykeyguard.bean.ContacterSortBean;
import net.fennefen.mykeyguard.utils.CharacterParserUtil;
import net.fennefen.mykeyguard.utils.PermissionUtil;
import net.fennefen.mykeyguard.utils.PinyinComparator;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.ClearEditText;
import net.fennefen.mykeyguard.widgets.CustomDialog;
import net.fennefen.mykeyguard.widgets.SideBar;

public class ContacterActivity extends BaseActivity {
	private SideBar sideBar;
	/**
	 * Shows the letter currently touched on the side bar
	 */
	private TextView dialog;
	/**
	 * Created only when contacts load; the side bar listener and filterData both read it.
	 */
	private SortAdapter adapter;
	private ClearEditText mClearEditText;

	/**
	 * Contacts sorted with PinyinComparator
	 */
	private List<ContacterSortBean> SourceDateList;

	/**
	 * Converts Chinese characters to pinyin
	 */
	private CharacterParserUtil characterParser;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;

	private TextView contactReturn;
	private TextView title_name;
	private CustomDialog customDialog;

	// Opens a dialog to enter a supervisor by hand
	private ImageView createNewContacter;
	private ShareProUtil shareProUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacter);
		// Must be set before initViews, because ContactHelper writes "phonePermission" through
		// this instance.
		shareProUtil = ShareProUtil.getInstance(context);
		initViews();
	}

	private void initViews() {
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		contactReturn = (TextView) findViewById(R.id.tv_title_left);
		contactReturn.setVisibility(View.VISIBLE);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("设置监督人");

		customDialog = new CustomDialog(this);
		createNewContacter = (ImageView) findViewById(R.id.iv_add_contacter);
		createNewContacter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateContacterDialog();
			}
		});

		contactReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ContacterActivity.this.finish();
			}
		});

		// Both must exist before ContactHelper runs, since filledData calls characterParser and
		// the sort uses pinyinComparator.
		characterParser = CharacterParserUtil.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jump to the first entry starting with the touched letter
				int position = adapter.getPositionForSection(s.charAt(0));
				// A result of -1 means no entry is filed under that letter, so the list keeps its
				// position.
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setDivider(null);
		sortListView.setDividerHeight(0);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entries have the form "name(phone)"; a name may hold brackets itself, so the
				// phone starts after the last "(".
				String entry = ((ContacterSortBean) adapter.getItem(position)).getName();
				// For "Ann(13812345678)", lastIndexOf finds the "(" at index 3, so the name is
				// "Ann" and the phone runs from index 4 to length-1, which drops the closing ")"
				// and gives "13812345678".
				ShareProUtil.getInstance(context).putValue("supervisor_name", entry.substring(0, entry.lastIndexOf("(")));
				ShareProUtil.getInstance(context).putValue("supervisor_phone", entry.substring(entry.lastIndexOf("(") + 1, entry.length() - 1));
				// These are the same three keys the manual-entry dialog writes, so either path
				// leaves the supervisor in the same stored form.
				ShareProUtil.getInstance(context).putValue("is_supervisor_set", true);
				finish();
				Toast.makeText(getApplication(), "设置成功," + ((ContacterSortBean) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();

			}
		});
		// The contact query below runs whatever this returns; a refused query shows up in
		// ContactHelper as a null cursor or an exception.
		if (new PermissionUtil().getPermission(context, Manifest.permission.READ_CONTACTS)) {
			Log.e("bigflower", "读取联系人成功");
		}
		// A result of 1 means SourceDateList has been filled. The text watcher is attached only in
		// this branch, so filterData never runs before the adapter exists.
		if (ContactHelper() == 1) {
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SortAdapter(this, SourceDateList);
			sortListView.setAdapter(adapter);
			// Filter the list as the search text changes
			mClearEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					filterData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		} else {
			// The dialog's only button closes the dialog and then the whole activity.
			customDialog
					.showDialog("请打开联系人权限，或保证存在可用联系人", "我知道了",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									customDialog.dialogDisiss();
									finish();
								}
							});
		}
	}

	/**
	 * Each tap on confirm checks, in order: the name is non-empty, the number is non-empty, and
	 * the number matches the pattern. Each failure shows its own toast and leaves the dialog open.
	 * Success saves the values, dismisses the dialog and closes the activity.
	 */
	private void showCreateContacterDialog() {
		View view = View.inflate(context, R.layout.view_create_new_contacter, null);
		final EditText name = (EditText) view.findViewById(R.id.create_contacter_dialog_edt_name);
		final EditText number = (EditText) view.findViewById(R.id.create_contacter_dialog_edt_number);
		TextView confirm = (TextView) view.findViewById(R.id.create_contacter_dialog_edt_confirm);
		TextView cancel = (TextView) view.findViewById(R.id.create_contacter_dialog_edt_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		// Touching outside the dialog does not dismiss it, so typed values are not lost by a stray
		// tap.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String supervisorName = name.getText().toString().trim();
				String supervisorNumber = number.getText().toString().trim();
				if (!supervisorName.equals("")) {
					if (!supervisorNumber.equals("")) {
						// Mainland mobile numbers: 13x-15x, 17x, 18x
						Pattern p = Pattern.compile("^((1[3-5][0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
						if (p.matcher(supervisorNumber).matches()) {
							ShareProUtil.getInstance(context).putValue("supervisor_name", supervisorName);
							ShareProUtil.getInstance(context).putValue("supervisor_phone", supervisorNumber);
							ShareProUtil.getInstance(context).putValue("is_supervisor_set", true);
							dialog.dismiss();
							ContacterActivity.this.finish();
							Toast.makeText(context, "设置成功，" + supervisorName + "(" + supervisorNumber + ")", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, "监督人号码格式不正确", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "监督人号码不能为空", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "监督人姓名不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds the list entries and assigns each its pinyin initial
	 */
	private List<ContacterSortBean> filledData(String[] date) {
		List<ContacterSortBean> mSortList = new ArrayList<ContacterSortBean>();

		for (int i = 0; i < date.length; i++) {
			ContacterSortBean sortModel = new ContacterSortBean();
			sortModel.setName(date[i]);
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Filters the list by the text in the search box
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<ContacterSortBean> filterDateList = new ArrayList<ContacterSortBean>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (ContacterSortBean contacterSortBean : SourceDateList) {
				String name = contacterSortBean.getName();
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(contacterSortBean);
				}
			}
		}

		// The result is re-sorted so the adapter's letter sections stay contiguous for the side
		// bar lookup.
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}

	/**
	 * Whether the string consists of digits only
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	// Reads the phone contacts into SourceDateList; returns 1 on success, 0 otherwise
	public int ContactHelper() {
		List list = new ArrayList();
		Cursor cursor = null;
		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			cursor = getContentResolver().query(uri,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "sort_key",
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, "sort_key");
			if (cursor == null) {
				// A null cursor is recorded as missing permission; a non-null one records
				// permission as granted even if it holds no rows.
				shareProUtil.putValue("phonePermission", false);
				return 0;
			} else {
				shareProUtil.putValue("phonePermission", true);
				if (cursor.getCount() == 0) {
					return 0;
				}
			}
			System.out.println("error if");
			if (cursor.moveToFirst()) {
				do {
					String contact_phone = cursor.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// Index 0 is DISPLAY_NAME, the first column in the projection above.
					String name = cursor.getString(0);
					if(name != null) {
						list.add(name+"("+contact_phone+")");
					}
				} while (cursor.moveToNext());
				System.out.println("error");
				int size = list.size();
				// The typed array argument makes toArray return String[] rather than Object[], so
				// the cast holds.
				String[] date =  (String[]) list.toArray(new String[size]);
				System.out.println("error");
				SourceDateList = filledData(date);
				System.out.println("error");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 1;
	}

}
