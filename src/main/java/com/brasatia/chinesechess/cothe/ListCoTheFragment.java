/*
 * Shows the puzzles of one category in a list: CoTheDatabase loads them on a background AsyncTask
 * and hands them to AdapterCoTheList. The category id and name come from the fragment arguments in
 * onActivityCreated, which runs before onResume starts the first load. A tap does one of two
 * things. If ChessApplication.fromGameOnline is set, it returns the puzzle id and a title to the
 * calling activity and finishes it. Otherwise it opens CoTheActivity with the puzzle's FEN and id.
 */
package com.brasatia.chinesechess.cothe;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brasatia.chinesechess.R;
import com.brasatia.chinesechess.activities.MainActivity;
import com.brasatia.chinesechess.application.ChessApplication;

import java.util.ArrayList;

public class ListCoTheFragment extends Fragment {
	/**
	 * Argument keys; the fragment must be created with a Bundle holding both, since
	 * onActivityCreated reads them unconditionally.
	 */
	public static final String CAT_ID = "cat_id";
	public static final String CAT_NAME = "cat_name";

	AdapterCoTheList adapterCoThe;
	private int category;
	private String cat_name;
	private LoadData loadData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_list_cothe, container,
				false);
		ListView listCategory = (ListView) rootView.findViewById(R.id.list_category);
		listCategory.setFastScrollEnabled(true);
		// Custom Adapter
		adapterCoThe = new AdapterCoTheList(getActivity());
		listCategory.setAdapter(adapterCoThe);
		listCategory.setAdapter(adapterCoThe);
		listCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FenObject obj = (FenObject) parent.getItemAtPosition(position);
				if(obj != null){
					if(ChessApplication.fromGameOnline){
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("key_id", obj.getId());
						// The title uses the 1-based row, so the first row (position 0) is
						// numbered 1, followed by the category name.
						bundle.putString("key_cat_name", "Thế cờ " + (position+1) +" (Mục " + cat_name + ")");
						data.putExtras(bundle);
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
						getActivity().overridePendingTransition(-1, R.anim.slide_out_bottom);
					}else {
						Intent intent = new Intent(getActivity(), CoTheActivity.class);
						intent.putExtra("key_fen", obj.getFen());
						intent.putExtra("key_id", obj.getId());
						// Started through the activity, so the result arrives in the activity's
						// onActivityResult, not this fragment's.
						getActivity().startActivityForResult(intent, 0);
						MainActivity.loadQCFull(getActivity());
					}
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bundle.getInt returns 0 and getString returns null when a key is absent, but
		// getArguments() itself must not be null here.
		category = getArguments().getInt(CAT_ID);
		cat_name = getArguments().getString(CAT_NAME);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loaded on every return, so a puzzle solved meanwhile shows as solved.
		loadData();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		cancelLoadData();
	}

	private void loadData() {
		// Any running load is cancelled first so only the newest task reaches onPostExecute; a
		// cancelled AsyncTask skips that callback.
		cancelLoadData();
		
		loadData = new LoadData();
		loadData.execute(category);
	}
	
	private void cancelLoadData(){
		if (loadData != null) {
			loadData.cancel(true);
		}
	}
	
	private class LoadData extends AsyncTask<Integer, Void, ArrayList<FenObject>> {
		
		@Override
		protected ArrayList<FenObject> doInBackground(Integer... params) {
			CoTheDatabase coTheDatabase = new CoTheDatabase(getActivity());
			return coTheDatabase.getListCoTheByCategory(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<FenObject> result) {
			super.onPostExecute(result);
			adapterCoThe.setListGames(result);
		}
		
	}
}
