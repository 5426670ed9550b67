/*
 * List adapter that shows folios as a grid by packing _numColumns folios into each ListView row.
 * getCount gives the number of rows, getItem gives the sublist for a row, and getView fills a
 * CoverGroup with one CoverView per column. Each dispatch of the LibraryViewModel's changed signal
 * pulls its displayable folios into the adapter, and the swap and notifyDataSetChanged happen on
 * the UI thread. Filtering only asks the view model to recompute.
 */
package com.jalrevex.elviajero2014.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.jalrevex.elviajero2014.library.model.LibraryViewModel;
import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority;
import com.jalrevex.elviajero2014.model.Folio;
import com.jalrevex.elviajero2014.signal.Signal;

import java.util.List;

public class CoverAdapter extends BaseAdapter implements Filterable
{

    FolioPreviewProvider _previewProvider;

    private final Activity _activity;
    private List<Folio> _folioList = null;

    private LibraryViewModel _libraryViewModel;

    private int _verticalSpacing;
    private int _horizontalSpacing;

    private CoverFilter _coverFilter = null;

    private int _numColumns = 1;

    private final Signal.Handler<Void> _changeHandler;

    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    public CoverAdapter(
        Activity activity,
        final LibraryViewModel libraryViewModel,
        FolioPreviewProvider previewProvider,
        List<Folio> folios)
    {
        _previewProvider = previewProvider;
        _activity = activity;
        _folioList = folios;
        _libraryViewModel = libraryViewModel;

        _changeHandler = new Signal.Handler<Void>()
        {
            @Override
            public void onDispatch(Void payload)
            {
                setFolioList(libraryViewModel.getDisplayableFolios());
            }
        };

        libraryViewModel.getChangedSignal().add(_changeHandler);

        _loadPriorityGenerator = new PreviewLoadPriority.PreviewLoadPriorityGenerator(
            PreviewLoadPriority.LoadReason.IN_VIEW);
    }

    public void setNumColumns(int numColumns)
    {
        // A count of zero or less is ignored, and an unchanged count skips notifyDataSetChanged.
        // Repeated measure passes that settle on the same count therefore do not trigger a
        // refresh.
        if (numColumns > 0)
        {
            if (_numColumns != numColumns)
            {
                _numColumns = numColumns;
                notifyDataSetChanged();
            }
        }
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing)
    {
        // These values are only stored. They reach the layout when getView creates a new
        // CoverGroup, and reused rows keep the spacing they were built with.
        _verticalSpacing = verticalSpacing;
        _horizontalSpacing = horizontalSpacing;
    }

    @Override
    public int getCount()
    {
        // Rows = ceil(folios / columns). For example, 7 folios in 3 columns gives ceil(2.33) = 3
        // rows, with the last row holding one folio.
        return (int)Math.ceil(_folioList == null ? 0 : ((double)_folioList.size() / (double)_numColumns));
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public Object getItem(int position)
    {
        // For row 2 with 3 columns over 7 folios, startIndex is 6 and endIndex is min(9, 7) = 7,
        // so the sublist holds just one folio.
        int startIndex = _numColumns * position;
        int endIndex = Math.min(startIndex + _numColumns, _folioList.size());
        return _folioList == null ? null : _folioList.subList(startIndex, endIndex);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        CoverGroup coverGroup;
        // A recycled view is reused only when it is a CoverGroup with the same column count. After
        // a column change, each row is rebuilt with the current spacing and priority generator.
        if (view instanceof CoverGroup && ((CoverGroup)view).getNumColumns() == _numColumns)
        {
            coverGroup = (CoverGroup)view;
        }
        else
        {
            coverGroup = new CoverGroup(_activity, _numColumns, _horizontalSpacing, _verticalSpacing, _loadPriorityGenerator, _previewProvider);
        }

        for (int i = 0; i < _numColumns; i++)
        {
            int columnItemIndex = (_numColumns * position) + i;
            CoverView coverView = coverGroup.getCoverView(i);

            // Cells past the end of the list in the last row get a null folio, which clears
            // whatever the recycled CoverView showed before.
            if (columnItemIndex < _folioList.size())
            {
                coverView.setFolio(_folioList == null ? null : _folioList.get(columnItemIndex));
            }
            else
            {
                coverView.setFolio(null);
            }
        }

        return coverGroup;
    }

    private void setFolioList(final List<Folio> newList)
    {
        _activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // List.equals compares element by element, so an equal list from the signal causes
                // no refresh. A null list is ignored and the current one is kept.
                if (newList != null && !newList.equals(_folioList))
                {
                    _folioList = newList;
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public Filter getFilter()
    {
        if (_coverFilter == null)
        {
            _coverFilter = new CoverFilter();
        }

        return _coverFilter;
    }

    private class CoverFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // Android's Filter runs performFiltering off the UI thread. This one only asks the
            // view model to recompute, returns no results, and publishResults does nothing, so the
            // rows change only through the changed signal and setFolioList.
            _libraryViewModel.updateDisplayableFolios();
            return null;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            return;
        }

    }

}
