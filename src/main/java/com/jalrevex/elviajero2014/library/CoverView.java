/*
 * Card for one folio in the library grid, reused for other folios through setFolio. It shows the
 * folio's title and number and a portrait preview sized to its width. Its action button and
 * progress bar follow the folio's change signal and, while a download runs, that download's
 * progress signal. The button opens FolioViewActivity for an installed folio or starts a download,
 * and a long press starts an archive. Callbacks from other threads are moved to the UI thread
 * before any view is touched.
 */
package com.jalrevex.elviajero2014.library;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;
import com.jalrevex.elviajero2014.folioview.FolioViewActivity;
import com.jalrevex.elviajero2014.image.RefCountedBitmap;
import com.jalrevex.elviajero2014.library.operation.FolioDownload;
import com.jalrevex.elviajero2014.library.operation.FolioDownloadProgress;
import com.jalrevex.elviajero2014.library.operation.Operation;
import com.jalrevex.elviajero2014.library.operation.OperationFactory;
import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2014.library.preview.PreviewDescriptor;
import com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.AlertUtils;
import com.jalrevex.elviajero2014.utils.concurrent.BackgroundExecutor;

import java.util.List;

import javax.inject.Inject;

/**
 * One folio's cover: its preview, title and number, and the action its state allows (download a
 * viewable folio, view an installed one, archive it on a long press, progress while downloading).
 */
public class CoverView extends LinearLayout
{
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject AlertUtils _alertUtils;

    private final Activity _activity;
    private final FolioPreviewProvider _previewProvider;
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _priorityGenerator;

    private final ImageView _coverImage;
    private final TextView _title;
    private final TextView _number;
    private final Button _action;
    private final ProgressBar _progress;

