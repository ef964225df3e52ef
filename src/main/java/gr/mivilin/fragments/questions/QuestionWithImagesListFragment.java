/*
 * Shows a survey question's pick list as a grid of image tiles, lets the user choose an answer,
 * and returns the chosen answers to the calling activity. The answers live in a SparseArray keyed
 * by each tag's pick list position. onCreate fills it from the retained singleton data or from the
 * question's existing answers, grid taps replace or toggle entries, and the done menu item packs
 * it into the activity result. Each row's ViewHolder is also the Picasso target, so a load drives
 * that row's spinner and picture directly, and an image not yet downloaded is handed to
 * PhotoFileManager once loaded. CustomTransformation scales every loaded image to the image_height
 * dimension.
 */
package gr.mivilin.fragments.questions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.photofilemanager.PhotoFileManager;
import gr.mivilin.singleton.QuestionDataSingleton;
import gr.mivilin.surveys.R;

import java.io.File;
import java.util.ArrayList;

public class QuestionWithImagesListFragment extends AbstractFragment
{
	/**
	 * The bundle must carry "pickList" and "question", which onCreate reads whenever the singleton
	 * holds no retained data.
	 */
	public static QuestionWithImagesListFragment newInstance(Bundle arguments)
	{
		final QuestionWithImagesListFragment fragment = new QuestionWithImagesListFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	private QuestionPickList						pickList;
	private SurveyQuestion							question;
	/**
	 * Current answers keyed by PickListTag position; getView reads it for check marks and the done
	 * item returns its values.
	 */
	private SparseArray<SurveyTagObject>	surveyTagObjects;

	private GridView										listView;

	private PickListAdapter							adapter;
	/**
	 * Set in onAttach and cleared in onDetach; Picasso, resources and file saving go through it
	 * rather than the activity.
	 */
	private Context mApplicationContext;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// retain this fragment
		setRetainInstance(true);
		
		// With retained data present, the pick list, question and answers come from the singleton
		// and the arguments are not read.
		if ( QuestionDataSingleton.getQuestionDataSingletonInstance().areDataRetained() )
		{
			pickList = QuestionDataSingleton.getQuestionDataSingletonInstance().getPickList();
			question = QuestionDataSingleton.getQuestionDataSingletonInstance().getQuestion();
			surveyTagObjects = QuestionDataSingleton.getQuestionDataSingletonInstance().getSurveyTagObjects();
		}
		else
		{
			pickList = (QuestionPickList) getArguments().get("pickList");
			question = (SurveyQuestion) getArguments().get("question");
			surveyTagObjects = new SparseArray<SurveyTagObject>();
			// Re-keys the question's answers by pick list position, the key getView and the click
			// handler look up; an answer at pick list position 3 lands at key 3 whatever its key
			// in getAnswers().
			for (int i = 0; i < question.getAnswers().size(); i++)
			{
				SurveyTagObject obj = question.getAnswers().valueAt(i);
				surveyTagObjects.put(obj.getPickListPosition(), obj);
			}
			
			QuestionDataSingleton.getQuestionDataSingletonInstance().saveData(pickList, question, false, 0,surveyTagObjects);
		}

		// Without this, onCreateOptionsMenu is not called and the done and clear items never
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.question_list_images_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// set title
		getActivity().getActionBar().setTitle(question.getTitle());

		listView = (GridView) view.findViewById(R.id.gridview);

		// The adapter copies the sorted tags, while the click handler and the label binding index
		// pickList's sorted list directly, so all three assume the same order.
		adapter = new PickListAdapter(pickList.getSortedPickListTags());

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				PickListTag tag = pickList.getSortedPickListTags().get(position);
				// Only the first stored answer is compared: with tag id 7 selected, tapping tag 7
				// removes it, while tapping tag 9 clears everything and stores tag 9 at its
				// position.
				if ( surveyTagObjects.size() != 0 )
				{
					SurveyTagObject obj = surveyTagObjects.valueAt(0);
					int pickListID = obj.getPickListID();
					if ( pickListID == tag.getId() )
					{
						surveyTagObjects.removeAt(0);
						// Redraws the rows so the check marks follow the map.
						adapter.notifyDataSetChanged();
					}
					else
					{
						surveyTagObjects.clear();

						SurveyTagObject surveyTagObject = new SurveyTagObject(question.getId(), tag.getId(), tag.getStoreValue(),
								tag.getDisplayValue(), tag.getAnswerScore(), tag.getPosition());
						surveyTagObjects.put(tag.getPosition(), surveyTagObject);
						adapter.notifyDataSetChanged();
					}

				}
				else
				{
					// No answer yet, so the tapped tag becomes the only one.
					surveyTagObjects.clear();

					SurveyTagObject surveyTagObject = new SurveyTagObject(question.getId(), tag.getId(), tag.getStoreValue(), tag.getDisplayValue(),
							tag.getAnswerScore(), tag.getPosition());
					surveyTagObjects.put(tag.getPosition(), surveyTagObject);
					adapter.notifyDataSetChanged();

				}
			}

		});
	}

	@Override
	public void onAttach(Activity activity)
	{
		 // Keeps the application context, which outlives this activity, for adapter and holder
		 // use.
		 mApplicationContext = activity.getApplicationContext();
		
		super.onAttach(activity);
	}

	@Override
	public void onDetach()
	{
		mApplicationContext = null;
		
		//cancel downloads if any
		PhotoFileManager.cancelAll();
		
		super.onDetach();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.questions_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Builds the result: question id under "qId", answers as a parcelable list, and the
			// pick list, then reports RESULT_OK and closes the activity.
			case R.id.done:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("qId", question.getId());
				ArrayList<SurveyTagObject> list = new ArrayList<SurveyTagObject>();
				// valueAt walks keys in ascending order, so the list is ordered by pick list
				// position.
				for (int i = 0; i < surveyTagObjects.size(); i++)
				{
					list.add(surveyTagObjects.valueAt(i));
				}
				intent.putExtras(bundle);
				intent.putParcelableArrayListExtra("surveyTagObjects", list);
				intent.putExtra("pickList", pickList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
				return true;
			// No break here: after clearing, control falls into default and returns the superclass
			// result.
			case R.id.clear:

				surveyTagObjects.clear();
				adapter.notifyDataSetChanged();

			default:
		}

		return super.onOptionsItemSelected(item);
	}

	private class PickListAdapter extends BaseAdapter
	{
		private ArrayList<PickListTag>	items	= new ArrayList<PickListTag>();

		/**
		 * Copies the entries, so adding or removing tags in the passed list later does not change
		 * this adapter's count.
		 */
		public PickListAdapter(ArrayList<PickListTag> items)
		{
			for (int i = 0; i < items.size(); i++)
			{
				this.items.add(items.get(i));
			}
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int pos)
		{
			return items.get(pos);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Only new rows inflate and look up their subviews; recycled rows take the holder
			// stored as the view's tag.
			if ( convertView == null )
			{
				convertView = getActivity().getLayoutInflater().inflate(R.layout.question_with_image_item_layout, parent, false);
				holder = new ViewHolder();

				holder.imgView = (ImageView) convertView.findViewById(R.id.question_image_id);
				holder.labelText = (CheckedTextView) convertView.findViewById(R.id.question_textview_id);
				holder.bar = (ProgressBar) convertView.findViewById(R.id.busy_BusyIndicator);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			PickListTag item = items.get(position);

			int isLocal = item.getIsLocal();
			String URI = item.getURI();

			// Updated on every bind so a later onBitmapLoaded saves the file for the tag now
			// shown, not the row's previous one.
			holder.item = item;


			
			// Branch order decides the source: a downloaded file wins, then a URI, then a local
			// file; a tag with downloaded 0, isLocal 1 and a URI is loaded from the URL.
			if (item.getDownloaded() == 1)
			{
				Picasso.with(mApplicationContext).load(new File(SurveysUtils.getFullPath(item.getFileName()))).transform(new CustomTransformation(mApplicationContext.getResources().getDimension(R.dimen.image_height), true)).into(holder);
				
			}
			else if (isLocal == 0 && URI == null)
			{
				// A recycled row may still show, or be loading, the image of its previous tag.
				Picasso.with(mApplicationContext).cancelRequest(holder);
				holder.bar.setVisibility(View.GONE);
				holder.imgView.setImageDrawable(null);
				// show placeholder with error
				holder.imgView.setBackgroundResource(android.R.drawable.gallery_thumb);
			}
			else if (URI != null)
			{
				// Remote image; since downloaded is 0 here, onBitmapLoaded passes it on to be
				// saved.
				Picasso.with(mApplicationContext).load(SurveysUtils.getMediaURL(mApplicationContext, URI)).transform(new CustomTransformation(mApplicationContext.getResources().getDimension(R.dimen.image_height), true)).into(holder);
			}
			else if (isLocal == 1 && URI == null)
			{
				Picasso.with(mApplicationContext).load(new File(SurveysUtils.getFullPath(item.getFileName()))).transform(new CustomTransformation(mApplicationContext.getResources().getDimension(R.dimen.image_height), true)).into(holder);
			}
			else
			{
				// Reached only when URI is null and isLocal is neither 0 nor 1.
				Picasso.with(mApplicationContext).cancelRequest(holder);
				holder.bar.setVisibility(View.GONE);
				holder.imgView.setImageDrawable(null);
				// show placeholder with error
				holder.imgView.setBackgroundResource(android.R.drawable.gallery_thumb);
			}

			// Label comes from pickList's sorted list at the same position as this row's item.
			holder.labelText.setText(pickList.getSortedPickListTags().get(position).getDisplayValue());

			// Answers are keyed by the tag's pick list position, not by the grid position.
			if ( surveyTagObjects.get(item.getPosition()) != null )
			{
				holder.isSelected = true;
				holder.labelText.setChecked(true);
			}
			else
			{
				holder.isSelected = false;
				holder.labelText.setChecked(false);
			}


			return convertView;
		}

	}

	/**
	 * Holds a row's subviews and current tag, and receives the Picasso callbacks for that row.
	 */
	public class ViewHolder implements Target
	{
		private CheckedTextView	labelText;
		private ImageView				imgView;
		private ProgressBar		bar;
		private boolean					isSelected;
		private PickListTag		item;

		@Override
		public void onBitmapFailed(Drawable errorDrawable)
		{
			// The load ends here too: no spinner, and no image left from the row's previous tag.
			bar.setVisibility(View.GONE);
			imgView.setImageDrawable(errorDrawable);
		}

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
		{
			bar.setVisibility(View.GONE);
			imgView.setImageBitmap(bitmap);

			
			// Files already downloaded were loaded from disk and are not saved again.
			if(item.getDownloaded() == 0)
				PhotoFileManager.startSavingFile(bitmap, item, mApplicationContext);
			
			// Logs the bitmap's size and the source Picasso reports for it.
			Log.d("target", " getByteCount: " + bitmap.getByteCount() +
				" from: " + from.toString());
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable)
		{
			// Shows the row's spinner while the load runs; both other callbacks hide it.
			bar.setVisibility(View.VISIBLE);
			Log.d("target", "prepare");
		}
	}

	/**
	 * Scales an image to a fixed height or width while keeping its aspect ratio.
	 */
	public class CustomTransformation implements Transformation
	{
		int size;
		boolean isHeightScale;

		public CustomTransformation(float size, boolean isHeightScale)
		{
			// The float dimension is truncated, so 200.7 becomes 200.
			this.size = (int) size;
			this.isHeightScale = isHeightScale;
		}

		@Override
		public Bitmap transform(Bitmap source)
		{
			Bitmap result;
			
			if (isHeightScale)
			{
				// specific height, resize image to match
				float scaleX =  size / (float) source.getHeight();
				// With size 200 and a 400x300 source, scaleX is 0.667 and the result is
				// round(266.7) = 267 wide by 200 high.
				result = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scaleX) , size, true);
			}
			else
			{
				// width scaling 
				float scaleY =  size / (float) source.getWidth(); 
				result = Bitmap.createScaledBitmap(source, size, Math.round(source.getHeight() * scaleY), true);
			}
			
			
			// Picasso expects the input recycled when a different bitmap is returned;
			// createScaledBitmap may return the source itself, which must stay usable.
			if (result != source)
			{
				source.recycle();
			}

			return result;
		}

		@Override
		public String key()
		{
			// The key encodes size and mode, e.g. "scaleRespectRatio200true", so results for
			// different sizes are cached separately.
			return "scaleRespectRatio" + size + isHeightScale;
		}

	}
	
	/**
	 * Returns a copy of src, 20 pixels larger in each dimension, with a blurred dark shape of
	 * src's opaque area drawn beneath it.
	 */
	public Bitmap highlightImage(Bitmap src) {
	    // create new bitmap, which will be painted and becomes result image
	    Bitmap bmOut = Bitmap.createBitmap(src.getWidth() + 20, src.getHeight() + 20, Bitmap.Config.ARGB_8888);
	    // setup canvas for painting
	    Canvas canvas = new Canvas(bmOut);
	    // clear the canvas
	    canvas.drawColor(getResources().getColor(R.color.PocketBizBlackColorDark), PorterDuff.Mode.CLEAR);

	    // create a blur paint for capturing alpha
	    Paint ptBlur = new Paint();
	    // Blur radius 15 spreads the captured alpha outward, making the shadow larger than the
	    // image.
	    ptBlur.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
	    // extractAlpha writes here where the blurred mask sits relative to src, and that offset is
	    // used to draw it.
	    int[] offsetXY = new int[2];
	    // capture alpha into a bitmap
	    Bitmap bmAlpha = src.extractAlpha(ptBlur, offsetXY);
	    // create a color paint
	    Paint ptAlphaColor = new Paint();
	    ptAlphaColor.setColor(getResources().getColor(R.color.PocketBizBlackColorDark));
	    // paint color for captured alpha region (bitmap)
	    canvas.drawBitmap(bmAlpha, offsetXY[0], offsetXY[1], ptAlphaColor);
	    // free memory
	    bmAlpha.recycle();

	    // paint the image source
	    canvas.drawBitmap(src, 0, 0, null);

	    // return out final image
	    return bmOut;
	}

}
