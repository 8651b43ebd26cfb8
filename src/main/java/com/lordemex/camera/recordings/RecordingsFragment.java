/*
 * Shows one camera's recordings in a RecordingsList, driven by a RecordingsPresenter and reporting
 * file results to an activity that implements RecordingsHost. The camera id and model come from
 * the arguments, or from saved state when cached recordings exist. Each presenter result reaches
 * showVideos, which rebuilds the list with an anonymous listener for play, share, download and
 * delete requests. Choosing delete turns on deleteMode, which rebuilds the same cached videos in
 * selection mode and blocks pull-to-refresh. Completed deletions leave that mode and reload.
 */
package com.lordemex.camera.recordings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordemex.api.BasicVideoInformation;
import com.lordemex.api.Recording;
import com.lordemex.api.RecordingsByDateDeleteBody;
import com.lordemex.api.RecordingsDeleteBody;
import com.lordemex.camera.RecordingListener;
import com.lordemex.helper.DialogHelper;
import com.lordemex.AppUtils;
import com.lordemex.notifications.details.RecordingsList;
import com.lordemex.residents.MvpFragment;
import com.lordemex.residents.MvpPresenter;
import com.lordemex.ui.LoadingErrorView;
import com.phonegap.lordemex.R;

import java.io.File;
import java.util.List;

public class RecordingsFragment extends MvpFragment implements RecordingListener, RecordingsView {

    /**
     * The last list from the presenter, reused when entering or leaving delete mode so the grid
     * can be rebuilt without refetching.
     */
    List<BasicVideoInformation> videos;
    private String cameraId, cameraModel;
    private SwipeRefreshLayout refreshLayout;
    private RecordingsList recordingsList;
    private LoadingErrorView loadingView;
    private ViewGroup container;
    private RelativeLayout deleteHeader;
    private ImageView closeDeleteButton;
    private Button deleteButton;
    /**
     * While true, pull-to-refresh is disabled and presenter reloads are shown in selection mode.
     */
    public boolean deleteMode = false;
    /**
     * Set only when the attached context implements RecordingsHost. The scroll callbacks check it
     * for null before use.
     */
    private RecordingsHost host;
    /**
     * When true, play, share and download requests from the list return without acting.
     */
    private boolean actionsLocked = false;

    /**
     * Callbacks the host activity implements to show loading state, receive downloaded, opened or
     * shared files, show messages, and track whether the list is scrolled to the top.
     */
    public interface RecordingsHost {

        void setLoading(boolean downloading);

        void onVideoDownloaded(Recording recording, File savedFile, String cameraModel);

        void onVideoOpened(Recording recording, File openedFile, String cameraModel);

        void onVideoShared(Recording recording, File openedFile, String cameraModel);

        void showHostMessage(String message);

        void onNotAtTop();

        void onAtTop();
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The two argument keys are the same ones restoreState reads back.
     */
    public static RecordingsFragment newInstance(String cameraId, String cameraModel) {
        RecordingsFragment fragment = new RecordingsFragment();
        Bundle args = new Bundle();
        args.putString("camera_id_extras", cameraId);
        args.putString("camera_model_extras", cameraModel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof RecordingsHost) {
            this.host = (RecordingsHost) context;
        }
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recordings, container, false);
        bindViews(root);
        setupListeners();

        return root;
    }