    private Folio _folio = null;
    /**
     * The request in flight; callbacks compare against it by reference to drop results of older
     * requests.
     */
    private FolioPreviewProvider.RequestFuture _previewFuture = null;
    /**
     * The shown bitmap, of which this view holds one reference until it is replaced.
     */
    private RefCountedBitmap _previewBitmap = null;
    /**
     * The download whose progress is being shown, set only by showState.
     */
    private FolioDownload _download = null;

    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler = new Signal.Handler<List<PropertyChange<Folio>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes)
        {
            // Change signals may fire on any thread, and showState touches views.
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showState();
                }
            });
        }
    };

    private final Signal.Handler<FolioDownloadProgress> _progressHandler = new Signal.Handler<FolioDownloadProgress>()
    {
        @Override
        public void onDispatch(final FolioDownloadProgress progress)
        {
            _activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips updates while the total is unknown; 30 of 120 bytes gives 100*30/120 =
                    // 25, and multiplying first keeps that from rounding to 0.
                    if (progress.getTotalBytes() > 0)
                    {
                        _progress.setProgress((int)(100 * progress.getBytesDownloaded() / progress.getTotalBytes()));
                    }
                }
            });
        }
    };

    public CoverView(Activity activity, FolioPreviewProvider previewProvider, PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator)
    {
        super(activity);
        // The injected fields are filled before any of them is used.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _activity = activity;
        _previewProvider = previewProvider;
        _priorityGenerator = priorityGenerator;

        setOrientation(VERTICAL);
        LayoutInflater.from(activity).inflate(R.layout.cover_view, this, true);
        _coverImage = (ImageView)findViewById(R.id.cover_image);
        _title = (TextView)findViewById(R.id.cover_title);
        _number = (TextView)findViewById(R.id.cover_number);
        _action = (Button)findViewById(R.id.cover_action);
        _progress = (ProgressBar)findViewById(R.id.cover_progress);

        _action.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onAction();
            }
        });
        // The long press is consumed only when archive actually starts an operation.
        setOnLongClickListener(new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                return archive();
            }
        });
    }

    public Folio getFolio()
    {
        return _folio;
    }

    /**
     * Null clears the cover.
     */
    public void setFolio(Folio folio)
    {
        //noinspection ObjectEquality
        if (folio == _folio)
        {
            return;
        }

        // Detaches from the old folio so its changes no longer redraw this cover.
        if (_folio != null)
        {
            _folio.getChangedSignal().remove(_folioChangedHandler);
        }
        // Any pending request is dropped and the old bitmap released before the folio switches.
        cancelPreview();
        setPreview(null);

        _folio = folio;
        // INVISIBLE keeps an empty slot's space, so the other weighted columns keep their width.
        setVisibility(folio == null ? INVISIBLE : VISIBLE);
        if (folio != null)
        {
            _title.setText(folio.getMagazineTitle());
            _number.setText(folio.getFolioNumber());
            folio.getChangedSignal().add(_folioChangedHandler);
            // Nothing is requested before the first layout; onSizeChanged requests the preview
            // once the width is known.
            requestPreview();
        }
        // Runs for null too, so a leftover download listener is removed.
        showState();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Covers are 3:4.
        _coverImage.getLayoutParams().height = MeasureSpec.getSize(widthMeasureSpec) * 4 / 3;
        // The height is set before super measures, so it applies in this pass; width 300 gives
        // height 400.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Previews are requested by width, so height changes alone do not refetch.
        if (width != oldWidth)
        {
            requestPreview();
        }
    }

    private void requestPreview()
    {
        cancelPreview();
        // Width is 0 until the first layout.
        if (_folio == null || getWidth() <= 0)
        {
            return;
        }

        // Each request takes the generator's next priority.
        final FolioPreviewProvider.RequestFuture future =
            _previewProvider.getPreviewFuture(new PreviewDescriptor(_folio, Orientation.PORTRAIT, getWidth()), _priorityGenerator.next());
        // Stored before submit so the completion check below sees this request.
        _previewFuture = future;
        // The handler is added before submit, so it is in place before the work can finish.
        future.getDoneSignal().add(new Signal.Handler<FolioPreviewProvider.RequestFuture>()
        {
            @Override
            public void onDispatch(FolioPreviewProvider.RequestFuture done)
            {
                if (done.isCancelled())
                {
                    return;
                }
                try
                {
                    // get may throw; the error is logged below and the cover keeps no preview.
                    final RefCountedBitmap bitmap = done.get();
                    if (bitmap != null)
                    {
                        _activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //noinspection ObjectEquality
                                if (_previewFuture == future)
                                {
                                    // setPreview takes over the reference that get handed back.
                                    setPreview(bitmap);
                                }
                                else
                                {
                                    // The result of an older request is released instead of being
                                    // shown.
                                    bitmap.release();
                                }
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    DpsLog.w(DpsLogCategory.PREVIEW_IMAGES, e, "No preview for %s", future.getDescriptor());
                }
            }
        });
        // Queued only after the handler and _previewFuture are in place.
        _previewProvider.submit(future);
    }

    private void cancelPreview()
    {
        if (_previewFuture != null)
        {
            // cancel(false) lets running work finish, and its result is ignored through the
            // isCancelled check.
            _previewFuture.cancel(false);
            _previewFuture = null;
        }
    }

    private void setPreview(RefCountedBitmap bitmap)
    {
        if (_previewBitmap != null)
        {
            // Drops this view's reference to the old bitmap; a null bitmap clears the image.
            _previewBitmap.release();
        }
        _previewBitmap = bitmap;
        _coverImage.setImageBitmap(bitmap == null ? null : bitmap.getBitmap());
    }

    /**
     * Shows the action and progress that the folio's state allows.
     */
    private void showState()
    {
        if (_download != null)
        {
            // Always detaches first and reattaches below only if a download still runs, so the
            // handler is never added twice.
            _download.getProgressSignal().remove(_progressHandler);
            _download = null;
        }
        if (_folio == null)
        {
            return;
        }

        // Any running state-changing operation disables the button, but only a download shows
        // progress.
        final Operation<?> operation = _folio.getCurrentStateChangingOperation();
        if (operation instanceof FolioDownload)
        {
            _download = (FolioDownload)operation;
            _download.getProgressSignal().add(_progressHandler);
        }
        _progress.setVisibility(_download != null ? VISIBLE : GONE);
        _action.setEnabled(operation == null && _folio.isViewable());

        // An installed version of -1 means not installed; installed shows View, viewable shows
        // Download, and anything else shows the price on a disabled button.
        if (_folio.getInstalledVersion() > -1)
        {
            _action.setText(R.string.cover_view);
        }
        else if (_folio.isViewable())
        {
            _action.setText(R.string.cover_download);
        }
        else
        {
            _action.setText(_folio.getPrice());
        }
    }

    private void onAction()
    {
        // Captured so the download starts for the folio clicked, even if setFolio runs while the
        // metered-connection warning is showing.
        final Folio folio = _folio;
        if (folio.getInstalledVersion() > -1)
        {
            _activity.startActivity(new Intent(_activity, FolioViewActivity.class).putExtra(FolioViewActivity.EXTRA_FOLIO_ID, folio.getId()));
        }
        else
        {
            // The download starts only when the warning helper runs the runnable.
            _alertUtils.warnUserIfMeteredConnectionBeforeDownload(new Runnable()
            {
                @Override
                public void run()
                {
                    start(_operationFactory.createFolioDownload(folio));
                }
            }, null);
        }
    }

    private boolean archive()
    {
        // Only an installed folio with no running operation can be archived; false leaves the long
        // press unconsumed.
        if (_folio == null || _folio.getInstalledVersion() == -1 || _folio.getCurrentStateChangingOperation() != null)
        {
            return false;
        }
        start(_operationFactory.createFolioArchive(_folio));
        return true;
    }

    private void start(Operation<?> operation)
    {
        try
        {
            operation.start(_executor);
        }
        catch (Operation.DoubleStartException e)
        {
            // A double start is only logged, and the cover state does not change.
            DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
        }
    }
}
