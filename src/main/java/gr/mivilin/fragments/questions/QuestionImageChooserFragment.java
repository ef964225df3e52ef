/*
 * Lets the media answer of one question be replaced by a new camera capture or a gallery item,
 * keeping exactly one selection at a time. Three MediaFileObject fields carry the state:
 * currentObject comes from the arguments, selectedObject is replaced by every choice through
 * select(), and pendingCapture bridges capture() and onActivityResult(). Replacing a selection
 * deletes the old file only when it was a capture made here. The gallery is loaded by
 * SQLiteImagesLoader, filtered in onLoadFinished and drawn by GalleryAdapter. done() adds a
 * thumbnail before handing over the comment and the selection.
 */
package gr.mivilin.fragments.questions;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import gr.jalrafen.imageutils.BitmapUtils;
import gr.mivilin.actionbarlibrary.core.AbstractFragment;
import gr.mivilin.application.SurveysApp;
import gr.mivilin.classes.MediaFileObject;
import gr.mivilin.extras.Utils;
import gr.mivilin.loaders.SQLiteImagesLoader;
import gr.mivilin.surveys.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chooser of a photo or video answer, shown by MainActivity over the form. The user takes a photo
 * or a video with the camera app, or picks an image or video of the gallery, types a comment, and
 * Done hands the comment and the chosen media to the host (OnImageSelected). Captures are written
 * into the Upload folder through a SurveysFileProvider content URI and handed over as manual
 * (isManual 1); gallery files are handed over as they are (isManual 0, copied at save).
 */
public class QuestionImageChooserFragment extends AbstractFragment implements LoaderManager.LoaderCallbacks<List<MediaFileObject>> {

    /**
     * Argument keys; newInstance writes them, and onCreate and onViewCreated read them back.
     */
    private static final String DISPLAY_VALUE = "displayValue";
    private static final String MEDIA_FILE_OBJECT = "mediaFileObject";
    private static final String QUESTION_TITLE = "questionTitle";

    /**
     * Authority of SurveysFileProvider: the package name plus this suffix.
     */
    private static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider";

    /**
     * onActivityResult decides from pendingCapture and does not compare against these codes.
     */
    private static final int IMAGE_CAPTURE_REQUEST_CODE = 1;
    private static final int VIDEO_CAPTURE_REQUEST_CODE = 2;

    /**
     * The answer's media when the chooser opened (null when unanswered). It belongs to the form,
     * so the chooser never deletes its file.
     */
    private MediaFileObject currentObject;
    /**
     * The media Done hands over: the answer's media, a capture or a gallery item.
     */
    private MediaFileObject selectedObject;
    /**
     * The capture the camera app is writing; it becomes the selection when the camera returns OK.
     */
    private MediaFileObject pendingCapture;
    /**
     * onLoadFinished and onLoaderReset replace this list rather than clearing it. The adapter and
     * the grid click always read whichever list is current, by position.
     */
    private List<MediaFileObject> galleryItems = new ArrayList<>();

    private ImageView selectedImageView;
    private EditText commentEditText;
    private GalleryAdapter adapter;