    /**
     * The load is requested even when recordings were restored from saved state, so the cached
     * list is replaced once fresh data arrives.
     */
    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        restoreState(savedInstanceState);
        ((RecordingsPresenter) mPresenter).loadRecordings(cameraId);
    }

    /**
     * When the menu becomes visible while the fragment is resumed, any active delete mode is left
     * so the list comes back in normal mode.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible && isResumed()) {
            try {
                if (deleteMode) {
                    exitDeleteMode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both values are cached only when the list has recordings, and restoreState detects this by
     * checking for the "recordings_cache" key.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recordingsList.hasRecordings()) {
            outState.putString("camera_id_cache", cameraId);
            outState.putParcelableArrayList("recordings_cache", recordingsList.getRecordings());
        }
    }

    /**
     * Called from onCreateView before any listener is attached. It also places the refresh spinner
     * between 0 and 70 dp from the top.
     */
    private void bindViews(View root) {
        container = root.findViewById(R.id.recordings_container);
        deleteHeader = root.findViewById(R.id.remove_records_header);
        recordingsList = root.findViewById(R.id.recordings_list);
        loadingView = root.findViewById(R.id.recordings_loading_view);
        closeDeleteButton = root.findViewById(R.id.close_delete_mode);
        deleteButton = root.findViewById(R.id.recordings_delete_button);
        refreshLayout = root.findViewById(R.id.recordings_refresh_layout);
        refreshLayout.setProgressViewOffset(true, AppUtils.dpToPx(getContext(), 0), AppUtils.dpToPx(getContext(), 70));
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorBlueLight, R.color.colorBrownDark);
    }

    private void setupListeners() {
        recordingsList.addScrollCallback(this::onRecordingsScrolled);
        loadingView.setOnRetryClickListener(this::retryLoad);
        refreshLayout.setOnRefreshListener(this::refreshRecordings);
        closeDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDeleteMode();
            }
        });
        // The delete button hands control to recordingsList.releaseGrid. This fragment does not
        // call deleteRecordings directly.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordingsList != null) {
                    recordingsList.releaseGrid();
                }
            }
        });
    }

    /**
     * canScrollVertically(-1) is true when content exists above, meaning the list is not at the
     * top.
     */
    private void onRecordingsScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView.canScrollVertically(-1)) {
            if (this.host != null) {
                host.onNotAtTop();
            }
        } else {
            if (this.host != null) {
                host.onAtTop();
            }
        }
    }

    private void retryLoad() {
        ((RecordingsPresenter) mPresenter).loadRecordings(cameraId);
    }

    /**
     * Reloading during delete mode would rebuild the grid over the user's selection, so it is
     * skipped.
     */
    private void refreshRecordings() {
        if (!deleteMode) {
            ((RecordingsPresenter) mPresenter).loadRecordings(cameraId);
        }
    }

    /**
     * Rebuilds from the cached videos with showFirst set and selected id 0, rather than reloading
     * from the presenter.
     */
    private void exitDeleteMode() {
        deleteHeader.setVisibility(View.GONE);
        deleteMode = false;
        refreshLayout.setEnabled(true);

        showRecordings(videos, deleteMode, true, 0L);
    }

    /**
     * Each call gives the list a new listener that routes actions to the presenter and the delete
     * flow.
     */
    private void showRecordings(List<BasicVideoInformation> videos, boolean selectionMode, boolean showFirst, Long selectedVideoId) {
        refreshLayout.setVisibility(View.VISIBLE);
        recordingsList.setVisibility(View.VISIBLE);
        recordingsList.loadRecordings(videos, cameraId, false, false, true, selectionMode, showFirst, selectedVideoId, new RecordingListener() {
            @Override
            public void playRecording(Recording recording) {

                if (actionsLocked) {
                    return;
                }

                if (!checkStoragePermission()) {
                    return;
                }
                ((RecordingsPresenter) mPresenter).playRecording(recording, false);
            }

            @Override
            public void requestDeleteVideo(Recording recording) {
                // Marks the chosen recording, enters delete mode, and rebuilds the grid in
                // selection mode with that video's id passed as the selection.
                recording.setSelected(true);
                deleteHeader.setVisibility(View.VISIBLE);
                deleteMode = true;
                refreshLayout.setEnabled(false);

                showRecordings(RecordingsFragment.this.videos, deleteMode, false, recording.getVideoId());
            }

            @Override
            public void requestShareVideo(Recording recording) {

                if (actionsLocked) {
                    return;
                }

                ((RecordingsPresenter) mPresenter).downloadRecording(recording, true);
            }

            @Override
            public void requestDownloadVideo(Recording recording) {

                if (actionsLocked) {
                    return;
                }

                if (!checkStoragePermission()) {
                    return;
                }
                ((RecordingsPresenter) mPresenter).downloadRecording(recording, false);
            }

            @Override
            public void deleteList(String cameraId, RecordingsDeleteBody req, RecordingsByDateDeleteBody res) {
                deleteRecordings(cameraId, req, res);
            }

            @Override
            public void deleteListEmpty() {
                Toast.makeText(getActivity(), "Nothing to delete", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On API 23 and above, a missing write permission triggers a request with code 1 and returns
     * false, so the user's action is dropped and must be repeated after granting. Lower levels
     * grant it at install time, so it returns true.
     */
    public boolean checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    /**
     * When any video ids are present, both bodies go to deleteRecordings. Only an id-less request
     * with intervals uses deleteRecordingsByDate. When both are empty, nothing is sent.
     */
    private void deleteRecordings(String cameraId, RecordingsDeleteBody request, RecordingsByDateDeleteBody response) {
        if (request.getVideoIds() != null && request.getVideoIds().size() > 0) {
            ((RecordingsPresenter) mPresenter).deleteRecordings(cameraId, request, response);
        } else if (response.getTimeIntervals() != null && response.getTimeIntervals().size() > 0) {
            ((RecordingsPresenter) mPresenter).deleteRecordingsByDate(cameraId, response);
        }
    }

    @Override
    public void onRecordingsDeleted() {
        deleteHeader.setVisibility(View.GONE);
        deleteMode = false;
        refreshLayout.setEnabled(true);

        ((RecordingsPresenter) mPresenter).loadRecordings(cameraId);
    }

    /**
     * The saved branch takes the camera id from the cache but the model from the arguments. It
     * also hands the cached recordings to the list with this fragment as the listener.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("recordings_cache")) {
            cameraId = savedInstanceState.getString("camera_id_cache");
            cameraModel = getArguments().getString("camera_model_extras");
            recordingsList.setRecordings(savedInstanceState.getParcelableArrayList("recordings_cache"), this);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.containsKey("camera_id_extras")) {
                cameraId = bundle.getString("camera_id_extras");
            }
            if (bundle != null && bundle.containsKey("camera_model_extras")) {
                cameraModel = bundle.getString("camera_model_extras");
            }
        }
    }

    @Override
    public void startLoading() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            return;
        }

        loadingView.showLoading(true, getString(R.string.recordings_loading));
    }

    @Override
    public void stopLoading() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        loadingView.setLoading(false);
    }

    @Override
    public void showVideos(List<BasicVideoInformation> videos) {
        this.videos = videos;
        showRecordings(videos, deleteMode, false, 0L);
        restoreScrollPosition();
        clearScrollPosition();

    }

    @Override
    public void showErrorMessage(String message) {
        loadingView.showServerError(message);
    }

    @Override
    public void showNoRecordings() {
        loadingView.setVisibility(View.VISIBLE);
        recordingsList.setVisibility(View.GONE);
        loadingView.showMessage(getString(R.string.no_recordings_message));
    }

    @Override
    public void showConnectionError() {
        loadingView.showCustomError(getString(R.string.error_no_internet_title),
                getString(R.string.error_no_internet_message),
                R.drawable.ic_baseline_wifi_off);
    }

    @Override
    public void showDeleteError() {
        DialogHelper
                .showDialog(getContext(),
                        getString(R.string.default_error_title),
                        getString(R.string.player_unexpected_error),
                        getString(R.string.ok));

    }

    @Override
    public void showDownloadProgress(boolean show) {
        host.setLoading(show);
    }

    @Override
    public void openRecordingPlayer(Recording recording, File downloadedVideo, boolean isShare) {
        if (isShare) {
            host.onVideoShared(recording, downloadedVideo, cameraModel);
        } else {
            host.onVideoDownloaded(recording, downloadedVideo, cameraModel);
        }
    }

    @Override
    public void showDownloadedRecording(Recording recording, File videoFile) {
        host.onVideoOpened(recording, videoFile, cameraModel);
    }

    @Override
    public void showInfoMessage(String message) {
        host.showHostMessage(message);
    }

    public RecordingsPresenter newPresenter() {
        return new RecordingsPresenter(getContext());
    }

    /**
     * Used when this fragment itself is the listener, as in the restored list. It applies the same
     * permission check as the list listener.
     */
    @Override
    public void playRecording(Recording recording) {
        if (!checkStoragePermission()) {
            return;
        }
        ((RecordingsPresenter) mPresenter).playRecording(recording, false);
    }

    @Override
    public void requestDownloadVideo(Recording recording) {
        logFirebaseEvent("downloadVideoEvent");
        ((RecordingsPresenter) mPresenter).downloadRecording(recording, false);
    }

    /**
     * Scroll positions are stored per camera, so each camera keeps its own value.
     */
    public String scrollPositionKey(String cameraId) {
        return "scrollposition" + cameraId;
    }

    /**
     * Reads the stored position, defaulting to 0. A value above 0 and below the item count is
     * shifted by one, so a stored 3 with 10 items scrolls to index 4. A value of 0, or one at or
     * beyond the count, is used unchanged.
     */
    public void restoreScrollPosition() {
        if (recordingsList != null) {
            int scrollPosition = PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .getInt(scrollPositionKey(cameraId), 0);
            if (scrollPosition > 0 && scrollPosition < recordingsList.getLayoutManager().getItemCount()) {
                scrollPosition++;
            }
            try {
                recordingsList.scrollToIndex(scrollPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes 0 for this camera, so the next restore starts at the top unless a new position is
     * stored.
     */
    public void clearScrollPosition() {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(scrollPositionKey(cameraId), 0).apply();
    }
}
