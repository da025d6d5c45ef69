/*
 * Shows the phrases stored by PhraseDao in a list and returns the one picked to the caller as the
 * RESULT_PHRASE extra. A tap selects a row at once. A long click stores the row in
 * mLastLongClickPosition and opens an action dialog, which either selects that row or opens a
 * delete confirmation; both read the row through that shared field. The add button opens an entry
 * dialog, and its non-empty text is inserted. After each insert or delete, updateList swaps a
 * fresh cursor into the adapter. The DAO opened in init is closed in onPause when the activity is
 * finishing, or otherwise in onDestroy.
 */
package com.velterio.android.dearmovapic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.velterio.android.dearmovapic.db.PhraseDao;
import com.velterio.android.dearmovapic.dialog.ActionSelectDialog;
import com.velterio.android.dearmovapic.dialog.ConfirmDeletePhraseDialog;
import com.velterio.android.dearmovapic.dialog.EnterPhraseDialog;

/**
 * 定型文選択画面。
 */
public class PhraseListActivity extends Activity {
	/**
	 * Preference flag, true by default, that the first long click clears so the delete hint toast
	 * stops appearing.
	 */
	private static final String KEY_SHOW_HINT = "show_hint";

	/**
	 * Saved with the instance state, so that the dialogs rebuilt after a recreation read the same
	 * row.
	 */
	private static final String KEY_LAST_LONG_CLICK_POSITION = "last_long_click_position";

	/** 選択アクションダイアログ */
	private static final int DIALOG_ACTION_SELECT = 4000;

	/** 定型文削除確認ダイアログ */
	private static final int DIALOG_CONFIRM_DELETE = 4001;

	/** 定型文入力ダイアログ */
	private static final int DIALOG_ENTER_PHRASE = 4002;

	/** リスト */
	private ListView mList = null;

	/** 定型文DAO */
	private PhraseDao mDao = null;

	/** 直近でlongclickした位置 */
	private int mLastLongClickPosition = -1;

	/** 定型文名のキー */
	public static final String RESULT_PHRASE = "phrase";

