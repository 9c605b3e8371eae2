package com.oblatia.wallpapers.fx.sphere.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.preference.SharedPrefsListener;
import com.oblatia.wallpapers.fx.sphere.ui.ImageSelectorActivity;
import com.oblatia.wallpapers.fx.sphere.widget.PreviewImageFrame;

import tiny.lib.misc.app.TaskRunner;
import tiny.lib.misc.utils.IntentUtils;
import tiny.lib.misc.utils.StringUtils;

import unnamed.Drawables;
import unnamed.Ids;
import unnamed.Layouts;
import unnamed.Strings;

public class ImageSelectorPreference extends Preference
		implements
		PreferenceManager.OnActivityResultListener,
		SharedPrefsListener
{
	/**
	 * The widget view kept between onCreateView calls; it is reused only while it has no parent.
	 */
	private View								cachedView;

	/**
	 * preference value, null means no image
	 */
	String											value;

	/**
	 * activity result request code
	 */
	private int									requestCode	= -1;
	
	private PreferenceTraversal helper;

	public ImageSelectorPreference(
			Context context,
			AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(Layouts.image_selector_widget);
	}

	@Override
	protected Object onGetDefaultValue(
			TypedArray a,
			int index)
	{
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(
			boolean restoreValue,
			Object defaultValue)
	{
		// When restoring, the persisted string is read with the XML default as fallback; otherwise
		// the XML default, which may be null, is used directly.
		this.value = restoreValue
				? getPersistedString((String) defaultValue)
				: (String) defaultValue;
	}

	@Override
	protected View onCreateView(
			ViewGroup parent)
	{
		// A view that still has a parent cannot be added to a second parent, so in that case a
		// fresh view is inflated and becomes the new cache.
		return cachedView != null && cachedView.getParent() == null
				? cachedView
				: (cachedView = super.onCreateView(parent));
	}

	@Override
	protected void onBindView(
			View view)
	{
		super.onBindView(view);
		PreviewImageFrame imageFrame = (PreviewImageFrame) view.findViewById(Ids.preview_image);
		// A null value clears the preview by passing resource id 0.
		if (value != null)
		{
			if (value.startsWith("slideshow://"))
				imageFrame.setImageResource(Drawables.slideshow_preview);
			else
				imageFrame.setImagePath(value);
		}
		else
			imageFrame.setImageResource(0);
	}

	@Override
	protected void onClick()
	{
		super.onClick();
		Intent pickerIntent = IntentUtils.createIntent(ImageSelectorActivity.class);
		// The picker receives the current value as the intent's data; with no value, no data is
		// set.
		if (this.value != null)
			pickerIntent.setData(Uri.parse(value));
		PreferenceTraversal.from(getPreferenceManager()).getActivity().startActivityForResult(
				pickerIntent,
				requestCode);
	}

	@Override
	protected void onAttachedToHierarchy(
			PreferenceManager preferenceManager)
	{
		super.onAttachedToHierarchy(preferenceManager);
		this.helper = PreferenceTraversal.from(preferenceManager);

		// -1 means no code has been assigned yet, so attaching again keeps the code already taken
		// from the helper.
		if (requestCode == -1)
			requestCode = helper.nextRequestCode();

		helper.addOnActivityResultListener(this);
	}

	@Override
	public boolean onActivityResult(
			int requestCode,
			int resultCode,
			Intent data)
	{
		// Any result carrying this preference's code is reported as handled, including a cancelled
		// pick or one with no data; other codes return false.
		if (requestCode == this.requestCode)
		{
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				// TaskRunner is given the hosting activity before execute; the task runs with the
				// processing_image message and the third argument as given.
				TaskRunner.setActivity(helper.getActivity());
				TaskRunner.execute(
						Strings.processing_image,
						new ImageSelectorTask(this, data),
						500);
			}
			return true;

		} else
			return false;

	}

	/**
	 * stores a newly selected value if the change listener accepts it
	 */
	void setSelectedValue(
			String newValue)
	{
		// If the change listener rejects the value, nothing is stored; otherwise the field is
		// updated, persisted when persistence is on, and notifyChanged rebinds the preview.
		if (!callChangeListener(newValue))
			return;
		value = newValue;
		if (shouldPersist())
			persistString(newValue);
		notifyChanged();
	}

	@Override
	public final void applySharedPreferences(
			SharedPreferences sp)
	{
		if (shouldPersist())
		{
			// The current value is the fallback, so a missing key or a stored null leaves it
			// unchanged, and notifyChanged runs only when the string actually differs.
			String valStr = sp.getString(getKey(), value);
			if (valStr != null && !StringUtils.areEqual(valStr, value))
			{
				value = valStr;
				notifyChanged();
			}
		}
	}

	public final boolean isSlideshow()
	{
		// Same prefix test that onBindView uses to choose the slideshow preview.
		return value != null && value.startsWith("slideshow://");
	}

}
