/*
 * Keeps the preview provider's cache settings in line with what the cover grid shows. Each layout
 * change or scroll runs update(). update() reads the cover width and visible folios from the
 * laid-out CoverGroup rows, reads every folio from the adapter, and passes on only the values that
 * changed since the last call.
 */
package com.jalrevex.elviajero2014.library;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.model.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the grid and tells the preview provider what to cache: the covers' width and the
 * device's orientation, the folios in view in memory and all the grid's folios on disk.
 */
public class PreviewCachingStrategy implements View.OnLayoutChangeListener, AbsListView.OnScrollListener
{
    private final CoverGridView _gridView;
    private final FolioPreviewProvider _folioPreviewProvider;

    /**
     * Null at first, so the first update with a laid-out cover always sends an orientation.
     */
    private Orientation _orientation = null;
    /**
     * The last lists sent to the provider. update() compares against them so that repeated scroll
     * callbacks with the same folios cause no new cache calls.
     */
    private List<Folio> _foliosInView = new ArrayList<Folio>();
    private List<Folio> _allFolios = new ArrayList<Folio>();

    public PreviewCachingStrategy(CoverGridView gridView, FolioPreviewProvider folioPreviewProvider)
    {
        _gridView = gridView;
        _folioPreviewProvider = folioPreviewProvider;

        gridView.addOnLayoutChangeListener(this);
        // setOnScrollListener holds one listener, so this replaces any scroll listener set on the
        // grid before.
        gridView.setOnScrollListener(this);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        update();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        update();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    @SuppressWarnings("unchecked")
    private void update()
    {
        // Ends as the width of the last cover visited. It stays 0 when no CoverGroup child exists
        // or none is laid out yet.
        int coverWidth = 0;
        final List<Folio> foliosInView = new ArrayList<Folio>();
        for (int i = 0; i < _gridView.getChildCount(); i++)
        {
            if (_gridView.getChildAt(i) instanceof CoverGroup)
            {
                final CoverGroup coverGroup = (CoverGroup)_gridView.getChildAt(i);
                for (int column = 0; column < coverGroup.getNumColumns(); column++)
                {
                    final CoverView coverView = coverGroup.getCoverView(column);
                    coverWidth = coverView.getWidth();
                    if (coverView.getFolio() != null)
                    {
                        foliosInView.add(coverView.getFolio());
                    }
                }
            }
        }

        final List<Folio> allFolios = new ArrayList<Folio>();
        final ListAdapter adapter = _gridView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            // Each adapter item is expected to be one row's list of folios. Items of any other
            // type are skipped.
            if (adapter.getItem(i) instanceof List)
            {
                allFolios.addAll((List<Folio>)adapter.getItem(i));
            }
        }

        // Before layout, covers are 0 wide. Returning here changes no state, so a later layout
        // change sends everything.
        if (coverWidth <= 0)
        {
            return;
        }

        final Orientation orientation = _gridView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
            ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        if (orientation != _orientation)
        {
            _orientation = orientation;
            _folioPreviewProvider.setHighPriorityPrefetchingOrientation(orientation);
        }
        _folioPreviewProvider.setPortraitWidthToCache(coverWidth);
        // List equality depends on order, so the same folios in a new order are sent again.
        if (!foliosInView.equals(_foliosInView))
        {
            _foliosInView = foliosInView;
            _folioPreviewProvider.setFoliosToCacheInMemory(foliosInView);
        }
        if (!allFolios.equals(_allFolios))
        {
            _allFolios = allFolios;
            _folioPreviewProvider.setFoliosToCacheOnDisk(allFolios);
        }
    }
}
