/*
 * onCreate resolves the pack and its two files from the arguments. onViewCreated binds the views,
 * registers for download events and syncs with any running DownloadService task, and
 * onActivityCreated builds the grid once the PaneHost is known. From then on, download events and
 * clicks drive two paths: refreshVisibility for the thumbnail side, and onDownloadChanged for the
 * purchase, install and progress panels. A failed purchase change re-runs
 * updatePurchaseVisibility. onDestroyView undoes the registrations and frees the zip and bitmaps.
 * Without a pack, view binding, registration and grid setup are all skipped.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.utils.ScreenUtils;
import com.pelmetix.lib.utils.ToastUtils;
import com.oblatia.wallpapers.fx.sphere.app.DownloadManager;
import com.oblatia.wallpapers.fx.sphere.app.DownloadService;
import com.oblatia.wallpapers.fx.sphere.app.DownloadStateCode;
import com.oblatia.wallpapers.fx.sphere.app.DownloadTask;
import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;
import com.oblatia.wallpapers.fx.sphere.themes.PackRegistry;
import com.oblatia.wallpapers.fx.sphere.themes.PackUri;
import com.oblatia.wallpapers.fx.sphere.themes.PackUtils;
import com.oblatia.weather.NetworkConnectivityDetector;

import java.io.File;
import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Comparator;
import java.util.zip.ZipEntry;

import tiny.lib.billing.BillingListener;
import tiny.lib.billing.BillingManager;
import tiny.lib.misc.Strings;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.ViewIds;

/**
 * Detail pane for one pack. It shows the purchase row, the download state and, once thumbnailFile
 * exists, a grid of images read from that zip. It tracks two files: thumbnailFile, fetched by this
 * fragment's own DownloadManager, and downloadFile, fetched through DownloadService.
 */
