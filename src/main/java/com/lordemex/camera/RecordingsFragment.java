/*
 * Shows the recordings of one camera in a RecyclerView, loads their thumbnails, and plays or
 * downloads a recording on request. newInstance puts the camera id into the arguments. onCreate
 * reads that id and gets the shared REST client. onCreateView finds the views, and onViewCreated
 * attaches the layout manager and starts the fetch. A successful fetch parses the response and
 * stores it in the client, then updateUI builds or refreshes the adapter from the client's copy.
 * Rows slide in only on a fresh start and only while they fit on screen. Each row's thumbnail tap
 * and menu item both lead to downloadVideo.
 */
package com.lordemex.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.phonegap.lordemex.R;
import com.lordemex.Utils;
import com.lordemex.api.LordemexFetcher;
import com.lordemex.api.LordemexHttpHandlerListener;
import com.lordemex.api.LordemexRestClient;
import com.lordemex.api.PictureUtils;
import com.lordemex.dto.camera.BasicVideoInformation;
import com.lordemex.dto.camera.VideosInformation;
import com.lordemex.ui.NpaLinearLayoutManager;
import com.shehabic.droppy.DroppyClickCallbackInterface;
import com.shehabic.droppy.DroppyMenuPopup;
import com.shehabic.droppy.animations.DroppyFadeInAnimation;

import java.util.List;

import timber.log.Timber;

public class RecordingsFragment extends Fragment {

    private static final String TAG = "RecordingsFragment";

    /**
     * Arguments key under which newInstance stores the camera id and onCreate reads it back.
     */
    private final static String ARG_CAMERA_ID = "camera_id";

    private RecyclerView mRecordingsList;
    private LinearLayoutManager mLayoutManager;
    private RecordingAdapter mVideosAdapter;
    private TextView mNoItemsTextView;

    private ProgressBar mProgressBar;

    private LordemexRestClient mLordemexClient;

    private String mCameraId;
    /**
     * Last result this fragment fetched; onError compares it by reference with the client's
     * current recordings.
     */
    private VideosInformation mStoredRecordings;
    /**
     * Shared by every row holder: true only when the fragment starts without saved state, and
     * cleared for good once a row beyond the screen height is bound.
     */
    boolean mPendingIntroAnimation;

    public static RecordingsFragment newInstance(String cameraId) {
        Bundle args = new Bundle();
        args.putString(ARG_CAMERA_ID, cameraId);

        RecordingsFragment fragment = new RecordingsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recordings, container, false);

        initView(v);