    /**
     * mediaFileObject may be null for an unanswered question; it travels as a Parcelable and is
     * rebuilt in onCreate.
     */
    public static QuestionImageChooserFragment newInstance(String displayValue, MediaFileObject mediaFileObject, String questionTitle) {
        Bundle args = new Bundle();
        args.putString(DISPLAY_VALUE, displayValue);
        args.putParcelable(MEDIA_FILE_OBJECT, mediaFileObject);
        args.putString(QUESTION_TITLE, questionTitle);
        QuestionImageChooserFragment fragment = new QuestionImageChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selection and a capture in progress survive configuration changes.
        setRetainInstance(true);
        // Because the instance is retained, onCreate runs once, so a rotation does not reset the
        // selection from the arguments.
        currentObject = getArguments().getParcelable(MEDIA_FILE_OBJECT);
        selectedObject = currentObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.question_image_chooser_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The chooser covers the screen; the host shows the action bar again when it closes.
        getActivity().getActionBar().hide();

        ((TextView) view.findViewById(R.id.question_image_chooser_title)).setText(getArguments().getString(QUESTION_TITLE));
        selectedImageView = (ImageView) view.findViewById(R.id.question_image_chooser_selected_image);
        // A recreated view gets the typed comment back from its saved state afterwards.
        commentEditText = (EditText) view.findViewById(R.id.question_image_chooser_comment);
        // Prefilled with the displayValue argument; done() hands the edited text back as the new
        // displayValue.
        commentEditText.setText(getArguments().getString(DISPLAY_VALUE));

        view.findViewById(R.id.question_image_chooser_photo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(false);
            }
        });
        view.findViewById(R.id.question_image_chooser_video_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture(true);
            }
        });
        view.findViewById(R.id.question_image_chooser_done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        GridView gridView = (GridView) view.findViewById(R.id.question_image_chooser_gallery);
        adapter = new GalleryAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                selectGalleryItem(galleryItems.get(position));
            }
        });

        // Draws the retained selection at once, which after a rotation may already be a capture.
        // initLoader then reuses an existing loader with id 0 and delivers its last data instead
        // of querying again.
        showSelection();
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Starts the camera app for a photo or a video, which it writes into a new file of the Upload
     * folder (for example Upload/b204ee04-5928-4aab-ab24-3259d51a6e6b.jpg) through a content URI.
     */
    private void capture(boolean isVideo) {
        // A random UUID name cannot clash with earlier captures; the extension follows the kind of
        // media.
        File file = new File(Utils.getUploadDirectoryPath(), UUID.randomUUID().toString() + (isVideo ? ".mp4" : ".jpg"));
        // FileProvider.getUriForFile throws IllegalArgumentException when the file lies outside
        // the paths its provider is configured for.
        Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
        Intent intent = new Intent(isVideo ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // For example, a MaxVideoSize of 20 gives 20 * 1024 * 1024 = 20971520 bytes. The 1024L
        // factors keep the multiplication in long arithmetic.
        if (isVideo && SurveysApp.getsInstance().getMaxVideoSize() > 0) {
            // MaxVideoSize is in megabytes, the limit in bytes.
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, SurveysApp.getsInstance().getMaxVideoSize() * 1024L * 1024L);
        }

        // The camera apps may write the file; false means there is none.
        if (Utils.grantUriPermissions(getActivity(), intent, uri)) {
            // pendingCapture is set only after a camera app was found, so results arriving when no
            // capture was started are ignored.
            pendingCapture = new MediaFileObject();
            pendingCapture.setMediaFileData(file.getAbsolutePath());
            pendingCapture.setmMediaFileUri(uri);
            pendingCapture.setmIsVideo(isVideo);
            // isManual 1 marks the file as created by this chooser, which lets
            // deletePreviousSelection delete it later.
            pendingCapture.setIsManual(1);
            startActivityForResult(intent, isVideo ? VIDEO_CAPTURE_REQUEST_CODE : IMAGE_CAPTURE_REQUEST_CODE);
        } else {
            showWarning(getString(R.string.question_image_chooser_no_camera));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pendingCapture is null when no capture is in progress; the result is then ignored and
        // nothing changes.
        if (pendingCapture == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            // A photo larger than MaxImageSize bytes is compressed in place.
            if (!pendingCapture.ismIsVideo() && SurveysApp.getsInstance().getMaxImageSize() > 0) {
                // compressImage receives only the file path and the size limit, so the result
                // stays in the same file that pendingCapture already points to.
                BitmapUtils.compressImage(pendingCapture.getMediaFileData(), SurveysApp.getsInstance().getMaxImageSize());
            }
            // select() first deletes the previous selection's file when it was an earlier capture,
            // so a replaced capture does not remain on disk.
            select(pendingCapture);
        } else {
            // A cancelled capture leaves no file behind.
            new File(pendingCapture.getMediaFileData()).delete();
        }
        // Cleared in both branches, so a later result with no new capture started is ignored.
        pendingCapture = null;
    }

    /**
     * Gallery files larger than MaxMediaSize megabytes are refused.
     */
    private void selectGalleryItem(MediaFileObject item) {
        int maxMediaSize = SurveysApp.getsInstance().getMaxMediaSize();
        // For example, with a MaxMediaSize of 10, a file over 10485760 bytes is refused. A file
        // that does not exist has length 0 and passes.
        if (maxMediaSize > 0 && new File(item.getMediaFileData()).length() > maxMediaSize * 1024L * 1024L) {
            showWarning(getString(R.string.question_image_chooser_file_too_large, maxMediaSize));
            return;
        }
        select(item);
    }

    private void select(MediaFileObject mediaFileObject) {
        deletePreviousSelection();
        selectedObject = mediaFileObject;
        showSelection();
    }

    /**
     * Deletes the file of the selection when it is a capture made in this chooser, which is not
     * kept once another selection replaces it or the chooser is left with Back. The answer's own
     * media and gallery files are never deleted.
     */
    public void deletePreviousSelection() {
        // currentObject is compared by reference, as the exact instance read from the arguments.
        // The answer's own media is therefore spared even when it is marked manual.
        if (selectedObject != null && selectedObject != currentObject && selectedObject.getIsManual() == 1) {
            new File(selectedObject.getMediaFileData()).delete();
        }
    }

    /**
     * Hands the comment and the selection, with its thumbnail, to the host, which closes the
     * chooser. Without a selection there is nothing to hand over.
     */
    private void done() {
        if (selectedObject == null) {
            showWarning(getString(R.string.question_image_chooser_nothing_selected));
            return;
        }
        // An existing thumbnail, such as one on the answer's media, is kept. Otherwise one is
        // built, and that result may still be null.
        if (selectedObject.getImageThumbnail() == null) {
            selectedObject.setImageThumbnail(createThumbnail(selectedObject));
        }

        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard before the host closes the chooser.
        inputManager.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);

        ((OnImageSelected) getActivity()).onDoneClicked(commentEditText.getText().toString(), selectedObject);
    }

    private void showSelection() {
        if (selectedObject == null) {
            selectedImageView.setImageDrawable(null);
        } else if (selectedObject.ismIsVideo()) {
            // Videos show a frame taken from the file itself.
            selectedImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(selectedObject.getMediaFileData(), MediaStore.Images.Thumbnails.MINI_KIND));
        } else if (selectedObject.getMediaFileData() != null && new File(selectedObject.getMediaFileData()).exists()) {
            // Images load from the file when it exists on disk; otherwise the next branch falls
            // back to the content URI.
            Picasso.with(getActivity()).load(new File(selectedObject.getMediaFileData())).fit().centerInside().into(selectedImageView);
        } else {
            Picasso.with(getActivity()).load(selectedObject.getmMediaFileUri()).fit().centerInside().into(selectedImageView);
        }
    }

    /**
     * JPEG bytes of the media scaled and cropped to ThumbnailSize x ThumbnailSize pixels, or null
     * when no size is configured or the file cannot be decoded.
     */
    private byte[] createThumbnail(MediaFileObject mediaFileObject) {
        int size = SurveysApp.getsInstance().getThumbnailSize();
        String path = mediaFileObject.getMediaFileData();
        // A size of 0 or less, or a missing path, means no thumbnail.
        if (size <= 0 || path == null) {
            return null;
        }

        Bitmap bitmap;
        if (mediaFileObject.ismIsVideo()) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
        } else {
            // Decoded at a reduced sample size, so a large photo is not read at full resolution.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight and decodes no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // For example, a 4000 x 3000 photo with size 200 gives 3000 / 200 = 15. The decoder
            // rounds that down to the power of two 8, giving 500 x 375, which is still above size.
            // An unreadable file leaves the bounds at -1, and Math.max keeps the sample size at 1.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        if (bitmap == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // extractThumbnail scales and centre-crops the image to a size x size square, which is
        // then encoded as JPEG at quality 90.
        ThumbnailUtils.extractThumbnail(bitmap, size, size).compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return outputStream.toByteArray();
    }

    @Override
    public Loader<List<MediaFileObject>> onCreateLoader(int id, Bundle args) {
        // Called for the id 0 that onViewCreated passes to initLoader; the id is not checked.
        return new SQLiteImagesLoader(getActivity());
    }

    /**
     * Only images and videos with the extensions of Utils.image_extensions / video_extensions are
     * offered.
     */
    @Override
    public void onLoadFinished(Loader<List<MediaFileObject>> loader, List<MediaFileObject> data) {
        galleryItems = new ArrayList<>();
        for (MediaFileObject item : data) {
            // Items with no path are dropped. Each item is checked against the extension list of
            // its own kind, so an image file flagged as a video is left out.
            if (item.getMediaFileData() != null && Utils.isSupportedExtension(Utils.getFileExtension(item.getMediaFileData()),
                    item.ismIsVideo() ? Utils.video_extensions : Utils.image_extensions)) {
                galleryItems.add(item);
            }
        }
        // The adapter reads galleryItems directly, so notifying it after the new list is assigned
        // is all it needs.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<MediaFileObject>> loader) {
        // Drops the list built from the loader's data, so no reference to it remains here.
        galleryItems = new ArrayList<>();
    }

    private class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return galleryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return galleryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is a recycled cell from the grid; reusing it avoids building a new
            // ImageView for every item while scrolling.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Square cells of the grid's column width.
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        ((GridView) parent).getRequestedColumnWidth()));
            }

            MediaFileObject item = galleryItems.get(position);
            if (item.ismIsVideo()) {
                // Cancels any Picasso load still pending for this recycled cell, so an old image
                // cannot land over this video frame.
                Picasso.with(getActivity()).cancelRequest(imageView);
                imageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(item.getMediaFileData(), MediaStore.Images.Thumbnails.MICRO_KIND));
            } else {
                // Images load by content URI, cropped to fill the square cell.
                Picasso.with(getActivity()).load(item.getmMediaFileUri()).fit().centerCrop().into(imageView);
            }
            return imageView;
        }
    }

    /**
     * Implemented by the host activity.
     */
    public interface OnImageSelected {
        /**
         * selected is never null: done() returns early before calling this when nothing is
         * selected.
         */
        void onDoneClicked(String displayValue, MediaFileObject selected);
    }
}
