// Stand-in for Google Maps (play-services-maps, not the real SDK): no renderer; the view is empty and the map only keeps its state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public GoogleMap getMap() {
		// Never null; the real getMap returned null until ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