        return v;
    }

    /**
     * Must run before onViewCreated, which uses mRecordingsList, and before any client callback
     * touches these views.
     */
    private void initView(View v) {
        mRecordingsList = (RecyclerView) v.findViewById(R.id.recordings_list);
        mNoItemsTextView = (TextView) v.findViewById(R.id.recordings_no_items);
        mProgressBar =
                (ProgressBar) v.findViewById(R.id.recordings_progress_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCameraId = getArguments().getString(ARG_CAMERA_ID);
        }

        // A recreated fragment (saved state present) skips the slide-in animation.
        if (savedInstanceState == null) {
            mPendingIntroAnimation = true;
        }
        mLordemexClient = LordemexRestClient.getClient(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is attached later, in updateUI, once data arrives.
        mLayoutManager = new NpaLinearLayoutManager(getActivity());
        mRecordingsList.setLayoutManager(mLayoutManager);

        getRecordings();
    }

    /**
     * Shows the progress bar, then requests recordings only if the client already holds a
     * non-empty camera list; otherwise nothing is sent and the bar stays visible.
     */
    private void getRecordings() {
        Timber.d("getRecordings: ");
        mProgressBar.setVisibility(View.VISIBLE);
        if (mLordemexClient.getCameras() != null && mLordemexClient.getCameras().getCameras().size() > 0) {
            mLordemexClient.getCameraRecordingsSecure(mCameraId,getActivity(), new LordemexHttpHandlerListener() {
                @Override
                public void onSuccess(String response) {
                    Timber.d("onSuccess: recordings for " + mCameraId + " response = " + response);
                    // The response can arrive after the fragment is detached, when getActivity()
                    // and its views are no longer usable.
                    if (!isAdded()) {
                        Timber.d("onSuccess: The fragment was detached.");
                        return;
                    }
                    mProgressBar.setVisibility(View.GONE);
                    VideosInformation videos = LordemexFetcher.fetchCameraRecordings(response.toString());
                    // Stored in the client first because updateUI reads the recordings from the
                    // client, not from this fragment's field.
                    mLordemexClient.setRecordings(videos);
                    mStoredRecordings = videos;
                    updateUI();
                }

                @Override
                public void onError(int errorCode) {
                    Timber.d("onError: recordings for " + mCameraId + " error = " + errorCode);
                    if (!isAdded()) {
                        Timber.d("onError: The fragment was detached.");
                        return;
                    }
                    Toast.makeText(getActivity(), R.string.recordings_error_message, Toast.LENGTH_LONG).show();
                    mProgressBar.setVisibility(View.GONE);
                    // After an error, updateUI shows the recordings the client already holds,
                    // only if they are still the ones this fragment stored.
                    if (mStoredRecordings != null && mLordemexClient.getRecordings() == mStoredRecordings) {
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while the client has no recordings. It creates an adapter when none exists or
     * the list has lost it; otherwise it swaps in the new list and notifies only position 0. An
     * empty list shows the no-items text instead.
     */
    public void updateUI() {
        if (mLordemexClient.getRecordings() == null) {
            return;
        }
        List<BasicVideoInformation> recordings = mLordemexClient.getRecordings().getVideos();
        if (mVideosAdapter == null || mRecordingsList.getAdapter() == null) {
            mVideosAdapter = new RecordingAdapter(recordings);
            mRecordingsList.setAdapter(mVideosAdapter);
        } else {
            mVideosAdapter.setRecordings(recordings);
            mVideosAdapter.notifyItemChanged(0);
        }
        if (recordings.size() == 0) {
            mNoItemsTextView.setVisibility(View.VISIBLE);
        } else {
            mNoItemsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume: from fragment!!");
    }

    /**
     * Keeps the list reference it is given; setRecordings replaces that reference.
     */
    private class RecordingAdapter extends RecyclerView.Adapter<RecordingHolder> {

        private List<BasicVideoInformation> mRecordings;

        public RecordingAdapter(List<BasicVideoInformation> recordings) {
            mRecordings = recordings;
        }

        /**
         * Stops any running animation when a row leaves the window, so the row does not keep
         * animating after it is gone.
         */
        @Override
        public void onViewDetachedFromWindow(RecordingHolder holder) {
            holder.clearAnimation();
        }

        @Override
        public RecordingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.list_item_recording, parent, false);
            return new RecordingHolder(view);
        }

        @Override
        public void onBindViewHolder(RecordingHolder holder, int position) {
            holder.bindEvent(mRecordings.get(position));
        }

        @Override
        public int getItemCount() {
            return mRecordings.size();
        }

        public void setRecordings(List<BasicVideoInformation> recordings) {
            mRecordings = recordings;
        }
    }

    private class RecordingHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

        /**
         * Both values are in milliseconds: each row's start is delayed by its position times 50,
         * so the row at position 3 starts after 150 ms and runs for 300 ms.
         */
        public static final int ITEM_SLIDE_DELAY = 50;
        public static final int ITEM_SLIDE_SPEED = 300;

        private TextView mNameTextView;
        private TextView mDateTextView;
        private ImageView mImage;
        private ImageView mContextMenuButton;
        private BasicVideoInformation mRecording;
        private ViewGroup mItemContainer;

        /**
         * Per-holder guard so a recycled holder never replays the intro animation.
         */
        private boolean mIntroAnimation = false;

        private DroppyMenuPopup mDroppyMenu;

        public RecordingHolder(final View itemView) {
            super(itemView);
            mNameTextView = (TextView) itemView.findViewById(R.id.recordings_item_name);
            mDateTextView = (TextView) itemView.findViewById(R.id.recordings_item_date);
            mImage = (ImageView) itemView.findViewById(R.id.recordings_item_image);
            mImage.setOnClickListener(this);
            mContextMenuButton = (ImageView) itemView.findViewById(R.id.recordings_context_menu);
            mContextMenuButton.setOnCreateContextMenuListener(this);
            mItemContainer = (ViewGroup) itemView.findViewById(R.id.recordings_root_view);

            // Built once per holder. The menu's download item reads mRecording when clicked, so it
            // acts on whichever recording is bound at that moment.
            DroppyMenuPopup.Builder builder = new DroppyMenuPopup.Builder(getActivity(), mContextMenuButton);
            builder.setOnClick(new DroppyClickCallbackInterface() {
                @Override
                public void call(View v, int droppyCatId) {
                    if (droppyCatId == R.id.menu_download) {
                        downloadVideo(mRecording, true);
                    }
                }
            });
            // Anchor clicks do not open the popup by themselves; the click listener below calls
            // show().
            mDroppyMenu = builder.fromMenu(R.menu.recordings)
                    .triggerOnAnchorClick(false)
                    .setPopupAnimation(new DroppyFadeInAnimation())
                    .setXOffset(5)
                    .setYOffset(5)
                    .build();

            mContextMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDroppyMenu.show();
                }
            });

            mIntroAnimation = false;
        }

        /**
         * Fills the name and a formatted date, decides on the intro animation, then reloads the
         * thumbnail.
         */
        public void bindEvent(BasicVideoInformation recording) {
            mRecording = recording;
            mNameTextView.setText(recording.getName());
            String friendlyDate = recording.getDate();
            friendlyDate = Utils.getFriendlyDateTimeFormatCET(getActivity(), friendlyDate);
            mDateTextView.setText(friendlyDate);

            // Get screen height
            int screenHeight = PictureUtils.getDisplayHeight(getActivity());
            int itemHeight = getResources().
                    getDimensionPixelOffset(R.dimen.recordings_item_height);

            // A row animates only if its bottom edge fits within the display height. For example,
            // with 100 px rows and a 1920 px display, positions 0 to 18 qualify ((18+1)*100 =
            // 1900). Position 19 needs 2000 px and clears the shared flag, so no later bind
            // animates.
            if ((getAdapterPosition() + 1) * itemHeight <= screenHeight
                    && mPendingIntroAnimation) {
                setAnimation(mItemContainer);
            } else {
                mPendingIntroAnimation = false;
            }

            // Clears the image first so a recycled holder does not show the previous row's picture
            // while the new thumbnail loads.
            mImage.setImageDrawable(null);
            setThumbnail(recording);
        }

        /**
         * The thumbnail is looked up by the recording's date and this fragment's camera id.
         */
        private void setThumbnail(BasicVideoInformation recording) {
            PictureUtils.setRecordingThumbnailToView(getActivity(), mImage,
                    recording.getDate(), mCameraId);
        }

        /**
         * Moves the row down by one item height and makes it transparent, then animates it to its
         * place and full opacity with a decelerating curve, delayed by its adapter position.
         */
        private void setAnimation(View viewToAnimate) {
            if (mIntroAnimation) {
                return;
            }
            mIntroAnimation = true;

            int position = getAdapterPosition();
            // Here you apply the animation when the view is bound
            viewToAnimate.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.recordings_item_height));
            viewToAnimate.setAlpha(0.f);

            final ObjectAnimator animY
                    = ObjectAnimator.ofPropertyValuesHolder(viewToAnimate,
                    PropertyValuesHolder.ofFloat("translationY", 0),
                    PropertyValuesHolder.ofFloat("alpha", 1));
            animY.setDuration(ITEM_SLIDE_SPEED);
            animY.setStartDelay(position * ITEM_SLIDE_DELAY);
            animY.setInterpolator(new DecelerateInterpolator());
            animY.start();
        }

        public void clearAnimation() {
            mItemContainer.clearAnimation();
        }

        /**
         * Only the thumbnail image is registered for this listener.
         */
        @Override
        public void onClick(View v) {
            playRecording(mRecording);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Timber.d("onCreateContextMenu: ");
            menu.setHeaderTitle("Select The Action");
            menu.add(0, v.getId(), 0, "Call");//groupId, itemId, order, title
            menu.add(0, v.getId(), 0, "SMS");
        }
    }

    /**
     * Playing uses the same helper path as downloading, with the download flag off.
     */
    private void playRecording(BasicVideoInformation basicRecording) {
        downloadVideo(basicRecording, false);
    }

    /**
     * Creates a new helper for each call. On success every row is redrawn; on error the failure is
     * only logged. Both callbacks return early once the fragment is detached.
     */
    private void downloadVideo(BasicVideoInformation basicRecording, boolean download) {
        VideoRecordingHelper recordingHelper = new VideoRecordingHelper(getActivity());
        recordingHelper.setListener(new LordemexHttpHandlerListener() {
            @Override
            public void onSuccess(String response) {
                if (!isAdded()) {
                    Timber.d("onSuccess: The fragment was detached.");
                    return;
                }
                mVideosAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode) {
                if (!isAdded()) {
                    Timber.d("onError: The fragment was detached.");
                    return;
                }
                Timber.d("onError: The video cannot be downloaded.");
            }
        });
        // The recording URL must contain '='. The text between the first and second '=' becomes
        // the code, so a URL ending in "?id=abc" gives "abc".
        String[] codeArr = basicRecording.getUrl().split("=");
        String code = codeArr[1];
        recordingHelper.downloadVideo(getActivity(), basicRecording.getDate(), code, mCameraId, download);
    }
}