public class PackDetailFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Divides by 1024 to get KB. Under 1000 KB it prints whole kb, otherwise MB with one decimal.
     * For example, 512000 bytes gives "500kb", and 1024000 bytes (1000 KB) gives "1.0Mb".
     * String.format uses the default locale for the decimal mark.
     */
    private static CharSequence formatSize(long size) {
        float sizeKb = (float) size / 1024;

        if (sizeKb < 1000) {
            return String.format("%.0fkb", sizeKb);
        }
        return String.format("%.1fMb", (sizeKb / 1024));
    }
    /**
     * Holds the last status seen, so each status change shows at most one toast rather than one
     * per progress event.
     */
    private int lastDownloadState;
    /**
     * Both listeners hold this fragment. They are registered in onViewCreated and
     * onActivityCreated and removed in onDestroyView.
     */
    private final EventListener downloadChangedListener = new DownloadChangedListener(this);
    private final BillingListener purchaseListener = new PurchaseStateListener(this);
    PackInfo pack;
    File thumbnailFile;
    File downloadFile;
    /**
     * An entry the caller asked to preselect in the grid. It is kept only if it belongs to this
     * pack.
     */
    private PackUri requestedFileRef;
    private PaneHost host;
    private Button actionButton;
    private TextView descriptionView;
    private View purchaseRow;
    private View installPanel;
    private TextView sizeLabel;
    private TextView versionLabel;
    private View progressPanel;
    private View downloadPanel;
    private View downloadingPanel;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView percentText;
    private IconButtonHolder iconHolder;
    private View actionButtonRow;
    private View unpackRow;
    private GridView previewGrid;
    private ZipPreviewAdapter previewAdapter;
    private DownloadManager downloadManager;
    /**
     * Set in onCreateView, which runs before onViewCreated reads it for the purchase row and
     * IconButtonHolder.
     */
    int backgroundRes;

    /**
     * The "packId" and "data" keys written here are the ones onCreate reads back.
     */
    public static Bundle createArgs(PackInfo pack, Uri fileUri) {
        Bundle args = new Bundle();
        args.putString("packId", pack.getKey());
        args.putParcelable("data", fileUri);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            pack = PackRegistry.findPack(args.getString("packId"));
            thumbnailFile = PackUtils.thumbnailFile(pack);
            downloadFile = PackUtils.packFile(pack);
            downloadManager = new DownloadManager();

            Uri dataUri = args.getParcelable("data");
            requestedFileRef = PackUtils.toPackUri(dataUri);
            // The != compares object identity, so a matching reference must point at the very
            // PackInfo instance that findPack returned.
            if (requestedFileRef != null && requestedFileRef.pack != pack) {
                requestedFileRef = null;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pack != null) {
            // The hosting activity must implement PaneHost, or this cast throws.
            host = (PaneHost) getActivity();
            if (host.isDetailsActivity()) {
                getActivity().setTitle(pack.getTitle());
            }

            // onViewCreated runs first, while host is still null, so its refreshVisibility could
            // not build the grid. This call is the one that does.
            setupPreviewGrid();

            BillingManager.addObserver(purchaseListener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating so the selector is ready when onViewCreated applies it to the
        // clickable views.
        backgroundRes = DensityUtils.getSelectorRes(inflater.getContext());
        return inflater.inflate(LayoutIds.packDetails, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (pack != null) {
            descriptionView = (TextView) view.findViewById(ViewIds.description);
            purchaseRow = view.findViewById(ViewIds.purchaseRow);
            purchaseRow.setOnClickListener(this);
            purchaseRow.setBackgroundResource(backgroundRes);
            installPanel = view.findViewById(ViewIds.installPanel);
            sizeLabel = (TextView) view.findViewById(ViewIds.sizeLabel);
            versionLabel = (TextView) view.findViewById(ViewIds.versionLabel);
            progressPanel = view.findViewById(ViewIds.progressPanel);
            downloadPanel = view.findViewById(ViewIds.downloadPanel);
            downloadingPanel = view.findViewById(ViewIds.downloadingPanel);
            progressBar = (ProgressBar) view.findViewById(ViewIds.progressBar);
            progressText = (TextView) view.findViewById(ViewIds.progressText);
            percentText = (TextView) view.findViewById(ViewIds.percentText);
            // The holder registers this fragment as click listener, so download icon taps arrive
            // in onClick under ViewIds.downloadIcon.
            iconHolder = new IconButtonHolder(this, view, ViewIds.downloadIcon);
            previewGrid = (GridView) view.findViewById(ViewIds.previewGrid);
            actionButtonRow = view.findViewById(ViewIds.actionButtonRow);
            unpackRow = view.findViewById(ViewIds.unpackRow);
            actionButton = (Button) view.findViewById(ViewIds.actionButton);

            descriptionView.setText(pack.getSummary());
            actionButton.setOnClickListener(this);
            previewGrid.setOnItemClickListener(this);

            updatePurchaseVisibility();
            refreshVisibility();

            // Registered before the thumbnail fetch below starts, so change events from that fetch
            // reach the listener.
            EventBus.register(downloadChangedListener, "download.changed");
            // A missing thumbnailFile is fetched at once. Until it exists, refreshVisibility shows the
            // unpack or action row instead of the grid.
            if (!DownloadManager.isExistingFile(thumbnailFile)) {
                startThumbnailDownload();
            }

            // Brings the panels in line with any DownloadService task already running for
            // downloadFile, such as one started before the view was recreated.
            onDownloadChanged(DownloadService.findTask(downloadFile));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels only the thumbnailFile fetches owned by this fragment. The DownloadService task for
        // downloadFile is not touched.
        if (downloadManager != null) {
            downloadManager.cancelAll();
        }
        EventBus.unregister(downloadChangedListener);
        BillingManager.removeObserver(purchaseListener);

        if (previewAdapter != null) {
            ZipPreviewAdapter adapter = previewAdapter;
            try {
                // Closed first because the adapter is dropped below. A failure to close is
                // ignored.
                adapter.zipFile.close();
            } catch (Exception e) {
                // ignored
            }

            // Soft references already cleared return null and are skipped. Only live, unrecycled
            // bitmaps are recycled.
            for (Reference ref : (Collection<Reference>) adapter.bitmapCache.values()) {
                Bitmap bmp = (Bitmap) ref.get();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            adapter.bitmapCache.clear();
            // A new view builds a new adapter over a newly opened zip.
            previewAdapter = null;
        }

        super.onDestroyView();
    }

    /**
     * Driven by thumbnailFile alone. If it exists, the preview grid is shown. If not, the action row
     * shows while a fetch is pending and the unpack row shows when none is.
     */
    final void refreshVisibility() {
        if (DownloadManager.isExistingFile(thumbnailFile)) {
            unpackRow.setVisibility(View.GONE);
            actionButtonRow.setVisibility(View.GONE);

            previewGrid.setVisibility(View.VISIBLE);
            // Once previewAdapter exists this call does nothing, so repeated events do not rebuild
            // the grid.
            setupPreviewGrid();
        } else {
            previewGrid.setVisibility(View.GONE);

            // Looks only at this fragment's own manager, which holds the thumbnail fetch.
            DownloadTask downloadTask = downloadManager.getTask(thumbnailFile);
            if (downloadTask != null && downloadTask.isPending()) {
                unpackRow.setVisibility(View.GONE);
                actionButtonRow.setVisibility(View.VISIBLE);
            } else {
                unpackRow.setVisibility(View.VISIBLE);
                actionButtonRow.setVisibility(View.GONE);
            }
        }
    }

    void onDownloadChanged(DownloadTask task) {
        // Event callers pass their task, while clicks and onViewCreated may pass null and fall
        // back to a lookup here.
        if (task == null) {
            task = DownloadService.findTask(downloadFile);
        }

        // A null task changes nothing here, and the panels below are still refreshed.
        if (task != null && lastDownloadState != task.getStatus()) {
            lastDownloadState = task.getStatus();
            if (lastDownloadState == DownloadStateCode.DONE) {
                ToastUtils.showToast(StringIds.downloadCompleted);
            } else if (lastDownloadState == DownloadStateCode.CANCELLED) {
                ToastUtils.showToast(StringIds.downloadCancelled);
            } else if (lastDownloadState == DownloadStateCode.FAILED) {
                ToastUtils.showToast(Strings.format(StringIds.downloadFailed, pack.getTitle()));
            }
        }

        sizeLabel.setText(getActivity().getString(StringIds.imagesCountFormat, pack.getImages()));
        versionLabel.setText(getActivity().getString(StringIds.packSizeFormat, pack.getSize()));

        // Not purchased: only the progress panel is hidden. Purchased and installed: install and
        // progress panels are hidden. Purchased but not installed: both are shown, and the task
        // decides between the downloading and download panels.
        if (!isPackPurchased()) {
            progressPanel.setVisibility(View.GONE);
        } else if (isPackInstalled()) {
            installPanel.setVisibility(View.GONE);
            progressPanel.setVisibility(View.GONE);
        } else {
            installPanel.setVisibility(View.VISIBLE);

            if (task != null && task.isPending()) {
                downloadingPanel.setVisibility(View.VISIBLE);
                downloadPanel.setVisibility(View.GONE);

                iconHolder.setIconResource(DrawableIds.stop);

                final long size = task.getTotalBytes();
                final long downloaded = task.getDownloadedBytes();
                // A total below one byte means the size is not known yet, so the bar spins instead
                // of showing a percent.
                if (size < 1) {
                    progressBar.setIndeterminate(true);
                    progressText.setText(StringIds.downloadPreparing);
                    percentText.setText(null);
                } else {
                    // Long arithmetic, truncated. For example, 3,500,000 of 10,000,000 bytes gives
                    // 35.
                    int perc = (int) (downloaded * 100 / size);

                    // For the same example this shows "3.3Mb/9.5Mb".
                    progressText.setText(String.format("%s/%s", formatSize(downloaded), formatSize(size)));
                    percentText.setText(perc + "%");
                    progressBar.setIndeterminate(false);
                    progressBar.setProgress(perc);
                }
            } else {
                downloadingPanel.setVisibility(View.GONE);

                iconHolder.setIconResource(DrawableIds.download);

                downloadPanel.setVisibility(View.VISIBLE);
            }

            progressPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the adapter at most once, and only when host is set and thumbnailFile exists. The column
     * count is the screen width divided by 140 px, using 70% of the width beside a details pane.
     * For example, 1080 px gives 7 columns alone, or 756 px and 5 columns with a pane.
     */
    private void setupPreviewGrid() {
        if (previewAdapter == null && host != null && DownloadManager.isExistingFile(thumbnailFile)) {
            Point screenSize = ScreenUtils.getScreenSize();
            if (host.hasDetailsPane()) {
                screenSize.x *= 0.70;
            }
            previewGrid.setNumColumns(screenSize.x / 140);

            previewAdapter = new ZipPreviewAdapter(this);
            previewGrid.setAdapter(previewAdapter);

            if (requestedFileRef != null && requestedFileRef.pack == pack) {
                int index = 0;

                // Linear search by entry name. If nothing matches, index ends equal to getCount
                // and no item is checked.
                for (; index < previewAdapter.getCount(); index++) {
                    if (previewAdapter.getEntry(index).getName().equals(requestedFileRef.path)) {
                        break;
                    }
                }

                if (index < previewAdapter.getCount()) {
                    previewGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
                    previewGrid.setItemChecked(index, true);
                }
            }
        }
    }

    /**
     * Fetches thumbnailFile from thumbnailUrl through this fragment's manager. startDownload instead
     * fetches downloadFile through DownloadService.
     */
    private void startThumbnailDownload() {
        downloadManager.addTask(PackUtils.thumbnailUrl(pack), thumbnailFile);
    }

    /**
     * Reached from the online branch of onClick and from the OK button of ConfirmDownloadDialog.
     */
    final void startDownload() {
        DownloadService.startTask(PackUtils.packUrl(pack), downloadFile);
    }

    /**
     * Requires the purchase check as well, so a downloaded file alone does not count as installed.
     */
    private boolean isPackInstalled() {
        return isPackPurchased() && DownloadManager.isExistingFile(downloadFile);
    }

    private boolean isPackPurchased() {
        return PackUtils.isAccessible(pack, true);
    }

    /**
     * Also called by PurchaseStateListener when a purchase state change reports no success.
     */
    final void updatePurchaseVisibility() {
        purchaseRow.setVisibility(isPackPurchased() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        if (viewId == ViewIds.purchaseRow) {
            BillingManager.requestPurchase(pack.getKey());
        }

        if (viewId == ViewIds.actionButton) {
            startThumbnailDownload();
        }

        // When installed, a tap only refreshes the panels. Otherwise it toggles: a pending task is
        // cancelled, or a download starts. When offline, a confirm dialog is shown first, and its
        // OK starts the same download.
        if (viewId == ViewIds.downloadIcon) {
            if (isPackInstalled()) {
                onDownloadChanged(null);
            } else {
                DownloadTask task = DownloadService.findTask(downloadFile);

                if (task != null && task.isPending()) {
                    task.cancel();
                } else {
                    if (NetworkConnectivityDetector.isOnline(getActivity())) {
                        startDownload();
                    } else {
                        showDownloadConfirm();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Taps are ignored until the grid has an adapter. Then they ask for a purchase, ask to
        // download, or, once installed, return the tapped entry.
        if (previewAdapter != null) {
            if (!isPackPurchased()) {
                BillingManager.requestPurchase(pack.getKey());
            } else {
                if (!isPackInstalled()) {
                    showDownloadConfirm();
                } else {
                    ZipEntry entry = previewAdapter.getEntry(position);
                    Intent intent = new Intent();
                    // The URI names the pack and the entry's path inside the zip. It is set as the
                    // activity result before finishing.
                    intent.setData(PackUtils.toUri(pack, entry.getName()));

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

            }
        }
    }

    private void showDownloadConfirm() {
        // Passes this fragment, which the dialog keeps as its target so the OK button can reach
        // startDownload.
        new ConfirmDownloadDialog(this).show(getFragmentManager(), "dialog");
    }

    /**
     * Shared by every ZipPreviewAdapter to sort zip entries by name.
     */
    static Comparator entryComparator = new ZipEntryNameComparator();
}
