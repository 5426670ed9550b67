/*
 * Horizontal row of a fixed number of CoverViews, created in the constructor and reached by column
 * index.
 */
package com.jalrevex.elviajero2014.library;

import android.app.Activity;
import android.widget.LinearLayout;

import com.jalrevex.elviajero2014.library.preview.FolioPreviewProvider;
import com.jalrevex.elviajero2014.library.preview.PreviewLoadPriority;

/**
 * One row of the grid: numColumns covers of equal width, spaced by the grid's spacing.
 */
public class CoverGroup extends LinearLayout
{
    private final CoverView[] _coverViews;

    public CoverGroup(Activity activity, int numColumns, int horizontalSpacing, int verticalSpacing,
                      PreviewLoadPriority.PreviewLoadPriorityGenerator priorityGenerator, FolioPreviewProvider previewProvider)
    {
        super(activity);
        setOrientation(HORIZONTAL);
        // Left padding plus each cover's right margin gives even spacing; with spacing 8 the row
        // reads 8, cover, 8, cover, 8.
        setPadding(horizontalSpacing, 0, 0, verticalSpacing);

        _coverViews = new CoverView[numColumns];
        for (int i = 0; i < numColumns; i++)
        {
            _coverViews[i] = new CoverView(activity, previewProvider, priorityGenerator);
            // Width 0 with weight 1 splits the row's remaining width equally between the columns.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.rightMargin = horizontalSpacing;
            addView(_coverViews[i], params);
        }
    }

    public int getNumColumns()
    {
        return _coverViews.length;
    }

    public CoverView getCoverView(int column)
    {
        // column must be from 0 to getNumColumns()-1.
        return _coverViews[column];
    }
}