	/**
	 * Activity起動時に呼び出されるイベントハンドラ。
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mLastLongClickPosition = savedInstanceState.getInt(KEY_LAST_LONG_CLICK_POSITION, -1);
		}
		setContentView(R.layout.fixed_phrase_list);
		init();
		// Runs after init because it counts the rows of the adapter that init sets.
		showHint();
	}

	/**
	 * 画面初期化。
	 */
	private void init() {
		mDao = new PhraseDao(getApplicationContext());
		// The adapter owns this cursor from here on; updateList replaces it and onDestroy releases
		// it.
		Cursor c = mDao.selectAll();
		mList = (ListView) findViewById(R.id.list);
		mList.setOnItemClickListener(mItemClickListener);
		mList.setOnItemLongClickListener(mItemLongClickListener);
		mList.setEmptyView(findViewById(R.id.empty));

		String[] from = { "phrase" };
		int[] to = { R.id.phrase };

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.phrase_item, c, from, to);
		mList.setAdapter(adapter);
	}

	/**
	 * Activity休止される際に呼び出されるイベントハンドラ。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// When the activity is not finishing, for example on a configuration change, the DAO stays
		// open for onDestroy.
		if (isFinishing() && mDao != null) {
			mDao.close();
			mDao = null;
		}
	}

	/**
	 * Closes the list's cursor, and the DAO if onPause did not, as when a recreation destroys this
	 * activity without finishing it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((SimpleCursorAdapter) mList.getAdapter()).changeCursor(null);
		if (mDao != null) {
			mDao.close();
			mDao = null;
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_LAST_LONG_CLICK_POSITION, mLastLongClickPosition);
	}

	/**
	 * ダイアログ作成イベントハンドラ。
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ACTION_SELECT:
			dialog = new ActionSelectDialog(this, new ActionSelectDialog.OnClickListener() {

				@Override
				public void onClick(final int action) {
					switch (action) {
					// Choice returns the long-clicked phrase; delete asks to confirm deletion.
					case ActionSelectDialog.ACTION_CHOICE:
						selectPhrase(mLastLongClickPosition);
						break;
					case ActionSelectDialog.ACTION_DELETE:
						showDialog(DIALOG_CONFIRM_DELETE);
						break;
					default:
						break;
					}
					// removeDialog discards the instance, so the next showDialog calls
					// onCreateDialog again.
					removeDialog(DIALOG_ACTION_SELECT);
				}
			});
			break;
		case DIALOG_CONFIRM_DELETE:
			Cursor c = null;
			String phrase = null;
			try {
				// getItem moves the adapter's own cursor to the long-clicked row and returns that
				// same cursor.
				c = (Cursor) mList.getAdapter().getItem(mLastLongClickPosition);
				phrase = c.getString(c.getColumnIndex("phrase"));
			} finally {
				if (c != null) {
					c.close();
				}
			}

			// 閉じたカーソルをアダプタに残さないよう再取得する。
			updateList();
			dialog = new ConfirmDeletePhraseDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						deletePhrase(mLastLongClickPosition);
						break;
					default:
						break;
					}
					// Cleared after either button, so the position of an old row is not reused.
					mLastLongClickPosition = -1;
					// The phrase text is fixed when this dialog is built, so removing it makes the
					// next delete build a dialog for the new row.
					removeDialog(DIALOG_CONFIRM_DELETE);
				}
			}, phrase);
			break;
		case DIALOG_ENTER_PHRASE:
			dialog = new EnterPhraseDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						EnterPhraseDialog d = (EnterPhraseDialog) dialog;
						String phrase = d.getPhrase();
						addPhrase(phrase);
						break;
					default:
						break;
					}
					// Removed so the next add builds it again with an empty field, also on hosts
					// that call onPrepareDialog only when a dialog is created.
					removeDialog(DIALOG_ENTER_PHRASE);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * ダイアログ出現前イベントハンドラ。
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case DIALOG_ENTER_PHRASE:
			((EnterPhraseDialog) dialog).setPhrase("");
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * 定型文又は定型文リスト固有のボタンクリックイベントをハンドルします。
	 */
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.add_phrase:
			showDialog(DIALOG_ENTER_PHRASE);
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 定型文をリストに追加する。
	 * 
	 * @param phrase
	 *            定型文
	 */
	private void addPhrase(final String phrase) {
		// Null or empty text is dropped without touching the database or the list.
		if (!TextUtils.isEmpty(phrase)) {
			mDao.insert(phrase);
			updateList();
		}
	}

	private void updateList() {
		SimpleCursorAdapter adapter = (SimpleCursorAdapter) mList.getAdapter();
		// changeCursor closes the previous cursor, so callers do not close it themselves.
		adapter.changeCursor(mDao.selectAll());
	}

	/**
	 * 定型文を削除。
	 * 
	 * @param position
	 *            リストポジション
	 */
	private void deletePhrase(final int position) {
		// The adapter's cursor is moved to the given row, and its _id is used for the deletion.
		Cursor c = (Cursor) mList.getAdapter().getItem(position);
		int id = c.getInt(c.getColumnIndex("_id"));
		mDao.delete(id);
		updateList();
	}

	/**
	 * 定型文を選択。
	 * 
	 * @param position
	 *            リストポジション
	 */
	private void selectPhrase(final int position) {
		Cursor c = (Cursor) mList.getAdapter().getItem(position);
		String phrase = c.getString(c.getColumnIndex("phrase"));
		int id = c.getInt(c.getColumnIndex("_id"));
		// 最終更新日時の更新。
		mDao.updateTime(id, System.currentTimeMillis());
		// Ends the activity, so nothing after selection runs in this screen.
		sendResult(phrase);
	}

	/**
	 * 選択した定型文をインテントに設定しこのActivityを終了する。
	 * 
	 * @param phrase
	 *            定型文
	 */
	private void sendResult(final String phrase) {
		Intent intent = new Intent();
		intent.putExtra(RESULT_PHRASE, phrase);
		// The caller reads the phrase from the RESULT_PHRASE extra of this RESULT_OK intent.
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 削除操作のヒントをトースト表示。 ロングクリック後はプリファレンスのKEY_SHOW_HINTフラグにより表示しない。
	 */
	private void showHint() {
		SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
		Boolean showing = sp.getBoolean(KEY_SHOW_HINT, Boolean.TRUE);
		// Shown only while the flag is still true and there is at least one row to long-click.
		if (showing != null && showing && mList.getCount() > 0) {
			Toast.makeText(this, R.string.how_to_delete, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * このActivityを生成するインテントを生成するファクトリメソッド。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return インテント
	 */
	public static final Intent createIntent(final Context context) {
		Intent intent = new Intent(context, PhraseListActivity.class);
		return intent;
	}

	/**
	 * リストアイテムクリックイベントハンドラ。
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			selectPhrase(position);
		}
	};

	/**
	 * リストアイテムロングクリックイベントハンドラ。
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(KEY_SHOW_HINT, false);
			// commit writes synchronously, so the flag is stored before the dialog opens.
			editor.commit();
			mLastLongClickPosition = position;
			showDialog(DIALOG_ACTION_SELECT);

			// Returning true consumes the long click, so no item click fires for the same press.
			return true;
		}
	};
}
