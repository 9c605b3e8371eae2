/*
 * Details pane for the gallery choice. It previews the image URI passed in its arguments and
 * offers a button that opens the system image picker. A successful pick is set unchanged as the
 * hosting activity's result, and that activity finishes, so whoever started it receives the
 * picker's Intent.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.oblatia.wallpapers.fx.sphere.widget.PreviewImageFrame;

import unnamed.Ids;
import unnamed.Layouts;
import unnamed.Strings;

public class ImagePickerFragment extends Fragment implements View.OnClickListener
{
	private PaneHost paneHost;

	private Uri uri;
	private PreviewImageFrame preview;
	private Button pickButton;

	/**
	 * The "uri" key must match the one onCreate reads.
	 */
	public static Bundle createArgs(Uri uri) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", uri);
		return bundle;
	}

	public static Intent createPickIntent() {
		Intent result = new Intent();
		result.setAction(Intent.ACTION_PICK);
		result.setType("image/*");
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Without arguments, uri stays null and the preview is given a null path.
		if (args != null) {
			uri = args.getParcelable("uri");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(Layouts.imagePickerFragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		paneHost = (PaneHost) getActivity();

		// The title is set only inside DetailsActivity; in a side pane the list activity keeps its
		// own title.
		if (paneHost.isDetailsActivity()) {
			getActivity().setTitle(Strings.pickImageTitle);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		preview = (PreviewImageFrame) view.findViewById(Ids.preview);

		pickButton = (Button) view.findViewById(Ids.pickImage);
		pickButton.setOnClickListener(this);

		preview.setImagePath(uri == null ? null : uri.toString());
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == Ids.pickImage) {
			// Started from the fragment so the result returns to onActivityResult here; 0x20 is
			// the same request code PacksListFragment uses.
			startActivityForResult(createPickIntent(), 0x20);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the activity open so the user can try again.
		if (requestCode == 0x20 && resultCode == Activity.RESULT_OK) {
			getActivity().setResult(resultCode, data);
			getActivity().finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


}
