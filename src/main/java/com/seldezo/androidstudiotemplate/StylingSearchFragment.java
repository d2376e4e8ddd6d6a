/*
 * Builds a search screen with one row per filter (type tags and brands), where each row opens a
 * drum-picker dialog listing options fetched from the server. The submit button joins the chosen
 * filters into a query string and hands it to a StylingGridFragment. onCreate defines the filters
 * and their URLs, and onCreateView inflates the rows, binds each filter's textView and creates the
 * load callbacks through setupListeners. onResume then requests every filter whose data is still
 * null. A row tap goes through showDialogCheck, which waits in the background until that filter's
 * data has arrived, then calls showDialog; the fragment-wide mPosition carries the picker's choice
 * to the OK button.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.BrandListModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ChoicesDrumPicker;

import java.util.ArrayList;
import java.util.List;

public class StylingSearchFragment extends EFBaseFragment {

	private final String TAG = "StylingSearchFragment";

	/**
	 * One filter row. position indexes selectDatas, whose entry 0 is a placeholder named after the
	 * title, so position 0 means nothing is chosen. data stays null until the load callback fills
	 * it, and requestListData and showDialogCheck both test for that.
	 */
	public class SearchCriteria {
		public String title;
		public String url;
		public String param;
		public int position;
		public Class pojoClass;
		public FailOverOnLoadListener listener;
		public List data;
		public TextView textView;
		public List<SelectData> selectDatas;

		public SearchCriteria(int titleId, String url, String param,
				Class pojoClass) {
			// getString here is the enclosing fragment's, so this constructor needs the fragment
			// attached; it is called from onCreate.
			this(getString(titleId), url, param, pojoClass);
		}

		public SearchCriteria(String title, String url, String param,
				Class pojoClass) {
			this.title = title;
			this.url = url;
			this.param = param;
			this.pojoClass = pojoClass;
			this.position = 0;
			selectDatas = new ArrayList<SelectData>();
		}

		/**
		 * Before onCreateView binds textView this does nothing; afterwards it shows the chosen
		 * option's name, or the title when position is 0.
		 */
		public void setText() {
			if (textView != null) {
				if (isSelected()) {
					textView.setText(selectDatas.get(position).name);
				} else {
					textView.setText(title);
				}
			}
		}

		/**
		 * Prefixes the option's keyword with the query key, e.g. "brands=" plus a brand id; gives
		 * "" when nothing is chosen.
		 */
		public String getParamKeyword() {
			if (isSelected()) {
				return param + selectDatas.get(position).keyword;
			} else {
				return "";
			}
		}

		public void addSelectData(String name, String keyword) {
			selectDatas.add(new SelectData(name, keyword));
		}

		/**
		 * Index 0 is the title placeholder, so only indices above it count as a choice.
		 */
		public boolean isSelected() {
			return position > 0;
		}

		public class SelectData {
			public String name;
			public String keyword;

			public SelectData(String name, String keyword) {
				this.name = name;
				this.keyword = keyword;
			}
		}
	};

	private AlertDialog mAlertDialog;
	private int mPosition;
	private List<SearchCriteria> mSearchCriterias;
	private JsonCacheManager mClient;
	private ProgressDialog mProgressDialog;

	private AppSettingManager mSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This one client is used by requestListData and is also given to every load listener
		// built in setupListeners.
		mClient = JsonCacheManagerBuilder.build(getActivity());
		mSetting = new AppSettingManager(getActivity());
		mSearchCriterias = new ArrayList<StylingSearchFragment.SearchCriteria>();
		
		// 検索フィルター作成
		RequestUrlUtil requestUrlUtil = new RequestUrlUtil();
		requestUrlUtil.setUrl(AppConfig.getURLTagsForGET());
		requestUrlUtil.putParam("pathname", "company.type");
		// The order of this list sets both the order of the rows and the order of the parameters
		// in the submitted query.
		mSearchCriterias.add(new SearchCriteria(R.string.search_title_type,
				requestUrlUtil.getGetUrl(), "tags=", TagsListModel.class));
		requestUrlUtil = new RequestUrlUtil(AppConfig.getURLBrandsForGET());
		mSearchCriterias.add(new SearchCriteria(R.string.search_title_brand,
				requestUrlUtil.getGetUrl(), "brands=", BrandListModel.class));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_styling_search,
				container, false);

		// 検索コンテント作成
		ViewGroup viewGroup = (ViewGroup) view
				.findViewById(R.id.fragment_search_group);
		// The loop variable is final so each row's click handler keeps its own filter.
		for (final SearchCriteria searchCriteria : mSearchCriterias) {
			ViewGroup searchCriteriaView = (ViewGroup) inflater.inflate(
					R.layout.search_detail, viewGroup, false);
			viewGroup.addView(searchCriteriaView);
			searchCriteria.textView = (TextView) searchCriteriaView
					.findViewById(R.id.detail_search_name);
			searchCriteria.setText();
			searchCriteriaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialogCheck(searchCriteria);
				}
			});
		}

		// ヘッド
		view.findViewById(R.id.header_button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().getSupportFragmentManager()
								.popBackStack();
					}
				});

		// 送信ボタン
		view.findViewById(R.id.fragment_search_button_submit)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "&" is added only once the buffer already holds a parameter, e.g. both
						// filters chosen gives "tags=<pathname>&brands=<id>" and only brand chosen
						// gives "brands=<id>".
						StringBuffer buffer = new StringBuffer("");
						for (SearchCriteria searchCriteria : mSearchCriterias) {
							if (searchCriteria.isSelected()) {
								buffer.append(buffer.toString().equals("") ? ""
										: "&");
								buffer.append(searchCriteria
										.getParamKeyword());
							}
						}
						// An empty buffer means no filter was chosen, so a message is shown
						// instead of opening results.
						if (!"".equals(buffer.toString())) {
							Fragment fragment = new StylingGridFragment();
							Bundle params = new Bundle();
							params.putBoolean(
									"extra_show_title", true);
							params.putBoolean("extra_show_menu",
									false);
							params.putString("extra_mode",
									"mode_search");
							params.putString(
									"extra_search",
									buffer.toString());
							fragment.setArguments(params);
							((EFBaseActivity) getActivity())
									.showFragment(fragment);
						} else {
							MessageDialog
									.showMessage(getFragmentManager(),
											"\u6761\u4ef6\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
						}
					}
				});

		// リセットボタン
		view.findViewById(R.id.fragment_search_button_reset)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reset clears only the choices; loaded options and selectDatas stay, so
						// no reload is needed.
						for (SearchCriteria searchCriteria : mSearchCriterias) {
							searchCriteria.position = 0;
							searchCriteria.setText();
						}
					}
				});

		// Listeners must exist before onResume calls requestListData, which passes each filter's
		// listener to the request; onCreateView always runs before onResume.
		setupListeners();

		return view;
	};

	@Override
	public void initUI() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void reloadWithData(Bundle data) {
	}

	@Override
	public void onStart() {
		super.onStart();
		// The tab menu is hidden while this screen is started and shown again in onStop.
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
		}
	}

	@Override	
	public void onResume() {
		super.onResume();
		// Only filters whose data is still null are requested, so once a list has loaded, later
		// resumes do not fetch it again.
		requestListData();
	}
	
	@SuppressWarnings("unchecked")
	private void setupListeners() {
		for (final SearchCriteria searchCriteria : mSearchCriterias) {
			// The listener type is picked by the filter's model class; a filter of any other class
			// would keep a null listener.
			if (searchCriteria.pojoClass == TagsListModel.class) {
				searchCriteria.listener = new FailOverOnLoadListener<TagsListModel>(
						getActivity(), mClient) {
					@Override
					public void onLoad(String actionId, TagsListModel model) {
						Log.d(TAG, "onLoad()");
						// The placeholder is added first only when the response has items, so
						// option i of the response lands at selectDatas index i+1, matching the
						// picker's row index. An empty response leaves data non-null but
						// selectDatas empty, and showDialog then shows the empty warning.
						searchCriteria.data = new ArrayList<TagsListModel.TagsData>();
						searchCriteria.data.addAll(model.getData());
						
						if (searchCriteria.data.size() > 0) {
							searchCriteria.addSelectData(
									searchCriteria.title, null);
						}
						for (TagsListModel.TagsData data : (List<TagsListModel.TagsData>) searchCriteria.data) {
							searchCriteria.addSelectData(data.getName(),
									data.getPathname());
						}
					};

				};
			} else if (searchCriteria.pojoClass == BrandListModel.class) {
				searchCriteria.listener = new FailOverOnLoadListener<BrandListModel>(
						getActivity(), mClient) {
					@Override
					public void onLoad(String actionId, BrandListModel model) {
						Log.d(TAG, "onLoad()");
						searchCriteria.data = new ArrayList<BrandData>();
						searchCriteria.data.addAll(model.getData());
						if (searchCriteria.data.size() > 0) {
							searchCriteria.addSelectData(
									searchCriteria.title, null);
						}
						// Brands use the id as the query keyword, whereas tags use the pathname.
						for (BrandData data : (List<BrandData>) searchCriteria.data) {
							searchCriteria.addSelectData(data.getName(),
									data.getId());
						}
					};

				};
			}
		}
	}

	private void requestListData() {
		for (SearchCriteria searchCriteria : mSearchCriterias) {
			if (searchCriteria.data == null) {
				String url = searchCriteria.url;
				mClient.requestFastGet(url, searchCriteria.pojoClass,
						searchCriteria.listener);
			}
		}
	}

	public void showDialogCheck(final SearchCriteria searchCriteria) {
		// Polls instead of waiting on the load callback: doInBackground sleeps in 100 ms steps
		// until data is non-null or the task is cancelled, and onPostExecute then opens the picker
		// on the UI thread.
		new AsyncTask<Void, Void, SearchCriteria>() {
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The spinner appears only while data is missing; with data already loaded the
				// task passes straight through to showDialog.
				if (searchCriteria.pojoClass != null
						&& searchCriteria.data == null) {
					
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getActivity().getResources().getString(R.string.loading_label));
					progressDialog.setIndeterminate(true);
					progressDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
					final AsyncTask asynkTask = this;
					// Cancelling the spinner cancels the task, so AsyncTask calls onCancelled
					// instead of onPostExecute and no picker opens.
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog)
						{
							if(progressDialog != null){
							  progressDialog.dismiss();
							  progressDialog = null;
							}
							asynkTask.cancel(true);
						}
					});
					progressDialog.show();
				}
			}

			@Override
			protected SearchCriteria doInBackground(Void... params) {
				// data is written by the load callback, and this loop rereads it on each pass.
				// cancel(true) interrupts the sleep; the interrupt is only printed, and the next
				// isCancelled check ends the loop.
				while (searchCriteria.pojoClass != null
						&& searchCriteria.data == null) {
					try {
						if (isCancelled()) {
							return null;
						} else {
							Thread.sleep(100);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return searchCriteria;
			}

			@Override
			protected void onPostExecute(SearchCriteria searchCriteria) {
				super.onPostExecute(searchCriteria);
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showDialog(searchCriteria);
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}.execute();
	}

	/**
	 * Lists every name in selectDatas in a one-column picker. Picker moves store their index in
	 * mPosition, and OK copies that index into the filter's position and refreshes its row.
	 */
	public void showDialog(final SearchCriteria searchCriteria) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup lv = (ViewGroup) inflater.inflate(R.layout.dialog_search,
				null);
		builder.setView(lv);
		builder.setPositiveButton(R.string.search_send,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// mPosition holds the last index reported by any picker's change listener
						// in this fragment.
						searchCriteria.position = mPosition;
						searchCriteria.setText();
						if(mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
					}
				});

		builder.setNegativeButton(R.string.search_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
					}
				});

		ChoicesDrumPicker choicesDrumPicker = (ChoicesDrumPicker) lv
				.findViewById(R.id.dialog_choices_drum_picker);
		choicesDrumPicker.setTextFontSize(14);

		List<String> list = new ArrayList<String>();
		for (SearchCriteria.SelectData select : searchCriteria.selectDatas) {
			list.add(select.name);
		}
		choicesDrumPicker.setDataList(list);
		choicesDrumPicker.creat();

		// Reopening a row with a choice puts the picker back on that choice; at position 0 the
		// picker keeps its own start row.
		if (searchCriteria.isSelected()) {
			choicesDrumPicker.setChoice(searchCriteria.position, 0);
		}
		choicesDrumPicker
				.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {
					@Override
					public void onSelectChanged(String[] choices, int[] positions) {
						// positions[0] is the single column's index, which uses the same indexing
						// as selectDatas.
						mPosition = positions[0];
					}
				});

		// An empty list, from an empty response, gives a short toast instead of a dialog.
		if (list.size() > 0) {
			mAlertDialog = builder.create();
			mAlertDialog.show();
			mAlertDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			// With cancel turned off, only the OK and cancel buttons close the dialog.
			mAlertDialog.setCancelable(false);
		} else {
			Toast.makeText(getActivity(), getString(R.string.warning_empty),
					Toast.LENGTH_SHORT).show();
		}
	}
}
