/*
 * Lists the device's contacts from a CursorLoader with id 1, optionally filtered by a search
 * string, and forwards clicked rows to the host activity. onCreate builds the adapter and image
 * worker and restores saved query state, and onActivityCreated attaches them to the list and
 * starts the loader. onLoadFinished swaps the cursor into the adapter, which also feeds the
 * alphabet indexer for fast scrolling. queryString is shared by the loader URI, name highlighting
 * in bindView, the search menu and saved state. Each row shows a photo thumbnail from the worker's
 * memory cache or from a background task tied to that view.
 */
package com.selsafen.ui2;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.dialer.ui.ContactsImageWorker;
import app.dialer.ui.ContactsScrollListener;
import app.dialer.ui.ContactsSearchListener;
import app.dialer.ui.ImageCache;
import app.dialer.ui.ImageWorker;
import app.dialer.ui.SearchCollapseListener;

import com.marsdialer.R;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

public class ContactsListFragment extends ListFragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>
{

	/**
	 * The host activity must implement this; onAttach throws ClassCastException otherwise.
	 */
	public interface OnContactsInteractionListener
	{
		public void onContactSelected(Cursor cursor);

		public void onSelectionCleared();
	}

	public ContactsAdapter      adapter;
	/**
	 * Set to the host activity in onAttach; called on item clicks and when the selection is
	 * cleared.
	 */
	public OnContactsInteractionListener listener;
	/**
	 * Restored from saved state; the contacts loader is started in onActivityCreated only while this is 0.
	 */
	public int selectedPosition = 0;
	/**
	 * Created in onCreate with the list row height; bindView reads its cache, placeholder bitmap
	 * and resources.
	 */
	public ImageWorker          imageFetcher;
	/**
	 * Null means the unfiltered contacts list; a non-null value selects the filter URI and enables
	 * name highlighting.
	 */
	public String               queryString = null;
	/**
	 * When true, the search menu item is hidden.
	 */
	public boolean              hasSearchQuery = false;

	/**
	 * Column positions in projection are relied on elsewhere: bindView reads the name and photo
	 * URI by offset from the array's length, and the alphabet indexer reads column 4. Adding or
	 * reordering columns must update both.
	 */
	public interface ContactsQuery
	{
		public static final Uri    contentUri     = ContactsContract.Contacts.CONTENT_URI;
		public static final Uri    filterUri      = ContactsContract.Contacts.CONTENT_FILTER_URI;

		@SuppressLint("InlinedApi")
		String selection     = buildSelection();

		/**
		 * Keeps only rows whose display name is not empty and that belong to a visible group, as a
		 * clause of the form "<name column><>'' AND <visible group column>=1".
		 */
		@SuppressLint("InlinedApi")
		private static String buildSelection()
		{
			StringBuilder clause = new StringBuilder();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				clause.append(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY);
			else
				clause.append(ContactsContract.Contacts.DISPLAY_NAME);

			clause.append("<>'' AND ");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				clause.append(ContactsContract.Contacts.IN_VISIBLE_GROUP);
			else
				clause.append(ContactsContract.Contacts.IN_VISIBLE_GROUP);

			clause.append("=1");

			return clause.toString();
		}

		@SuppressLint("InlinedApi")
		String sortOrder     = buildSortOrder();

		@SuppressLint("InlinedApi")
		private static String buildSortOrder()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				return ContactsContract.Contacts.SORT_KEY_PRIMARY;
			else
				return ContactsContract.Contacts.SORT_KEY_PRIMARY;
		}

