/*
 * Shows one survey question as a tappable answer box with one of three contents: the chosen
 * answer's image or video thumbnail, its text, or a grey prompt when the question has no answer.
 * updateQuestion first lets QuestionView store the question and pick list. Without a usable pick
 * list it uses the image path and display value stored on the first answer. With a pick list it
 * looks up the answer's pick-list tag and has Picasso load the downloaded file into this view,
 * which acts as the Target. onFinishInflate must run before updateQuestion because it finds the
 * child views, and taps go to the listener given to setListener.
 */
package gr.mivilin.customviews.questionviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import gr.mivilin.classes.PickListTag;
import gr.mivilin.classes.QuestionPickList;
import gr.mivilin.classes.QuestionTypes;
import gr.mivilin.classes.SurveyQuestion;
import gr.mivilin.classes.SurveyTagObject;
import gr.mivilin.extras.StringUtils;
import gr.mivilin.extras.SurveysUtils;
import gr.mivilin.surveys.R;

import java.io.File;

public class QSingleImageButtonAnswer extends QuestionView implements Target {
    private LinearLayout qSingleImageButtonAnswerContentLayout;
    private TextView displayValueTextView;
    private ImageView imageView, videonIconImageView;
    private OnButtonClickListener listener;
    private File imageFile;
    /**
     * The listener field is read only when a tap happens, so setListener may be called after this
     * object is built; the question and pick list sent are those of the latest updateQuestion
     * call.
     */
    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onButtonClicked(question, pickList);
        }
    };

    public QSingleImageButtonAnswer(Context context) {
        super(context);
    }

    public QSingleImageButtonAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QSingleImageButtonAnswer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void updateQuestion(int position, SurveyQuestion question, QuestionPickList pickList, boolean isFocused) {
        super.updateQuestion(position, question, pickList, isFocused);
        // This branch runs when there is no pick list or its sorted tag list is null or empty;
        // then the answer's own image path and display value decide what is shown.
        if (this.pickList == null || this.pickList.getSortedPickListTags() == null || this.pickList.getSortedPickListTags().size() == 0) {
            if (question.getAnswers() != null && question.getAnswers().size() > 0) {
                // Only the answer at index 0 is shown; any further answers are ignored by this
                // view.
                SurveyTagObject surveyTagObject = question.getAnswers().valueAt(0);
                if (StringUtils.isNotBlank(surveyTagObject.getImagePath())) {
                    // This assigns the imageFile field, while the pick-list branch below uses a
                    // local variable of the same name instead.
                    imageFile = new File(surveyTagObject.getImagePath());
                    if (imageFile.exists()) {
                        imageView.setVisibility(VISIBLE);
                        displayValueTextView.setVisibility(VISIBLE);
                        displayValueTextView.setText(surveyTagObject.getDisplayValue());
                        displayValueTextView.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
                        Picasso picasso = Picasso.with(getContext());
                                // The answer counts as a video when it is flagged as one or when
                                // the MIME type found for the path contains "video"; the thumbnail
                                // is then built on the calling thread rather than through Picasso.
                                if (surveyTagObject.isVideo() || SurveysUtils.getMimeType(imageFile.getAbsolutePath()).contains("video")) {
                                    imageView.setImageBitmap(getVideoThumbnailAsBitmap(surveyTagObject.getImagePath()));
                                } else {
                                    // Still images load from the answer's URI straight into
                                    // imageView, scaled to the small_image_height dimension with
                                    // the aspect ratio kept.
                                    picasso.load(surveyTagObject.getImageUri())
                                            .transform(new CustomTransformation(getContext().getResources().getDimension(R.dimen.small_image_height), true))
                                            .into(imageView);
                                }
                    } else {
                        imageView.setVisibility(GONE);
                        // Zero width with weight 10 lets the text take the row space that the
                        // hidden image would otherwise use in the LinearLayout.
                        LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                        displayValueTextView.setLayoutParams(displayValueTextViewParams);
                        displayValueTextView.setVisibility(VISIBLE);
                        displayValueTextView.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
                        displayValueTextView.setText(surveyTagObject.getDisplayValue());
                    }
                } else {
                    imageView.setVisibility(GONE);
                    LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                    displayValueTextView.setVisibility(VISIBLE);
                    displayValueTextView.setLayoutParams(displayValueTextViewParams);
                    // A blank display value is treated like having no answer: a grey prompt is
                    // shown, and Signature questions get the sign prompt instead of the choose
                    // prompt.
                    if (StringUtils.isBlank(surveyTagObject.getDisplayValue())) {
                        String displayValue = question.getType() == QuestionTypes.Signature ? getContext().getString(R.string.click_here_to_sign) : getContext().getString(R.string.click_here_to_choose_answers);
                        displayValueTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        displayValueTextView.setText(displayValue);
                    } else {
                        displayValueTextView.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
                        displayValueTextView.setText(surveyTagObject.getDisplayValue());
                    }
                }
            } else {
                // No answers at all gives the same grey prompt as the blank-value case.
                imageView.setVisibility(GONE);
                LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                displayValueTextView.setLayoutParams(displayValueTextViewParams);
                displayValueTextView.setVisibility(VISIBLE);
                String displayValue = question.getType() == QuestionTypes.Signature ? getContext().getString(R.string.click_here_to_sign) : getContext().getString(R.string.click_here_to_choose_answers);
                displayValueTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                displayValueTextView.setText(displayValue);
            }
        } else {
            if (question.getAnswers() != null && question.getAnswers().size() > 0) {
                SurveyTagObject surveyTagObject = question.getAnswers().valueAt(0);
                // The answer's pick-list ID selects the tag from getPickListTags(), and the tag is
                // used on the next line without a check, so the ID must map to a tag.
                PickListTag pickListTag = this.pickList.getPickListTags().get(surveyTagObject.getPickListID());
                // An image is tried only when the tag is marked downloaded (value 1) and has a
                // file name; otherwise only the answer's text is shown.
                if (pickListTag.getDownloaded() == 1 && StringUtils.isNotBlank(pickListTag.getFileName())) {
                    File imageFile = new File(SurveysUtils.getFullPath(pickListTag.getFileName()));
                    if (imageFile.exists()) {
                        imageView.setVisibility(VISIBLE);
                        displayValueTextView.setVisibility(GONE);
                        // Here the load goes into this view as the Target, not into imageView, so
                        // onPrepareLoad, onBitmapLoaded and onBitmapFailed set what imageView
                        // displays; the text is hidden while the image is used.
                        Picasso.with(getContext()).load(imageFile)
                                .transform(new CustomTransformation(getContext().getResources().getDimension(R.dimen.small_image_height), true))
                                .into(this);
                    } else {
                        imageView.setVisibility(GONE);
                        LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                        displayValueTextView.setLayoutParams(displayValueTextViewParams);
                        displayValueTextView.setVisibility(VISIBLE);
                        displayValueTextView.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
                        displayValueTextView.setText(surveyTagObject.getDisplayValue());
                    }

                } else {
                    imageView.setVisibility(GONE);
                    LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                    displayValueTextView.setVisibility(VISIBLE);
                    displayValueTextView.setTextColor(getResources().getColor(R.color.PocketBizBlackColorDark));
                    displayValueTextView.setText(surveyTagObject.getDisplayValue());
                }
            } else {
                imageView.setVisibility(GONE);
                LinearLayout.LayoutParams displayValueTextViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
                displayValueTextView.setLayoutParams(displayValueTextViewParams);
                displayValueTextView.setVisibility(VISIBLE);
                String displayValue = question.getType() == QuestionTypes.Signature ? getContext().getString(R.string.click_here_to_sign) : getContext().getString(R.string.click_here_to_choose_answers);
                displayValueTextView.setTextColor(getResources().getColor(android.R.color.darker_gray));
                displayValueTextView.setText(displayValue);
            }
        }
        // When the question has an answer, taps are taken by the inner content layout and the root
        // view is made non-clickable; when it has none, the root takes the taps and the content
        // layout is made non-clickable. Calling setOnClickListener also makes that view clickable.
        if (question.getAnswers() != null && question.getAnswers().size() > 0) {
            qSingleImageButtonAnswerContentLayout.setOnClickListener(onclickListener);
            this.setClickable(false);
        } else {
            setOnClickListener(onclickListener);
            qSingleImageButtonAnswerContentLayout.setClickable(false);
        }

    }

    @Override
    public void setListener(OnAnswerChanged listener) {
        // The cast throws ClassCastException unless the listener also implements
        // OnButtonClickListener.
        this.listener = (OnButtonClickListener) listener;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These fields stay null until inflation has finished, so updateQuestion must not run
        // before this method.
        imageView = (ImageView) findViewById(R.id.multiple_answers_btn);
        displayValueTextView = (TextView) findViewById(R.id.display_value_btn_id);
        qSingleImageButtonAnswerContentLayout = (LinearLayout) findViewById(R.id.qSingleImageButtonAnswer_content_layout);
        videonIconImageView = (ImageView) findViewById(R.id.video_icon_image);
    }


    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        imageView.setImageBitmap(bitmap);
        Log.d("target", " getByteCount: " + bitmap.getByteCount() + " from: " + from.toString());
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        // A long toast tells the user the image failed, then the drawable that Picasso passes for
        // the failure is shown.
        Toast.makeText(getContext(), R.string.ImageNotLoaded, Toast.LENGTH_LONG).show();
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
        Log.d("target", "prepare");
        // A progress drawable fills the image slot while Picasso loads the file.
        imageView.setImageDrawable(getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
    }


    /**
     * Scales a bitmap so one side equals size and the other side keeps the aspect ratio. For
     * example, in height mode with size 120, a 400x300 source gives ratio 120/300 = 0.4 and width
     * round(400 × 0.4) = 160, so the result is 160x120.
     */
    public class CustomTransformation implements Transformation {
        int size;
        boolean isHeightScale;

        public CustomTransformation(float size, boolean isHeightScale) {
            // The dimension in pixels is truncated, not rounded, so 96.7 becomes 96.
            this.size = (int) size;
            this.isHeightScale = isHeightScale;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = null;
            int desiredWidth, desiredHeight;
            if (isHeightScale) {
                float scaleRatio = size / (float) source.getHeight();
                desiredHeight = size;
                desiredWidth = Math.round(source.getWidth() * scaleRatio);
                result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, true);
            } else {
                float scaleRatio = size / (float) source.getWidth();
                desiredHeight = Math.round(source.getHeight() * scaleRatio);
                desiredWidth = size;
                result = Bitmap.createScaledBitmap(source, desiredWidth, desiredHeight, true);
            }
            // Picasso expects the source to be recycled when a new bitmap is returned.
            // createScaledBitmap may return the source itself when the size is unchanged, and
            // recycling it then would destroy the result.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // The key tells Picasso's cache apart by size and mode, for example
            // "scaleRespectRatio120true".
            return "scaleRespectRatio" + size + isHeightScale;
        }
    }

    private Bitmap getVideoThumbnailAsBitmap(String videoPath) {
        // MICRO_KIND asks for the smallest thumbnail; ThumbnailUtils returns null when no frame
        // can be taken from the file.
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MICRO_KIND);
    }
}
