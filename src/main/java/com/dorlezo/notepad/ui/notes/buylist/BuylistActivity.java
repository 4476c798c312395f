/*
 * Edits a shopping-list note. The note row arrives through fillViews, and its items load through a
 * CursorLoader into a drag-sortable list. Dialogs then add, edit and delete items only in memory,
 * while mChangesMade and the before-edit fields track what differs from the stored state. Nothing
 * reaches the provider until onActionCompletePressed, which writes the note row, replaces all its
 * item rows with the current order and check states, and schedules a reminder when one is set. The
 * exit dialog's answers and, while mIsExiting is set, the name dialog's answers lead into that
 * save or into showConfirmOrFinish.
 */
package com.dorlezo.notepad.ui.notes.buylist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlezo.notepad.NotepadApp;
import com.dorlezo.notepad.R;
import com.dorlezo.notepad.model.Consts;
import com.dorlezo.notepad.model.BuylistItem;
import com.dorlezo.notepad.model.NotificationItem;
import com.dorlezo.notepad.provider.NotepadContract;
import com.dorlezo.notepad.ui.BaseNotesCursorAdapter;
import com.dorlezo.notepad.ui.notes.BaseNoteActivity;
import com.dorlezo.notepad.utils.DialogUtils;
import com.dorlezo.notepad.utils.Extras;
import com.dorlezo.notepad.utils.NotificationUtils;
import com.dorlezo.notepad.utils.Prefs;
import com.mobeta.android.dslv.DragSortListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import net.londatiga.android.ActionItem;
import net.londatiga.android.ActionItemTextModel;
import net.londatiga.android.QuickAction;

