/*
 * Dialog for choosing a weather location, either from device location through a checkbox or by a
 * text search whose results are picked from a list. Callers seed it with showWithLocations, which
 * copies the given info into a working copy and a saved original; onShow then binds views,
 * registers a settings listener and refreshes the display. Searches and selections run through
 * TaskRunner, with the progress bar shown and the search button disabled while they run. The first
 * of the OK button, the cancel button, cancel or dismiss calls finishWithResult, which unregisters
 * the listener and reports to the result listener whether anything changed.
 */
package com.oblatia.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmetix.lib.utils.ToastUtils;
import com.oblatia.wallpapers.base.SettingsManager;
import com.oblatia.weather.LocationResult;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.BaseDialog;
import tiny.lib.misc.utils.StringUtils;
import tiny.lib.misc.utils.TaskRunner;

import unnamed.LayoutIds;
import unnamed.LocationCallback;
import unnamed.LocationInfo;
import unnamed.LocationTracker;
import unnamed.StringIds;
import unnamed.ViewIds;

public final class LocationDialog extends BaseDialog implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    /**
     * Set before finishWithResult runs, so the cancel or dismiss callback that follows a button
     * click does not report a second result; cleared again in showWithLocations.
     */
    private boolean dismissHandled;
    /**
     * Set by markLocationChanged; a true value makes finishWithResult report a modification even
     * on cancel. It is cleared in onShow and in finishWithResult.
     */
    boolean locationChanged;
    private LocationCallback locationChangeListener = new DialogLocationCallback(this);
    /**
     * Working copy changed by the checkbox and the background tasks, and handed out through
     * getSelectedLocations.
     */
    final LocationInfo selectedLocations = new LocationInfo();
    /**
     * Snapshot taken in showWithLocations, used to restore the manual location when the checkbox
     * is unchecked.
     */
    private final LocationInfo originalLocations = new LocationInfo();
    private CharSequence title;
    private LocationSelectionCallback resultListener;
    private CheckBox useLocationCheckBox;
    private TextView currentLocationView;
    private View currentLocationContainer;
    private EditText searchInput;
    Button searchButton;
    ListView resultsList;
    View emptyView;
    ProgressBar progressBar;
    SearchResultsAdapter searchAdapter;
    /**
     * Looked up once here, and again in setSearchInputVisible if this lookup gave null.
     */
    InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getService(Context.INPUT_METHOD_SERVICE);
    /**
     * Created on the first refresh and reused by every later refresh.
     */
    private LocationLoader loader;

    static void showLocationToast() {
        ToastUtils.show(StringIds.locationToastMessage);
    }

    static boolean markLocationChanged(LocationDialog dialog) {
        // Returns true in every case.
        dialog.locationChanged = true;
        return true;
    }

    public LocationDialog(Context context, LocationPreference preference) {
        super(context, (byte) 0);
        // A null preference leaves the title unset.
        if (preference != null) {
            setTitle(preference.getTitle());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Kept so the location-service prompt in onCheckedChanged can use the same title.
        this.title = title;
        super.setTitle(title);
    }

    public void setResultListener(LocationSelectionCallback listener) {
        this.resultListener = listener;
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // The positive button reports back through onClick(DialogInterface, int).
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), this);
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(LayoutIds.locationDialog, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            // Unchecking restores the original manual location, but only when the original has a
            // fresh name; otherwise the working copy keeps what it holds.
            if (originalLocations.getFreshName() != null) {
                selectedLocations.copyFrom(originalLocations);
            }
        } else {
            // Checking copies the currently stored settings into the working copy.
            selectedLocations.copyFrom(SettingsManager.getInstance().getStoredSettings());
        }
        // valid mirrors the checkbox state.
        selectedLocations.valid = checked;
        if (!checked) {
            searchInput.requestFocus();
            setSearchInputVisible(true);
        } else {
            setSearchInputVisible(false);
            // With no location provider the check is undone: valid is cleared and the box is
            // unchecked, which runs this method again with false and restores manual mode, and the
            // user is asked whether to open location settings.
            if (!isLocationServiceAvailable()) {
                selectedLocations.valid = false;
                useLocationCheckBox.setChecked(false);
                Activity activity = getOwnerActivity();
                boolean enabled = true;
                final SpannableString msgTxt = new SpannableString(getContext().getString(StringIds.locationServiceMessage));
                // The whole message is sized at 16 dip.
                msgTxt.setSpan(new AbsoluteSizeSpan(16, true), 0, msgTxt.length(), 0);
                // The prompt needs an owner activity; with none, or if building or showing it
                // throws, the message is shown as a toast instead.
                if (activity != null) {
                    try {
                        BaseDialog d = new BaseDialog(activity, false);
                        d.setTitle(title);
                        d.setMessage(msgTxt);
                        d.setButtonResource(DialogInterface.BUTTON_NEGATIVE, android.R.string.no);
                        d.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.yes),
                                new OpenSettingsClickListener(this, activity));
                        d.show();
                    } catch (Exception e) {
                        enabled = false;
                    }
                } else {
                    enabled = false;
                }
                if (!enabled) {
                    ToastUtils.show(msgTxt);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click listeners are set only on the search button and the checkbox, so any other click
        // comes from the checkbox and refreshes the displayed state.
        if (v == searchButton) {
            submitSearch();
        } else {
            refreshResults();
        }
    }

    @Override
    public void onShow(DialogInterface di) {
        // Removed again in finishWithResult, so changes made while the dialog is open can mark it
        // as changed.
        SettingsManager.getInstance().addListener(locationChangeListener);
        // Changes from before this showing do not count.
        locationChanged = false;
        useLocationCheckBox = (CheckBox) findView(ViewIds.useLocationCheckBox);
        currentLocationView = (TextView) findView(ViewIds.currentLocationView);
        currentLocationContainer = findView(ViewIds.currentLocationContainer);
        searchInput = (EditText) findView(ViewIds.searchInput);
        resultsList = (ListView) findView(ViewIds.resultsList);
        searchButton = (Button) findView(ViewIds.searchButton);
        progressBar = (ProgressBar) findView(ViewIds.progressBar);
        emptyView = findView(android.R.id.empty);
        searchInput.setOnEditorActionListener(this);
        useLocationCheckBox.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        resultsList.setOnItemClickListener(this);
        // The box is set before its change listener is attached, so setting the initial state does
        // not run onCheckedChanged.
        useLocationCheckBox.setChecked(selectedLocations.valid);
        useLocationCheckBox.setOnCheckedChangeListener(this);
        refreshResults();
    }

    public LocationInfo getSelectedLocations() {
        return selectedLocations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive and negative clicks mark the showing as handled, so the cancel or dismiss
        // callback that follows does nothing; any other button clears the mark.
        dismissHandled = true;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finishWithResult(true);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            finishWithResult(false);
        } else {
            dismissHandled = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing without a button reports no modification unless the settings changed in the
        // meantime.
        if (!dismissHandled) {
            dismissHandled = true;
            finishWithResult(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Same single-report guard as onDismiss, for cancel.
        if (!dismissHandled) {
            dismissHandled = true;
            finishWithResult(false);
        }
    }

    private void finishWithResult(boolean modified) {
        SettingsManager.getInstance().removeListener(locationChangeListener);
        if (locationChanged) {
            // A settings change during the showing makes any outcome, including cancel, count as
            // modified.
            modified = true;
        }
        // Cleared so the next showing starts with no recorded change.
        locationChanged = false;
        // Without a result listener the outcome is dropped.
        if (resultListener != null) {
            resultListener.onLocationSelected(this, modified);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void showWithLocations(LocationInfo locations) {
        // Re-arms the single-report guard, then seeds both the working copy and the original with
        // the given locations before showing.
        dismissHandled = false;
        selectedLocations.copyFromKeepingValid(locations);
        originalLocations.copyFromKeepingValid(locations);
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Negative positions are ignored, and so are clicks before any search has set an adapter.
        if (pos >= 0 && searchAdapter != null) {
            LocationResult result = searchAdapter.getResult(pos);
            // The list is hidden behind the progress bar and searching is disabled while
            // SelectLocationTask handles the chosen result in the background.
            progressBar.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchButton.setEnabled(false);
            searchInput.setText("");
            TaskRunner.execute(new SelectLocationTask(this, result));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; a query that submitSearch rejects returns
        // false, leaving the event to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            return submitSearch();
        }
        return false;
    }

    private void setSearchInputVisible(boolean visible) {
        // The service lookup is retried if the field initializer got null.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) AppContext.getService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            if (visible) {
                inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            } else {
                // Hiding needs the input's window token; with none the keyboard is left as it is.
                IBinder token = searchInput.getWindowToken();
                if (token != null) {
                    inputMethodManager.hideSoftInputFromWindow(token, 0);
                }
            }
        }
    }

    private boolean submitSearch() {
        String query = searchInput.getText().toString();
        // Queries shorter than three characters are ignored and false is returned; for example
        // "ab" does nothing while "abc" starts SearchLocationsTask.
        if (!StringUtils.isEmpty(query) && query.length() >= 3) {
            progressBar.setVisibility(View.VISIBLE);
            resultsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            searchButton.setEnabled(false);
            setSearchInputVisible(false);
            TaskRunner.execute(new SearchLocationsTask(this, query));
            return true;
        }
        return false;
    }

    private static boolean isLocationServiceAvailable() {
        // Device location counts as available when the tracker reports any best provider.
        return LocationTracker.getInstance().getBestProvider() != null;
    }

    void refreshResults() {
        // Does nothing while the dialog is not showing, since the views are bound in onShow.
        if (isShowing()) {
            // Without a provider, manual mode is forced.
            if (!isLocationServiceAvailable()) {
                useLocationCheckBox.setChecked(false);
                selectedLocations.valid = false;
            }
            // The manual-location row shows when the box is unchecked or disabled.
            boolean manual = !useLocationCheckBox.isChecked() || !useLocationCheckBox.isEnabled();
            currentLocationContainer.setVisibility(manual ? View.VISIBLE : View.GONE);
            CharSequence name = LocationPreference.formatSummary(selectedLocations);
            currentLocationView.setText(name);
            if (loader == null) {
                loader = new LocationLoader(selectedLocations, currentLocationView);
            }
            TaskRunner.execute(loader);
        }
    }
}
