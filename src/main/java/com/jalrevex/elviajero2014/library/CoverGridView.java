/*
 * ListView that lays folio covers out in rows through a CoverAdapter, choosing the column count
 * from its measured width in dp and the device orientation. Construction injects services from the
 * application graph, reads the spacing attributes and adds two headers: an optional entitlement
 * banner and an empty spacer row. A handler on the LibraryModel's changed signal watches
 * "isSignedIn" and toggles the banner when the wanted visibility differs from the shown one.
 * Injection must precede processAttributes, which reads the injected services.
 */
package com.jalrevex.elviajero2014.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrevex.elviajero2014.MainApplication;
import com.jalrevex.elviajero2014.R;
import com.jalrevex.elviajero2014.configuration.SettingsService;
import com.jalrevex.elviajero2014.library.model.LibraryModel;
import com.jalrevex.elviajero2014.model.Orientation;
import com.jalrevex.elviajero2014.model.PropertyChange;
import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.utils.AssetUtils;
import com.jalrevex.elviajero2014.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView
{
    private CoverAdapter _adapter;
    private int _verticalSpacing = 0;
    private int _horizontalSpacing = 0;

    // Horizontal pixels per dp, derived from the xdpi density
    private float _dpiMultiplier;

    /**
     * This stays null unless entitlementBannerConfigured held when the headers were added.
     */
    private EntitlementBannerView _entitlementBanner;
    private boolean _bannerAvailable = false;
    /**
     * This is a Boolean so that a missing setting can be null. canShowEntitlementBanner treats
     * null like false, which keeps the banner for signed-in users.
     */
    private Boolean _bannerAutoHide;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    SettingsService _settingsService;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    AssetUtils _assetUtils;

    private Context _context;
    private AttributeSet _attrs;

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
        new Signal.Handler<List<PropertyChange<LibraryModel>>>()
        {

            @Override
            public void onDispatch(List<PropertyChange<LibraryModel>> changes)
            {
                for (PropertyChange<LibraryModel> property : changes)
                {

                    if (property.getPropertyName().equals("isSignedIn"))
                    {
                        // isShowingEntitlementBanner short-circuits when the banner is not
                        // configured, so with no banner both sides are false and nothing is
                        // posted. Posting moves the visibility change onto the view's UI-thread
                        // message queue.
                        if (canShowEntitlementBanner() != isShowingEntitlementBanner())
                        {
                            CoverGridView.this.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The wanted visibility is read again here, since another
                                    // change may have come in after this was posted.
                                    _entitlementBanner.setVisibility(canShowEntitlementBanner() ? View.VISIBLE : View.GONE);
                                }
                            });
                        }
                    }
                }
            }
        };

    public CoverGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inject the data fields
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;

        // This call needs the injected services and the stored context and attrs, so it must
        // follow both the inject call and the two assignments above.
        processAttributes();

        // DENSITY_DEFAULT (160) is the baseline density, so an xdpi of 320 gives 2 pixels per dp.
        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    public CoverGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Inject the data fields
        ((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

        _context = context;
        _attrs = attrs;

        processAttributes();

        _dpiMultiplier = getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;

        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    /**
     * A view taken off its window (its activity destroyed) stops listening to the shared model,
     * and starts again if it is put back.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        _libraryModel.getChangedSignal().add(_changeHandler);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        _libraryModel.getChangedSignal().remove(_changeHandler);
        super.onDetachedFromWindow();
    }

    private void processAttributes()
    {
        _bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
        _bannerAvailable = _assetUtils.evaluateBannerAvailability();

        TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);
        // Missing values default to 0. Spacing is read before addHeaders because the spacer header
        // uses _verticalSpacing as its height.
        _horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_horizontalSpacing, 0);
        _verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_verticalSpacing, 0);

        addHeaders();

        a.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Only a CoverAdapter is accepted: it receives the spacing and becomes _adapter for
        // onMeasure. Any other adapter is neither passed to ListView nor stored.
        if (adapter instanceof CoverAdapter)
        {
            ((CoverAdapter)adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
            super.setAdapter(adapter);
            _adapter = (CoverAdapter)adapter;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The super call supplies getMeasuredWidth, and the column count is derived again on every
        // measure pass. For example, 1080 pixels with an xdpi of 320 gives a _dpiMultiplier of 2
        // and a dpWidth of 540, which selects 3 columns in portrait and 4 in landscape.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Width in dp, computed manually from the xdpi property, decides the number of columns
        float dpWidth = getMeasuredWidth() / _dpiMultiplier;

        if (_adapter != null)
        {
            if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT)
            {
                if (dpWidth < 300)
                {
                    _adapter.setNumColumns(1);
                }
                else if (dpWidth < 512)
                {
                    _adapter.setNumColumns(2);
                }
                else if (dpWidth < 1024)
                {
                    _adapter.setNumColumns(3);
                }
                else
                {
                    _adapter.setNumColumns(4);
                }
            }
            else
            {
                // Landscape starts at two columns, so even a narrow landscape view shows covers
                // side by side.
                if (dpWidth < 400)
                {
                    _adapter.setNumColumns(2);
                }
                else if (dpWidth < 500)
                {
                    _adapter.setNumColumns(3);
                }
                else if (dpWidth < 700)
                {
                    _adapter.setNumColumns(4);
                }
                else if (dpWidth < 1024)
                {
                    _adapter.setNumColumns(5);
                }
                else
                {
                    _adapter.setNumColumns(6);
                }
            }
        }
    }

    private void addHeaders()
    {
        // The banner is added before the spacer, so it sits above the spacer at the top of the
        // list.
        addEntitlementBanner();

        // Add an empty header item as top margin of the vertical spacing height
        View headerView = new View(getContext());
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));
        addHeaderView(headerView);
    }

    private void addEntitlementBanner()
    {
        if (entitlementBannerConfigured())
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The view is inflated with a null parent and then added through addHeaderView. The
            // banner starts GONE and is shown only if allowed, so the header slot exists either
            // way for the change handler to toggle later.
            View view = inflater.inflate(R.layout.list_entitlement_banner, null);
            _entitlementBanner = (EntitlementBannerView)view.findViewById(R.id.list_entitlement_banner);
            _entitlementBanner.setVisibility(View.GONE);
            addHeaderView(view);

            if (canShowEntitlementBanner())
            {
                _entitlementBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean canShowEntitlementBanner()
    {
        // The banner shows when it is configured and the user is either signed out or auto-hide is
        // not true. Signed in with AutoHideEntitlementBanner true hides it, while a null or false
        // setting keeps it visible.
        return entitlementBannerConfigured() && (!_libraryModel.isSignedIn() || _bannerAutoHide == null || !_bannerAutoHide);
    }

    private boolean entitlementBannerConfigured()
    {
        // _bannerAvailable is read once in processAttributes, so that half of the check is fixed
        // after construction.
        return _bannerAvailable && !_settingsService.isAdobeContentViewer();
    }

    private boolean isShowingEntitlementBanner()
    {
        // The short-circuit keeps a null _entitlementBanner from being read when no banner header
        // was added.
        return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
    }
}