public class BuylistActivity extends BaseNoteActivity implements LoaderManager.LoaderCallbacks<Cursor>,
                                                             DialogUtils.BuylistItemEditClickListener, 
                                                             DialogUtils.BuylistItemAddClickListener, 
                                                             DialogUtils.BuylistItemDeleteDialogClickListener 
{
	
	private static final int LOADER_BUYLIST_ITEMS = 10101;
	
	protected static final int ID_NOTE_TITLE = 1;
	protected static final int ID_COLOR_BG = 2;
	protected static final int ID_PASSWORD = 3;
	protected static final int ID_REMOVE = 4;
	
	protected QuickAction mQuickAction;
	
	private String mTitle;
	private String mTitleBeforeEdit;
	private BuylistArrayAdapter mAdapter;
	private TextView mTextTotalCount;
	private TextView mTextTotalCost;
	private DragSortListView mListView;
	private boolean mChangesMade = false;
	private boolean mIsExiting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The layout is set before super.onCreate, so any findViewById call reached from the base
		// setup, such as those in initViews, finds this layout's views.
		setContentView(R.layout.activity_new_buy_list);
		super.onCreate(savedInstanceState);
		// mQuickAction is built here; the overflow listener and changeQuickActionPasswordTitle
		// both dereference it.
		initQuickActions();
		mActionButtonComplete.setVisibility(View.VISIBLE);
		mActionButtonEdit.setVisibility(View.GONE);
	}
	
	/**
	 * Managed dialogs: 15 adds an item, 16 edits one, 17 confirms a delete. onCreateDialog runs
	 * once per id until removeDialog, so 16 and 17 are removed before each show to be rebuilt with
	 * fresh args.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) 
	{
		Dialog dialog;
		switch (id) 
		{
			case DialogUtils.DIALOG_EDIT_BUYLIST_ITEM:
				BuylistItem item = null;
				if(args != null)
				{
					item = args.getParcelable(Extras.BUYLIST_ITEM);
				}
				dialog = DialogUtils.createBuylistItemEditDialog(this, this, item);
				break;
			case DialogUtils.DIALOG_DELETE_BUYLIST_ITEM:
				// Without args the delete dialog targets position 0.
				int position = 0;
				if(args != null)
				{
					position = args.getInt(Extras.LIST_POSITION);
				}
				dialog = DialogUtils.createBuylistItemDeleteDialog(this, this, position);
				break;
			case DialogUtils.DIALOG_ADD_BUYLIST_ITEM:
				dialog = DialogUtils.createBuylistItemAddDialog(this, this);
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) 
	{
		
		switch (id)
		{
			case DialogUtils.DIALOG_EDIT_BUYLIST_ITEM:
				if(args != null)
				{
					// The fields are refilled from args on every show, so a reused dialog never
					// keeps text from a previous item.
					BuylistItem item = args.getParcelable(Extras.BUYLIST_ITEM);
					EditText editTitle = (EditText) dialog.findViewById(R.id.edit_title);
					EditText editPrice = (EditText) dialog.findViewById(R.id.edit_price);
					EditText editCount = (EditText) dialog.findViewById(R.id.edit_count);
					editTitle.setText(item.getTitle());
					editCount.setText(String.valueOf(item.getCount()));
					editPrice.setText(String.valueOf(item.getPrice()));
				}
				break;
			case DialogUtils.DIALOG_DELETE_BUYLIST_ITEM:
				int position = 0;
				if(args != null)
				{
					position = args.getInt(Extras.LIST_POSITION);
				}
				String message = getString(R.string.text_delete_buylist_item_confirm) ;
				// position must be a valid adapter index; it comes from the which value passed to
				// onRemove.
				String title = mAdapter.getItem(position).getTitle();
				((AlertDialog)dialog).setMessage(message + " \"" + title + "\"?");
				break;
			default:
				break;
		}
		// The two-argument super variant is called, so args are not passed on.
		super.onPrepareDialog(id, dialog);
	}

	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	@Override
	public void onBackPressed()
	{
		// A note with no differences from its before-edit state leaves with the default back
		// behaviour and no prompt.
		if(isDataChanged())
		{
			showDialog(DialogUtils.DIALOG_EXIT_FROM_NOTE);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	@Override
	public int getCustomActionBarResourse() 
	{
		return R.layout.layout_actionbar_new_buy_list_note;
	}

	@Override
	public View.OnClickListener getEditActionListener() 
	{
		return mEditActionListener;
	}

	@Override
	public View.OnClickListener getCompleteActionListener() 
	{
		return mCompleteActionListener;
	}

	@Override
	public View.OnClickListener getSocialActionListener() 
	{
		return mSocialActionListener;
	}

	@Override
	public View.OnClickListener getOwerflovActionListener() 
	{
		return mOwerflovActionListener;
	}

	/**
	 * DnD listener
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() 
	{
		
		@Override
		public void drop(int from, int to) 
		{
			// Dropping a row in place changes nothing, so mChangesMade stays as it was.
			if (from != to) 
			{
				BuylistItem item = mAdapter.getItem(from);
				mAdapter.remove(item);
				mAdapter.insert(item, to);
				// Check states belong to list positions, not items, so they are moved with the
				// row; otherwise a checked row would leave its check behind at the old index.
				mListView.moveCheckState(from, to);
				mAdapter.notifyDataSetChanged();
				mChangesMade = true;
			}
		}
	};

	/**
	 * Remove listener
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() 
	{
		
		@Override
		public void remove(int which) 
		{
			// The row is not removed yet; deletion waits for onBuylistItemDeleteOkClick after the
			// user confirms.
			Bundle args = new Bundle();
			args.putInt(Extras.LIST_POSITION, which);
			// removeDialog forces onCreateDialog to rebuild with this position instead of reusing
			// a dialog built for an earlier one.
			removeDialog(DialogUtils.DIALOG_DELETE_BUYLIST_ITEM);
			showDialog(DialogUtils.DIALOG_DELETE_BUYLIST_ITEM, args);
		}
	};

		
	/**
	 * Long click listener for list items
	 */
	private AdapterView.OnItemLongClickListener onLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Bundle args = new Bundle();
			// The edit result finds its row again through mAdapter.getPosition on this item.
			args.putParcelable(Extras.BUYLIST_ITEM, mAdapter.getItem(position));
			removeDialog(DialogUtils.DIALOG_EDIT_BUYLIST_ITEM);
			showDialog(DialogUtils.DIALOG_EDIT_BUYLIST_ITEM, args);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};
	
	/**
	 * Click listener for ActionBar VIEW/EDIT button
	 */
	private final View.OnClickListener mEditActionListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Toast.makeText(BuylistActivity.this, "EditActionListener", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Click listener for ActionBar COMPLETE button
	 */
	private final View.OnClickListener mCompleteActionListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			onActionCompletePressed();
		}
	};
	
	/**
	 * Click listener for ActionBar SOCIAL button
	 */
	private final View.OnClickListener mSocialActionListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			Toast.makeText(BuylistActivity.this, "SocialActionListener", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Click listener for ActionBar OWERFLOVE button
	 */
	private final View.OnClickListener mOwerflovActionListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			// The popup is anchored to the pressed overflow button.
			mQuickAction.show(v, QuickAction.NO_ARROW_NEED, false);
		}
	};
	
	private final View.OnClickListener mAddActionListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			// The add dialog needs no args; it is removed after each successful add, so the next
			// open starts empty.
			showDialog(DialogUtils.DIALOG_ADD_BUYLIST_ITEM, null);
		}
	};
	
	@Override
	protected boolean isDataChanged()
	{
		boolean isReminderChanged = false;
		boolean isPasswordChanged = false;
		isReminderChanged = (mReminderTimestamp != mReminderTimestampBeforeEdit);
		// mPassword must not be null here, because equals is called on it.
		isPasswordChanged = !(mPassword.equals(mPasswordBeforeEdit));
		// checksChanged only catches toggled checks; reorders, adds, edits and deletes are
		// reported through mChangesMade. The title test compares references, so it turns true once
		// onSetNameOkClick stores a different String object.
		return  (isReminderChanged || 
				isPasswordChanged ||
				mChangesMade || 
				checksChanged() ||
				mTitle != mTitleBeforeEdit );
	}

	@Override
	public void setActionListeners(View actionBarView) 
	{
		actionBarView.findViewById(R.id.button_add).setOnClickListener(mAddActionListener);
	}

	@Override
	protected void onActionEditPressed() 
	{
		
	}
	
	@Override
	protected void onActionCompletePressed() 
	{
		// The note row is written first; the item rows then refer to it by mNoteId or, for a new
		// note, mNewNoteId.
		insertNoteToDb();
		insertItemsToDb();
		// A timestamp of 0 or less means no reminder, so nothing is stored or scheduled.
		if(mReminderTimestamp > 0)
		{
			insertReminderToDb();
			setReminder(mReminderTimestamp);
		}
		setResult(RESULT_OK);
		showConfirmOrFinish();
	}
	
	private void setReminder(long timestamp)
	{
		NotificationItem notification = new NotificationItem();
		notification.setShowTime(timestamp);
		notification.setTitle(mTitle);
		// An existing note (id 0 or more) keeps its own id; a new one uses mNewNoteId.
		notification.setNoteId(mNoteId >= 0 ? mNoteId : mNewNoteId);
		notification.setClassName(this.getClass().getCanonicalName());
		NotificationUtils.setReminder(notification);
	}

	@Override
	protected void processShareIntent()
	{
	
	}

	@Override
	protected void fillViews(Cursor cursor) 
	{
		// The item loader starts even when cursor is null or empty, so the list loads
		// independently of the note row.
		getSupportLoaderManager().initLoader(LOADER_BUYLIST_ITEMS, null, this);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				mTitle = cursor.getString(BaseNotesCursorAdapter.NoteQuery.TITLE);
				// These before-edit copies are the baselines isDataChanged compares against.
				mTitleBeforeEdit = mTitle;
				mPassword = cursor.getString(BaseNotesCursorAdapter.NoteQuery.PASSWORD);
				mPasswordBeforeEdit = mPassword;
				// A stored password switches the popup entry to its remove label, matching the
				// toggle in the QuickAction listener.
				if(!TextUtils.isEmpty(mPassword))
				{
					changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);
				}
			}
		}
	}

	@Override
	protected void toggleFieldsEnability()
	{
		
	}

	@Override
	protected void initViews() 
	{
		mListView = (DragSortListView)findViewById(android.R.id.list);
		// Reordering, swipe removal and long-press editing all route through the listeners defined
		// above.
		mListView.setDropListener(onDrop);
		mListView.setRemoveListener(onRemove);
		mListView.setOnItemLongClickListener(onLongClick);
		mTextTotalCount = (TextView) findViewById(R.id.text_total_count);
		mTextTotalCost = (TextView) findViewById(R.id.text_total_cost);
		
	}
	
	@Override
	protected void insertNoteToDb()
	{
		long date = new Date().getTime();
		ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		
		// A non-negative mNoteId means an existing row, which is updated by _id; otherwise a new
		// row is inserted.
		if(mNoteId >= 0)
		{
			//update Note
			builder = ContentProviderOperation
					.newUpdate(NotepadContract.Notes.CONTENT_URI);
			builder.withSelection("_id=" + mNoteId, null);
		}
		else
		{
			//insert Note
			builder = ContentProviderOperation
					.newInsert(NotepadContract.Notes.CONTENT_URI);
			// Only new notes get a dropbox_id, taken from the current time in milliseconds as a
			// string, and a creation date.
			builder.withValue("dropbox_id", String.valueOf(date));
			builder.withValue("creation_date", date);
		}

		// The counter goes up on every new list, titled ones included. With a stored 4, it
		// becomes 5 and an untitled list is saved as the buyings label plus " 5".
		int everCreatedNotes = Prefs.getIntProperty(this, 
				R.string.key_ever_created_notes_count_buylist);
		everCreatedNotes ++;
		
		// The counter is stored only for new notes. With a stored 4, re-saving an existing
		// untitled list still names it with " 5", but the stored value stays 4.
		if(mNoteId < 0)
		{
			Prefs.setIntProperty(this, 
					R.string.key_ever_created_notes_count_buylist, everCreatedNotes);
		}
		String title = !TextUtils.isEmpty(mTitle) ? 
				mTitle : getString(R.string.content_type_buyings) + " " + everCreatedNotes;
		
		// Text colour, background and is_deleted are written with fixed values on every save,
		// overwriting whatever the row held.
		builder.withValue("type", Consts.CONTENT_TYPE_INDEX_BUYLIST);
		builder.withValue("title", title);
		builder.withValue("text_color", Color.BLACK);
		builder.withValue("bg_color", 0);
		builder.withValue("folder", mFolderId);
		builder.withValue("is_deleted", 0);
		builder.withValue("password", mPassword);
		operations.add(builder.build());
		// The note is saved as a batch of one operation.
		NotepadApp.applyOperations(operations);
	}
	
	private void insertItemsToDb()
	{
		ContentProviderOperation.Builder builder = null;
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		builder = ContentProviderOperation
				.newDelete(NotepadContract.BuylistItems.CONTENT_URI);
		String selection = "note_id=?";
		// All item rows of the note are deleted first, and the full current list is then inserted
		// again.
		String[] selectionArgs = new String[]{String.valueOf(mNoteId)};
		builder.withSelection(selection, selectionArgs);
		operations.add(builder.build());
		// The delete runs as its own batch, before the insert batch is built.
		NotepadApp.applyOperations(operations);
		
		operations = new ArrayList<ContentProviderOperation>();
		ArrayList<BuylistItem> list = mAdapter.getBuylistItems();
		BuylistItem item;
		for(int i = 0; i < list.size(); i ++)
		{
			item = list.get(i);
			builder = ContentProviderOperation
					.newInsert(NotepadContract.BuylistItems.CONTENT_URI);
			// A positive mNoteId is used; otherwise the rows attach to mNewNoteId.
			builder.withValue("note_id", mNoteId > 0 ? mNoteId : mNewNoteId);
			builder.withValue("title", item.getTitle());
			builder.withValue("count", item.getCount());
			builder.withValue("price", item.getPrice());
			builder.withValue("unit", "");
			// order_num is the current list index, and onCreateLoader sorts by it. For [Milk,
			// Bread], Milk is saved with 0 and Bread with 1, so the saved order comes back on the
			// next load.
			builder.withValue("order_num", i);
			// Bought state comes from the list view's check at i, not from the item's own isBought
			// field.
			builder.withValue("is_bought", mListView.isItemChecked(i));
			operations.add(builder.build());
		}
		NotepadApp.applyOperations(operations);
	}

	@Override
	public void onBuylistEditOkClick(BuylistItem oldItem, BuylistItem newValue) 
	{
		// getPosition returns -1 when no row matches, and the edit is then ignored.
		int itemPosition = mAdapter.getPosition(oldItem);
		if(itemPosition >= 0)
		{
			// An empty title shows a toast and leaves the dialog open for correction.
			if(TextUtils.isEmpty(newValue.getTitle()))
			{
				Toast.makeText(this, R.string.text_input_title, Toast.LENGTH_LONG).show();
			}
			else
			{
				// The adapter's own item is changed in place, so its position and check state stay
				// as they were.
				mAdapter.getItem(itemPosition).setTitle(newValue.getTitle());
				mAdapter.getItem(itemPosition).setCount(newValue.getCount());
				mAdapter.getItem(itemPosition).setPrice(newValue.getPrice());
				mAdapter.notifyDataSetChanged();
				mChangesMade = true;
				setBottomSums();
				// Dismissing hides the dialog, and removing it makes the next long press build a
				// fresh one.
				dismissDialog(DialogUtils.DIALOG_EDIT_BUYLIST_ITEM);
				removeDialog(DialogUtils.DIALOG_EDIT_BUYLIST_ITEM);
			}
		}
		
	}

	@Override
	public void onBuylistAddOkClick(BuylistItem item) 
	{
		if(TextUtils.isEmpty(item.getTitle()))
		{
			Toast.makeText(this, R.string.text_input_title, Toast.LENGTH_LONG).show();
		}
		else
		{
			// New items are appended at the end; they get an order_num only when saved.
			mAdapter.add(item);
			mAdapter.notifyDataSetChanged();
			mChangesMade = true;
			setBottomSums();
			dismissDialog(DialogUtils.DIALOG_ADD_BUYLIST_ITEM);
			removeDialog(DialogUtils.DIALOG_ADD_BUYLIST_ITEM);
		}
	}
	
	@Override
	public void onBuylistItemDeleteOkClick(int position) 
	{
		BuylistItem item = mAdapter.getItem(position);
		// The check state is removed before the row, so checks below it shift up together with
		// their rows.
		mListView.removeCheckState(position);
		mAdapter.remove(item);
		mAdapter.notifyDataSetChanged();
		mChangesMade = true;
		
		setBottomSums();
		dismissDialog(DialogUtils.DIALOG_DELETE_BUYLIST_ITEM);
		removeDialog(DialogUtils.DIALOG_DELETE_BUYLIST_ITEM);
	}
	
	private ArrayList<BuylistItem> getItemsArrayList(Cursor cursor)
	{
		ArrayList<BuylistItem> result = new ArrayList<BuylistItem>();
		// On an empty cursor moveToFirst fails and isAfterLast is already true, so an empty list
		// is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			BuylistItem item = new BuylistItem();
			// Columns are read by the fixed BuylistQuery indices, so they must match the order of
			// BuylistQuery.PROJECTION.
			item.setItemId(cursor.getInt(BuylistArrayAdapter.BuylistQuery._ID));
			item.setTitle(cursor.getString(BuylistArrayAdapter.BuylistQuery.TITLE));
			item.setIsBought(cursor.getInt(BuylistArrayAdapter.BuylistQuery.IS_BOUGHT));
			item.setCount(cursor.getInt(BuylistArrayAdapter.BuylistQuery.COUNT));
			item.setPrice(cursor.getFloat(BuylistArrayAdapter.BuylistQuery.PRICE));
			result.add(item);
			cursor.moveToNext();
		}
		return result;
	}
	
	private void initAdapter(Cursor cursor)
	{
		ArrayList<BuylistItem> buylistItems = getItemsArrayList(cursor);
		mAdapter = new BuylistArrayAdapter(this, 
				R.layout.list_item_buylist, buylistItems);
		// Every finished load replaces the adapter, which drops unsaved in-memory changes to the
		// list.
		mListView.setAdapter(mAdapter);
		invalidateListChecks();
		setBottomSums();
	}
	
	/**
	 * Delayed by 100 ms, after setAdapter. It only sets checks and never clears them, and it covers
	 * every item, on screen or not.
	 */
	private void invalidateListChecks()
	{
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				// mAdapter is read when the runnable runs, so an adapter set within the 100 ms is
				// the one used.
				for(int i = 0; i < mAdapter.getCount(); i ++)
				{
					if(mAdapter.getItem(i).getIsBought() > 0)
					{
						mListView.setItemChecked(i, true);
					}
				}
			}
		}, 100);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg) 
	{
		Uri uri = NotepadContract.BuylistItems.CONTENT_URI;
		String[] projection = BuylistArrayAdapter.BuylistQuery.PROJECTION;
		String selection = "note_id=?";
		// The note id follows the same positive-or-mNewNoteId rule that insertItemsToDb uses when
		// writing note_id.
		String[] selectionArgs = new String[]{String.valueOf(mNoteId > 0 ?
				mNoteId : mNewNoteId)};
		String sortOrder = "order_num ASC";
		return new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
	{
		initAdapter(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		this.toString();
	}
	
	private boolean checksChanged()
	{
		// The loop runs over the number of attached row views, so with 8 rows on screen only
		// adapter positions 0 to 7 are compared.
		for(int i = 0; i < mListView.getChildCount(); i ++)
		{
			// In this class isBought is set only when loading, so any mismatch means a check was
			// toggled since the load.
			if((mAdapter.getItem(i).getIsBought() > 0) == mListView.isItemChecked(i) )
			{
				continue;
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	protected void initQuickActions()
	{
		ActionItemTextModel actionTextDescriptor = new ActionItemTextModel(
				android.R.color.black, 18, ActionItemTextModel.WITH_SEPARATOR, 300);
		ActionItem noteName = new ActionItem(
				ID_NOTE_TITLE, 
				getString(R.string.text_quickaction_note_txt_title), 
				actionTextDescriptor, 
				getResources().getDrawable(R.drawable.image_quick_action_title));
		ActionItem password = new ActionItem(
				ID_PASSWORD, 
				getString(R.string.text_quickaction_note_txt_password), 
				actionTextDescriptor, 
				getResources().getDrawable(R.drawable.image_quick_action_password));
		ActionItem remove = new ActionItem(
				ID_REMOVE, 
				getString(R.string.text_quickaction_note_txt_remove), 
				actionTextDescriptor, 
				getResources().getDrawable(R.drawable.image_quick_action_remove));
		
		mQuickAction = new QuickAction(this, R.drawable.popup_white);
		// Add order fixes the indices: title 0, password 1, remove 2;
		// changeQuickActionPasswordTitle relies on index 1.
		mQuickAction.addActionItem(noteName);
		mQuickAction.addActionItem(password);
		mQuickAction.addActionItem(remove);
		mQuickAction.setOnActionItemClickListener(mQuickActionItemOnClickListener);
	}
	
	/**
	 * Listener for note's QuickAction popup
	 */
	private QuickAction.OnActionItemClickListener mQuickActionItemOnClickListener = 
			new QuickAction.OnActionItemClickListener() 
			{
			
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) 
				{
					switch (actionId) 
					{
						case ID_NOTE_TITLE:
							Bundle args = new Bundle();
							args.putString(Extras.NOTE_TITLE, mTitle);
							showDialog(DialogUtils.DIALOG_SET_NOTE_TITLE, args);
							break;
						case ID_PASSWORD:
							// The baseline is taken before the toggle, so removing or setting a
							// password now makes isDataChanged report a change.
							mPasswordBeforeEdit = mPassword;
							if(TextUtils.isEmpty(mPassword))
							{
								// With no password the entry asks for one; with a password it
								// removes it at once and relabels the entry.
								showDialog(DialogUtils.DIALOG_SET_PASSWORD);
							}
							else
							{
								mPassword = "";
								changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_password);
								Toast.makeText(BuylistActivity.this, 
										R.string.text_password_was_removed, Toast.LENGTH_LONG).show();
							}
							break;
						case ID_REMOVE:
							Bundle bundle = new Bundle();
							// The delete confirmation receives mNoteId, which is negative for a
							// note not yet saved.
							bundle.putInt(Extras.EXTRA_NOTE_ID, mNoteId);
							showDialog(DialogUtils.DIALOG_CONFIRM_DELETE_NOTE, bundle);
							break;
						default:
							break;
					}
				}
			};
			
	private void changeQuickActionPasswordTitle(int resId)
	{
		// Index 1 is the password entry because of the add order in initQuickActions.
		mQuickAction.setActionItemTitle(1, getString(resId));
		mQuickAction.notifyDataSetChanged();
	}
			
	@Override
	public void onExitFromNoteDialogYesClick() 
	{
		// A new, still untitled note asks for a name first, and the name dialog's OK or cancel
		// then completes the save.
		if(mNewNoteId > 0 && TextUtils.isEmpty(mTitle))
		{
			Bundle args = new Bundle();
			args.putString(Extras.NOTE_TITLE, mTitle);
			showDialog(DialogUtils.DIALOG_SET_NOTE_TITLE);
			// mIsExiting is set so that onSetNameOkClick and onSetNameCancelClick save instead of
			// only renaming.
			mIsExiting = true;
		}
		else
		{
			onActionCompletePressed();
		}
	}
	
	@Override
	public void onExitFromNoteDialogNoClick() {
		// Unsaved changes are discarded; nothing is written to the provider.
		showConfirmOrFinish();	
	}

	
	@Override
	public void onSetPasswordDialogOkClick(String inputedPassword,
			String confirmPassword)
	{
		// When isPasswordValid returns false nothing changes here.
		if(isPasswordValid(inputedPassword, confirmPassword))
		{
			mPassword = inputedPassword;
			changeQuickActionPasswordTitle(R.string.text_quickaction_note_txt_remove_password);
			Toast.makeText(BuylistActivity.this, R.string.text_password_was_set, Toast.LENGTH_LONG).show();
			// The dialog is removed so the next open shows empty fields.
			removeDialog(DialogUtils.DIALOG_SET_PASSWORD);
		}
	}
	
	@Override
	public void onSetNameOkClick(String newName) 
	{
		// The old title becomes the baseline, so isDataChanged reports the rename.
		mTitleBeforeEdit = mTitle;
		mTitle = newName;
		
		if(mIsExiting)
		{
			onActionCompletePressed();
		}
	}

	@Override
	public void onSetNameCancelClick() 
	{
		// Cancelling while exiting still saves; an empty title then falls back to the
		// counter-based name in insertNoteToDb.
		if(mIsExiting)
		{
			onActionCompletePressed();
		}
	}
	
	private void setBottomSums()
	{
		// This counts rows, not units: three rows with counts 2, 1 and 5 show 3.
		int totalCount = mAdapter.getCount();
		double totalCost = calculateTotalCost();
		// The cost string's digits after the point are taken and forced to exactly two: 12.5 gives
		// tail "5", padded to "50".
		String costTail = String.valueOf(totalCost).substring(
				String.valueOf(totalCost).indexOf(".")+1);
		if(costTail.length() < 2)
		{
			costTail += "0";
		}
		else if(costTail.length() > 2)
		{
			// Longer tails keep only their first two digits.
			costTail = costTail.substring(0,2);
		}
		
		mTextTotalCount.setText(String.valueOf(totalCount) + " ");
		// The whole part comes from an int cast, which drops the fraction, so 12.5 is shown as
		// "12.50 ".
		mTextTotalCost.setText(String.valueOf((int)totalCost)  
				+ "." + costTail + " ");
	}
	
	private double calculateTotalCost()
	{
		double result = 0;
		ArrayList<BuylistItem> items = mAdapter.getBuylistItems();
		for(BuylistItem item : items)
		{
			// count times price: 3 of price 1.5 adds 4.5.
			result += item.getCount() * item.getPrice();
		}
		// new BigDecimal(double) keeps the exact binary value, so a true tie like 0.125 rounds
		// half-even to 0.12.
		String res = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_EVEN).toPlainString();
		return Double.valueOf(res);
	}
}