		/**
		 * Five columns: 0 is _ID, 1 is LOOKUP_KEY, 2 is the display name, 3 is the photo thumbnail
		 * URI and 4 is the sort key, which is also the sort order.
		 */
		@SuppressLint("InlinedApi")
		public static final String[] projection = 
		{
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.LOOKUP_KEY,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				ContactsContract.Contacts.DISPLAY_NAME_PRIMARY:
				ContactsContract.Contacts.DISPLAY_NAME,
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				ContactsContract.Contacts.PHOTO_THUMBNAIL_URI :
				ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
			ContactsQuery.sortOrder,
		};
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        if (id == 1)
        {
            final Uri contentUri;
            // With a query, the text is URI-encoded into the filter path; for example, "ann lee"
            // becomes the segment ann%20lee.
            if (queryString == null)
            {
            	contentUri = ContactsQuery.contentUri;
            }
            else 
            {
            	contentUri = Uri.withAppendedPath(ContactsQuery.filterUri,
                                                  Uri.encode(queryString));
            }
            return new CursorLoader(
                getActivity(),
                contentUri,
                ContactsQuery.projection,
                ContactsQuery.selection,
                null,
                ContactsQuery.sortOrder);
        }

        // Any other loader id gets no loader.
        return null;
    }

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		if (loader.getId() == 1)
		{
			adapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		if (loader.getId() == 1)
		{
			// Drops the cursor from the adapter, and from the indexer through swapCursor, before
			// the loader releases it.
			adapter.swapCursor(null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		FragmentActivity activity = getActivity();


		// The adapter is built before state is restored; it reads queryString only when binding
		// rows.
		adapter = new ContactsAdapter(activity);
		// Keys must match those written in onSaveInstanceState.
		if (savedInstanceState != null)
		{
			queryString = savedInstanceState.getString("query");
			selectedPosition = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
		}

		// The theme's preferred list item height, converted to pixels for this display, is passed
		// to the image worker.
		TypedValue value = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, value, true);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int rowHeight = (int)value.getDimension(dm);
		imageFetcher = new ContactsImageWorker(this, getActivity(), rowHeight);
		// Placeholder shown for contacts without a photo and while a thumbnail is loading.
		imageFetcher.loadingBitmap = BitmapFactory.decodeResource(imageFetcher.resources, R.drawable.contact_icon);
		imageFetcher.setupImageCache(getActivity().getSupportFragmentManager(), 0.1f);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(new ContactsScrollListener(this));
		if (selectedPosition == 0)
		{
			// Starts the contacts loader, or reconnects to a running one.
			getLoaderManager().initLoader(1, null, this);
		}
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The adapter's own cursor is moved to the clicked row and passed as is, so the listener
        // must read the row during the call; later binding moves the same cursor.
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        listener.onContactSelected(cursor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.contact_list_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// A host that is not an OnContactsInteractionListener fails here with a message naming it.
		try
		{
			listener = (OnContactsInteractionListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
										 + " must implement OnContactsInteractionListener");
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.contact_list_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        if (hasSearchQuery)
        	searchItem.setVisible(false);

		// On Honeycomb and later the action view is a SearchView. It is bound to this activity's
		// searchable configuration, text changes go to ContactsSearchListener, and expand and
		// collapse go to SearchCollapseListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			SearchView searchView = (SearchView)searchItem.getActionView();
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			searchView.setOnQueryTextListener(new ContactsSearchListener(this));  
			
			searchItem.setOnActionExpandListener(new SearchCollapseListener(this));
			
			// A restored query re-expands the search view and refills it without submitting,
			// because setQuery is called with submit false.
			String query = queryString;
			if (query != null)
			{
				searchItem.expandActionView();
				searchView.setQuery(query, false);
			}
		}
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		switch (item.getItemId()) {
	        case R.id.menu_add_contact:
	            // Opens the system's new-contact screen.
	            startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
	            break;
			case R.id.menu_search:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
				}
		}
        
        // Always returns false, so the menu event continues on to other handlers.
        return false;
    }

	/**
	 * Loads the thumbnail behind the given photo URI, scaled to the given size; null when the
	 * fragment is detached or no photo file exists.
	 */
	public static Bitmap loadContactPhotoThumbnail(ContactsListFragment fragment, String photoData, int imageSize)
	{
		Bitmap bitmap = null;
		if (fragment.isAdded() && fragment.getActivity() != null)
		{
			AssetFileDescriptor descriptor = null;
			try
			{
				// The photo string is parsed as a content URI and opened read-only through the
				// activity's content resolver.
				Uri thumbUri = Uri.parse(photoData);
				descriptor = fragment.getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");
				FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
				if (fileDescriptor != null)
				{
					// Decoded with imageSize as both the requested width and the requested height.
					bitmap = ImageWorker.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
				}
			}
			catch (FileNotFoundException e)
			{
				// the contact has no photo file
			}
			finally
			{
				// The descriptor is closed even when decoding fails; a failure while closing is
				// ignored.
				if (descriptor != null)
				{
					try
					{
						descriptor.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Notifies the host first, then unchecks all list rows; the fragment's list view must already
	 * exist.
	 */
	public static void clearSelection(ContactsListFragment fragment)
	{
		fragment.listener.onSelectionCleared();
		fragment.getListView().clearChoices();
	}

	public static ImageWorker getImageFetcher(ContactsListFragment fragment)
	{
		return fragment.imageFetcher;
	}

	/**
	 * Returns its query argument so a caller can use it inline.
	 */
	public static String setQueryString(ContactsListFragment fragment, String query)
	{
		fragment.queryString = query;
		return query;
	}
	
	public static boolean asSearchFlag(ContactsListFragment fragment, boolean isSearchAsFlag)
	{
		return isSearchAsFlag;
	}

	public static String getQueryString(ContactsListFragment fragment)
	{
		return fragment.queryString;
	}

	/**
	 * An empty or null query only clears hasSearchQuery and leaves queryString as it was; for
	 * example, "" after "ann" keeps "ann" as the loader filter.
	 */
	public void setSearchQuery(String query)
	{
		boolean hasQuery;
		if (TextUtils.isEmpty(query))
		{
			hasQuery = false;
		}
		else
		{
			this.queryString = query;
			hasQuery = true;
		}
		this.hasSearchQuery = hasQuery;
	}

	/**
	 * Binds contact rows and implements SectionIndexer over the sort key column through an
	 * AlphabetIndexer, which follows every cursor swap.
	 */
	private class ContactsAdapter extends CursorAdapter implements SectionIndexer
	{
		public LayoutInflater    inflater;
		public AlphabetIndexer   alphabetIndexer;
		public TextAppearanceSpan highlightSpan;

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Views are looked up once per inflated row and kept in a ViewHolder tag, so bindView
			// can reuse recycled rows without calling findViewById.
			View itemView = inflater.inflate(R.layout.contact_list_item, parent, false);

			ViewHolder holder = new ViewHolder();
			
			holder.nameView = (TextView) itemView.findViewById(android.R.id.text1);
			holder.labelView = (TextView) itemView.findViewById(android.R.id.text2);
			holder.photoView = (ImageView) itemView.findViewById(android.R.id.icon);

			itemView.setTag(holder);
			return itemView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			ViewHolder holder = (ViewHolder) view.getTag();

			// Offsets from the projection's end: with length 5, the photo URI is at index 3 and
			// the display name at index 2.
			final String photoUri = cursor.getString(ContactsQuery.projection.length - 2);
			String name = cursor.getString(ContactsQuery.projection.length - 3);

			// Case-insensitive match in the default locale; for example, name "Maryann" with query
			// "ANN" gives startIndex 4 and a highlight over characters 4 to 7.
			int startIndex = -1;
			if (!TextUtils.isEmpty(queryString)) {
				startIndex = name.toLowerCase(Locale.getDefault()).indexOf(queryString.toLowerCase(Locale.getDefault()));
			}

			// Without a match, the second text line shows only while a query is active; with a
			// match, it is hidden and the name is highlighted.
			if (startIndex == -1) {
				holder.nameView.setText(name);
				if (TextUtils.isEmpty(queryString)) {
					holder.labelView.setVisibility(View.GONE);
				} else {
					holder.labelView.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				SpannableString highlightedName = new SpannableString(name);
				highlightedName.setSpan(highlightSpan, startIndex, startIndex + queryString.length(), 0);
				holder.nameView.setText(highlightedName);
				holder.labelView.setVisibility(View.GONE);
			}

			final long contactId = cursor.getLong(0);
			final String lookupKey = cursor.getString(1);
			
			final Uri existingContactUri =
					ContactsContract.Contacts.getLookupUri(contactId, lookupKey);

			// Show the cached photo, or start a background load that shows the placeholder meanwhile.
			ImageWorker worker = imageFetcher;
			ImageView photoView = holder.photoView;
			// Contacts without a thumbnail URI show the placeholder and start no load.
			if (photoUri == null)
			{
				photoView.setImageBitmap(worker.loadingBitmap);
			}
			else
			{
				// The memory cache is keyed by the photo URI string; a cache hit is shown
				// directly.
				ImageCache cache = worker.imageCache;
				Bitmap bitmap = null;
				if (cache != null)
				{
					LruCache<String, Bitmap> memoryCache = cache.memCache;
					if (memoryCache != null)
					{
						bitmap = memoryCache.get(photoUri);
					}
				}
				if (bitmap != null)
				{
					photoView.setImageBitmap(bitmap);
				}
				else
				{
					// A task already loading the same URI is kept; one for a different URI is
					// cancelled and replaced. The WorkerDrawable shows the placeholder and ties the
					// view to its task.
					ImageWorker.BitmapWorkerTask runningTask = ImageWorker.getBitmapWorkerTask(photoView);
					boolean startTask;
					if (runningTask != null)
					{
						Object taskData = runningTask.data;
						if (taskData != null && taskData.equals(photoUri))
						{
							startTask = false;
						}
						else
						{
							runningTask.cancel(true);
							startTask = true;
						}
					}
					else
					{
						startTask = true;
					}
					if (startTask)
					{
						ImageWorker.BitmapWorkerTask task = worker.new BitmapWorkerTask(photoView);
						photoView.setImageDrawable(new ImageWorker.WorkerDrawable(worker.resources, worker.loadingBitmap, task));
						task.execute(photoUri);
					}
				}
			}
		}
		
		/**
		 * With no cursor, section and position lookups return 0 instead of consulting the indexer.
		 */
		@Override
		public int getPositionForSection(int section)
		{
			if (mCursor == null)
			{
				return 0;
			}

			return alphabetIndexer.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position)
		{
			// Any failure in the indexer maps to section 0.
			try {
				if (mCursor == null) {
					return 0;
				}

				return alphabetIndexer.getSectionForPosition(position);
			} catch (Exception ex) {
				return 0;
			}
		}

		@Override
		public Object[] getSections() {
			return alphabetIndexer.getSections();
		}

		public ContactsAdapter(Context context)
		{
			// Starts with no cursor and no flags, so nothing is requeried automatically; the
			// loader supplies cursors through swapCursor.
			super(context, null, 0);

			inflater = LayoutInflater.from(context);
			String alphabet = context.getString(R.string.alphabet);
			// Sections come from the alphabet string resource and are indexed on column 4, the
			// sort key.
			alphabetIndexer = new AlphabetIndexer(null, 4, alphabet);
			highlightSpan = new TextAppearanceSpan(ContactsListFragment.this.getActivity(), R.style.searchTextHiglight);
		}

		@Override
		public Cursor swapCursor(Cursor cursor)
		{
			// The indexer is pointed at the new cursor before the adapter switches, so section
			// lookups match the rows shown.
			alphabetIndexer.setCursor(cursor);
			
			return super.swapCursor(cursor);
		}

		@Override
		public int getCount()
		{
			// Reports 0 rows when there is no cursor or when its data has been invalidated.
			return mCursor == null ? 0 : (mDataValid ? mCursor.getCount() : 0);
		}

		private class ViewHolder 
		{
			public TextView nameView;
			public TextView labelView;
			public ImageView photoView;
		}
	} 

	@Override
	public void onPause()
	{
		super.onPause();
		imageFetcher.setPauseWork(false);
	}


	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// State is saved only while a query is active, under the keys read in onCreate, so without
		// a query a recreated fragment starts unfiltered with selectedPosition 0.
		if (!TextUtils.isEmpty(queryString)) {
			outState.putString("query", queryString);
			outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM", getListView().getCheckedItemPosition());
		}
	} 

}
